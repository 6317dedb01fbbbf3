// Stand-in for IntentShare: opens a share chooser for a text, with per-app replacement text and subject.
package fr.tvbarthel.intentshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

public final class IntentShare {
    private final Context context;
    private final List<ExtraProvider> extraProviders = new ArrayList<>();
    private CharSequence chooserTitle;
    private String text;

    private IntentShare(Context context) {
        this.context = context;
    }

    public static IntentShare with(Context context) {
        return new IntentShare(context);
    }

    public IntentShare chooserTitle(CharSequence title) {
        chooserTitle = title;
        return this;
    }

    public IntentShare text(String text) {
        this.text = text;
        return this;
    }

    public IntentShare addExtraProvider(ExtraProvider provider) {
        extraProviders.add(provider);
        return this;
    }

    public void deliver() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        Bundle replacements = new Bundle();
        for (ExtraProvider p : extraProviders) {
            Bundle extras = new Bundle();
            if (p.text != null) extras.putString(Intent.EXTRA_TEXT, p.text);
            if (p.subject != null) extras.putString(Intent.EXTRA_SUBJECT, p.subject);
            replacements.putBundle(p.packageName, extras);
        }
        // Uses the system chooser with replacement extras, where the library shows its own chooser
        // activity.
        Intent chooser = Intent.createChooser(send, chooserTitle);
        chooser.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, replacements);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static final class ExtraProvider {
        private final String packageName;
        private String text;
        private String subject;

        public ExtraProvider(String packageName) {
            this.packageName = packageName;
        }

        public ExtraProvider overrideText(String text) {
            this.text = text;
            return this;
        }

        public ExtraProvider overrideSubject(String subject) {
            this.subject = subject;
            return this;
        }
    }
}

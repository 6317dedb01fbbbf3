/*
 * Checks for the end of the list in onScrolled, which RecyclerView calls after each scroll step.
 * onScrollEnd therefore fires once for each downward step that leaves no room below, not once per
 * list.
 */
package com.example.computer.starterandroid.custom.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that tells its IScrollEndListener when a downward scroll reaches the last item.
 */
public class ScrollEndRecyclerView extends RecyclerView {
    private IScrollEndListener scrollEndListener;

    public ScrollEndRecyclerView(Context context) {
        super(context);
    }

    public ScrollEndRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IScrollEndListener getScrollEndListener() {
        return scrollEndListener;
    }

    public void setScrollEndListener(IScrollEndListener scrollEndListener) {
        this.scrollEndListener = scrollEndListener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // dy > 0 limits the check to downward motion. canScrollVertically(1) being false means the
        // bottom edge is reached. With no listener set, nothing happens.
        if (scrollEndListener != null && dy > 0 && !canScrollVertically(1)) {
            scrollEndListener.onScrollEnd();
        }
    }
}

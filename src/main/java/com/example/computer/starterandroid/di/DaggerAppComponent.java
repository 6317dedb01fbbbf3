/*
 * Implements AppComponent. Each component builds one caching provider per AppModule binding, plus
 * a members injector for BasePresenter that reads from those providers. A component can only be
 * made through Builder, which requires an AppModule. inject then fills a presenter's fields, so
 * every presenter injected by the same component gets the same DBHelper, Gson, PreferenceUtils and
 * Application.
 */
package com.example.computer.starterandroid.di;

import android.app.Application;

import com.example.computer.starterandroid.base.mvp.BasePresenter;
import com.example.computer.starterandroid.base.mvp.BasePresenter_MembersInjector;
import com.example.computer.starterandroid.db.DBHelper;
import com.example.computer.starterandroid.utils.PreferenceUtils;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  private Provider<DBHelper> provideDBHelperProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<PreferenceUtils> providePreferenceUtilsProvider;

  private Provider<Application> provideAppApplicationProvider;

  private MembersInjector<BasePresenter> basePresenterMembersInjector;

  /**
   * Private, so instances come only from Builder.build.
   */
  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The providers are created before the members injector because it takes them as arguments.
   */
  private void initialize(final Builder builder) {
    // Every provider is @Singleton in AppModule, so each is wrapped once in DoubleCheck.
    this.provideDBHelperProvider =
        DoubleCheck.provider(AppModule_ProvideDBHelperFactory.create(builder.appModule));
    this.provideGsonProvider =
        DoubleCheck.provider(AppModule_ProvideGsonFactory.create(builder.appModule));
    this.providePreferenceUtilsProvider =
        DoubleCheck.provider(AppModule_ProvidePreferenceUtilsFactory.create(builder.appModule));
    this.provideAppApplicationProvider =
        DoubleCheck.provider(AppModule_ProvideAppApplicationFactory.create(builder.appModule));
    // Every presenter injected through this component reads from these same four cached providers.
    this.basePresenterMembersInjector =
        BasePresenter_MembersInjector.create(
            provideDBHelperProvider,
            provideGsonProvider,
            providePreferenceUtilsProvider,
            provideAppApplicationProvider);
  }

  @Override
  public void inject(BasePresenter presenter) {
    // BasePresenter calls this from its init block, so each new presenter is filled while it is
    // being constructed.
    basePresenterMembersInjector.injectMembers(presenter);
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    /**
     * build fails with IllegalStateException when appModule was never set, so a component never
     * exists without its module.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // A null module is rejected here with NullPointerException, before build is reached.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}

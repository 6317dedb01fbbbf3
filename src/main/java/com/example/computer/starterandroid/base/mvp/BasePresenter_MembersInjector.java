/*
 * Fills the four dependency fields of a BasePresenter that already exists, taking one value from
 * each stored Provider. The static create method and the constructor only capture the providers,
 * and nothing is fetched until injectMembers runs.
 */
package com.example.computer.starterandroid.base.mvp;

import android.app.Application;

import com.example.computer.starterandroid.db.DBHelper;
import com.example.computer.starterandroid.utils.PreferenceUtils;
import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BasePresenter_MembersInjector implements MembersInjector<BasePresenter> {
  private final Provider<DBHelper> mDBHelperProvider;

  private final Provider<Gson> mGsonProvider;

  private final Provider<PreferenceUtils> mPreferenceUtilsProvider;

  private final Provider<Application> applicationProvider;

  public BasePresenter_MembersInjector(
      Provider<DBHelper> mDBHelperProvider,
      Provider<Gson> mGsonProvider,
      Provider<PreferenceUtils> mPreferenceUtilsProvider,
      Provider<Application> applicationProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null provider is stored
    // and fails later with a NullPointerException at get().
    assert mDBHelperProvider != null;
    this.mDBHelperProvider = mDBHelperProvider;
    assert mGsonProvider != null;
    this.mGsonProvider = mGsonProvider;
    assert mPreferenceUtilsProvider != null;
    this.mPreferenceUtilsProvider = mPreferenceUtilsProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public static MembersInjector<BasePresenter> create(
      Provider<DBHelper> mDBHelperProvider,
      Provider<Gson> mGsonProvider,
      Provider<PreferenceUtils> mPreferenceUtilsProvider,
      Provider<Application> applicationProvider) {
    return new BasePresenter_MembersInjector(
        mDBHelperProvider, mGsonProvider, mPreferenceUtilsProvider, applicationProvider);
  }

  @Override
  public void injectMembers(BasePresenter instance) {
    // A null target is rejected before any provider is called, so no values are built for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Every injection asks each provider again, in this fixed order, so whether presenters share
    // an instance depends on how each provider is scoped.
    instance.mDBHelper = mDBHelperProvider.get();
    instance.mGson = mGsonProvider.get();
    instance.mPreferenceUtils = mPreferenceUtilsProvider.get();
    instance.application = applicationProvider.get();
  }
}

/*
 * Supplies PreferenceUtils to the dependency graph by calling the module's provider method on
 * every get, and throws a NullPointerException with the given message rather than passing a null
 * result on.
 */
package com.example.computer.starterandroid.di;

import com.example.computer.starterandroid.utils.PreferenceUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidePreferenceUtilsFactory
    implements Factory<PreferenceUtils> {
  private final AppModule module;

  public AppModule_ProvidePreferenceUtilsFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PreferenceUtils get() {
    return Preconditions.checkNotNull(
        module.providePreferenceUtils(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PreferenceUtils> create(AppModule module) {
    return new AppModule_ProvidePreferenceUtilsFactory(module);
  }
}

/*
 * Factory that asks AppModule for the Application each time get is called and refuses a null
 * result.
 */
package com.example.computer.starterandroid.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideAppApplicationFactory
    implements Factory<Application> {
  private final AppModule module;

  public AppModule_ProvideAppApplicationFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Application get() {
    // checkNotNull throws NullPointerException with this message when provideAppApplication
    // returns null.
    return Preconditions.checkNotNull(
        module.provideAppApplication(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that DaggerAppComponent uses to build this factory.
   */
  public static Factory<Application> create(AppModule module) {
    return new AppModule_ProvideAppApplicationFactory(module);
  }
}

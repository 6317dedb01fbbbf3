/*
 * Factory that asks AppModule for the DBHelper on every get and rejects null.
 */
package com.example.computer.starterandroid.di;

import com.example.computer.starterandroid.db.DBHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideDBHelperFactory
    implements Factory<DBHelper> {
  private final AppModule module;

  public AppModule_ProvideDBHelperFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public DBHelper get() {
    // A null from provideDBHelper becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideDBHelper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Used by DaggerAppComponent, which wraps the result in DoubleCheck so this factory's get runs
   * at most once.
   */
  public static Factory<DBHelper> create(AppModule module) {
    return new AppModule_ProvideDBHelperFactory(module);
  }
}

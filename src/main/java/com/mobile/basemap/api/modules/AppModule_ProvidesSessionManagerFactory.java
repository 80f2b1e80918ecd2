/*
 * Hands a SessionManager to Dagger by calling AppModule.providesSessionManager and rejecting null.
 */
package com.mobile.basemap.api.modules;

import com.mobile.basemap.common.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesSessionManagerFactory implements Factory<SessionManager> {
  private final AppModule module;

  public AppModule_ProvidesSessionManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SessionManager get() {
    // Nothing is held between calls except the module, so each get repeats the module call, and a
    // null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.providesSessionManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ProvidesSessionManagerFactory create(AppModule module) {
    return new AppModule_ProvidesSessionManagerFactory(module);
  }

  /**
   * Static version for a caller that already has the module.
   */
  public static SessionManager proxyProvidesSessionManager(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.providesSessionManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

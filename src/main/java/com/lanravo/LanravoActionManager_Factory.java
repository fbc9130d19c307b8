package com.lanravo;

import dagger.internal.Factory;

/**
 * LanravoActionManager has an @Inject constructor with no arguments, so this factory needs no
 * providers and one shared factory instance serves every caller. Each get builds a new manager;
 * the component wraps the factory in a DoubleCheck so one instance is shared.
 */
public final class LanravoActionManager_Factory implements Factory<LanravoActionManager> {
  private static final LanravoActionManager_Factory INSTANCE = new LanravoActionManager_Factory();

  @Override
  public LanravoActionManager get() {
    return new LanravoActionManager();
  }

  public static LanravoActionManager_Factory create() {
    return INSTANCE;
  }

  public static LanravoActionManager newLanravoActionManager() {
    return new LanravoActionManager();
  }
}

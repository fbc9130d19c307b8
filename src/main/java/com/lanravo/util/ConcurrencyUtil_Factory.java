package com.lanravo.util;

import dagger.internal.Factory;

/**
 * ConcurrencyUtil has an @Inject constructor with no arguments, so one shared factory instance
 * serves every caller. Each get builds a new ConcurrencyUtil; the component wraps the factory in a
 * DoubleCheck so one instance is shared.
 */
public final class ConcurrencyUtil_Factory implements Factory<ConcurrencyUtil> {
  private static final ConcurrencyUtil_Factory INSTANCE = new ConcurrencyUtil_Factory();

  @Override
  public ConcurrencyUtil get() {
    return new ConcurrencyUtil();
  }

  public static ConcurrencyUtil_Factory create() {
    return INSTANCE;
  }

  public static ConcurrencyUtil newConcurrencyUtil() {
    return new ConcurrencyUtil();
  }
}

/*
 * Builds AdHocHttpClient for the injection framework. get calls the no-argument constructor and
 * then sets mClient from the provider, so every call makes a new instance.
 */
package com.lanravo.util;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AdHocHttpClient_Factory implements Factory<AdHocHttpClient> {
  private final Provider<OkHttpClient> mClientProvider;

  public AdHocHttpClient_Factory(Provider<OkHttpClient> mClientProvider) {
    this.mClientProvider = mClientProvider;
  }

  @Override
  public AdHocHttpClient get() {
    AdHocHttpClient instance = new AdHocHttpClient();
    AdHocHttpClient_MembersInjector.injectMClient(instance, mClientProvider.get());
    return instance;
  }

  public static AdHocHttpClient_Factory create(Provider<OkHttpClient> mClientProvider) {
    return new AdHocHttpClient_Factory(mClientProvider);
  }

  /**
   * The instance has no client yet; get on it creates a default one.
   */
  public static AdHocHttpClient newAdHocHttpClient() {
    return new AdHocHttpClient();
  }
}

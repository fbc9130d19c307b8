/*
 * Sets mClient on an instance that already exists, writing the field directly with a client drawn
 * from the provider. The factory uses the static injectMClient for the same step after
 * construction.
 */
package com.lanravo.util;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AdHocHttpClient_MembersInjector
    implements MembersInjector<AdHocHttpClient> {
  private final Provider<OkHttpClient> mClientProvider;

  public AdHocHttpClient_MembersInjector(Provider<OkHttpClient> mClientProvider) {
    this.mClientProvider = mClientProvider;
  }

  public static MembersInjector<AdHocHttpClient> create(
      Provider<OkHttpClient> mClientProvider) {
    return new AdHocHttpClient_MembersInjector(mClientProvider);
  }

  @Override
  public void injectMembers(AdHocHttpClient instance) {
    // Asks the provider once per injected instance.
    injectMClient(instance, mClientProvider.get());
  }

  public static void injectMClient(AdHocHttpClient instance, OkHttpClient mClient) {
    instance.mClient = mClient;
  }
}

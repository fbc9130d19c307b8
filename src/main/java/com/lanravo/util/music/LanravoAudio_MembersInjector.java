/*
 * Fills LanravoAudio's package-visible mContext. injectMembers takes a new provider.get() on every
 * call, while injectMContext assigns a given Context directly without a provider.
 */
package com.lanravo.util.music;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * The Dagger members injector for LanravoAudio. It fills mContext from the provider.
 */
public final class LanravoAudio_MembersInjector implements MembersInjector<LanravoAudio> {
  private final Provider<Context> mContextProvider;

  public LanravoAudio_MembersInjector(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<LanravoAudio> create(Provider<Context> mContextProvider) {
    return new LanravoAudio_MembersInjector(mContextProvider);
  }

  @Override
  public void injectMembers(LanravoAudio instance) {
    injectMContext(instance, mContextProvider.get());
  }

  public static void injectMContext(LanravoAudio instance, Context mContext) {
    instance.mContext = mContext;
  }
}

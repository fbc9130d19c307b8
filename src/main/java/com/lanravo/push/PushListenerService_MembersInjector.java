/*
 * Dagger member injector that sets PushListenerService.mContext from a Provider, either through
 * injectMembers or the static injectMContext.
 */
package com.lanravo.push;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PushListenerService_MembersInjector implements MembersInjector<PushListenerService> {
  private final Provider<Context> mContextProvider;

  public PushListenerService_MembersInjector(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<PushListenerService> create(Provider<Context> mContextProvider) {
    return new PushListenerService_MembersInjector(mContextProvider);
  }

  @Override
  public void injectMembers(PushListenerService instance) {
    // Provider.get() is called on each injection, so the provider's scope decides whether
    // instances share one Context.
    injectMContext(instance, mContextProvider.get());
  }

  public static void injectMContext(PushListenerService instance, Context mContext) {
    instance.mContext = mContext;
  }
}

package com.lanravo;

import android.content.Context;

import com.lanravo.api.LanravoInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Supplies an OkHttpClient built from the Context and the ETag interceptor, each fetched from its
 * provider on every get. Nothing is cached here; the component wraps this factory in a DoubleCheck.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideOkHttpClientFactory
    implements Factory<OkHttpClient> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  private final Provider<Context> contextProvider;

  private final Provider<LanravoInterceptor.ETagInterceptor> etagInterceptorProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideOkHttpClientFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<Context> contextProvider,
      Provider<LanravoInterceptor.ETagInterceptor> etagInterceptorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.etagInterceptorProvider = etagInterceptorProvider;
  }

  /**
   * Providers are called in argument order: context, then interceptor. A null from the module
   * becomes a NullPointerException with this message instead of being passed on.
   */
  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        module.provideOkHttpClient(contextProvider.get(), etagInterceptorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideOkHttpClientFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<Context> contextProvider,
      Provider<LanravoInterceptor.ETagInterceptor> etagInterceptorProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideOkHttpClientFactory(
        module, contextProvider, etagInterceptorProvider);
  }

  /**
   * Proxies {@link LanravoApplicationModule#provideOkHttpClient(Context, LanravoInterceptor.ETagInterceptor)}.
   */
  public static OkHttpClient proxyProvideOkHttpClient(
      LanravoApplicationDelegate.LanravoApplicationModule instance,
      Context context,
      LanravoInterceptor.ETagInterceptor etagInterceptor) {
    return Preconditions.checkNotNull(
        instance.provideOkHttpClient(context, etagInterceptor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Fills an ApiClientImpl's fields from four providers. The three fields declared in ApiCommon go
 * through that class's injector helpers, then the transactions field is set here. Each
 * injectMembers call asks every provider for a value, so whether instances are shared depends on
 * how the providers are scoped.
 */
package com.lanravo.api;

import android.content.Context;

import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApiClientImpl_MembersInjector implements MembersInjector<ApiClientImpl> {
        private final Provider<Context> mContextProvider;
    private final Provider<DeviceUtils> mDeviceUtilsProvider;
    private final Provider<LocationUtils> mLocationUtilsProvider;
    private final Provider<ApiTransactions> mApiTransactionsProvider;
    public ApiClientImpl_MembersInjector(Provider<Context> mContextProvider, Provider<DeviceUtils> mDeviceUtilsProvider, Provider<LocationUtils> mLocationUtilsProvider, Provider<ApiTransactions> mApiTransactionsProvider) {  
          this.mContextProvider = mContextProvider;
          this.mDeviceUtilsProvider = mDeviceUtilsProvider;
          this.mLocationUtilsProvider = mLocationUtilsProvider;
          this.mApiTransactionsProvider = mApiTransactionsProvider;
      }
  
  public static MembersInjector<ApiClientImpl> create(Provider<Context> mContextProvider, Provider<DeviceUtils> mDeviceUtilsProvider, Provider<LocationUtils> mLocationUtilsProvider, Provider<ApiTransactions> mApiTransactionsProvider) {       return new ApiClientImpl_MembersInjector(mContextProvider, mDeviceUtilsProvider, mLocationUtilsProvider, mApiTransactionsProvider);
  }

  @Override
  public void injectMembers(ApiClientImpl instance) {  
    // Inherited fields reuse ApiCommon's static helpers, which write them directly from inside
    // this package.
    ApiCommon_MembersInjector.injectMContext(instance, mContextProvider.get());
    ApiCommon_MembersInjector.injectMDeviceUtils(instance, mDeviceUtilsProvider.get());
    ApiCommon_MembersInjector.injectMLocationUtils(instance, mLocationUtilsProvider.get());
    injectMApiTransactions(instance, mApiTransactionsProvider.get());
  }

   /**
    * Plain field write; it compiles only because the field is package-private and this class is in
    * the same package.
    */
   public static void injectMApiTransactions(ApiClientImpl instance, ApiTransactions mApiTransactions) {
    instance.mApiTransactions = mApiTransactions;
  }
}

/*
 * Fills an existing ApiTransactions with the context, device and location values from three
 * providers. Each write goes through ApiCommon's injector because the fields are declared there.
 */
package com.lanravo.api;

import android.content.Context;

import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApiTransactions_MembersInjector implements MembersInjector<ApiTransactions> {
        private final Provider<Context> mContextProvider;
    private final Provider<DeviceUtils> mDeviceUtilsProvider;
    private final Provider<LocationUtils> mLocationUtilsProvider;
    public ApiTransactions_MembersInjector(Provider<Context> mContextProvider, Provider<DeviceUtils> mDeviceUtilsProvider, Provider<LocationUtils> mLocationUtilsProvider) {  
          this.mContextProvider = mContextProvider;
          this.mDeviceUtilsProvider = mDeviceUtilsProvider;
          this.mLocationUtilsProvider = mLocationUtilsProvider;
      }
  
  public static MembersInjector<ApiTransactions> create(Provider<Context> mContextProvider, Provider<DeviceUtils> mDeviceUtilsProvider, Provider<LocationUtils> mLocationUtilsProvider) {       return new ApiTransactions_MembersInjector(mContextProvider, mDeviceUtilsProvider, mLocationUtilsProvider);
  }

  /**
   * Unlike the factory, this fills an object made elsewhere, taking one value from each provider
   * per call.
   */
  @Override
  public void injectMembers(ApiTransactions instance) {  
    ApiCommon_MembersInjector.injectMContext(instance, mContextProvider.get());
    ApiCommon_MembersInjector.injectMDeviceUtils(instance, mDeviceUtilsProvider.get());
    ApiCommon_MembersInjector.injectMLocationUtils(instance, mLocationUtilsProvider.get());
  }
}

/*
 * Supplies ApiTransactions objects: each get call constructs a new one and writes the context,
 * device and location fields it inherits from ApiCommon. No network setup runs here.
 */
package com.lanravo.api;

import android.content.Context;

import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiTransactions_Factory implements Factory<ApiTransactions> {
  private final Provider<Context> mContextProvider;
  private final Provider<DeviceUtils> mDeviceUtilsProvider;
  private final Provider<LocationUtils> mLocationUtilsProvider;
  public ApiTransactions_Factory(Provider<Context> mContextProvider, Provider<DeviceUtils> mDeviceUtilsProvider, Provider<LocationUtils> mLocationUtilsProvider) {  
          this.mContextProvider = mContextProvider;
          this.mDeviceUtilsProvider = mDeviceUtilsProvider;
          this.mLocationUtilsProvider = mLocationUtilsProvider;
  }

  @Override
  public ApiTransactions get() {  
    // A new object is made on every call and nothing is cached, so sharing depends on how the
    // provider wrapping this factory is scoped.
    ApiTransactions instance = new ApiTransactions();
    ApiCommon_MembersInjector.injectMContext(instance, mContextProvider.get());
    ApiCommon_MembersInjector.injectMDeviceUtils(instance, mDeviceUtilsProvider.get());
    ApiCommon_MembersInjector.injectMLocationUtils(instance, mLocationUtilsProvider.get());
    return instance;
  }

  public static ApiTransactions_Factory create(Provider<Context> mContextProvider, Provider<DeviceUtils> mDeviceUtilsProvider, Provider<LocationUtils> mLocationUtilsProvider) {      return new ApiTransactions_Factory(mContextProvider, mDeviceUtilsProvider, mLocationUtilsProvider);
  }

  /**
   * Returns a bare object with none of its fields injected.
   */
  public static ApiTransactions newApiTransactions() {      return new ApiTransactions();
  }
}

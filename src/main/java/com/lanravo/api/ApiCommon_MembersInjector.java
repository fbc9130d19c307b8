/*
 * Copies three provider values into an ApiCommon's context, device and location fields. Its static
 * helpers are also called by the injectors and the factory for ApiCommon's subclasses, so these
 * fields are written in one place. Each injectMembers call fetches a value from every provider.
 */
package com.lanravo.api;

import android.content.Context;

import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApiCommon_MembersInjector implements MembersInjector<ApiCommon> {
        private final Provider<Context> mContextProvider;
    private final Provider<DeviceUtils> mDeviceUtilsProvider;
    private final Provider<LocationUtils> mLocationUtilsProvider;
    public ApiCommon_MembersInjector(Provider<Context> mContextProvider, Provider<DeviceUtils> mDeviceUtilsProvider, Provider<LocationUtils> mLocationUtilsProvider) {  
          this.mContextProvider = mContextProvider;
          this.mDeviceUtilsProvider = mDeviceUtilsProvider;
          this.mLocationUtilsProvider = mLocationUtilsProvider;
      }
  
  public static MembersInjector<ApiCommon> create(Provider<Context> mContextProvider, Provider<DeviceUtils> mDeviceUtilsProvider, Provider<LocationUtils> mLocationUtilsProvider) {       return new ApiCommon_MembersInjector(mContextProvider, mDeviceUtilsProvider, mLocationUtilsProvider);
  }

  @Override
  public void injectMembers(ApiCommon instance) {  
    // Only the fields are set here; apiSetup must still be called afterward to build the
    // interceptors and services.
    injectMContext(instance, mContextProvider.get());
    injectMDeviceUtils(instance, mDeviceUtilsProvider.get());
    injectMLocationUtils(instance, mLocationUtilsProvider.get());
  }

   /**
    * Direct field writes require these fields to stay non-private and in com.lanravo.api.
    */
   public static void injectMContext(ApiCommon instance, Context mContext) {
    instance.mContext = mContext;
  }

   public static void injectMDeviceUtils(ApiCommon instance, DeviceUtils mDeviceUtils) {
    instance.mDeviceUtils = mDeviceUtils;
  }

   /**
    * apiSetup calls this object without a null check, so it must be set before setup; device
    * utils, by contrast, has a fallback there.
    */
   public static void injectMLocationUtils(ApiCommon instance, LocationUtils mLocationUtils) {
    instance.mLocationUtils = mLocationUtils;
  }
}

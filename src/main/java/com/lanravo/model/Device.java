/*
 * Takes a snapshot of device state: the device id, whether the active network is a connected Wi-Fi
 * network, root status, and which of the GPS and network location providers are enabled. The
 * values are fixed when getDevice builds the object. Builder works separately: it fills a React
 * Native bridge map from values the caller sets and adds location-services and mock-location
 * flags.
 */
package com.lanravo.model;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.util.RootUtil;

import java.util.List;

public class Device
{
	/**
	 * Field initializers run before the constructor body, so the id is read before any of the
	 * other checks.
	 */
	public final String id = LanravoApplicationDelegate.getDeviceUtils().getDeviceId();
	public final boolean wifi;
	public final boolean rooted;
	public final boolean gps;
	public final boolean network_location;
	
	private Device(Context aCtx)
	{
		ConnectivityManager connMgr = (ConnectivityManager) aCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNet = connMgr.getActiveNetworkInfo();
		wifi = activeNet != null && activeNet.isConnected() && (activeNet.getType() == ConnectivityManager.TYPE_WIFI);
		rooted = RootUtil.isDeviceRooted(aCtx);
		
		LocationManager manager = (LocationManager) aCtx.getSystemService(Context.LOCATION_SERVICE);
		// getProviders(true) returns only enabled providers, so a disabled GPS leaves gps false
		// even on hardware that has one.
		List<String> providers = manager.getProviders(true);
		boolean isGPSLocation = false;
		boolean isNetworkLocation = false;
		for (String provider : providers)
		{
			if (LocationManager.GPS_PROVIDER.equals(provider))
			{
				isGPSLocation = true;
			}
			if (LocationManager.NETWORK_PROVIDER.equals(provider))
			{
				isNetworkLocation = true;
			}
		}
		
		gps = isGPSLocation;
		network_location = isNetworkLocation;
	}
	
	public static Device getDevice(Context aCtx)
	{
		Device c = new Device(aCtx);
		return c;
	}
	
	/**
	 * Returns true only when an active network exists and reports connected. Any network type
	 * counts, unlike the wifi field.
	 */
	public static boolean getNetworkConnectionState(Context context)
	{
		boolean isNetworkConnected = false;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
		{
			isNetworkConnected = networkInfo.isConnected();
		}
		
		return isNetworkConnected;
	}
	
	/**
	 * Booleans that are never set stay false, except location_services, which defaults to true.
	 * The map keys match the field names, so create() always writes seven entries.
	 */
	public static class Builder
	{
		private String id;
		private boolean wifi;
		private boolean rooted;
		private boolean gps;
		private boolean network_location;
		private boolean location_services = true;
		private boolean mock_location = false;
		
		public Builder setID(String ID)
		{
			id = ID;
			return this;
		}
		
		public Builder setWiFi(boolean WiFi)
		{
			wifi = WiFi;
			return this;
		}
		
		public Builder setRooted(boolean rooted)
		{
			this.rooted = rooted;
			return this;
		}
		
		public Builder setGPS(boolean GPS)
		{
			gps = GPS;
			return this;
		}
		
		public Builder setNetworkLocation(boolean isNetworkLocation)
		{
			network_location = isNetworkLocation;
			return this;
		}
		
		public Builder setLocationServices(boolean locationServices)
		{
			location_services = locationServices;
			return this;
		}
		
		public Builder setMockLocation(boolean mockLocation)
		{
			mock_location = mockLocation;
			return this;
		}
		
		public WritableNativeMap create()
		{
			WritableNativeMap map = new WritableNativeMap();
			map.putString("id", id);
			map.putBoolean("wifi", wifi);
			map.putBoolean("rooted", rooted);
			map.putBoolean("gps", gps);
			map.putBoolean("network_location", network_location);
			map.putBoolean("location_services", location_services);
			map.putBoolean("mock_location", mock_location);
			return map;
		}
	}
}

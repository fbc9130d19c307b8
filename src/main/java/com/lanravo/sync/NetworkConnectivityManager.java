/*
 * Measures server latency with a HEAD request to the status path of the game URL and reports it,
 * together with a Wi-Fi flag, as a React Native map. pingServer builds the URL, executeRequest
 * times the connection and stores the result in mPingTime, and asWritableMap packs the result. A
 * malformed URL or an I/O failure stores LATENCY_DISCONNECT instead. The timeout and the failure
 * value are fixed once, when the class loads, from a client property.
 */
package com.lanravo.sync;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.AppUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nullable;
import javax.inject.Inject;

@LanravoModule.LanravoModuleScope public class NetworkConnectivityManager {

  private static final String MAX_LATENCY_CLIENT_PROPERTY = "sync_rttb_min_ping_strength_millis";
  private static final int MAX_LATENCY_DEFAULT = 3000;
  private static final int MAX_LATENCY_TIME_MILLIS;
  private static final int LATENCY_DISCONNECT;
  private static final String STATUS_AVAILABLE = "/status/available";
  private static final String HEAD = "HEAD";
  private static final String PING = "ping";
  private static final String IS_WIFI = "isWifi";

  static {
    // A stored value of -1 falls back to 3000 ms. With the padding, the timeout becomes 3500 ms,
    // and LATENCY_DISCONNECT is its square: 3500 × 3500 = 12,250,000.
    int maxLatency = LanravoPreferences.getIntClientProperty(MAX_LATENCY_CLIENT_PROPERTY);
    if (maxLatency == -1) {
      maxLatency = MAX_LATENCY_DEFAULT;
    }
    //add a little padding
    maxLatency += 500;

    MAX_LATENCY_TIME_MILLIS = maxLatency;
    LATENCY_DISCONNECT = MAX_LATENCY_TIME_MILLIS * MAX_LATENCY_TIME_MILLIS;
  }

  @Nullable @Inject ConnectivityManager mConnectivityManager;
  @Inject @NonNull PreferencesManager.LanravoManager mLanravoPreferences;

  @Inject NetworkConnectivityManager() {

  }

  /**
   * Holds the last measured time in milliseconds, or LATENCY_DISCONNECT after a caught failure.
   * Each ping that returns overwrites it.
   */
  private long mPingTime;

  /**
   * A malformed URL or an IOException reports a disconnect.
   */
  public WritableMap pingServer() {
    try {
      final URL url = new URL(mLanravoPreferences.getLanravoGameUrl() + STATUS_AVAILABLE);
      executeRequest(url);
    } catch (MalformedURLException e) {
      e.printStackTrace();
      mPingTime = LATENCY_DISCONNECT;
    } catch (IOException e) {
      e.printStackTrace();
      //unable to get the ping, set it to disconnected
      mPingTime = LATENCY_DISCONNECT;
    }

    return asWritableMap(mPingTime);
  }

  private void executeRequest(@NonNull final URL urlObject) throws IOException {
    // The measured time covers opening the connection and connect() only, because no response is
    // read.
    final long startTime = System.currentTimeMillis();

    final HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
    try {
      // Both timeouts use the padded limit. A server that does not answer in time raises an
      // IOException, which pingServer records as a disconnect.
      conn.setReadTimeout(MAX_LATENCY_TIME_MILLIS);
      conn.setConnectTimeout(MAX_LATENCY_TIME_MILLIS);
      conn.setUseCaches(false);
      conn.setDoInput(true);
      conn.setRequestMethod(HEAD);
      conn.connect();

      mPingTime = System.currentTimeMillis() - startTime;
    } finally {
      // Runs in finally, so the connection is released whether connect() succeeds or throws.
      conn.disconnect();
    }
  }

  private WritableMap asWritableMap(long pingTime) {
    WritableMap map = new WritableNativeMap();
    // With the default setting, the disconnect value of 12,250,000 fits in an int, so the cast
    // keeps it intact.
    map.putInt(PING, (int) pingTime);
    map.putBoolean(IS_WIFI, isWifi());
    return map;
  }

  private boolean isWifi() {
    // Emulators are always reported as on Wi-Fi. Without an injected manager, or without an active
    // network, the result is false.
    if (AppUtils.isEmulator()) {
      return true;
    }
    if (mConnectivityManager == null) {
      return false;
    }
    final NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
    return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
  }
}

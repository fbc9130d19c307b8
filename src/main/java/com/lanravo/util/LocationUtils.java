/*
 * Supplies the device position as a string "latitude,longitude,timestamp", with both coordinates
 * at six decimals and the timestamp in UTC ISO form. The static sLastLocation cache is shared by
 * the outer class and LocationUpdateManager. getLastLocation returns the cache while its timestamp
 * is valid. Otherwise it clears the cache and, with fine-location permission, has the manager
 * search last-known provider fixes and then the stored preference value. getForceUpdatedLocation
 * requests the permission and subscribes to a shared observable that asks for one fresh fix on a
 * handler thread with a 5 second timeout, and both paths write their results back into the cache.
 */
package com.lanravo.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.Rx.RxJavaHelper;

import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LocationUtils {
    /**
     * The quoted 'Z' is a literal, and the zone is set to GMT below so the text is really UTC.
     * SimpleDateFormat keeps mutable state, so every format and parse here locks on this instance.
     */
    private static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    private static final String TAG = "LOCATION_UTILS";
    /**
     * Static, so the cache outlives instances and the nested manager can see it. It holds null, a
     * string built by locationToString, or a value read from preferences.
     */
    private static String sLastLocation;
    private final LocationUpdateManager mUpdateManager;

    @Inject @NonNull
    PermissionUtils mPermissions;

    static {
        ISO_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private static String formatDate(Date date) {
        synchronized (ISO_DATE_FORMAT) {
            return ISO_DATE_FORMAT.format(date);
        }
    }

    @Inject
    LocationUtils(Context context, PreferencesManager.LanravoManager prefs) {
        mUpdateManager = new LocationUpdateManager((LocationManager) context.getSystemService(Context.LOCATION_SERVICE),prefs);
    }

    @Nullable
    public String getLastLocation() {
        // A rejected cache is cleared first, because getLocation returns any non-null cache
        // without checking it.
        if (sLastLocation != null && isValidTimestamp()) {
            return sLastLocation;
        } else {
            sLastLocation = null;
        }

        boolean hasLocationPerm = mPermissions.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        // Without fine-location permission null is returned and no provider is queried; with it,
        // getLocation blocks the calling thread until its chain finishes.
        String location = hasLocationPerm ? mUpdateManager.getLocation() : null;

        return location;
    }

    /**
     * check location timestamp, make sure it is in the past
     * @return true if the cached location has a parsable timestamp in the past
     */
    private Boolean isValidTimestamp() {
        if(sLastLocation != null) {
            ContraUtils.log(TAG, "d", "Location: " + sLastLocation);
            // Needs exactly three comma-separated parts. The coordinates add no commas because
            // they are formatted with a null Locale, which uses '.' as the decimal mark.
            String[] parts = sLastLocation.split(",");
            if(parts.length == 3) {
                ContraUtils.log(TAG, "d", "Location timestamp: " + parts[parts.length - 1]);
                try {
                    Date locationDate;
                    synchronized (ISO_DATE_FORMAT) {
                        locationDate = ISO_DATE_FORMAT.parse(parts[parts.length - 1]);
                    }
                    Date date = new Date();
                    ContraUtils.log(TAG, "d", "Location timestamp is past: " + locationDate.before(date));
                    // before is strict, so a timestamp equal to now or later is invalid, and an
                    // unparsable one is invalid too.
                    return locationDate.before(date);
                } catch (ParseException e) {
                    return false;
                }
            }
        }
        return false;
    }

    public void getForceUpdatedLocation(@NonNull Consumer<String> consumer) {
        // The callback hands null to the consumer on denial, or subscribes it to the update
        // observable on grant.
        mPermissions.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, (permission, granted) -> {
            if (!granted) {
                try {
                    // Exceptions thrown by the consumer itself are printed and not rethrown.
                    consumer.accept(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            // Only onNext is supplied; upstream errors are replaced in the chain by
            // RxJavaHelper.getNullObservable().
            mUpdateManager.getLocationUpdateObservable().subscribe(consumer);
        });
    }

    /**
     * Lint's permission warning is silenced here; in the shown code the outer class checks or
     * requests ACCESS_FINE_LOCATION before either location path runs.
     */
    @SuppressLint("MissingPermission")
    static class LocationUpdateManager {

        private static final int LOCATION_UPDATE_TIMEOUT = 5_000;
        private static final String LOCATION_HANDLER_THREAD = "location.handlerThread";
        private final LocationManager mLocationManager;
        private final Observable<String> mUpdateObservable;
        private final PreferencesManager.LanravoManager mLanravoPreferences;
        /**
         * Created on demand by getLooperSafely and quit when each update request ends.
         */
        private HandlerThread mHandlerThread = null;


        LocationUpdateManager(LocationManager locationManager, PreferencesManager.LanravoManager lanravoPreferences) {
            mLanravoPreferences = lanravoPreferences;
            mLocationManager = locationManager;
            // Built once and reused. share lets concurrent subscribers wait on one request, and a
            // subscriber arriving after it ends starts a new one. timeout errors if no fix arrives
            // within 5000 ms, doFinally then quits the handler thread, and disposal removes the
            // listener. onErrorResumeNext sits after share, so each subscriber gets the null
            // fallback instead of the error.
            mUpdateObservable = Observable.create(getLocationObservableOnSubscribe())
                    .map(locationToString())
                    .timeout(LOCATION_UPDATE_TIMEOUT, TimeUnit.MILLISECONDS)
                    .doOnNext(location -> sLastLocation = location)
                    .doFinally(this::quitHandlerThreadSafely)
                    .doFinally(logLocation("getLocationUpdateObservable"))
                    .share()
                    .onErrorResumeNext(RxJavaHelper.getNullObservable());
        }

        @NonNull
        private ObservableOnSubscribe<Location> getLocationObservableOnSubscribe() {
            return emitter -> {
                    LocationListener listener = new LanravoLocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            // One fix is enough: the emitter completes right after it, which lets
                            // doFinally stop the handler thread.
                            emitter.onNext(location);
                            emitter.onComplete();
                        }
                        @Override
                        public void onProviderDisabled(String provider) {
                            // A disabled provider fails the request, and downstream this becomes
                            // the null fallback.
                            emitter.onError(new Throwable("onProviderDisabled: " + provider));
                        }
                    };
                    ContraUtils.log(TAG, "i", "Request Single Location Update");
                    // Set before the request, so a timeout or unsubscribe removes the listener.
                    emitter.setCancellable(()->mLocationManager.removeUpdates(listener));
                    // Callbacks run on the handler thread's looper, not on the subscribing thread.
                    mLocationManager.requestSingleUpdate(getCriteria(), listener, getLooperSafely());
            };
        }

        @NonNull
        private Criteria getCriteria() {
            Criteria criteria = new Criteria();
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            return criteria;
        }

        private Looper getLooperSafely() {
            // A thread that an earlier request quit is no longer alive, so a new one is started;
            // getLooper waits until that thread's looper is ready.
            if (mHandlerThread == null || !mHandlerThread.isAlive()) {
                mHandlerThread = new HandlerThread(LOCATION_HANDLER_THREAD);
                mHandlerThread.start();
            }
            return mHandlerThread.getLooper();
        }

        @NonNull
        static Function<Location, String> locationToString() {
            // The timestamp is the time of formatting, not the fix's own time. The null Locale
            // keeps '.' as the decimal mark, so for example latitude 12.3456789 becomes 12.345679.
            return location -> String.format((Locale) null,
                    "%.6f,%.6f,%s",
                    location.getLatitude(),
                    location.getLongitude(),
                    formatDate(new Date()));
        }

        @NonNull
        private void quitHandlerThreadSafely() {
            if (mHandlerThread != null) {
                mHandlerThread.quitSafely();
            }
        }

        @NonNull
        private Action logLocation(String functionName) {
            return () -> ContraUtils.log(TAG, "i", String.format(Locale.getDefault(), "%s: %s", functionName, sLastLocation));
        }

        String getLocation() {
            // With an empty cache, providers with no last-known fix are filtered out and the
            // newest remaining fix is chosen. If there is none, the value stored in preferences is
            // used, and the result is cached and returned.
            return sLastLocation != null ?
                // First check the local cache to avoid blocking on I/O
                sLastLocation :
                // Then check individual providers to find the most recent update
                Observable.fromIterable(mLocationManager.getAllProviders())
                    .filter(provider -> mLocationManager.getLastKnownLocation(provider) != null)
                    .map(mLocationManager::getLastKnownLocation)
                    .reduce(compareLocations())
                    .map(locationToString())
                    .switchIfEmpty(getMaybeStoredLocation())
                    .doOnSuccess(location -> sLastLocation = location)
                    .doFinally(logLocation("getLocation"))
                    .blockingGet();
        }

        @NonNull
        private BiFunction<Location, Location, Location> compareLocations() {
            // Keeps the fix with the later getTime, and the second one on a tie; for example,
            // times 1000 and 2000 give the 2000 fix. A null input yields the other input, or null
            // if both are null.
            return (l1, l2) -> (l1 == null || l2 == null) ?
                (l1 == null && l2 == null) ? null : (l1 != null ? l1 : l2) :
                l1.getTime() > l2.getTime() ? l1 : l2;
        }

        @NonNull
        private MaybeSource<String> getMaybeStoredLocation() {
            // Emits whatever preferences hold as the last location; it is used only when no
            // provider has a fix.
            return observer -> observer.onSuccess(mLanravoPreferences.getLastLocation());
        }

        Observable<String> getLocationUpdateObservable() {
            return mUpdateObservable;
        }

        /**
         * No-op bodies, so the listener above needs to override only onLocationChanged and
         * onProviderDisabled.
         */
        abstract static class LanravoLocationListener implements LocationListener {
            @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
            @Override public void onProviderEnabled(String provider) { }
        }
    }
}

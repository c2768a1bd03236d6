/*
 * Gets one device location for a LocationManagerListener and reports success, failure or missing
 * permission through its three callbacks. findCurrentPlace first returns a passive last-known fix
 * if it is under ten minutes old. Otherwise it requires the GPS and network providers to be
 * enabled, asks the best coarse provider for a single update and posts a timeout. Whichever
 * finishes first wins: onLocationChanged cancels the timeout and reports the fix, while the
 * timeout stops updates and reports the older fix or an error. The timeout length is static,
 * shared by all instances, and changes between requests.
 */
package br.com.pelralia.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import java.util.Calendar;
import java.util.Date;

public class LocationManager implements LocationListener {
    /**
     * Milliseconds to wait for a fix. It starts at 3000, grows by 500 after each timeout while
     * below 4000, and resets to 2000 after any fix; for example 3000 → 3500 → 4000, then it stays
     * at 4000 until a fix arrives.
     */
    private static long LOCATION_TIME_OUT = 3000;

    private Context mContext;
    /**
     * Set just before a live request and cleared by onLocationChanged, so a timeout that fires
     * after a fix does nothing.
     */
    private boolean locationTimeOut;
    /**
     * The passive fix read by findCurrentPlace; it is kept even when older than ten minutes so the
     * timeout can still report it.
     */
    private Location lastKnow;

    private android.location.LocationManager locationManager;

    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    private LocationManagerListener listener;


    @Override
    protected void finalize() throws Throwable {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (listener != null) {
                listener.needPermission(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION });
            }

            return;
        }

        locationManager.removeUpdates(this);
        super.finalize();
    }

    public static LocationManager newManager(Context context, LocationManagerListener listener) {
        LocationManager manager = new LocationManager(context, listener);
        return manager;
    }

    private LocationManager(Context context, LocationManagerListener listener) {
        mContext = context;
        this.listener = listener;
        locationManager = (android.location.LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // new Handler() binds to the looper of the constructing thread, so the manager must be
        // created on a thread that has one.
        timeoutHandler = new Handler();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    if (LocationManager.this.listener != null) {
                        LocationManager.this.listener.needPermission(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION });
                    }

                    return;
                }

                LogUtil.log("LOCATION", "TIME OUT");

                if (locationTimeOut) {
                    if (LOCATION_TIME_OUT < 4000) {
                        LOCATION_TIME_OUT = 500 + LOCATION_TIME_OUT;
                    }

                    locationManager.removeUpdates(LocationManager.this);

                    // On timeout, the last-known fix is reported even if it is stale; the failure
                    // message is sent only when there is no fix at all.
                    if (lastKnow != null) {
                        if (listener != null) {
                            listener.didFoundLocation(lastKnow.getLatitude(), lastKnow.getLongitude());
                        }
                    }
                    else {
                        if (listener != null) {
                            listener.didFailFoundingLocation("Não foi possível encontrar seu endereço, verifique sua conexão com o GPS");
                        }
                    }
                }
            }
        };
    }

    public interface LocationManagerListener {
        void needPermission(String[] permissions);
        void didFailFoundingLocation(String error);
        void didFoundLocation(double lat, double lng);
    }

    /**
     * Unlike findCurrentPlace, this returns silently without calling needPermission when neither
     * location permission is granted.
     */
    public void singleLocation() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        findCurrentPlace();
    }

    public void findCurrentPlace() {
        LogUtil.log("LOCATION", "FINDING LOCATION...");

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (listener != null) {
                listener.needPermission(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION });
            }

            return;
        }

        // getLastKnownLocation only reads a cached fix and starts no new request.
        lastKnow = locationManager.getLastKnownLocation(android.location.LocationManager.PASSIVE_PROVIDER);

        if (lastKnow != null) {
            Date locationDate = new Date(lastKnow.getTime());
            Date currentDate = new Date(Calendar.getInstance().getTimeInMillis());
            long tenMinutes = 600000;

            // A fix counts as fresh when its time is later than now minus 600000 ms: a fix from 9
            // minutes ago is reported at once, while one from 11 minutes ago falls through to a
            // live request.
            if (locationDate.compareTo(new Date(currentDate.getTime() - tenMinutes)) > 0) {
                LogUtil.log("LOCATION", "LAST LOCATION");
                if (listener != null) {
                    listener.didFoundLocation(lastKnow.getLatitude(), lastKnow.getLongitude());
                }
                return;
            }
        }

        // Both GPS and network must be enabled. GPS is checked first, so with both off only the
        // GPS message is sent.
        boolean gpsEnabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

        if (!gpsEnabled) {
            if (listener != null) {
                listener.didFailFoundingLocation("Por favor, verifique sua conexão com o GPS");
            }
            return;
        }

        boolean networkEnabled = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);

        if (!networkEnabled) {
            if (listener != null) {
                listener.didFailFoundingLocation("Por favor, verifique sua conexão com a internet");
            }
            return;
        }


        // Marca que a busca aguarda o timeout
        locationTimeOut = true;

        // Define the criteria how to select the location provider
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);

        // enabledOnly true limits the choice to enabled providers, and the coarse-accuracy
        // criterion lets the network provider qualify.
        String bestProvider = locationManager.getBestProvider(criteria, true);
        // Looper.myLooper() delivers the update on the calling thread's looper, so
        // findCurrentPlace must be called from a thread that has one.
        locationManager.requestSingleUpdate(bestProvider, this, Looper.myLooper());
        timeoutHandler.postDelayed(timeoutRunnable, LOCATION_TIME_OUT);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (listener != null) {
                listener.needPermission(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION });
            }

            return;
        }

        LogUtil.log("LOCATION", "FOUND!");

        // A successful fix resets the shared timeout to 2000 ms for the next request, below the
        // 3000 ms starting value.
        LOCATION_TIME_OUT = 2000;
        locationTimeOut = false;

        // Removing the pending timeout and the update registration before notifying means the
        // listener does not also get a timeout result for this request.
        timeoutHandler.removeCallbacks(timeoutRunnable);

        // Remove the listener you previously added
        locationManager.removeUpdates(this);

        if (listener != null) {
            listener.didFoundLocation(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        LogUtil.log("LOCATION", "STATUS!");

    }

    @Override
    public void onProviderEnabled(String provider) {
        LogUtil.log("LOCATION", "ENABLED!");
    }

    @Override
    public void onProviderDisabled(String provider) {
        LogUtil.log("LOCATION", "DISABLED!");
    }
}

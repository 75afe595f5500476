/*
 * Subscribes this listener to the GPS and network providers, each at most every 5 seconds with no
 * minimum distance, and seeds the current location from a last known fix. Each fix then writes
 * latitude, longitude and a geocoded address line into MainModule's shared fields.
 * startLocationUpdates must run first, since only it registers the listener, and updates come on
 * the main looper.
 */
package com.evleren.app.Libraries.Others;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.evleren.app.Module.MainModule;

import java.util.List;
import java.util.Locale;

/**
 * Location updates from the platform LocationManager; the last location fills
 * MainModule.globalLocationLatitude, globalLocationLongitude and globalLocationAddress.
 */
public class LocationHandler implements LocationListener {

    Activity activity;
    LocationManager locationManager;
    Location currentLocation;

    /**
     * savedInstanceState is not used.
     */
    public LocationHandler(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // Only providers the device lists are requested.
                if (!locationManager.getAllProviders().contains(provider)) continue;
                locationManager.requestLocationUpdates(provider, 5000, 0, this, Looper.getMainLooper());
                Location last = locationManager.getLastKnownLocation(provider);
                // GPS is tried first, so its last fix wins when both providers have one; a
                // location already set is never replaced here.
                if (currentLocation == null && last != null) currentLocation = last;
            }
        } catch (SecurityException e) {
            Log.e("location_activities", e.toString());
        }
        updateLocationUI();
    }

    public void updateLocationUI() {
        // With no fix yet, the shared fields keep their earlier values.
        if (currentLocation == null) return;
        MainModule.globalLocationLatitude = String.valueOf(currentLocation.getLatitude());
        MainModule.globalLocationLongitude = String.valueOf(currentLocation.getLongitude());
        try {
            // Geocoding runs on the calling thread, which is the main thread for updates; on
            // failure or an empty result the earlier address stays while latitude and longitude
            // already hold the new fix.
            List<Address> addresses = new Geocoder(activity, Locale.getDefault()).getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) MainModule.globalLocationAddress = addresses.get(0).getAddressLine(0);
        } catch (Exception e) {
            Log.e("location_activities", e.toString());
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        currentLocation = location;
        updateLocationUI();
    }

}

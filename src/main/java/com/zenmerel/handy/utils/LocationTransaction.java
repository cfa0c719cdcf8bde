/*
 * Gives the caller a [latitude, longitude] string pair from the network provider's last known fix.
 * startTransaction stores the context, activity and LocationManager. getCurrentCoordinate then
 * checks, in order, that setup was done, that the provider is enabled and that both location
 * permissions are granted. Each failed check returns null after logging, opening a settings dialog
 * or starting a permission request. A missing cached fix also returns null, with a toast.
 */
package com.zenmerel.handy.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.zenmerel.handy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a one-off position from the network provider. startTransaction must run first; the first
 * update only ends the registration, the other callbacks ignore all updates.
 */
public class LocationTransaction implements LocationListener {

    private Context mContext;
    private Activity mActivity;
    private LocationManager mManager;
    /**
     * Must run before getCurrentCoordinate; the activity is also used for dialogs and permission
     * requests.
     */
    public void startTransaction(Context context, Activity activity){
        mContext = context;
        mActivity = activity;
        mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }
    /**
     * Returns null in four cases: no setup, provider off, permission missing, or no cached fix.
     * avObject2Bill treats null as an unknown distance.
     */
    public String[] getCurrentCoordinate(){
        String provider = null;
        String[] coordinate;
            if(mManager == null){
                Log.e("LocationTransactino","you should start the transaction first");
                return null;
            }
            if(mManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                provider = LocationManager.NETWORK_PROVIDER;
            }else{
                // The user may enable the provider from the dialog, but this call still returns
                // null, so the caller has to ask again.
                gotoSettingDialog();
                return null;
            }

            // Both fine and coarse location must be granted.
            if(!checkGpsPermission()){
                toRequestPermission();
                return null;
            }
        // Registers for updates, every 2000 ms or 10 m, so a fresh fix gets cached; the first
        // update unregisters the listener again.
        mManager.requestLocationUpdates(provider, 2000, 10, this);
        // Reads the cached fix at once without waiting for the registration above, so a fix it
        // produces only helps later calls.
        Location location = mManager.getLastKnownLocation(provider);
        if (location != null) {
            coordinate = new String[]{String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude())};
        } else {
            coordinate = null;
            Toast.makeText(mContext, R.string.error_cant_find_location, Toast.LENGTH_SHORT).show();
        }
        return coordinate;
    }
    @Override
    public void onLocationChanged(Location location) {
        mManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
    /**
     * Asks only for the location permissions not yet granted.
     */
    private void toRequestPermission() {
        List<String> permission = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_FINE_LOCATION);
            permission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
            permission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // Request code GET_PERMISSION is what the activity's permission result handler receives.
        ActivityCompat.requestPermissions(mActivity, DataTranslateUtils.list2StringArray(permission), StringUtils.GET_PERMISSION);
    }
    private void gotoSettingDialog() {
        DialogUtils.showDialog(mActivity, R.string.title_remind, R.string.message_need_gps, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Starts the location settings screen with request code 0.
                mActivity.startActivityForResult(intent, 0);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private boolean checkGpsPermission(){
        // True only when both fine and coarse location are granted.
        return !(ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
    }
}

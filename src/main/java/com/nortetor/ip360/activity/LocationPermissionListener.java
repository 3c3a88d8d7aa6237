/*
 * Confirm handler for the location explanation dialog that checkLocationPermission shows as the
 * first step of the capture chain. Confirming requests fine and coarse location together through
 * AndPermission. The grant callback continues to checkPermissionsFor and the denial callback shows
 * the settings dialog; both read activity and requestCode from this listener.
 */
package com.nortetor.ip360.activity;

import com.nortetor.ip360.view.ConfirmDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.PermissionRequest;

class LocationPermissionListener implements ConfirmDialog.ConfirmListener {
    final PhotoListActivity activity;
    final int requestCode;

    LocationPermissionListener(PhotoListActivity photoListActivity, int requestCode) {
        this.activity = photoListActivity;
        this.requestCode = requestCode;
    }

    @Override
    public void onConfirm() {
        PermissionRequest request = AndPermission.with(this.activity).runtime().permission("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        request.onGranted(new LocationPermissionGrantedCallback(this));
        request.onDenied(new LocationPermissionDeniedCallback(this));
        request.start();
    }
}

/*
 * Handles a granted location request. Instead of launching capture, it moves to the next step,
 * checkPermissionsFor, which checks what the chosen capture type needs.
 */
package com.nortetor.ip360.activity;

import com.yanzhenjie.permission.Action;

import java.util.List;

class LocationPermissionGrantedCallback implements Action<List<String>> {
    final LocationPermissionListener listener;

    LocationPermissionGrantedCallback(LocationPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAction(List<String> strings) {
        this.listener.activity.checkPermissionsFor(this.listener.requestCode);
    }
}

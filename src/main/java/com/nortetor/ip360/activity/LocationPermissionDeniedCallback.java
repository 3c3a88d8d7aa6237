/*
 * Handles a refused location request from LocationPermissionListener. It shows DialogHelper's
 * settings dialog over the listener's activity, and the capture chain goes no further.
 */
package com.nortetor.ip360.activity;

import com.yanzhenjie.permission.Action;

import app.dialog.DialogHelper;

import java.util.List;

class LocationPermissionDeniedCallback implements Action<List<String>> {
    final LocationPermissionListener listener;

    LocationPermissionDeniedCallback(LocationPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAction(List<String> strings) {
        DialogHelper.getInstance().showSettingsDialog(this.listener.activity, "您没有开启定位权限！");
    }
}

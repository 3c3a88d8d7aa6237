/*
 * Handles a refused camera request started by CameraPermissionListener. It ignores the refused
 * list and shows DialogHelper's settings dialog over the listener's PhotoListActivity.
 */
package com.nortetor.ip360.activity;

import com.yanzhenjie.permission.Action;

import app.dialog.DialogHelper;

import java.util.List;

class CameraPermissionDeniedCallback implements Action<List<String>> {
    final CameraPermissionListener listener;

    CameraPermissionDeniedCallback(CameraPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAction(List<String> strings) {
        DialogHelper.getInstance().showSettingsDialog(this.listener.activity, "您没有开启拍照权限！");
    }
}

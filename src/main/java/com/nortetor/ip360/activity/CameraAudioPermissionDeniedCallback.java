/*
 * Handles a refused camera-plus-microphone request started by CameraAudioPermissionListener. It
 * ignores which permission was refused and shows DialogHelper's settings dialog over the
 * listener's PhotoListActivity.
 */
package com.nortetor.ip360.activity;

import com.yanzhenjie.permission.Action;

import app.dialog.DialogHelper;

import java.util.List;

class CameraAudioPermissionDeniedCallback implements Action<List<String>> {
    final CameraAudioPermissionListener listener;

    CameraAudioPermissionDeniedCallback(CameraAudioPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAction(List<String> strings) {
        DialogHelper.getInstance().showSettingsDialog(this.listener.activity, "您没有开启录像或麦克风权限！");
    }
}

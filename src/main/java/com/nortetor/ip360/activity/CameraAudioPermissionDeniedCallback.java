package com.nortetor.ip360.activity;

import com.yanzhenjie.permission.a;

import app.dialog.DialogHelper;

import java.util.List;

class CameraAudioPermissionDeniedCallback implements a<List<String>> {
    final CameraAudioPermissionListener listener;

    CameraAudioPermissionDeniedCallback(CameraAudioPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void a(List<String> strings) {
        DialogHelper.getInstance().showSettingsDialog(this.listener.activity, "您没有开启录像或麦克风权限！");
    }
}

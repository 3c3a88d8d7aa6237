package com.nortetor.ip360.activity;

import com.yanzhenjie.permission.a;

import app.dialog.DialogHelper;

import java.util.List;

class CameraPermissionDeniedCallback implements a<List<String>> {
    final CameraPermissionListener listener;

    CameraPermissionDeniedCallback(CameraPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void a(List<String> strings) {
        DialogHelper.getInstance().showSettingsDialog(this.listener.activity, "您没有开启拍照权限！");
    }
}

package com.nortetor.ip360.activity;

import com.yanzhenjie.permission.a;

import app.dialog.DialogHelper;

import java.util.List;

class LocationPermissionDeniedCallback implements a<List<String>> {
    final LocationPermissionListener listener;

    LocationPermissionDeniedCallback(LocationPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void a(List<String> strings) {
        DialogHelper.getInstance().showSettingsDialog(this.listener.activity, "您没有开启定位权限！");
    }
}

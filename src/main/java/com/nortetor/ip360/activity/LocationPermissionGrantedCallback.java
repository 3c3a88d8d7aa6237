package com.nortetor.ip360.activity;

import com.yanzhenjie.permission.a;

import java.util.List;

class LocationPermissionGrantedCallback implements a<List<String>> {
    final LocationPermissionListener listener;

    LocationPermissionGrantedCallback(LocationPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void a(List<String> strings) {
        this.listener.activity.checkPermissionsFor(this.listener.requestCode);
    }
}

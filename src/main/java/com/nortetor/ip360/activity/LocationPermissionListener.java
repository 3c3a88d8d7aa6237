package com.nortetor.ip360.activity;

import com.nortetor.ip360.view.ConfirmDialog;
import com.yanzhenjie.permission.b;
import com.yanzhenjie.permission.i.f_2;

class LocationPermissionListener implements ConfirmDialog.ConfirmListener {
    final PhotoListActivity activity;
    final int requestCode;

    LocationPermissionListener(PhotoListActivity photoListActivity, int requestCode) {
        this.activity = photoListActivity;
        this.requestCode = requestCode;
    }

    @Override
    public void onConfirm() {
        f_2 request = b.b(this.activity).a().a("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        request.b(new LocationPermissionGrantedCallback(this));
        request.c(new LocationPermissionDeniedCallback(this));
        request.start();
    }
}

package com.nortetor.ip360.activity;

import com.nortetor.ip360.view.ConfirmDialog;
import com.yanzhenjie.permission.b;
import com.yanzhenjie.permission.i.f_2;

class CameraPermissionListener implements ConfirmDialog.ConfirmListener {
    final PhotoListActivity activity;
    final int requestCode;

    CameraPermissionListener(PhotoListActivity photoListActivity, int requestCode) {
        this.activity = photoListActivity;
        this.requestCode = requestCode;
    }

    @Override
    public void onConfirm() {
        f_2 request = b.b(this.activity).a().a("android.permission.CAMERA");
        request.b(new CameraPermissionGrantedCallback(this));
        request.c(new CameraPermissionDeniedCallback(this));
        request.start();
    }
}

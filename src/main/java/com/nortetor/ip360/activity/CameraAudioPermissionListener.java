package com.nortetor.ip360.activity;

import com.nortetor.ip360.view.ConfirmDialog;
import com.yanzhenjie.permission.b;
import com.yanzhenjie.permission.i.f_2;

class CameraAudioPermissionListener implements ConfirmDialog.ConfirmListener {
    final PhotoListActivity activity;
    final int requestCode;

    CameraAudioPermissionListener(PhotoListActivity photoListActivity, int requestCode) {
        this.activity = photoListActivity;
        this.requestCode = requestCode;
    }

    @Override
    public void onConfirm() {
        f_2 request = b.b(this.activity).a().a("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        request.b(new CameraAudioPermissionGrantedCallback(this));
        request.c(new CameraAudioPermissionDeniedCallback(this));
        request.start();
    }
}

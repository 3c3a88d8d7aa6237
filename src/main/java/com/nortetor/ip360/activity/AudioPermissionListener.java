package com.nortetor.ip360.activity;

import com.nortetor.ip360.view.ConfirmDialog;
import com.yanzhenjie.permission.b;
import com.yanzhenjie.permission.i.f_2;

class AudioPermissionListener implements ConfirmDialog.ConfirmListener {
    final PhotoListActivity activity;
    final int requestCode;

    AudioPermissionListener(PhotoListActivity photoListActivity, int requestCode) {
        this.activity = photoListActivity;
        this.requestCode = requestCode;
    }

    @Override
    public void onConfirm() {
        f_2 request = b.b(this.activity).a().a(new String[]{"android.permission.RECORD_AUDIO"});
        request.b(new AudioPermissionGrantedCallback(this));
        request.c(new AudioPermissionDeniedCallback(this));
        request.start();
    }
}

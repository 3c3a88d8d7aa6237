/*
 * Confirm handler for the microphone explanation dialog that checkPermissionsFor shows before
 * audio capture. Confirming builds an AndPermission runtime request for RECORD_AUDIO and attaches
 * the grant and denial callbacks, which read activity and requestCode back from this listener.
 * Only then does it start the request.
 */
package com.nortetor.ip360.activity;

import com.nortetor.ip360.view.ConfirmDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.PermissionRequest;

class AudioPermissionListener implements ConfirmDialog.ConfirmListener {
    final PhotoListActivity activity;
    final int requestCode;

    AudioPermissionListener(PhotoListActivity photoListActivity, int requestCode) {
        this.activity = photoListActivity;
        this.requestCode = requestCode;
    }

    @Override
    public void onConfirm() {
        PermissionRequest request = AndPermission.with(this.activity).runtime().permission(new String[]{"android.permission.RECORD_AUDIO"});
        request.onGranted(new AudioPermissionGrantedCallback(this));
        request.onDenied(new AudioPermissionDeniedCallback(this));
        request.start();
    }
}

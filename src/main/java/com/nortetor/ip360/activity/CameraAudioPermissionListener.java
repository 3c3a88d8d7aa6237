/*
 * Confirm handler for the explanation dialog that checkPermissionsFor shows before video capture.
 * Confirming builds one AndPermission runtime request covering CAMERA and RECORD_AUDIO and wires
 * the grant and denial callbacks, which read activity and requestCode from this listener. Only
 * then does it start the request.
 */
package com.nortetor.ip360.activity;

import com.nortetor.ip360.view.ConfirmDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.PermissionRequest;

class CameraAudioPermissionListener implements ConfirmDialog.ConfirmListener {
    final PhotoListActivity activity;
    final int requestCode;

    CameraAudioPermissionListener(PhotoListActivity photoListActivity, int requestCode) {
        this.activity = photoListActivity;
        this.requestCode = requestCode;
    }

    @Override
    public void onConfirm() {
        PermissionRequest request = AndPermission.with(this.activity).runtime().permission("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        request.onGranted(new CameraAudioPermissionGrantedCallback(this));
        request.onDenied(new CameraAudioPermissionDeniedCallback(this));
        request.start();
    }
}

/*
 * Confirm handler for the camera explanation dialog that checkPermissionsFor shows before photo
 * capture. Confirming builds an AndPermission runtime request for CAMERA and attaches grant and
 * denial callbacks, which read activity and requestCode from this listener. Only then does it
 * start the request.
 */
package com.nortetor.ip360.activity;

import com.nortetor.ip360.view.ConfirmDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.PermissionRequest;

class CameraPermissionListener implements ConfirmDialog.ConfirmListener {
    final PhotoListActivity activity;
    final int requestCode;

    CameraPermissionListener(PhotoListActivity photoListActivity, int requestCode) {
        this.activity = photoListActivity;
        this.requestCode = requestCode;
    }

    @Override
    public void onConfirm() {
        PermissionRequest request = AndPermission.with(this.activity).runtime().permission("android.permission.CAMERA");
        request.onGranted(new CameraPermissionGrantedCallback(this));
        request.onDenied(new CameraPermissionDeniedCallback(this));
        request.start();
    }
}

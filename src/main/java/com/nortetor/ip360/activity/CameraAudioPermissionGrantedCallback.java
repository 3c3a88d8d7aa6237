/*
 * Handles a granted request from CameraAudioPermissionListener by continuing the capture chain: it
 * calls startRecordingFlow on the listener's activity with the listener's request code.
 */
package com.nortetor.ip360.activity;

import com.yanzhenjie.permission.Action;

import java.util.List;

class CameraAudioPermissionGrantedCallback implements Action<List<String>> {
    final CameraAudioPermissionListener listener;

    CameraAudioPermissionGrantedCallback(CameraAudioPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAction(List<String> strings) {
        this.listener.activity.startRecordingFlow(this.listener.requestCode);
    }
}

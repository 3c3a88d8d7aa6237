package com.nortetor.ip360.activity;

import com.yanzhenjie.permission.a;

import java.util.List;

class AudioPermissionGrantedCallback implements a<List<String>> {
    final AudioPermissionListener listener;

    AudioPermissionGrantedCallback(AudioPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void a(List<String> strings) {
        this.listener.activity.startRecordingFlow(this.listener.requestCode);
    }
}

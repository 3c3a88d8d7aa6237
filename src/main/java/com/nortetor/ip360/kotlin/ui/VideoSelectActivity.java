package com.nortetor.ip360.kotlin.ui;

import android.app.Activity;

import com.nortetor.ip360.kotlin.entity.impl.VideoMediaEntity;

import java.util.List;

import app.media.adapter.LocalVideoAdapter2;

/** The single-select video grid (nothing starts it): the adapter and the scanned videos VideoSelectHandler shows. */
public class VideoSelectActivity extends Activity {
	public final LocalVideoAdapter2 videoAdapter = new LocalVideoAdapter2();
	public List<VideoMediaEntity> videoList;
}

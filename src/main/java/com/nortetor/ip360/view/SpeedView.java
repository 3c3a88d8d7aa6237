package com.nortetor.ip360.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nortetor.ip360.utils.FileSizeUtils;

/** The upload progress of a record row: bytes sent of the file's size. */
public class SpeedView extends TextView {
	public SpeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** bytesDone sent of maxKb kilobytes. */
	public void updateProgress(long bytesDone, int maxKb) {
		setText(FileSizeUtils.formatSize(bytesDone) + "/" + FileSizeUtils.formatSize(maxKb * 1024L));
	}
}

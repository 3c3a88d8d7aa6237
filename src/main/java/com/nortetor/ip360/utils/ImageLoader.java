package com.nortetor.ip360.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Loads an image URL into a view (Glide). */
public class ImageLoader {
	public static void load(String url, ImageView view) {
		Glide.with(view).load(url).into(view);
	}
}

/*
 * Each call makes sure the shared loader is set up, then queues the URL into the view. The
 * listener is told of the load's progress.
 */
package com.nortetor.ip360.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** Images shown with Universal-Image-Loader, configured on first use; loads are cached in memory and on disk. */
public class ImageLoaderUtils {
	public static void displayImage(String url, ImageView imageView, SimpleImageLoadingListener listener) {
		ImageLoader loader = ImageLoader.getInstance();
		// Initialization happens once per process, and later calls reuse that configuration
		// whatever view they come from.
		if (!loader.isInited()) {
			// The global loader is given the application context, not the view's, so it holds no
			// activity.
			loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
		}
		// Options are rebuilt identically on every call.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		loader.displayImage(url, imageView, options, listener);
	}
}

package app.scanner;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.nortetor.ip360.kotlin.entity.FolderEntity;
import com.nortetor.ip360.kotlin.entity.impl.ImageMediaEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures and videos from MediaStore (newest first). A picture scan also keeps the folders it
 * found, plus the pseudo folder "/视频" holding all videos, for queryFolders and queryFolderMedia.
 */
public class MediaScanner {
	public static final String VIDEO_FOLDER = "/视频";
	private static final Map<String, List<ImageMediaEntity>> folders = new LinkedHashMap<>();

	/** All pictures; null when MediaStore can't be read. */
	public static synchronized List<ImageMediaEntity> queryImages(Context context) {
		List<ImageMediaEntity> images = query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		List<ImageMediaEntity> videos = query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		folders.clear();
		if (images == null) {
			return null;
		}
		for (ImageMediaEntity image : images) {
			String dir = new File(image.getPath()).getParent();
			if (!folders.containsKey(dir)) {
				folders.put(dir, new ArrayList<ImageMediaEntity>());
			}
			folders.get(dir).add(image);
		}
		if (videos != null && !videos.isEmpty()) {
			folders.put(VIDEO_FOLDER, videos);
		}
		return images;
	}

	/** All videos; null when MediaStore can't be read. */
	public static List<ImageMediaEntity> queryVideos(Context context) {
		return query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
	}

	/** The pictures of a folder found by the last scan. */
	public static synchronized List<ImageMediaEntity> queryFolderMedia(String dirPath) {
		List<ImageMediaEntity> media = folders.get(dirPath);
		return media == null ? new ArrayList<ImageMediaEntity>() : new ArrayList<>(media);
	}

	/** The folders found by the last scan. */
	public static synchronized List<FolderEntity> queryFolders() {
		List<FolderEntity> list = new ArrayList<>();
		for (Map.Entry<String, List<ImageMediaEntity>> e : folders.entrySet()) {
			list.add(new FolderEntity(e.getKey(), e.getValue().get(0).getThumbnailPath(), e.getValue().size()));
		}
		return list;
	}

	private static List<ImageMediaEntity> query(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null,
				null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return null;
		}
		List<ImageMediaEntity> list = new ArrayList<>();
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).isFile()) {
					list.add(new ImageMediaEntity(path, path));
				}
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}

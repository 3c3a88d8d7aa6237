package com.nortetor.ip360.utils;

import java.util.Arrays;
import java.util.List;

/** Guards for server answers and user input. */
public class ResponseUtils {
	private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "avi", "mov", "mkv", "flv", "wmv");
	private static final List<String> AUDIOS = Arrays.asList("mp3", "amr", "aac", "wav", "m4a", "ogg");
	private static final List<String> DOCUMENTS = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt");

	/** null, or an empty text. */
	public static boolean isEmpty(Object value) {
		return value == null || (value instanceof CharSequence && ((CharSequence) value).length() == 0);
	}

	/** No answer to read. */
	public static boolean isError(Object response) {
		return response == null;
	}

	/** 6 to 18 characters, letters and digits, at least one of each. */
	public static boolean isValidPassword(String password) {
		return password != null && password.matches("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,18}$");
	}

	public static boolean isNull(Object value) {
		return value == null;
	}

	/** File kinds by extension, given as "mp4" or ".mp4", any case. */
	public static boolean isImage(String ext) {
		return IMAGES.contains(extension(ext));
	}

	public static boolean isVideo(String ext) {
		return VIDEOS.contains(extension(ext));
	}

	public static boolean isAudio(String ext) {
		return AUDIOS.contains(extension(ext));
	}

	public static boolean isDocument(String ext) {
		return DOCUMENTS.contains(extension(ext));
	}

	private static String extension(String ext) {
		return ext == null ? "" : ext.replaceFirst("^\\.", "").toLowerCase();
	}
}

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

	/** An amount: digits, with decimals or not. */
	public static boolean isNumeric(String text) {
		return text != null && text.matches("\\d+(\\.\\d+)?");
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

	/** No answer to read, or an empty text (a form field). */
	public static boolean isInvalid(Object response) {
		return isEmpty(response);
	}

	public static boolean isFailed(Object response) {
		return isError(response);
	}

	/** A resident ID number: 15 digits, or 17 digits and the GB 11643 check character (0-9 or X). */
	public static boolean isIdCardNumber(String number) {
		if (number == null || number.matches("\\d{15}")) {
			return number != null;
		}
		if (!number.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (number.charAt(i) - '0') * ((1 << (17 - i)) % 11);
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(number.charAt(17));
	}

	/** null, empty or only blanks. */
	public static boolean isEmptyText(CharSequence text) {
		return text == null || text.toString().trim().isEmpty();
	}

	public static boolean isValidIdCard(String number) {
		return isIdCardNumber(number);
	}

	public static boolean isValidPersonId(String number) {
		return isIdCardNumber(number);
	}

	/** A mainland mobile number: 11 digits from 13 to 19. */
	public static boolean isValidPhone(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	public static boolean isValidEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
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

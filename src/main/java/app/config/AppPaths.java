package app.config;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

/**
 * App-wide paths and shared state. The folders lie under the app's files dir and are made by init,
 * which the application calls when it starts.
 */
public class AppPaths {
	public static String appDir;
	public static String ip360Dir;
	public static String photoDir;
	public static String headDir;
	public static String identityDir;
	public static String certificateDir;
	public static String signFileDir;
	public static String sharePicDir;
	public static String screenVideoDir;
	public static String downloadDir;
	public static String DOWNLOAD_DIR;
	public static String packageName;
	/** sent with payment orders to name the app */
	public static String appKey;

	/** tails of the permission notices ("<app> will turn on the device's ... permission, " + tail) */
	public static String promptText1 = "用于拍照、录像取证，是否允许？";
	public static String promptText2 = "用于录音取证，是否允许？";
	public static String promptText3 = "用于记录取证地点，是否允许？";
	public static String promptText4 = "用于取证，是否允许？";
	public static String promptText5 = "需要开启存储、相机、麦克风、位置和电话权限，以便正常取证。";
	public static String promptText6 = "用于读取和保存取证文件，是否允许？";

	/** activity log of the capture and upload screens */
	public static StringBuffer logBuffer = new StringBuffer();
	/** environment check: chosen items and the apps found running */
	public static ArrayList<String> itemList = new ArrayList<>();
	public static ArrayList<String> secondaryList = new ArrayList<>();
	public static boolean ready;
	public static boolean initialized;
	public static Handler handler;
	public static int sequenceNumber;
	public static int needRefresh;
	public static int retryCount;

	public static void init(Context context) {
		packageName = context.getPackageName();
		appKey = packageName;
		appDir = context.getFilesDir().getAbsolutePath();
		ip360Dir = dir(appDir + "/ip360");
		photoDir = dir(ip360Dir + "/photo");
		headDir = dir(ip360Dir + "/head");
		identityDir = dir(ip360Dir + "/identity");
		certificateDir = dir(ip360Dir + "/certificate");
		signFileDir = dir(ip360Dir + "/sign");
		sharePicDir = dir(ip360Dir + "/share");
		screenVideoDir = dir(ip360Dir + "/screen");
		downloadDir = dir(ip360Dir + "/download");
		DOWNLOAD_DIR = downloadDir;
	}

	private static String dir(String path) {
		new File(path).mkdirs();
		return path;
	}
}

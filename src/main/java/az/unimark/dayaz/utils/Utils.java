package az.unimark.dayaz.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import az.unimark.dayaz.FragmentsHolderActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the fragments. Saved news live in the news directory: one "<id>.txt" per
 * article holding the full item, and "news_list.txt" holding the JSON array of their list entries.
 */
public final class Utils {

	private static final String NEWS_LIST = "news_list.txt";

	private Utils() {
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void switchFragment(Activity activity, String data, String title, Fragment fmt) {
		if (activity instanceof FragmentsHolderActivity) {
			((FragmentsHolderActivity) activity).switchFragment(data, title, fmt);
		}
	}

	/**
	 * The saved-news directory on external storage, created when missing; null when external
	 * storage is not mounted.
	 */
	public static File getNewsDirectory(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File newsDir = new File(context.getExternalFilesDir(null), "news");
		newsDir.mkdirs();
		return newsDir;
	}

	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = is.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	/** The index of newsID's entry in news_list.txt, -1 when it is absent or there is no list. */
	public static int findJOPos(File newsDir, String newsID) {
		try {
			JSONArray list = readList(newsDir);
			for (int i = 0; i < list.length(); i++) {
				if (list.getJSONObject(i).optString("id").equals(newsID)) {
					return i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public static void addToFav(File newsDir, File file, String newsID, JSONObject mainJson, JSONObject newsSV)
			throws IOException, JSONException {
		write(file, mainJson.toString());
		JSONArray list = readList(newsDir);
		list.put(newsSV);
		write(new File(newsDir, NEWS_LIST), list.toString());
	}

	/** Deletes the article's file and the entry at pos of news_list.txt. */
	public static void delFromFav(File newsDir, File file, String newsID, int pos)
			throws IOException, JSONException {
		file.delete();
		JSONArray list = readList(newsDir);
		list.remove(pos);
		write(new File(newsDir, NEWS_LIST), list.toString());
	}

	private static JSONArray readList(File newsDir) throws IOException, JSONException {
		File listFile = new File(newsDir, NEWS_LIST);
		if (!listFile.exists()) {
			return new JSONArray();
		}
		FileInputStream fin = new FileInputStream(listFile);
		try {
			return new JSONArray(convertStreamToString(fin));
		} finally {
			fin.close();
		}
	}

	private static void write(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}

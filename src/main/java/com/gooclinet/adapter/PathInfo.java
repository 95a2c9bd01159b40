/*
 * Tracks which folder the user is browsing under the pictures or videos root and lists its files;
 * the static helpers give today's folder for new snapshots and records. Navigation only edits path
 * and level, while root is set by getFiles from the style it is given. So getFiles must run before
 * isSubfileNotDirector, which reads root through getDir.
 */
package com.gooclinet.adapter;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * A folder under the pictures or videos root: path is relative to the root (null at the root),
 * level counts the folders entered, -1 at the root. Snapshots and records go in a folder per day.
 */
public class PathInfo {
	public enum PathInfoStyle {
		image, video
	}

	private String path;
	private int level;
	/**
	 * Null until getFiles runs.
	 */
	private File root;

	public PathInfo(String path, int level) {
		this.path = path;
		this.level = level;
	}

	/** Today's folder under the pictures root, made if missing: where a snapshot is written. */
	public static File getImageDir() {
		return getTodayDir(PathInfoStyle.image);
	}

	/** Today's folder under the videos root, made if missing: where a record is written. */
	public static File getVideoDir() {
		return getTodayDir(PathInfoStyle.video);
	}

	private static File getRoot(PathInfoStyle style) {
		return new File(Environment.getExternalStorageDirectory(), "Pritevo/" + style.name());
	}

	private static File getTodayDir(PathInfoStyle style) {
		// Folder named year-month-day; Locale.US keeps the digits ASCII whatever the device
		// language.
		File dir = new File(getRoot(style), new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
		// The File is returned whether or not mkdirs made the folder.
		dir.mkdirs();
		return dir;
	}

	private File getDir() {
		return path == null ? root : new File(root, path);
	}

	public File[] getFiles(PathInfoStyle style, boolean sort) {
		root = getRoot(style);
		File[] files = getDir().listFiles();
		if (files == null) {
			// A missing folder or a listing error gives an empty array, so callers never get null.
			return new File[0];
		}
		if (sort) {
			// File ordering compares path names, so the day folders come oldest first.
			Arrays.sort(files);
		}
		return files;
	}

	public void clickInto(String name) {
		// Example: at the root (level -1), clickInto("a") gives path "a", level 0; clickInto("b")
		// then gives "a/b", level 1.
		path = path == null ? name : path + "/" + name;
		level++;
	}

	public void clickOuto() {
		if (isRootPath()) {
			return;
		}
		level--;
		// Reverses clickInto: from "a/b" at level 1 back to "a" at level 0, then to null at level
		// -1.
		path = level < 0 ? null : path.substring(0, path.lastIndexOf('/'));
	}

	public boolean isRootPath() {
		return level < 0;
	}

	/** True when the folder shown holds no folder, only files. */
	public boolean isSubfileNotDirector() {
		File[] files = getDir().listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					return false;
				}
			}
		}
		// Also true when the folder is missing or empty.
		return true;
	}
}

/*
 * Provides helpers that remove a file tree from disk and remove one entry from a File array.
 */
package common.file;

import java.io.File;

public class FileManager {
	/** Deletes a file, or a folder with all it holds. */
	public static void deleteFile(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File sub : files) {
				deleteFile(sub);
			}
		}
		file.delete();
	}

	/** The array without the entry at index. */
	public static File[] deleteFiles(File[] files, int index) {
		// index must be between 0 and files.length - 1. For three files and index 1, entries 0 and
		// 2 are copied into a two-entry array.
		File[] rest = new File[files.length - 1];
		System.arraycopy(files, 0, rest, 0, index);
		System.arraycopy(files, index + 1, rest, index, rest.length - index);
		return rest;
	}
}

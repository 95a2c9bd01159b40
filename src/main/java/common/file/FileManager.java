package common.file;

import java.io.File;

public class FileManager {
	public static void deleteFile(File file) {
	}

	public static File[] deleteFiles(File[] files, int index) {
		return files;
	}
}

package com.minolor.weather.util;

import java.io.File;

/**
 * Deletes cache files and folders.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Deletes the files of dir whose name ends with "." + extension; true when every one of them
	 * was deleted.
	 */
	public static boolean deleteFile(File dir, String extension) {
		boolean deleted = true;
		File[] files = dir.listFiles();
		// listFiles gives null when dir is not a readable directory, and that counts as failure.
		if (files == null)
			return false;
		for (File file : files)
			if (file.isFile() && file.getName().endsWith("." + extension))
				deleted &= file.delete();
		return deleted;
	}

	/**
	 * Deletes the folder when nothing is left in it (the app folder also keeps backups and
	 * skins, which stay); true when it is gone.
	 */
	public static boolean deleteDirectory(File dir) {
		// delete fails on a folder that still holds files; a folder that is already absent counts
		// as gone.
		return dir.delete() || !dir.exists();
	}
}

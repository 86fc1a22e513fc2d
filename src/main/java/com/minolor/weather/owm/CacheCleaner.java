/*
 * Clears a cache directory: each call hands FileUtils.deleteFile the same directory with a
 * different name argument, and the directory itself is then removed with
 * FileUtils.deleteDirectory.
 */
package com.minolor.weather.owm;

import com.minolor.weather.util.FileUtils;

import java.io.File;

public final class CacheCleaner {
	private static Object lock = new Object();
	private static int counter = 0;
	static String cachePath = null;
	
	public static boolean clearCache(String path){
		
		FileUtils.deleteFile(new File(path), "oml");
		FileUtils.deleteFile(new File(path), "ci");
		FileUtils.deleteFile(new File(path), "omf_c");
		FileUtils.deleteFile(new File(path), "omfd");
		FileUtils.deleteFile(new File(path), "omf_h");
		FileUtils.deleteFile(new File(path), "gtz");
		// the caches of the other providers
		FileUtils.deleteFile(new File(path), "wunf_c");
		FileUtils.deleteFile(new File(path), "wunf_f");
		FileUtils.deleteFile(new File(path), "wunf_h");
		FileUtils.deleteFile(new File(path), "yrf");
		FileUtils.deleteFile(new File(path), "yrsm");
		FileUtils.deleteFile(new File(path), "forf");
		// Runs after all the per-name deletions; no call's outcome is checked, so the method
		// returns true whatever they did.
		FileUtils.deleteDirectory(new File(path));
		
		return true;
	}
}

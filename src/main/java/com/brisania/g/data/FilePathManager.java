/*
 * Builds absolute paths for the app's folders under the external storage root, and creates or
 * deletes those folders. createInitDir makes each missing folder with mkdirs, which also creates
 * the parent singlebook folder. Every getter rebuilds its path from Environment on each call.
 */
package com.brisania.g.data;

import android.os.Environment;

import java.io.File;

public class FilePathManager {
	final static String ROOTDIR = "/singlebook";
	final static String AUDIODIR = "/singlebook/.audio";// 음성 파일 디렉토리
	final static String BACKGROUNDDIR = "/singlebook/background";
	final static String IMAGEDIR = "/singlebook/.image";
	final static String TEMPDIR = "/singlebook/.temp";
	/**
	 * The download folder sits next to the root folder, not inside it, so deleteRootDir leaves it
	 * in place.
	 */
	final static String DOWNLOADDIR = "/download";

	public static void createInitDir() {
		makeAudioDir();
		makeImageDir();
		makeBackgroudDir();

		makeTempDir();
		makeDownloadDir();
	}

	/**
	 * Deletes depth first because File.delete fails on a folder that still has entries. It stops
	 * at the first failure and returns false, so entries after that one stay.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return dir.delete();
	}

	/**
	 * Deletes only plain files directly inside dir; subfolders and their contents stay, and failed
	 * deletes are ignored. A non-directory argument does nothing.
	 */
	public static void deleteDirFiles(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File f = new File(dir, children[i]);
				if (f.exists() && f.isFile()) {
					f.delete();
				}
			}

		}
	}

	public static void deleteRootDir() {
		File rootDir = new File(getRootDir());
		// The name check limits the recursive delete to a folder named singlebook.
		if (rootDir.exists() && rootDir.getName().equals("singlebook")) {
			deleteDir(rootDir);
		}

	}

	/**
	 * For example, with the storage root at /storage/emulated/0 this returns
	 * /storage/emulated/0/singlebook.
	 */
	public static String getRootDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + ROOTDIR;
	}

	public static String getAudioDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + AUDIODIR;
	}

	public static String getBackgroundDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + BACKGROUNDDIR;
	}

	public static String getImageDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + IMAGEDIR;
	}

	public static String getTempDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + TEMPDIR;
	}

	public static String getDownloadDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + DOWNLOADDIR;
	}

	public static void deleteTempDir() {
		File dir = new File(getTempDir());

		deleteDir(dir);
	}
	
	/**
	 * Unlike deleteTempDir, this keeps the temp folder and its subfolders.
	 */
	public static void deleteTempDirFiles() {
		File dir = new File(getTempDir());
		
		deleteDirFiles(dir);
	}

	/**
	 * Creates the folder only when it is absent; the mkdirs result is not checked.
	 */
	private static void makeImageDir() {
		String ImageDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + IMAGEDIR;
		File file = new File(ImageDirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	private static void makeBackgroudDir() {
		String BackgroudDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + BACKGROUNDDIR;
		File file = new File(BackgroudDirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	private static void makeAudioDir() {
		String AudioDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + AUDIODIR;
		File file = new File(AudioDirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	private static void makeTempDir() {
		String TempDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + TEMPDIR;
		File dir = new File(TempDirPath);

		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	private static void makeDownloadDir() {
		String DownloadDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + DOWNLOADDIR;
		File dir = new File(DownloadDirPath);

		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

}

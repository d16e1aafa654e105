package com.selvinex.magazine.editing;

import android.os.Environment;

import java.io.File;

/** Places an album as a folder of the public Pictures directory. */
public class AlbumStorageDirFactory {

	/**
	 * The folder is only named here, and nothing creates it, so callers run mkdirs before they
	 * write into it.
	 */
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
	}
}

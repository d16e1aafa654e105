/*
 * Resolves file names against one album folder fixed at construction and opens output streams onto
 * them, so callers name only the file.
 */
package com.selvinex.magazine.editing;

import android.content.Context;

import com.Super.Magazine.Cover.Maker.App.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes files into the app's album folder on external storage. */
public class AndroidFileIO implements FileIO {

	File albumDir;

	public AndroidFileIO(Context context) {
		// The folder comes from the shared factory in Global, the same one Home uses for camera
		// photos, so both write into one place.
		albumDir = Global.mAlbumStorageDirFactory.getAlbumStorageDir(context.getString(R.string.album_name));
	}

	@Override
	public OutputStream writeFile(String fileName) throws IOException {
		// FileOutputStream creates or truncates the file but not its folder, so this throws an
		// IOException until the album folder exists.
		return new FileOutputStream(returnFile(fileName));
	}

	@Override
	public File returnFile(String fileName) {
		return new File(albumDir, fileName);
	}
}

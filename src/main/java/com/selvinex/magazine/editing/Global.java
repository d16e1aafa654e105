/*
 * Static fields last for the whole process and are shared by every activity; Home and
 * AndroidFileIO both use this album factory.
 */
package com.selvinex.magazine.editing;

import android.graphics.Bitmap;

import java.io.File;

/** State that the editor's parts share. */
public class Global {

	public static Bitmap bmp;
	public static String _FbText;
	public static AlbumStorageDirFactory mAlbumStorageDirFactory = new AlbumStorageDirFactory();
	public static String mCurrentPhotoPath;
	public static File AlbumPath;
}

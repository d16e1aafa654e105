package com.selvinex.magazine.editing;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/** Has the media scanner add one file to the gallery; a null MIME type is taken from its name. */
public class SingleMediaScanner {

	public SingleMediaScanner(Context context, File file, String mimeType) {
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() },
				new String[] { mimeType }, null);
	}
}

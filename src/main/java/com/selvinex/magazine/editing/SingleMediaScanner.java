package com.selvinex.magazine.editing;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Has the media scanner add one file to the gallery, its type taken from its name. The camera
 * photo at photoPath is scanned when it is taken, so it is not needed here.
 */
public class SingleMediaScanner {

	public SingleMediaScanner(Context context, File file, String photoPath) {
		// A null MIME type lets the scanner infer the type from the extension. A null callback
		// means nothing is told when the scan ends.
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
	}
}

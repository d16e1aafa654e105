package com.selvinex.magazine.editing;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/** Where the editor writes its pictures. */
public interface FileIO {

	/**
	 * Names are taken relative to the album folder, and the caller closes the returned stream.
	 */
	OutputStream writeFile(String fileName) throws IOException;

	File returnFile(String fileName);
}

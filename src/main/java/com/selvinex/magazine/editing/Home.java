/*
 * Sends the user to a picker or to the camera and turns the answer into the extras of an Editor1
 * intent. onClick starts the chosen activity for a result, and for the camera first makes an empty
 * file for it to fill; onActivityResult then resolves a file path for either source, or stops with
 * a toast when none can be found.
 */
package com.selvinex.magazine.editing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.Super.Magazine.Cover.Maker.App.R;

import java.io.File;
import java.io.IOException;

/**
 * Start screen: a photo from the gallery or the camera opens the editor with it. The extras say
 * where it came from ("requestCode": 1 gallery, 0 camera), its file and, for the gallery, its uri.
 */
public class Home extends Activity implements OnClickListener {

	/**
	 * Set just before the capture starts and read back in onActivityResult, since the capture
	 * result carries no path of its own.
	 */
	String cameraPhotoPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		findViewById(R.id.Gallery).setOnClickListener(this);
		findViewById(R.id.Camera).setOnClickListener(this);
	}

	public static boolean hasCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Gallery:
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, 1);
			break;
		case R.id.Camera:
			if (hasCamera(this)) {
				try {
					File albumDir = Global.mAlbumStorageDirFactory.getAlbumStorageDir(getString(R.string.album_name));
					// createTempFile throws when its folder is missing, so the folder is made
					// first; mkdirs simply returns false if it already exists.
					albumDir.mkdirs();
					// Makes an empty file named IMG_, some digits, then .jpg, in the album; the
					// camera app writes the photo into it through EXTRA_OUTPUT.
					File f = File.createTempFile("IMG_", ".jpg", albumDir);
					cameraPhotoPath = f.getAbsolutePath();
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
					startActivityForResult(cameraIntent, 0);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "Image file not created!", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, getString(R.string.noCamera), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or capture ends here and leaves the start screen as it was.
		if (resultCode != RESULT_OK)
			return;
		Intent editor = new Intent(this, Editor1.class);
		editor.putExtra("requestCode", requestCode);
		if (requestCode == 1) {
			// a picker may hand back no uri, and a provider no cursor or no file path
			String path = null;
			try {
				// The DATA column holds the picked image's file path; a failure at any of these
				// steps is logged and leaves path null.
				Cursor cursor = getContentResolver().query(data.getData(), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				cursor.moveToFirst();
				path = cursor.getString(0);
				cursor.close();
			} catch (Exception e) {
				Log.v("HOME", e.toString());
			}
			if (path == null) {
				Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
				return;
			}
			editor.putExtra("selectedImagePath", path);
			editor.putExtra("imageUri", data.getData());
		} else {
			// Adds the new camera file to the gallery; a gallery pick needs no scan because its
			// picture is already in the media provider.
			new SingleMediaScanner(this, new File(cameraPhotoPath), null);
			editor.putExtra("selectedImagePath", cameraPhotoPath);
		}
		Log.v("HOME", "photo = " + editor.getStringExtra("selectedImagePath"));
		startActivity(editor);
	}
}

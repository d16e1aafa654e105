/*
 * Drives the app under Robolectric from its launcher intent through Home into Editor1, playing the
 * gallery, camera and media provider along the way. Helpers push a two-colour photo through the
 * picker or a faked capture, then build the editor from the intent Home started; touch and tap
 * synthesize finger input for the photo and the strips. Assertions read back shown bitmaps, the
 * image matrix, backgrounds, written files, toasts and started intents.
 */
package com.selvinex.magazine.editing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.Super.Magazine.Cover.Maker.App.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Each job of the editor, run from the launcher activity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

	/**
	 * Opaque pure red and blue; the photo's two halves let a check tell top from bottom after
	 * scaling or turning.
	 */
	static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

	Application app = RuntimeEnvironment.getApplication();

	/** Starts the app from the launcher intent of its manifest, as a tap on its icon does. */
	Home startHome() {
		// Resolving the manifest's launcher entry proves Home is the screen the icon opens, not
		// just that it can be built.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Home.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(Home.class, launch).setup().get();
	}

	/** A photo whose top half is red and bottom half blue. */
	static Bitmap photo(int width, int height) {
		int[] pixels = new int[width * height];
		// Row-major fill, so with an even height the first half is whole top rows: 640×480 gives
		// 240 red rows over 240 blue ones.
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = i < pixels.length / 2 ? RED : BLUE;
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Plays the gallery app: the photo goes into the media provider and its uri comes back. With
	 * no photo the entry stays empty, so it can't be read.
	 */
	void pickInGallery(Activity activity, Bitmap photo) throws Exception {
		// Takes the pick that the Gallery click started for a result, so the answer is delivered
		// against that same request.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ContentResolver resolver = app.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// A real provider row is needed because Home queries the uri for its DATA path.
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		OutputStream out = resolver.openOutputStream(uri);
		// Quality 95 keeps colours within assertColor's tolerance.
		if (photo != null)
			photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		// The uri rides in the result's data, where Home reads it with getData.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	ActivityController<Editor1> galleryPhotoInEditor(Bitmap photo) throws Exception {
		Home home = startHome();
		home.findViewById(R.id.Gallery).performClick();
		pickInGallery(home, photo);
		Intent editor = shadowOf(home).getNextStartedActivity();
		// Clearing keeps the editor intent from turning up in later checks of what was started
		// next.
		shadowOf(home).clearNextStartedActivities();
		// setup runs create, start and resume, so the layout exists before the test inspects it.
		return Robolectric.buildActivity(Editor1.class, editor).setup();
	}

	static MotionEvent touch(int action, float... xy) {
		// The varargs are x,y pairs, one per pointer; ids follow pair order, so the second finger
		// is pointer 1.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event times of 0, unit precision, and zero meta, button, device, edge, source
		// and flag values.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Taps the strip's item at a position, as a finger does. */
	static void tap(HorizontalListView strip, int position) {
		// Running pending main-thread work lets the strip lay out its children, so their bounds
		// are real.
		shadowOf(getMainLooper()).idle();
		View item = strip.getChildAt(position);
		float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
		// A down then an up at one spot, with no move between, is what the strip's detector
		// reports as a single tap.
		strip.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		strip.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
	}

	static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static int art(View view) {
		// One corner pixel of the background is enough to tell which art the view shows.
		return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(0, 0);
	}

	static float[] values(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		return values;
	}

	static void assertColor(int expected, int actual) {
		// A slack of 24 per channel absorbs JPEG and scaling error.
		assertEquals(Color.red(expected), Color.red(actual), 24);
		assertEquals(Color.green(expected), Color.green(actual), 24);
		assertEquals(Color.blue(expected), Color.blue(actual), 24);
	}

	@Test
	public void launcherOpensTheStartScreenWithGalleryAndCamera() {
		Home home = startHome();
		assertEquals(View.VISIBLE, home.findViewById(R.id.Gallery).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.Camera).getVisibility());
		assertTrue(home.findViewById(R.id.Gallery).hasOnClickListeners());
		assertTrue(home.findViewById(R.id.Camera).hasOnClickListeners());
	}

	@Test
	public void galleryPhotoFromTheStartScreenIsScaledAndCentredInTheEditor() throws Exception {
		Editor1 editor = galleryPhotoInEditor(photo(640, 480)).get();
		ImageView image = editor.findViewById(R.id.image);
		Bitmap shown = shown(image);
		// The 640×480 photo halves to 320×240 to fit the 320 px wide editing area.
		assertEquals(320, shown.getWidth());
		assertEquals(240, shown.getHeight());
		assertColor(RED, shown.getPixel(160, 40));
		assertColor(BLUE, shown.getPixel(160, 200));
		float[] m = values(image.getImageMatrix());
		assertEquals(0f, m[Matrix.MTRANS_X], 0.5f);
		// Centred in a 398 px high area: (398 − 240) / 2 = 79.
		assertEquals(79f, m[Matrix.MTRANS_Y], 0.5f);

		// a portrait photo picked from the editor fills the editing area's height instead
		editor.findViewById(R.id.Gallery).performClick();
		pickInGallery(editor, photo(480, 640));
		shown = shown(image);
		// A 480×640 photo scales by 398/640 to fill that height.
		assertEquals(398, shown.getHeight());
		assertColor(RED, shown.getPixel(shown.getWidth() / 2, 40));
		assertColor(BLUE, shown.getPixel(shown.getWidth() / 2, 360));
	}

	@Test
	public void tutorialShowsUntilItsBoxIsTickedAndATapHidesItForNow() throws Exception {
		// The same start intent opens two more editors, to see whether each choice outlives its
		// activity.
		ActivityController<Editor1> first = galleryPhotoInEditor(photo(64, 48));
		Intent start = first.getIntent();
		View tutorial = first.get().findViewById(R.id.tutorial_relative_view);
		assertEquals(View.VISIBLE, tutorial.getVisibility());
		// A tap hides the tutorial only in this editor; the next one shows it again.
		first.get().findViewById(R.id.layout_for_click).performClick();
		assertEquals(View.GONE, tutorial.getVisibility());

		Editor1 second = Robolectric.buildActivity(Editor1.class, start).setup().get();
		assertEquals(View.VISIBLE, second.findViewById(R.id.tutorial_relative_view).getVisibility());
		// Ticking the box hides it now and in every editor opened later, as third shows.
		second.findViewById(R.id.tutorial_checkbox).performClick();
		assertEquals(View.GONE, second.findViewById(R.id.tutorial_relative_view).getVisibility());

		Editor1 third = Robolectric.buildActivity(Editor1.class, start).setup().get();
		assertEquals(View.GONE, third.findViewById(R.id.tutorial_relative_view).getVisibility());
	}

	@Test
	public void backFinishesTheEditor() throws Exception {
		Editor1 editor = galleryPhotoInEditor(photo(64, 48)).get();
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void oneFingerDragsAndTwoFingersZoomAndTurnThePhoto() throws Exception {
		Editor1 editor = galleryPhotoInEditor(photo(640, 480)).get();
		ImageView image = editor.findViewById(R.id.image);
		// One finger moving 30 right and 50 down shifts the photo by as much from its centred spot
		// at (0, 79).
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 150));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 150));
		float[] m = values(image.getImageMatrix());
		assertEquals(30f, m[Matrix.MTRANS_X], 0.5f);
		assertEquals(79f + 50f, m[Matrix.MTRANS_Y], 0.5f);

		// fingers 100 px apart side by side, then 200 px apart one above the other
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// The second finger's pointer index goes into the action's index bits.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 300));
		m = values(image.getImageMatrix());
		// Spread 100 → 200 doubles the scale and the pair turns from horizontal to vertical, 90°,
		// so MSCALE_X = 2·cos 90° = 0 and MSKEW_Y = 2·sin 90° = 2.
		assertEquals(0f, m[Matrix.MSCALE_X], 0.01f);
		assertEquals(2f, m[Matrix.MSKEW_Y], 0.01f);
	}

	@Test
	public void framesButtonTogglesTheStripAndAPickLaysThatFrameOverThePhoto() throws Exception {
		Editor1 editor = galleryPhotoInEditor(photo(640, 480)).get();
		View frames = editor.findViewById(R.id.Okvir);
		HorizontalListView strip = editor.findViewById(R.id.scrollTraka);
		frames.performClick();
		assertEquals(View.VISIBLE, strip.getVisibility());
		// The button's art changes while the strip is open and goes back when it closes.
		assertEquals(0xFF43A047, art(frames));
		assertEquals(4, strip.getAdapter().getCount());

		tap(strip, 1);
		Bitmap frame = ((BitmapDrawable) editor.findViewById(R.id.Frame).getBackground()).getBitmap();
		// The chosen frame is opaque with this colour at its left edge and transparent in the
		// middle, where the photo shows through.
		assertEquals(0xFF1565C0, frame.getPixel(2, frame.getHeight() / 2));
		assertEquals(0, Color.alpha(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)));

		frames.performClick();
		assertEquals(View.INVISIBLE, strip.getVisibility());
		assertEquals(0xFF1B5E20, art(frames));
	}

	@Test
	public void aFilterPickRunsBehindAProgressDialogAndShowsItsResult() throws Exception {
		Editor1 editor = galleryPhotoInEditor(photo(640, 480)).get();
		editor.findViewById(R.id.Filters).performClick();
		HorizontalListView strip = editor.findViewById(R.id.scrollTrakaFilters);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(21, strip.getAdapter().getCount());

		tap(strip, 1);
		// The dialog shows at once while the filter works; pDialog is set back to null when the
		// result arrives.
		assertTrue(editor.pDialog.isShowing());
		// Polls for at most 200 × 20 ms = 4 s, running the main looper each time so the finished
		// result can be delivered.
		for (int i = 0; i < 200 && editor.pDialog != null; i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertNull(editor.pDialog);
		Bitmap shown = shown((ImageView) editor.findViewById(R.id.image));
		int top = shown.getPixel(160, 40);
		// Filter 1 leaves the top grey, with equal channels, while the two halves keep different
		// shades.
		assertEquals(Color.red(top), Color.green(top));
		assertEquals(Color.red(top), Color.blue(top));
		assertNotEquals(Color.red(top), Color.red(shown.getPixel(160, 200)));
	}

	/** Opens the frame strip and picks its first frame, the red one. */
	static void pickFirstFrame(Editor1 editor) {
		editor.findViewById(R.id.Okvir).performClick();
		tap((HorizontalListView) editor.findViewById(R.id.scrollTraka), 0);
	}

	@Test
	public void saveWritesTheComposedPictureAsAJpegInTheAlbum() throws Exception {
		Editor1 editor = galleryPhotoInEditor(photo(640, 480)).get();
		pickFirstFrame(editor);
		editor.findViewById(R.id.Save).performClick();

		// Looks in the same album folder the app uses, through the shared factory in Global.
		File album = Global.mAlbumStorageDirFactory.getAlbumStorageDir(editor.getString(R.string.album_name));
		String[] names = album.list();
		// Exactly one file: a save writes just the composed picture.
		assertEquals(1, names.length);
		assertTrue(names[0].matches("PhotoFrame_\\d+\\.jpg"));
		File saved = new File(album, names[0]);
		// The saved file goes to the media scanner so it shows in the gallery.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
		assertEquals("Image saved!", ShadowToast.getTextOfLatestToast());

		View picture = editor.findViewById(R.id.Picture);
		Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
		// The JPEG has the Picture view's size, so it holds the composed view rather than the bare
		// photo.
		assertEquals(picture.getWidth(), jpeg.getWidth());
		assertEquals(picture.getHeight(), jpeg.getHeight());
		// Near the left edge the frame's colour appears, so the frame was composed in.
		assertColor(0xFFC62828, jpeg.getPixel(4, jpeg.getHeight() / 2));
	}

	@Test
	public void shareOffersTheComposedPictureInAChooserAndAsksForTheAdOnceBack() throws Exception {
		ActivityController<Editor1> controller = galleryPhotoInEditor(photo(640, 480));
		Editor1 editor = controller.get();
		pickFirstFrame(editor);
		editor.findViewById(R.id.Share).performClick();

		// The chooser is started for a result, so coming back from it passes through the editor's
		// result and resume handling.
		Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(editor.getString(R.string.header), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Decoding through the content resolver checks that the shared uri can actually be opened.
		Bitmap shared = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(stream));
		View picture = editor.findViewById(R.id.Picture);
		assertEquals(picture.getWidth(), shared.getWidth());
		assertEquals(picture.getHeight(), shared.getHeight());
		assertColor(0xFFC62828, shared.getPixel(4, shared.getHeight() / 2));

		// The static request code is 3 while the chooser is out, and resuming the editor resets it
		// to 0.
		assertEquals(3, Editor1.requestCode);
		controller.pause().resume();
		assertEquals(0, Editor1.requestCode);
	}

	/**
	 * Plays the media provider, which the system asks for a content uri of a file that an app
	 * hands to the camera: the file's own uri stands for it.
	 */
	@Implements(MediaStore.class)
	public static class ScanningMediaStore extends ShadowMediaStore {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			// Answers with the file's own uri, so the caller gets a uri that opens the written
			// file.
			return Uri.fromFile(file);
		}
	}

	@Test
	@Config(shadows = ScanningMediaStore.class)
	public void cameraPhotoFromTheStartScreenAndTheEditorIsShownTheRightWayUp() throws Exception {
		// Turned on for this test only; without it the Camera button just shows a toast.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Home home = startHome();
		home.findViewById(R.id.Camera).performClick();
		// shoot with turn 0 tags ROTATE_90 and returns the editor intent Home starts once the
		// capture is answered.
		Editor1 editor = Robolectric.buildActivity(Editor1.class, shoot(home, 0)).setup().get();
		ImageView image = editor.findViewById(R.id.image);
		// The 480×640 portrait turned a quarter is 640×480, halved to fit as 320×240.
		Bitmap shown = shown(image);
		// the red top of the stored photo is on the right once turned by its EXIF orientation
		assertEquals(320, shown.getWidth());
		assertEquals(240, shown.getHeight());
		assertColor(BLUE, shown.getPixel(40, 120));
		assertColor(RED, shown.getPixel(280, 120));

		editor.findViewById(R.id.Camera).performClick();
		// From the editor a new capture starts no activity: the editor replaces its photo in
		// place, here turned the other way.
		assertNull(shoot(editor, 1));
		shown = shown(image);
		assertColor(RED, shown.getPixel(40, 120));
		assertColor(BLUE, shown.getPixel(280, 120));
	}

	/**
	 * Plays the camera app: writes a portrait photo at EXTRA_OUTPUT, tagged to be shown turned a
	 * quarter clockwise (or counter-clockwise) and answers OK; returns what the activity started next.
	 */
	static Intent shoot(Activity activity, int turn) throws Exception {
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).clearNextStartedActivities();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// EXTRA_OUTPUT holds a file uri, so its path is the temp file the app made for the
		// capture.
		File out = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream stream = new FileOutputStream(out);
		photo(480, 640).compress(Bitmap.CompressFormat.JPEG, 95, stream);
		stream.close();
		ExifInterface exif = new ExifInterface(out.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(turn == 0
				? ExifInterface.ORIENTATION_ROTATE_90 : ExifInterface.ORIENTATION_ROTATE_270));
		// compress writes no EXIF, so the orientation tag is added to the finished file.
		exif.saveAttributes();
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
		// Null when the activity shows the photo itself instead of starting another one.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	@Config(shadows = ScanningMediaStore.class)
	public void aPhotoThatCannotBeReadIsReportedAndTheEditorStaysOpenWithoutIt() throws Exception {
		// A null photo leaves the provider entry empty, so the editor opens with a path it can't
		// decode.
		Editor1 editor = galleryPhotoInEditor(null).get();
		assertEquals(editor.getString(R.string.read_from_gallery_failed), ShadowToast.getTextOfLatestToast());
		assertNull(((ImageView) editor.findViewById(R.id.image)).getDrawable());
		editor.findViewById(R.id.Filters).performClick();
		tap((HorizontalListView) editor.findViewById(R.id.scrollTrakaFilters), 1);
		// With no photo loaded, picking a filter shows no dialog at all.
		assertNull(editor.pDialog);

		// the camera app answers OK but leaves its file empty
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Home home = startHome();
		// Clears the gallery failure's toast so the next check sees only the camera's.
		ShadowToast.reset();
		home.findViewById(R.id.Camera).performClick();
		Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).clearNextStartedActivities();
		// The capture file exists but stays empty, and Home still forwards its path.
		shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent());
		editor = Robolectric.buildActivity(Editor1.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals(editor.getString(R.string.read_from_gallery_failed), ShadowToast.getTextOfLatestToast());
		assertNull(((ImageView) editor.findViewById(R.id.image)).getDrawable());
	}

	@Test
	public void withoutACameraBothCameraButtonsOnlySaySo() throws Exception {
		Editor1 editor = galleryPhotoInEditor(photo(64, 48)).get();
		editor.findViewById(R.id.Camera).performClick();
		// No capture starts; the noCamera toast is the only response.
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertEquals(editor.getString(R.string.noCamera), ShadowToast.getTextOfLatestToast());

		Home home = startHome();
		// Reset so the editor's toast can't pass the start screen's check.
		ShadowToast.reset();
		home.findViewById(R.id.Camera).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(home.getString(R.string.noCamera), ShadowToast.getTextOfLatestToast());
	}
}

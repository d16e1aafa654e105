/*
 * An Android activity for placing a photo, taken from the gallery or the camera, under a frame
 * overlay. The user can move, zoom and rotate the photo by touch, apply one filter from a strip,
 * and save or share the combined picture. onCreate reads the intent extras, wires the buttons and
 * the two strips, and loads the first photo. onActivityResult loads later picks the same way: a
 * readImage variant scales the photo into _Photo and computes centering offsets, and the caller
 * then posts those offsets into the shared matrix. onTouch edits that matrix, onItemClick loads a
 * frame or starts FilteringImage on _Photo, and saving or sharing renders the Picture layout to a
 * bitmap. CMSMain interstitials gate the back press, save and share.
 */
package com.selvinex.magazine.editing;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.effect.EffectContext;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.Ragnarok.BitmapFilter;

import com.Super.Magazine.Cover.Maker.App.R;
import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Editor1 extends CMSActivity implements OnClickListener,OnTouchListener, OnItemClickListener{
	
	/**
	 * Read from tutorialPreferences under TUTORIAL_PREF with a default of true, so the tutorial
	 * overlay shows until the checkbox is ticked once.
	 */
	boolean tutorialOn;
	RelativeLayout tutorialLayout;
	RelativeLayout layoutForClick;
	CheckBox tutorialCheckBox;
	
	SharedPreferences tutorialPreferences;
	SharedPreferences.Editor tutorialPreferencesEditor;
	
	/**
	 * Key of the tutorial flag inside the preferences file named by the CMS library's app_name
	 * string.
	 */
	public static String TUTORIAL_PREF = "TUTORIAL_ON";
	
	
	RelativeLayout rootView;

	ImageView im;
	Context context;
	Button frames,filters;
	boolean isSaved = false;
	Boolean firstStart = true;
	RelativeLayout Picture;
	ImageView viewFrame;
	ImageView view;
	String selectedImagePathTw = null;
	String selectedImagePath;
	Uri uriPhoto;
	
	static Drawable drawbl;	
	private EffectContext mEffectContext;

	/**
	 * Shared between instances because it is static. The Share button sets it to 3 and onResume
	 * shows the save/share interstitial and clears it on return. The local requestCode in onCreate
	 * shadows it and does not touch it.
	 */
	static int requestCode = 0;
	
	//BANER
	private RelativeLayout BannerLayout;
	/**
	 * The scaled photo before any filter. setFilter always reads from here, so choosing a filter
	 * replaces the previous one instead of stacking on it, and filter 0 restores this bitmap.
	 */
	private Bitmap _Photo;

	public static String albumName;
	
	public static Uri chosenImageUri;
	
	 /**
	  * Set on the first back press that is not consumed by CMSMain. Both onBackPressed and
	  * fullScreenADclosedForActionID finish only once it is true.
	  */
	 boolean cmsShouldExit=false;

	SharedPreferences sharedPreferences;
	Animation ulaz,izlaz;
	/**
	 * The live image matrix shown by view. savedMatrix is its snapshot at the start of a gesture,
	 * and resetMatrix is never changed here, so matrix.set(resetMatrix) returns matrix to
	 * identity.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	Matrix resetMatrix = new Matrix();
	boolean frame_on = false;
	boolean filter_on = false;
	int IdSelectedMinFrame = 0; 
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int FRAME = 3;
	static final int SCROLL = 4;
	private int selectionMode = 1;
	private static final String TAG = "Touch";
	/**
	 * Becomes non-null once a two-finger gesture starts with the fingers more than 10 pixels
	 * apart, and from then on ACTION_MOVE also rotates.
	 */
	float[] lastEvent = null;
	float startRotation = 0f;
	@SuppressWarnings("unused")
	float newRot = 0f;
	Point start = new Point();
	PointF mid = new PointF();
	
	/**
	 * Finger spacing when the second finger went down; the zoom scale is the current spacing
	 * divided by this.
	 */
	float oldDist = 1f;
	int mode = NONE;
	int modeScroll = NONE;
	/**
	 * Screen size in pixels, filled in onCreate; all the fitting math below depends on it.
	 */
	int Scrheight = 0;
	int Scrwidth = 0;
	/**
	 * Offsets of the photo inside the editing area, written by readImage(Uri) and also by
	 * readImage(int). Callers post them into matrix right after the read.
	 */
	private float centarH;
	private float centarW;
	/**
	 * Offsets for the camera path, written only by readImage() and read by onCreate and
	 * onActivityResult case 0.
	 */
	private float centarHcamera;
	private float centarWcamera;
	int id_product;
	LinearLayout traka;
	HorizontalListView traka_scroll,filtersScroll;
	
	/**
	 * Prefix and suffix that createImageFile passes to File.createTempFile for camera photos.
	 */
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private String mCurrentPhotoPath;
	File AlbumPath;
	/**
	 * Showing Dialog
	 * */
	public ProgressDialog pDialog;
	@Override
	public void onBackPressed() {
		// A true result means CMSMain handled the back press itself. The activity then closes only
		// if an earlier press already set cmsShouldExit.
		if(CMSMain.onBackPressed())
		{//show return YES if ad was shown , need to call when you want to go to next activiy
			if(cmsShouldExit)
			{
				finish();
			}
		}
		else
		{
			cmsShouldExit=true;
			if(CMSMain.showInterstitialForActionID(this,getString(R.string.cms_editor_exit)))
			{
				//wait for call "fullScreenADclosedForActionID", here u can push next activity
	
			}else{
				//no AD return no, you can push next activiy 
				finish();
			}
			
		}
	}
	/**
	 * Only the exit action finishes the activity; closing the save/share interstitial leaves the
	 * editor open.
	 */
	@Override
	public void fullScreenADclosedForActionID(String actionID) 
	{
		if(actionID.equalsIgnoreCase(getString(R.string.cms_editor_exit)))			
		{
			if(cmsShouldExit)finish();
		}
	}
	
	/**
	 * Each callback replaces the whole content of BannerLayout, so at most one banner view is
	 * attached.
	 */
	@Override public void bannerAvaiableForActionID(String actionID)
	{
		ViewGroup banner=CMSMain.bannerViewForActionID(Editor1.this, getResources().getString(R.string.cms_banner));
		if(banner!=null)
		{
			BannerLayout.removeAllViews();
			BannerLayout.addView(banner);
		}
	}
	@Override 
	public void onCMSReady(boolean loaded)
	{
		super.onCMSReady(loaded);
		
	}
	/**
	 * requestCode is 3 only after the share chooser was launched, so the interstitial appears once
	 * on return from sharing.
	 */
	public void onResume() {
		super.onResume();
		if(requestCode == 3){
			CMSMain.showInterstitialForActionID(this,getString(R.string.cms_save_share));
			requestCode = 0;
		}
	}
	@Override
	protected void onStop(){
	   super.onStop();
	   
	}
	
	
	/**
	 * Setup order matters: metrics must be read before any readImage call because the scale and
	 * offsets use Scrwidth and Scrheight, and the strips must exist before the photo is loaded.
	 */
	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is chosen by a string resource, compared to YES ignoring case; both layouts
		// must contain every id looked up below.
		if(getString(R.string.singleColumnDesign).equalsIgnoreCase("YES")){
		setContentView(R.layout.editor_second);
		}
		else{
		setContentView(R.layout.editor);
		}
		
		albumName = getString(R.string.album_name);
		
		rootView = (RelativeLayout) findViewById(R.id.rootView);
		
		// The default of true means a fresh install shows the tutorial.
		tutorialPreferences = getSharedPreferences(getString(com.kovacnicaCmsLibrary.R.string.app_name), MODE_PRIVATE);
		tutorialOn = tutorialPreferences.getBoolean(TUTORIAL_PREF, true);
		Log.v("TUTORIAL_TEST", "tutorialOn = "+tutorialOn);
		tutorialPreferencesEditor = tutorialPreferences.edit();
		
	
		tutorialLayout = (RelativeLayout) findViewById(R.id.tutorial_relative_view);
		layoutForClick = (RelativeLayout) findViewById(R.id.layout_for_click);
		tutorialCheckBox = (CheckBox) findViewById(R.id.tutorial_checkbox);
		
		if(tutorialOn){
			tutorialLayout.setVisibility(View.VISIBLE);
		}
		
		// Only ticking the box hides and persists the flag; unticking it later writes nothing, so
		// the tutorial stays off.
		tutorialCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				Log.v("TUTORIAL_TEST", "b = "+isChecked);
				if(isChecked){
					tutorialOn = false;
					tutorialPreferencesEditor.putBoolean(TUTORIAL_PREF, tutorialOn);
					tutorialPreferencesEditor.commit();
					tutorialLayout.setVisibility(View.GONE);
				}
				
			}
		});
		
		// A tap here hides the overlay for this session only, because nothing is written to
		// preferences.
		layoutForClick.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(tutorialLayout.getVisibility() == View.VISIBLE){
					tutorialLayout.setVisibility(View.GONE);
				}
			}
		});

		context = getBaseContext();
		
		sharedPreferences = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// These pixel sizes feed calculateInSampleSize and calculateFactor.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		Scrheight = displaymetrics.heightPixels;
		Scrwidth = displaymetrics.widthPixels;
		
		Log.v("DISPLAY_METRICS", Scrwidth+"x"+Scrheight);
		
		// ulaz is played when a strip appears and izlaz when it disappears; its listener has empty
		// callbacks.
		ulaz = AnimationUtils.loadAnimation(this, R.anim.ulaz);
		izlaz = AnimationUtils.loadAnimation(this, R.anim.izlaz);

		ulaz.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		


		Intent intent = getIntent();
		// The same extra carries the gallery path when requestCode is 1 and the camera file path
		// when it is 0.
		selectedImagePath = intent.getStringExtra("selectedImagePath");


		// Defaults to 1, so an intent without the extra takes the gallery branch.
		int requestCode = intent.getIntExtra("requestCode", 1);
		
	    Picture = (RelativeLayout)findViewById(R.id.Picture);
		

//	    - read image from frame list
		viewFrame = (ImageView) findViewById(R.id.Frame);

//	    - read photo from gallery or camera
	    view = (ImageView) findViewById(R.id.image);
		// Touches on the photo drive onTouch, which edits matrix and reapplies it on every event.
		view.setOnTouchListener(this);

		Button Save = (Button) findViewById(R.id.Save); Save.setOnClickListener(this); Save.setClickable(true);
		Button gallery = (Button) findViewById(R.id.Gallery); gallery.setOnClickListener(this);
		Button camera = (Button) findViewById(R.id.Camera); camera.setOnClickListener(this);
		Button share = (Button) findViewById(R.id.Share); share.setOnClickListener(this);


		filters = (Button) findViewById(R.id.Filters); filters.setOnClickListener(this);
		frames = (Button) findViewById(R.id.Okvir); frames.setOnClickListener(this);
		
//	    - horizontal list view of minaratures
		traka_scroll = (HorizontalListView) findViewById(R.id.scrollTraka);
		// The frame count comes from a string resource parsed as an integer. The third argument is
		// 0 for the frame strip and 1 for the filter strip.
		traka_scroll.setAdapter(new ListAdapter(this, Integer.valueOf(getString(R.string.numberOfFrames)),0));
		traka_scroll.setOnItemClickListener(this);

		filtersScroll = (HorizontalListView) findViewById(R.id.scrollTrakaFilters);
		filtersScroll.setAdapter(new ListAdapter(this, Integer.valueOf(getString(R.string.numberOfFilters)), 1));
		filtersScroll.setOnItemClickListener(this);

//	    - if photo from gallery chosed
		if (requestCode == 1) 
		  {

			   // Gallery branch; selectedImagePath must be non-null here, and a path containing
			   // http is refused with a toast.
			   if(checkIfImageIsURL(selectedImagePath)){
				   
				   Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();

			   }else{

				   // readImage(Uri) needs the metrics below to be current, so they are read again
				   // just before the call.
				   uriPhoto = intent.getParcelableExtra("imageUri");
				   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				   DisplayMetrics metrics = new DisplayMetrics();
				   getWindowManager().getDefaultDisplay().getMetrics(metrics);
				   Scrwidth = metrics.widthPixels;
				   Scrheight = metrics.heightPixels;
				   
				   readImage(uriPhoto);
				   // readImage ends with matrix.reset(), so the identity and the translation must
				   // be set here, after the read, to center the photo.
				   matrix.set(resetMatrix);
				   matrix.postTranslate(centarW, centarH);
				   view.setImageMatrix(matrix);
			   }
			   
//		    - if photo is taken from camera			   
		  } else if (requestCode == 0) { 
			   
			  // Camera branch: readImage() reads the file named by _SelectedImagePath, so that
			  // must be set first.
			  _SelectedImagePath = intent.getStringExtra("selectedImagePath");
			  readImage();
			  matrix.set(resetMatrix);
			  matrix.postTranslate(centarWcamera, centarHcamera);
			  view.setImageMatrix(matrix);
		  }
//	  END if(requestCode == 1)
		  
//		BANER
		BannerLayout=(RelativeLayout)findViewById(R.id.adsdkContent);
		//------------------
	 }// END onCreate() 
	
	/**
	 * Any occurrence of http in the string counts, so a local path containing it is also refused.
	 */
	private boolean checkIfImageIsURL(String imagePath) {
		
		if(imagePath.contains("http")){
			return true;
		} else {
			return false;
		}
	}


	public Bitmap decodeSampledBitmapFromRes(int res, int reqWidth,
			int reqHeight, float angle) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), res, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, angle);
		int scale = calculateInSampleSize(options, reqWidth, reqHeight,angle);
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			if (!isPowerOfTwo(scale)) {
				options.inSampleSize = (int) Math.pow(2, Math.ceil(Math.log(scale) / Math.log(2)));
			}
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap b = BitmapFactory.decodeResource(getResources(), res, options);

		RectF targetRect = new RectF(viewFrame.getLeft(), viewFrame.getTop(),viewFrame.getRight(), viewFrame.getBottom());          
		Bitmap mutableBitmap = b.copy(Bitmap.Config.RGB_565, true);
		Canvas canvas = new Canvas(mutableBitmap);
		canvas.drawBitmap(b, null, targetRect, null);
		return b;
	}
	
	/**
	 * Two-pass decode: the first pass reads only the bounds and the second decodes with a sample
	 * size for the screen. Example on a 1080x1920 screen with angle 0: a 4000x3000 image gives
	 * height ratio ceil(3000/1920)=2 and width ratio ceil(4000/1080)=4, so inSampleSize is 4 and
	 * the result is 1000x750. Any exception, including a failed open, is logged and returns null,
	 * and each caller turns null into the read-failed toast.
	 */
	private Bitmap returnScaledResource(Uri uri, float rotationAngle) {

		Log.v("returnScaledResource", "--------------------------------");
		Bitmap bmp = null;
		try {
			Log.v("returnScaledResource", "returnScaledResource");
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();

			bmpFactoryOptions.inJustDecodeBounds = true;
			// Each pass opens a new stream, because the bounds pass uses up the first one.
			InputStream in = getContentResolver().openInputStream(uri);
			bmp = BitmapFactory.decodeStream(in, null, 
					bmpFactoryOptions);
			in.close();
			
			Log.v("returnScaledResource", "rot angle = "+rotationAngle);
			bmpFactoryOptions.inSampleSize = calculateInSampleSize(bmpFactoryOptions, 
					Scrwidth, Scrheight,rotationAngle);
			
			Log.v("returnScaledResource", "bmpFactoryOptions = "+bmpFactoryOptions.outWidth+"x"+bmpFactoryOptions.outHeight);
			
			// Outheight is tested against the width and outwidth against the height. When either
			// holds, a sample size that is not a power of two is rounded up to the next one, e.g.
			// 3 to 4.
			if (bmpFactoryOptions.outHeight >= Scrwidth
					|| bmpFactoryOptions.outWidth >= Scrheight) {
				
				Log.v("returnScaledResource", "outH:ScrWidth = "+bmpFactoryOptions.outHeight+":"+Scrwidth);
				Log.v("returnScaledResource", "outW:Scrheight = "+bmpFactoryOptions.outWidth+":"+Scrheight);
				if (!isPowerOfTwo(bmpFactoryOptions.inSampleSize)) {
					Log.v("returnScaledResource", "!isPowerOfTwo");
					bmpFactoryOptions.inSampleSize = (int) Math.pow(2, Math
							.ceil(Math.log(bmpFactoryOptions.inSampleSize)
									/ Math.log(2)));

				}
			}

			bmpFactoryOptions.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			bmp = BitmapFactory.decodeStream(in, null,
					bmpFactoryOptions);
			in.close();

			Log.v("returnScaledResource", "bmp = "+bmp.getWidth()+"x"+bmp.getHeight());
			Log.v("Prvo ucitavanje bitmape" , "Visina " + String.valueOf(bmp.getHeight()) + "Sirina " + String.valueOf(bmp.getWidth()));
		} catch (Exception e) {
			Log.v("ERROR", e.toString());
			Log.v("returnScaledResource", "--------------------------------");
			bmp = null;
		}
		return bmp;
	}

	
	
/**
 * Loads a gallery photo. It samples through the content resolver, rotates by the EXIF angle of
 * selectedImagePath, fits the result with calculateFactor, stores it in _Photo and view, and
 * leaves the centering offsets in centarW and centarH.
 */
void readImage(Uri uri) {		
	Log.v("DIM_TEST", "redImage");
	Bitmap bmp = returnScaledResource(uri, 0f);
	if (bmp == null) {
		Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
		return;
	}

	// The angle comes from the file path in selectedImagePath, not from uri, so that field must
	// match uri before the call.
	int rotationAngle = checkRotationAngle(selectedImagePath);

	Log.v("DIM_TEST", "rotationAngle = "+rotationAngle);

	matrix.set(resetMatrix);
	
	float h = bmp.getHeight();
	float w = bmp.getWidth();
	Log.v("DIM_TEST", "h = "+h+", w = "+w);


	// The editing area is the full screen width and 0.847 of the screen height. For 1080x1920 that
	// gives W=1080 and H=1626.24.
	float W = Scrwidth;
	float H = (float) (Scrheight*0.847);

	Log.v("DIM_TEST", "W = "+W+", H = "+H);
	
	// These first offsets are only the pivot for the rotation. With W=1080, H=1626.24 and a
	// 1000x750 bitmap they come to centarW=540-40=500 and centarH=813.12-438.12=375.
	centarW = W / 2 - Math.abs((W - w) / 2);
	centarH = H / 2 - Math.abs((H - h) / 2);

	Log.v("DIM_TEST", "centarW = "+centarW+", centarH = "+centarH);

	if(rotationAngle!=0){
		Log.v("DIM_TEST", "rotationAngle != 0");
		matrix.postRotate(rotationAngle, centarW, centarH);
	}

	// createBitmap sizes its output to the rotated bounds, so a 90 or 270 degree turn swaps width
	// and height.
	Bitmap newbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
			bmp.getHeight(), matrix, true);

	// The tests run one after another and the last match wins. A square 1080x1080 bitmap first
	// gets case 1 and then case 5. Heights are compared for exact equality with Scrheight*0.847, a
	// double, so cases 2 and 3 need that product to be a whole number equal to the height.
	int _Case = 0;
	if (newbmp.getWidth() == newbmp.getHeight())
		_Case = 1;
	if (newbmp.getWidth() > Scrwidth
			&& newbmp.getHeight() == Scrheight * 0.847)
		_Case = 2;
	if (newbmp.getWidth() <= Scrwidth
			&& newbmp.getHeight() == Scrheight * 0.847)
		_Case = 3;
	if (newbmp.getWidth() == Scrwidth
			&& newbmp.getHeight() > Scrheight * 0.847)
		_Case = 4;
	if (newbmp.getWidth() == Scrwidth
			&& newbmp.getHeight() <= Scrheight * 0.847)
		_Case = 5;

	Log.v("DIM_TEST", "width = "+newbmp.getWidth()+":"+Scrwidth+", height = "+newbmp.getHeight()+":"+Scrheight*0.847);
	Log.v("DIM_TEST", "_Case = "+_Case);

	// A 1000x750 bitmap on a 1080x1920 screen matches no case, so the default takes min(1080/1000,
	// 1626.24/750) = 1.08 and scales it to 1080x810.
	float scaleFactor = calculateFactor(_Case, newbmp);

	
	Log.v("DIM_TEST", "scaleFactor = "+scaleFactor);
	matrix.reset();
	matrix.postScale(scaleFactor, scaleFactor);

	Bitmap newbmp1 = Bitmap.createBitmap(newbmp, 0, 0, newbmp.getWidth(), newbmp.getHeight(), matrix,
			true);
	view.setImageBitmap(newbmp1);
	_Photo = newbmp1;
	
	h = newbmp1.getHeight();
	w = newbmp1.getWidth();

	Log.v("DIM_TEST", "h1 = "+h+", w2 = "+w);

	// Final offsets center the scaled bitmap in the area. For 1080x810 they are centarW=0 and
	// centarH=813.12-405=408.12, which the caller posts as a translation.
	centarW = W / 2 - w / 2;
	centarH = H / 2 - h / 2;
	
	Log.v("DIM_TEST", "centarW1 = "+centarW+", centarH1 = "+centarH);

	// The matrix is left as identity, so every caller sets it up again after this method returns.
	System.gc();
	matrix.reset();

	Log.v("DIM_TEST", "----------------------------------------------");
}

String _SelectedImagePath;
/**
 * Loads the camera file in _SelectedImagePath. The steps are the same as readImage(Uri), except
 * that the EXIF angle is also passed into sampling and the offsets go to centarWcamera and
 * centarHcamera.
 */
public void readImage() {

	int rotationAngle = 0;
	
	// Only ROTATE_90, ROTATE_180 and ROTATE_270 change the angle. Other orientation values and an
	// unreadable file leave it at 0.
	try {
		ExifInterface exif = new ExifInterface(_SelectedImagePath);
		String orientString = exif
				.getAttribute(ExifInterface.TAG_ORIENTATION);
		int orientation = orientString != null ? Integer
				.parseInt(orientString)
				: ExifInterface.ORIENTATION_NORMAL;

		if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
			rotationAngle = 90;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
			rotationAngle = 180;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
			rotationAngle = 270;
	} catch (IOException e) {
		e.printStackTrace();
	}

	Log.v("Ekran: ", "Visina " + String.valueOf(Scrheight) + "Sirina " +String.valueOf(Scrwidth));
	
	// Passing the angle lets calculateInSampleSize swap the sides of a landscape-stored photo.
	// Example on 1080x1920 with a 4000x3000 file at 90 degrees: the ratios ceil(4000/1920)=3 and
	// ceil(3000/1080)=3 give 3, which is rounded up to 4, so the decode is 1000x750.
	final Bitmap bmp = returnScaledResource(Uri.fromFile(new File(_SelectedImagePath)),rotationAngle);
	if (bmp == null) {
		Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
		return;
	}
	
	Log.v("CAMERA_DIM", "bmp wxh"+bmp.getWidth()+"x"+bmp.getHeight());
	int _Case = 0;

	matrix.set(resetMatrix);

	float W = Scrwidth;
	float H = (float) (Scrheight * 0.847);
	Log.v("CAMERA_DIM", "WxH" + W+"x"+H);
	float h = bmp.getHeight();
	float w = bmp.getWidth();

	Log.v("CAMERA_DIM", "wxh" + w+"x"+h);
	// These locals shadow the fields and serve only as the rotation pivot; the camera offsets are
	// written to centarWcamera and centarHcamera at the end.
	float centarW = W / 2 - Math.abs((W - w) / 2);
	float centarH = H / 2 - Math.abs((H - h) / 2);


	Log.v("CAMERA_DIM", "cenar WxH" + centarW+"x"+centarH);

	if (rotationAngle != 0)
		matrix.postRotate(rotationAngle, centarW, centarH);


	// Continuing the example, the 90 degree turn makes the bitmap 750x1000. The default case then
	// scales it by min(1080/750, 1626.24/1000) = 1.44 to 1080x1440.
	Bitmap newbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
			bmp.getHeight(), matrix, true);


	Log.v("CAMERA_DIM", "newbmp wxh"+newbmp.getWidth()+"x"+newbmp.getHeight());

	if (newbmp.getWidth() == newbmp.getHeight())
		_Case = 1;
	if (newbmp.getWidth() > Scrwidth
			&& newbmp.getHeight() == Scrheight * 0.847)
		_Case = 2;
	if (newbmp.getWidth() <= Scrwidth
			&& newbmp.getHeight() == Scrheight * 0.847)
		_Case = 3;
	if (newbmp.getWidth() == Scrwidth
			&& newbmp.getHeight() > Scrheight * 0.847)
		_Case = 4;
	if (newbmp.getWidth() == Scrwidth
			&& newbmp.getHeight() <= Scrheight*0.847)
		_Case = 5;

	Log.v("CAMERA_DIM", "_Case = "+_Case);
	
	
	float scaleFactor = calculateFactor(_Case, newbmp);

	Log.v("CAMERA_DIM", "scaleFactor = "+scaleFactor);
	matrix.reset();
	matrix.postScale(scaleFactor, scaleFactor);

	Bitmap newbmp1=Bitmap.createBitmap(newbmp, 0, 0, newbmp.getWidth(), newbmp.getHeight(), matrix,
			true);

	Log.v("CAMERA_DIM", "newbmp1 wxh"+newbmp1.getWidth()+"x"+newbmp1.getHeight());
	
	view.setImageBitmap(newbmp1);
	_Photo = newbmp1;

	w = newbmp1.getWidth();
	h = newbmp1.getHeight();

	// For 1080x1440 the offsets are 0 and 813.12-720=93.12, so the photo is centered vertically in
	// the editing area.
	centarWcamera = W / 2 - w / 2;
	centarHcamera = H / 2 - h / 2;

	System.gc();
	matrix.reset();
}
	
//	invokes when user chooses frame
void readImage(int f) {
	
	// Loads the frame drawable with id f into viewFrame's background at full resolution, with no
	// sampling. It writes centarW and centarH, the same fields the gallery path uses for
	// translation.
	Log.v("ReadImage_int_f", "----------------------------------------");
	Log.v("ReadImage_int_f", "Read Image");
	Log.v("ReadImage_int_f", Scrheight+"x"+Scrwidth);

	Bitmap bmp =  BitmapFactory.decodeResource(getResources(), f);
	
	Matrix m = new Matrix();

	float h = bmp.getHeight();
	float w = bmp.getWidth();

	Log.v("ReadImage_int_f", "bmp = "+w+"x"+h);
	
	// Unlike the photo paths, this area is the full screen height, not 0.847 of it.
	float W = Scrwidth;
	float H = Scrheight;

	Log.v("ReadImage_int_f", "WxH = "+W+"x"+H);

	centarW = W / 2 - Math.abs((W - w) / 2);
	centarH = H / 2 - Math.abs((H - h) / 2);

	Bitmap newbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
			bmp.getHeight(), m, true);

	
	Log.v("ReadImage_int_f", "newBmp = "+newbmp.getWidth()+"x"+newbmp.getHeight());
	
	int _Case = 0;
	if (newbmp.getWidth() == newbmp.getHeight())
		_Case = 1;
	// These tests compare height with the screen width and width with the screen height, the
	// reverse of the photo paths.
	if (newbmp.getHeight() > Scrwidth
			&& newbmp.getWidth() == Scrheight * 0.847)
		_Case = 2;
	if (newbmp.getHeight() <= Scrwidth
			&& newbmp.getWidth() == Scrheight * 0.847)
		_Case = 3;
	if (newbmp.getHeight() == Scrwidth
			&& newbmp.getWidth() > Scrheight * 0.847)
		_Case = 4;
	if (newbmp.getHeight() == Scrwidth
			&& newbmp.getWidth() <= Scrheight)
		_Case = 5;

	Log.v("ReadImage_int_f", "_Case = "+_Case);
	
	// Example on 1080x1920 with a 1080x1920 frame bitmap: no case matches, and the height is over
	// 1626.24, so the factor is 1626.24/1920 = 0.847 and the frame becomes about 915x1626.
	float scaleFactor = calculateFactor(_Case, newbmp);
	
	Log.v("ReadImage_int_f", "scaleFactor = "+scaleFactor);
	// m is still identity here, so the second createBitmap applies the scale alone.
	m.postScale(scaleFactor, scaleFactor);

	Bitmap newbmp1 = Bitmap.createBitmap(newbmp, 0, 0, newbmp.getWidth(), newbmp.getHeight(), m,
			true);

	
	Log.v("ReadImage_int_f", "newBmp1 = "+newbmp1.getWidth()+"x"+newbmp1.getHeight());
	
	viewFrame.setBackgroundDrawable(new BitmapDrawable(newbmp1));

	h = newbmp1.getHeight();
	w = newbmp1.getWidth();

	centarW = W / 2 - w / 2;
	centarH = H / 2 - h / 2;

	System.gc();
	m.reset();
	
} //    end readImage(int)
	
/**
 * Returns the scale that fits newbmp into an area of Scrwidth by Scrheight*0.847. Cases 3 and 5
 * keep the size. In the default case, width is checked first and the bitmap is fitted to the width
 * alone, so one that is both too wide and too tall is scaled by width only. Only when neither side
 * is over does con 3 take the smaller ratio, which can enlarge the bitmap.
 */
private float calculateFactor(int c, Bitmap newbmp){

	float scaleFactor = 1f;

	Log.v("FACTOR_TEST", "c = "+c);
	Log.v("FACTOR_TEST", "newbmp w = "+newbmp.getWidth()+", h = "+newbmp.getHeight());

	switch (c) {
	case 1:
		scaleFactor = (float) Scrwidth / (float) (newbmp.getWidth());
		break;
	case 2:
		scaleFactor = (float) Scrheight / (float) newbmp.getWidth();
		break;
	case 3:
		scaleFactor = 1f;
		break;
	case 4:
		scaleFactor = (float) (Scrheight * 0.847)
		/ (float) (newbmp.getHeight());
		break;
	case 5:
		scaleFactor = 1f;
		break;
	default:
		if (newbmp.getWidth() > Scrwidth){
			Log.v("FACTOR_TEST", "con 1");
			scaleFactor = (float) Scrwidth / (float) newbmp.getWidth();
		}

		else if (newbmp.getHeight() > Scrheight * 0.847){
			Log.v("FACTOR_TEST", "con 2");
			scaleFactor= (float) (Scrheight * 0.847)
			/ (float) newbmp.getHeight();
		}
		else{
			Log.v("FACTOR_TEST", "con 3");
			scaleFactor = Math.min((float) Scrwidth
					/ (float) newbmp.getWidth(),
					(float) (Scrheight * 0.847)
					/ (float) newbmp.getHeight());
		}
		
		break;
	}

	Log.v("FACTOR_TEST", "sf = "+scaleFactor);
	// A zero factor would shrink the bitmap to nothing, so it falls back to 1 and the size is
	// kept.
	if (scaleFactor==0)
		scaleFactor=1f;
	return scaleFactor;
}

/**
 * Maps the EXIF orientation of the file to 0, 90, 180 or 270 degrees. Flipped orientations, a
 * missing tag and an IOException all give 0.
 */
protected int checkRotationAngle(String pathPic){
	
	int rotationAngle = 0;
	
	try {
		ExifInterface exif = new ExifInterface(pathPic);
		String orientString = exif
				.getAttribute(ExifInterface.TAG_ORIENTATION);
		int orientation = orientString != null ? Integer
				.parseInt(orientString)
				: ExifInterface.ORIENTATION_NORMAL;

		if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
			rotationAngle = 90;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
			rotationAngle = 180;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
			rotationAngle = 270;
	} catch (IOException e) {
		e.printStackTrace();
	}	
	return rotationAngle;
}

/**
 * Two-pass file decode like returnScaledResource, with angle 0. onActivityResult passes
 * (Scrheight, Scrwidth) and uses the result only to check that the camera file decodes before
 * calling readImage().
 */
public Bitmap decodeSampledBitmapFromResource(File img, int reqWidth,
		int reqHeight) {

	// First decode with inJustDecodeBounds=true to check dimensions
	final BitmapFactory.Options options = new BitmapFactory.Options();
	options.inJustDecodeBounds = true;
	BitmapFactory.decodeFile(img.getAbsolutePath(), options);

	options.inSampleSize = calculateInSampleSize(options, reqWidth,
			reqHeight, 0);
	int scale = calculateInSampleSize(options, reqWidth, reqHeight, 0);
	// Rounding up keeps the sample a power of two. Example: scale 5 gives 2^ceil(log2 5) = 2^3 =
	// 8.
	if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
		if (!isPowerOfTwo(scale)) {
			options.inSampleSize = (int) Math.pow(2, Math
					.ceil(Math.log(scale) / Math.log(2)));

		}
	}

	// Decode bitmap with inSampleSize set
	options.inJustDecodeBounds = false;
	Bitmap b = BitmapFactory.decodeFile(img.getAbsolutePath(), options);

	if (b != null) {
		RectF targetRect = new RectF(viewFrame.getLeft(), viewFrame.getTop(),
				viewFrame.getRight(), viewFrame.getBottom());
		Bitmap mutableBitmap = b.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(mutableBitmap);
		canvas.drawBitmap(b, null, targetRect, null);
	}
	return b;
}

/**
 * Halves x while it is even. For example 8 goes 4, 2, 1 and is true, while 12 goes 6, 3 and is
 * false. Zero and negative numbers return false because the loop needs x greater than 1.
 */
public boolean isPowerOfTwo(int x) {
	while (((x % 2) == 0) && x > 1)
		x /= 2;
	return (x == 1);
}

/**
 * Returns 1 when the image already fits; otherwise it returns the larger of the two rounded-up
 * side ratios. The first branch applies to a landscape-stored image that will be turned 90 or 270
 * degrees: it divides the width by reqHeight and the height by reqWidth, so the upright picture is
 * what gets fitted. The other two branches compute the same ratios.
 */
public static int calculateInSampleSize(BitmapFactory.Options options,
		int reqWidth, int reqHeight, float angle) {
	// Raw height and width of image
	final int height = options.outHeight;
	final int width = options.outWidth;
	int inSampleSize = 1;

	if (height > reqHeight || width > reqWidth) {

		if (height < width && (angle == 90 || angle == 270)) {
			int heightRatio = (int) Math.ceil(((float) width / (float) reqHeight));
			int widthRatio = (int) Math.ceil(((float) height / (float) reqWidth));
			if (heightRatio > widthRatio) {
				inSampleSize = heightRatio;
			} else {
				inSampleSize = widthRatio;
			}

		} else if (height > width) {
			int heightRatio = (int) Math.ceil(((float) height / (float) reqHeight));
			int widthRatio = (int) Math.ceil(((float) width / (float) reqWidth));
			if (heightRatio > widthRatio) {
				inSampleSize = heightRatio;
			} else {
				inSampleSize = widthRatio;
			}
		} else {
			int heightRatio = (int) Math.ceil(((float) height / (float) reqHeight));
			int widthRatio = (int) Math.ceil(((float) width / (float) reqWidth));
			if (heightRatio > widthRatio) {
				inSampleSize = heightRatio;
			} else {
				inSampleSize = widthRatio;
			}

		}
	}
	return inSampleSize;
}

	/* Sets the scaled picture to the ImageView in the layout */
	private void setPic(int requestCode) {

		if (requestCode == 0) {
			view.setImageBitmap(Global.bmp);

		} else {
			view.setImageBitmap(Global.bmp);
		}
	}

	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
				// Filters and frames are exclusive: opening this strip hides the frame strip if it
				// is visible and resets its button. A second tap closes the strip.
				case R.id.Filters:
					System.gc();
					if (!filter_on) {
						filters.setBackgroundResource(R.drawable.button_filters_click);
						filter_on = true;
						frame_on = false;
						filtersScroll.startAnimation(ulaz);
						filtersScroll.setVisibility(View.VISIBLE);
						if (traka_scroll.getVisibility() == View.VISIBLE) {
							traka_scroll.startAnimation(izlaz);
							traka_scroll.setVisibility(View.INVISIBLE);
							frames.setBackgroundResource(R.drawable.button_frame_select);
						}
					} else {
						filters.setBackgroundResource(R.drawable.button_filters);
						filter_on = false;
					   	filtersScroll.startAnimation(izlaz);
						filtersScroll.setVisibility(View.INVISIBLE);
					}
					break;
		
				// The output file is created first and its path kept in _SelectedImagePath.
				// EXTRA_OUTPUT makes the camera write the full-size image there, and
				// onActivityResult request 0 reads it back.
				case R.id.Camera:
					if(Home.hasCamera(this)){
						Intent cameraIntent = new Intent(
								android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						try {
							File f = setUpPhotoFile();
							_SelectedImagePath = f.getAbsolutePath();
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
							startActivityForResult(cameraIntent, 0);
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(this, "Image file not created!", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(this, getString(R.string.noCamera), Toast.LENGTH_SHORT).show();
					}
					break;
		
				// The frame strip plays izlaz only if it was open, but it is always made
				// invisible. Request 1 is handled in onActivityResult case 1.
				case R.id.Gallery:
					startRotation = 0;
					if (frame_on)
						traka_scroll.startAnimation(izlaz);
					traka_scroll.setVisibility(View.INVISIBLE);
					frames.setBackgroundResource(R.drawable.button_frame_select);
					frame_on = false;
					filter_on = false;
		
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					photoPickerIntent.setType("image/*");
					System.gc();
					startActivityForResult(photoPickerIntent,1);
					break;
		
				// Both strips are hidden before the capture, so they cannot appear in the saved
				// image. SavePic runs right after the interstitial is requested, without waiting
				// for it to close.
				case R.id.Save:
					traka_scroll.setVisibility(View.INVISIBLE);
					frames.setBackgroundResource(R.drawable.button_frame_select);
					filtersScroll.setVisibility(View.INVISIBLE);
					filters.setBackgroundResource(R.drawable.button_filters);
					frame_on = false;
					filter_on = false;
					CMSMain.showInterstitialForActionID(this,getString(R.string.cms_save_share));
					SavePic();
					break;
		
				// The composed picture goes through getImageUri into MediaStore. Setting
				// requestCode to 3 makes onResume show the interstitial on return.
				// onActivityResult has no case for request 105, so the result is not used.
				case R.id.Share:
					traka_scroll.setVisibility(View.INVISIBLE);
					filtersScroll.setVisibility(View.INVISIBLE);
					frames.setBackgroundResource(R.drawable.button_frame_select);
					filters.setBackgroundResource(R.drawable.button_filters);
					frame_on = false;
					filter_on = false;
		
					Uri imageUri = getImageUri(this,getViewBitmap(Picture));
					if (imageUri == null) {
						Toast.makeText(this, "Image not saved!", Toast.LENGTH_SHORT).show();
						break;
					}
					Intent targetedShare = new Intent(Intent.ACTION_SEND);
					requestCode=3;
		
					targetedShare.setType("image/*");
					targetedShare.putExtra(Intent.EXTRA_STREAM, imageUri);
					startActivityForResult(Intent.createChooser(targetedShare, getString(R.string.header)), 105);
					break;
		
				// Mirrors the Filters case for the frame strip, so at most one strip is open at a
				// time.
				case R.id.Okvir:
					System.gc();
					if (frame_on == false) {
						frames.setBackgroundResource(R.drawable.button_frame_select_click);
						frame_on = true;
						filter_on = false;
						traka_scroll.startAnimation(ulaz);
						traka_scroll.setVisibility(View.VISIBLE);
						if (filtersScroll.getVisibility() == View.VISIBLE) {
							filtersScroll.startAnimation(izlaz);
							filtersScroll.setVisibility(View.INVISIBLE);
							filters.setBackgroundResource(R.drawable.button_filters);
						}
					} else {
						frames.setBackgroundResource(R.drawable.button_frame_select);
						frame_on = false;
		
						traka_scroll.startAnimation(izlaz);
						traka_scroll.setVisibility(View.INVISIBLE);
					}
					break;
		}
	}

	private void share(String nameApp, String imagePath){

		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("image/jpeg");
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
				share, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				Intent targetedShare = new Intent(
						android.content.Intent.ACTION_SEND);
				targetedShare.setType("image/jpeg");
		
				if (info.activityInfo.packageName.toLowerCase().contains(nameApp)
						|| info.activityInfo.name.toLowerCase().contains(
								nameApp)) {
					targetedShare.putExtra(Intent.EXTRA_TEXT, Global._FbText);
					targetedShare.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(imagePath)));
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}	
			}
			Intent chooserIntent = Intent.createChooser(
					targetedShareIntents.remove(0), "Select app to share");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetedShareIntents.toArray(new Parcelable[]{}));
			requestCode=3;
			startActivity(chooserIntent);
		}
	}

	boolean IsTwitterInstalled(){
		boolean twitter = false;
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("image/jpeg");
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
				share, 0);
			for (ResolveInfo info : resInfo) {
				Intent targetedShare = new Intent(
						android.content.Intent.ACTION_SEND);
				targetedShare.setType("image/jpeg");
		
				if (info.activityInfo.packageName.toLowerCase().contains("twi")
					|| info.activityInfo.name.toLowerCase().contains(
						"twi")) {
					targetedShare.putExtra(Intent.EXTRA_TEXT, "Checkout my new photo! :) ");
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
					twitter = true;
				}	
			}
		return twitter;
	}
	
	/**
	 * insertImage saves a new entry in MediaStore on every share; if it fails, null is returned.
	 * The JPEG bytes compressed into the stream above are never used.
	 */
	public static Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "", "");
		return path == null ? null : Uri.parse(path);
	}

	/**
	 * Single-finger drag, then two-finger zoom and rotation, each computed from the matrix
	 * snapshot taken when the gesture began so that moves do not accumulate. Returning true keeps
	 * the later move and up events coming to this listener. The view parameter shadows the field
	 * of the same name.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// A touch on the photo closes the frame strip. The snapshot and start point taken here are
		// the base for every DRAG move.
		case MotionEvent.ACTION_DOWN:
			if (frame_on) {
				traka_scroll.startAnimation(izlaz);
				traka_scroll.setVisibility(View.INVISIBLE);
				frames.setBackgroundResource(R.drawable.button_frame_select);
				frame_on = false;
			}
			savedMatrix.set(matrix);
			Log.d(TAG, "mode=DRAG");
			mode = DRAG;
			start.set((int) event.getX(), (int) event.getY());
			break;
		// Fingers 10 pixels or less apart do not start a zoom, which avoids dividing by a
		// near-zero oldDist later. Zoom pivots on the midpoint between the fingers.
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			Log.d(TAG, "oldDist=" + oldDist);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
				Log.d(TAG, "mode=ZOOM");
				lastEvent = new float[4];
				lastEvent[0] = event.getX(0);
				lastEvent[1] = event.getX(1);
				lastEvent[2] = event.getY(0);
				lastEvent[3] = event.getY(1);
				// startRotation keeps the starting angle between the two fingers; later moves rotate
				// by the change from it, newRot - startRotation.
				startRotation = rotation(event);
			}
			break;
	
		// Lifting either finger ends the gesture. Moves of the remaining finger do nothing until a
		// new ACTION_DOWN.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if (mode == FRAME) {
				IdSelectedMinFrame = view.getId();
				readImage(this.getResources().getIdentifier("big_frame_" + view.getId(), "drawable", this.getPackageName()));
			}
			mode = NONE;
			Log.d(TAG, "mode=NONE");
			break;
	
		case MotionEvent.ACTION_MOVE:
			// The translation is measured from the first touch and applied to savedMatrix.
			// Example: moving from (100,100) to (160,130) shifts the photo by (60,30) relative to
			// where it started.
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY()
						- start.y); // create the transformation in the matrix of
									// points
			}
			else if (mode == ZOOM&& event.getPointerCount() == 2) {
				// Example: with oldDist 200 and newDist 300 the scale is 1.5 about mid. The matrix
				// restarts from savedMatrix, so each move sets the total zoom rather than adding
				// to it.
				float newDist = spacing(event);
				Log.d(TAG, "newDist=" + newDist);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					float scale = (newDist / oldDist);
					matrix.postScale(scale, scale, mid.x, mid.y);// create the
																	// transformation
																	// in the
																	// matrix of
																	// points
				}
				// Rotation is the change in finger angle since the gesture began, and it pivots on
				// the view center, not on the fingers' midpoint.
				if (lastEvent != null) {
					newRot = rotation(event);
					float r = newRot - startRotation;
					matrix.postRotate(r, view.getMeasuredWidth() / 2,
							view.getMeasuredHeight() / 2);
				}
			} else if (mode == FRAME) {
				if (event.getX() - start.x > 10 && event.getY() - start.y > 5) {
					mode = SCROLL;
				}
	
			}
			break;
	
		}
	
		// Applied on every event, including down and up, so the view always shows the current
		// matrix.
		view.setImageMatrix(matrix); // display the transformation on screen
	
		return true; // indicate event was handled
	}

//	Determine the space between the first two fingers
	private float spacing(MotionEvent event) {
		// Distance between the first two pointers; for (0,0) and (3,4) it is 5.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

//	Calculate the mid point of the first two fingers
	private void midPoint(PointF point, MotionEvent event) {
		// Midpoint of the first two pointers, written into point; for (0,0) and (200,100) it is
		// (100,50).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

//	Calculate the degree to be rotated by.
	private float rotation(MotionEvent event) {
		// atan2 gives the angle of the line between the two fingers in -180..180 degrees. For
		// (100,100) and (200,200) the deltas are -100 and -100, so the angle is -135.
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * Renders the Picture layout, so photo, frame and current filter, into a timestamped JPEG
	 * through FileIO into the album directory created here.
	 */
	private void SavePic() {
		// The album directory is created here if missing; the file itself is opened through FileIO
		// by name.
		File f = Global.mAlbumStorageDirFactory.getAlbumStorageDir(getString(R.string.album_name));
	    
	    if (!f.exists()) {
	      f.mkdirs();
	      }
		Bitmap bitmap = getViewBitmap(Picture);
		FileIO files = new AndroidFileIO(this);
		try {
			// The name uses the current time in milliseconds, so saves made at different moments
			// get different files.
			String name = "PhotoFrame_"+ String.valueOf(System.currentTimeMillis())+ ".jpg";
			OutputStream outStream = files.writeFile(name);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
			new SingleMediaScanner(this, files.returnFile(name),Global.mCurrentPhotoPath);
			Toast.makeText(this, "Image saved!", Toast.LENGTH_SHORT).show();
			selectedImagePathTw = files.returnFile(name).getAbsolutePath();
			// The bitmap is a copy made by getViewBitmap, so recycling it does not affect what the
			// views display.
			bitmap.recycle();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, "Image not saved!", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "Image not saved!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Renders the view through its drawing cache and returns a copy, or null when no cache can be
	 * built. Focus and pressed state are cleared first so highlights do not appear in the image.
	 */
	private Bitmap getViewBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = v.getDrawingCacheBackgroundColor();
		// With a transparent cache background, areas the views do not paint stay transparent. An
		// existing cache built with another color is dropped so it gets rebuilt.
		v.setDrawingCacheBackgroundColor(0);

		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			return null;
		}

		// The cache bitmap is copied before destroyDrawingCache releases it. Then the view's
		// caching flag and background color are restored.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		// Restore the view
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}

	/**
	 * Global.mCurrentPhotoPath is what handleBigCameraPhoto later uses for the media scan, so it
	 * must be set before the camera starts.
	 */
	private File setUpPhotoFile() throws IOException {
		File f = createImageFile();
		Global.mCurrentPhotoPath = f.getAbsolutePath();
		return f;
	}

	/**
	 * createTempFile adds random characters between the prefix and the suffix, so two photos taken
	 * in the same second still get distinct names. A null album directory makes createTempFile use
	 * the default temporary directory.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = getAlbumDir();
		Global.AlbumPath = getAlbumDir();
		File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX,
				albumF);
		return imageF;

	}

	/**
	 * Returns null when external storage is not mounted or the directory cannot be created. mkdirs
	 * also returns false for a directory that already exists, hence the exists() check.
	 */
	private File getAlbumDir() {
		File storageDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			storageDir = Global.mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());

			if (storageDir != null) {
				if (!storageDir.mkdirs()) {
					if (!storageDir.exists()) {
						Log.d("CameraSample", "failed to create directory");
						return null;
					}
				}
			}

		}

		return storageDir;
	}

	private String getAlbumName() {
		return getString(R.string.album_name);
	}

	/**
	 * Only RESULT_OK is handled. Cancelling the camera or the picker leaves the current photo and
	 * matrix unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			File imgFile = null;
			int orientation = 0;
			switch (requestCode) {
//			take photo
			case 0:
				// The media scan runs before the reload. The decode test keeps readImage() from
				// running on a file that did not decode, and afterwards the camera offsets are
				// posted into a fresh matrix.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.messageSaved),
						Toast.LENGTH_LONG).show();

				handleBigCameraPhoto();
				imgFile = new File(_SelectedImagePath);

				try {
				ExifInterface exif = new ExifInterface(selectedImagePath);
				String orientString = exif
				.getAttribute(ExifInterface.TAG_ORIENTATION);
				orientation = orientString != null ? Integer
				.parseInt(orientString)
				: ExifInterface.ORIENTATION_NORMAL;

				} catch (IOException e2) {
				e2.printStackTrace();
				}

				Bitmap img = decodeSampledBitmapFromResource(imgFile,Scrheight, Scrwidth);
				if(img!=null){
					readImage();
					
					matrix.set(resetMatrix);
					matrix.postTranslate(centarWcamera, centarHcamera);
					view.setImageMatrix(matrix);
				}else{
					Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
				}
				break;
//			select photo from gallery
			case 1:

				// data.getData() may be null for some pickers; the broad catch below then tells the
				// user that the photo could not be read.
				chosenImageUri = data.getData();
				try {

					// Resolves the content uri to a file path; that path is needed both for the
					// http test and for readImage(Uri), which reads its EXIF angle from
					// selectedImagePath.
					selectedImagePath = getPath(chosenImageUri);


					if(checkIfImageIsURL(selectedImagePath)){

						Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();

					}else{

						imgFile = new File(selectedImagePath);
						

						int Orientation = 0;
						try {
							ExifInterface exif = new ExifInterface(selectedImagePath);
							String orientString = exif
									.getAttribute(ExifInterface.TAG_ORIENTATION);
							Orientation = orientString != null ? Integer
									.parseInt(orientString)
									: ExifInterface.ORIENTATION_NORMAL;

						} catch (IOException e1) {
							e1.printStackTrace();
						}


						// Translating after the read matters because readImage leaves the matrix
						// as identity. Any failure in this branch ends in the read-failed toast.
						readImage(chosenImageUri);
						matrix.set(resetMatrix);
						matrix.postTranslate(centarW, centarH);
						view.setImageMatrix(matrix);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
				}
			}
		}
	}


	/**
	 * Returns the DATA column of the first row of the query for uri. A failed query or an empty
	 * cursor throws, and onActivityResult's catch reports that as a read failure.
	 */
	public String getPath(Uri uri) {

	    String[] projection = { MediaStore.Images.Media.DATA };

	    Cursor cursor = managedQuery(uri, projection, null, null, null);

	    int column_index = cursor

	            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

	    cursor.moveToFirst();

	    return cursor.getString(column_index);

	}


//	adding the camera photo to the gallery
	private void handleBigCameraPhoto() {

		// The scan runs only when a camera file was set up in this process, because galleryAddPic
		// builds a File from this path.
		if (Global.mCurrentPhotoPath != null) {
			galleryAddPic();
		}

	 }
	
	/**
	 * Broadcasts the camera file to the media scanner so that the gallery lists it.
	 */
	private void galleryAddPic() {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(Global.mCurrentPhotoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}
	
    
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	      view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	        unbindDrawables(((ViewGroup) view).getChildAt(i));
	      }
	      ((ViewGroup) view).removeAllViews();
	    }
	  }

	/**
	 * The same handler serves both strips. When the frame strip is visible, pos 0 loads
	 * big_frame_1, so frame drawables are numbered from 1; otherwise the click is taken as a
	 * filter index starting at 0, run once a photo has been read.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The frame id comes from the drawable name big_frame_ plus the position plus one. The
		// filter task starts only after a photo has been read into _Photo, so tapping a filter
		// before that does nothing.
		if(traka_scroll.getVisibility() == View.VISIBLE){
			selectionMode = 0;
			readImage(this.getResources().getIdentifier("big_frame_"+(pos+1), "drawable", this.getPackageName()));
			IdSelectedMinFrame = pos + 1;
		} else {
			selectionMode = 1;
			if (_Photo != null)
				new FilteringImage(this).execute(pos);
		}
	}
	
	/**
	 * Draws a same-sized ARGB_8888 copy through a zero-saturation color matrix, leaving the input
	 * bitmap unchanged.
	 */
	public static Bitmap changeToGray(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap grayBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(grayBitmap);
		Paint p = new Paint();
		p.setAntiAlias(true);
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);

		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		p.setColorFilter(f);
		c.drawBitmap(bitmap, 0, 0, p);
		return grayBitmap;
	}
	
	/**
	 * Maps a filter-strip position to a bitmap built from _Photo. Position 0 and any position
	 * outside 1 to 20 return _Photo itself, not a copy. This runs on FilteringImage's background
	 * thread.
	 */
	public Bitmap setFilter(int f){
		Bitmap b = null;
		
		 switch (f) {
         	case 0:
         		b = _Photo;
         		break;
         	case 1:
         		b = changeToGray(_Photo);
         		break;
		 	case 2:
		 		b = ImageFilters.createContrast(_Photo, 80.0);
            	break;
			case 3:
				b = BitmapFilter.changeStyle(_Photo, 17);
				break;
			case 4:
				b = ImageFilters.blurWithFilter(_Photo);
				break;
			case 5:
				b = ImageFilters.changeToOld(_Photo);
				break;				
			case 6:
				b = ImageFilters.doColorFilter(_Photo, 0.5, 0.5, 0.5);
				break;
			case 7:
				b = ImageFilters.doGamma(_Photo, 0.6, 0.6, 0.6);
				break;
			case 8:
				b = ImageFilters.fastblur(_Photo, 5);
				break;
			case 9:
				b = ImageFilters.applyShadingFilter(_Photo, getResources().getColor(R.color.Beige));
				break;
			case 10:
				b = ImageFilters.applyShadingFilter(_Photo, getResources().getColor(R.color.Bisque));
				break;					
			case 11:
				b = ImageFilters.applyShadingFilter(_Photo, getResources().getColor(R.color.DarkSeaGreen));
				break;
			case 12:
				b = ImageFilters.applyShadingFilter(_Photo, getResources().getColor(R.color.BurlyWood));
				break;								
			case 13:
				b = ImageFilters.applyShadingFilter(_Photo, getResources().getColor(R.color.DarkKhaki));
         		break;
			case 14:
				b = ImageFilters.boost(_Photo, 2, 0.5f);
				break;
			case 15:
				b = ImageFilters.tintImage(_Photo, 50);
				break;				
			case 16:
				b = ImageFilters.boost(_Photo, 3, 6.7f);
				break;
			case 17:
				b = ImageFilters.createSepiaToningEffect(_Photo, 1, 100.0, 80.0, 200.0);
				break;
			case 18:
				b = ImageFilters.applySnowEffect(_Photo);
                break;
			case 19:
				b = ImageFilters.applyBlackFilter(_Photo);
				break;
			case 20:
				b = BitmapFilter.changeStyle(_Photo, 7);
				break;
         default:
            b = _Photo;
            break;
        }
    	return b;
	}
	
	//	filtering images
	private class FilteringImage extends AsyncTask<Integer, Void, String>{
		/**
		 * Shows a blocking progress dialog, computes setFilter off the UI thread into b, then sets
		 * b on view and dismisses the dialog on the UI thread. The dialog is kept in the
		 * activity's pDialog field, so starting a second task replaces that reference.
		 */
		Context context;
		Bitmap b;
		
		public FilteringImage(Context con) {
			this.context = con;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(this.context);
			pDialog.setMessage("Processing...");
			// A non-cancelable dialog keeps the user from starting another filter while this one
			// runs.
			pDialog.setCancelable(false);
			pDialog.setIndeterminate(true);
			pDialog.show();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The view keeps its current image matrix, so the filtered image takes the place of
			// the previous one at the same position.
			view.setImageBitmap(b);
		    if (pDialog != null) {
		        if ( pDialog.isShowing() ) pDialog.dismiss();
		        pDialog = null;
		    }	
		    b = null;
		}

		@Override
		protected String doInBackground(Integer... params) {
			 b = setFilter(params[0]);
			return null;
		}		
	}	
}

/*
 * Tests of the picture filters, run under Robolectric so that real Bitmap pixels can be read back.
 * Each test builds tiny bitmaps from explicit ARGB pixels, runs one filter and checks exact
 * pixels, so every expected value can be worked out by hand. The style tests run against the
 * BitmapFilter class, whose sketch and old TV code is deterministic enough to assert on.
 */
package com.selvinex.magazine.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import cn.Ragnarok.BitmapFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules of the filters that the filter strip runs. */
@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest {

	/**
	 * Pixels are row-major and their count must equal width × height.
	 */
	static Bitmap bitmap(int width, int height, int... pixels) {
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	static Bitmap flat(int width, int height, int color) {
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, color);
		return bitmap(width, height, pixels);
	}

	@Test
	public void channelArithmeticScalesAndClampsEachChannel() {
		Bitmap gray = bitmap(1, 1, 0xFF808080);
		// shading multiplies by the colour: Beige is F5 F5 DC
		assertEquals(0xFFF5F5DC, ImageFilters.applyShadingFilter(bitmap(1, 1, Color.WHITE), 0xFFF5F5DC).getPixel(0, 0));
		// Grey 128 × 245 / 255 = 122.98 and 128 × 220 / 255 = 110.4, so the expected 122 and 110
		// are truncated.
		assertEquals(Color.rgb(122, 122, 110), ImageFilters.applyShadingFilter(gray, 0xFFF5F5DC).getPixel(0, 0));
		assertEquals(Color.rgb(64, 64, 64), ImageFilters.doColorFilter(gray, 0.5, 0.5, 0.5).getPixel(0, 0));
		assertEquals(Color.rgb(128, 128, 255), ImageFilters.boost(gray, 3, 6.7f).getPixel(0, 0));
		assertEquals(Color.rgb(128, 192, 128), ImageFilters.boost(gray, 2, 0.5f).getPixel(0, 0));
		// 255 × (128/255)^(1/0.6) ≈ 80.9, expected as 81.
		assertEquals(Color.rgb(81, 81, 81), ImageFilters.doGamma(gray, 0.6, 0.6, 0.6).getPixel(0, 0));
		Bitmap contrast = ImageFilters.createContrast(bitmap(2, 1, 0xFF505050, 0xFFB0B0B0), 80);
		assertEquals(Color.rgb(0, 0, 0), contrast.getPixel(0, 0));
		assertEquals(Color.rgb(255, 255, 255), contrast.getPixel(1, 0));
		// The input bitmap keeps its pixel after all these calls.
		assertEquals(0xFF808080, gray.getPixel(0, 0));
	}

	@Test
	public void fastblurKeepsAFlatPictureFlatToItsEdgesAndSpreadsADotOverItsRadius() {
		Bitmap blurred = ImageFilters.fastblur(flat(8, 8, 0xFF336699), 5);
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++)
				assertEquals(0xFF336699, blurred.getPixel(x, y));

		int[] row = new int[15];
		Arrays.fill(row, Color.BLACK);
		// The dot at 7 with radius 2 should reach pixels 5 to 9, about 121 / 5 = 24 each, and stop
		// at 4 and 10.
		row[7] = Color.rgb(121, 121, 121);
		blurred = ImageFilters.fastblur(bitmap(15, 1, row), 2);
		assertEquals(Color.rgb(0, 0, 0), blurred.getPixel(4, 0));
		assertEquals(Color.rgb(24, 24, 24), blurred.getPixel(5, 0));
		assertEquals(Color.rgb(24, 24, 24), blurred.getPixel(9, 0));
		assertEquals(Color.rgb(0, 0, 0), blurred.getPixel(10, 0));
	}

	@Test
	public void sketchDrawsEdgesOldTvDarkensEveryOtherLineAndOtherStylesKeepThePicture() {
		// Pixel 1 is white beside black, giving 255 − min(255, 3 × 255) = 0; the last pixel
		// compares with itself.
		Bitmap sketch = BitmapFilter.changeStyle(bitmap(4, 1, Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK), 17);
		assertEquals(Color.WHITE, sketch.getPixel(0, 0));
		assertEquals(Color.BLACK, sketch.getPixel(1, 0));
		assertEquals(Color.WHITE, sketch.getPixel(3, 0));

		Bitmap tv = BitmapFilter.changeStyle(flat(16, 2, Color.rgb(200, 200, 200)), 7);
		int even = 0, odd = 0;
		for (int x = 0; x < 16; x++) {
			even += Color.red(tv.getPixel(x, 0));
			odd += Color.red(tv.getPixel(x, 1));
		}
		// Noise is at most ±20, so even rows average at least 180 and odd rows, halved to 100, at
		// most 120.
		assertTrue(even / 16 > 170 && odd / 16 < 130);

		Bitmap picture = flat(2, 2, Color.RED);
		assertSame(picture, BitmapFilter.changeStyle(picture, 3));
	}
}

package com.selvinex.magazine.editing;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;
import java.util.Random;

/** Photo filters; each returns a new bitmap and leaves its source as it was. */
public class ImageFilters {

	/** Spreads the channels away from mid-grey (or towards it, for a negative value). */
	public static Bitmap createContrast(Bitmap src, double value) {
		// This is a square law. A value of 0 gives a factor of 1, 50 gives 2.25 and -50 gives
		// 0.25. At -100 every channel becomes 128.
		double contrast = Math.pow((100 + value) / 100, 2);
		int[] p = pixels(src);
		for (int i = 0; i < p.length; i++) {
			p[i] = Color.argb(Color.alpha(p[i]), clamp((Color.red(p[i]) - 128) * contrast + 128),
					clamp((Color.green(p[i]) - 128) * contrast + 128), clamp((Color.blue(p[i]) - 128) * contrast + 128));
		}
		return bitmap(p, src);
	}

	/** A soft 3x3 Gaussian blur. */
	public static Bitmap blurWithFilter(Bitmap src) {
		// A 1-2-1 pass along x, then along y, equals the 3x3 kernel 1 2 1 / 2 4 2 / 1 2 1, divided
		// by 16.
		return convolve(src, new int[] { 1, 2, 1 });
	}

	/** A box blur that averages each pixel with those up to radius away; the edges repeat outwards. */
	public static Bitmap fastblur(Bitmap src, int radius) {
		// Radius 0 gives a copy, and radius 2 averages 5 pixels per pass, a 5x5 box in all. A
		// negative radius throws NegativeArraySizeException.
		int[] kernel = new int[2 * radius + 1];
		Arrays.fill(kernel, 1);
		return convolve(src, kernel);
	}

	/** The brownish look of an old photo. */
	public static Bitmap changeToOld(Bitmap src) {
		int[] p = pixels(src);
		for (int i = 0; i < p.length; i++) {
			int r = Color.red(p[i]), g = Color.green(p[i]), b = Color.blue(p[i]);
			// The weights sum to more than 1, so bright pixels clamp. White gives 345, 307 and
			// 239, which become 255, 255, 239.
			p[i] = Color.argb(Color.alpha(p[i]), clamp(0.393 * r + 0.769 * g + 0.189 * b),
					clamp(0.349 * r + 0.686 * g + 0.168 * b), clamp(0.272 * r + 0.534 * g + 0.131 * b));
		}
		return bitmap(p, src);
	}

	/** Multiplies each channel by its factor. */
	public static Bitmap doColorFilter(Bitmap src, double red, double green, double blue) {
		int[] p = pixels(src);
		for (int i = 0; i < p.length; i++) {
			p[i] = Color.argb(Color.alpha(p[i]), clamp(Color.red(p[i]) * red),
					clamp(Color.green(p[i]) * green), clamp(Color.blue(p[i]) * blue));
		}
		return bitmap(p, src);
	}

	/** Gamma correction of each channel: below 1 darkens, above 1 lightens. */
	public static Bitmap doGamma(Bitmap src, double red, double green, double blue) {
		int[] p = pixels(src);
		for (int i = 0; i < p.length; i++) {
			p[i] = Color.argb(Color.alpha(p[i]), gamma(Color.red(p[i]), red),
					gamma(Color.green(p[i]), green), gamma(Color.blue(p[i]), blue));
		}
		return bitmap(p, src);
	}

	/** Shades the photo with a colour: each channel is scaled by that colour's channel. */
	public static Bitmap applyShadingFilter(Bitmap src, int shadingColor) {
		int[] p = pixels(src);
		for (int i = 0; i < p.length; i++) {
			// Both factors are in 0..255, so the product divided by 255 stays in range without a
			// clamp. A white shading colour leaves the photo unchanged, and its alpha is ignored.
			p[i] = Color.argb(Color.alpha(p[i]), Color.red(p[i]) * Color.red(shadingColor) / 255,
					Color.green(p[i]) * Color.green(shadingColor) / 255, Color.blue(p[i]) * Color.blue(shadingColor) / 255);
		}
		return bitmap(p, src);
	}

	/** Raises one channel (1 red, 2 green, 3 blue) by the given fraction. */
	public static Bitmap boost(Bitmap src, int type, float percent) {
		// Only the chosen channel changes, and a type outside 1..3 returns an unchanged copy.
		// percent is a fraction: 0.5 means half as much again.
		return doColorFilter(src, type == 1 ? 1 + percent : 1, type == 2 ? 1 + percent : 1, type == 3 ? 1 + percent : 1);
	}

	/** Turns every hue by the given degrees. */
	public static Bitmap tintImage(Bitmap src, int degree) {
		int[] p = pixels(src);
		float[] hsv = new float[3];
		for (int i = 0; i < p.length; i++) {
			Color.colorToHSV(p[i], hsv);
			// For example, a degree of 30 moves hue 350 to 20.
			hsv[0] = (hsv[0] + degree) % 360;
			p[i] = Color.HSVToColor(Color.alpha(p[i]), hsv);
		}
		return bitmap(p, src);
	}

	/** Grey, then toned by adding depth times each colour's amount. */
	public static Bitmap createSepiaToningEffect(Bitmap src, int depth, double red, double green, double blue) {
		int[] p = pixels(src);
		for (int i = 0; i < p.length; i++) {
			// The weights sum to 1, so grey stays within 0..255 before the toning is added.
			double gray = 0.3 * Color.red(p[i]) + 0.59 * Color.green(p[i]) + 0.11 * Color.blue(p[i]);
			p[i] = Color.argb(Color.alpha(p[i]), clamp(gray + depth * red), clamp(gray + depth * green), clamp(gray + depth * blue));
		}
		return bitmap(p, src);
	}

	/** Flakes of snow: a pixel brighter in every channel than a random level turns white. */
	public static Bitmap applySnowEffect(Bitmap src) {
		return randomLevel(src, true);
	}

	/** Black specks: a pixel darker in every channel than a random level turns black. */
	public static Bitmap applyBlackFilter(Bitmap src) {
		return randomLevel(src, false);
	}

	private static Bitmap randomLevel(Bitmap src, boolean snow) {
		Random random = new Random();
		int[] p = pixels(src);
		for (int i = 0; i < p.length; i++) {
			// Each pixel gets a fresh level, so a pixel whose weakest channel is m changes with
			// odds of about m/256 for snow. The result differs on every run.
			int level = random.nextInt(256);
			int r = Color.red(p[i]), g = Color.green(p[i]), b = Color.blue(p[i]);
			if (snow && r > level && g > level && b > level)
				p[i] = Color.WHITE;
			else if (!snow && r < level && g < level && b < level)
				p[i] = Color.BLACK;
		}
		return bitmap(p, src);
	}

	private static Bitmap convolve(Bitmap src, int[] kernel) {
		int w = src.getWidth(), h = src.getHeight();
		// Two 1-D passes read 2n pixels for each output pixel, against n² for the full square
		// kernel.
		return bitmap(pass(pass(pixels(src), w, h, kernel, 1, 0), w, h, kernel, 0, 1), src);
	}

	// one pass of a separable kernel along x (dx = 1) or y (dy = 1)
	private static int[] pass(int[] in, int w, int h, int[] kernel, int dx, int dy) {
		int[] out = new int[in.length];
		int radius = kernel.length / 2, sum = 0;
		for (int k : kernel)
			sum += k;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = -radius; k <= radius; k++) {
					// Reads past an edge clamp to the nearest border pixel, so edges repeat
					// outwards and the output keeps the input's size.
					int c = in[Math.max(0, Math.min(h - 1, y + k * dy)) * w + Math.max(0, Math.min(w - 1, x + k * dx))];
					int weight = kernel[k + radius];
					a += weight * Color.alpha(c);
					r += weight * Color.red(c);
					g += weight * Color.green(c);
					b += weight * Color.blue(c);
				}
				// Integer division by the kernel sum rounds each channel down. Alpha is averaged
				// as well, so transparent edges blend.
				out[y * w + x] = Color.argb(a / sum, r / sum, g / sum, b / sum);
			}
		}
		return out;
	}

	private static int gamma(int channel, double gamma) {
		// The exponent is 1 / gamma. Gamma 2 maps 64 to 128 and gamma 0.5 maps 128 to 64, while 0
		// and 255 never move.
		return clamp(255 * Math.pow(channel / 255.0, 1 / gamma));
	}

	private static int clamp(double value) {
		// The value is rounded to the nearest integer, then kept to 0..255. NaN rounds to 0.
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}

	private static int[] pixels(Bitmap src) {
		int[] p = new int[src.getWidth() * src.getHeight()];
		src.getPixels(p, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		return p;
	}

	private static Bitmap bitmap(int[] p, Bitmap src) {
		// The result is always ARGB_8888 at the source's size, whatever the source's config, and
		// the source is never written.
		return Bitmap.createBitmap(p, src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
	}
}

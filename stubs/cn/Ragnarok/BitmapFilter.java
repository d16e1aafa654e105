// Replacement for the BitmapFilter library, with only the two styles that the editor uses:
// a pencil sketch (17) and an old TV screen (7). Any other style returns the input unchanged.
package cn.Ragnarok;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

public class BitmapFilter {

	public static final int OLD_TV_STYLE = 7;
	public static final int SKETCH_STYLE = 17;

	public static Bitmap changeStyle(Bitmap bitmap, int style) {
		if (style != SKETCH_STYLE && style != OLD_TV_STYLE)
			return bitmap;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] in = new int[w * h];
		int[] out = new int[w * h];
		bitmap.getPixels(in, 0, w, 0, 0, w, h);
		Random random = new Random();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				int v;
				if (style == SKETCH_STYLE) {
					// dark pencil lines where the brightness changes towards the lower right
					int next = in[Math.min(y + 1, h - 1) * w + Math.min(x + 1, w - 1)];
					v = 255 - Math.min(255, 3 * Math.abs(gray(in[i]) - gray(next)));
				} else {
					// grey picture, every other line darker, with noise
					v = gray(in[i]) / (y % 2 == 1 ? 2 : 1) + random.nextInt(41) - 20;
					v = Math.max(0, Math.min(255, v));
				}
				out[i] = Color.argb(Color.alpha(in[i]), v, v, v);
			}
		}
		return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
	}

	private static int gray(int color) {
		return (Color.red(color) * 30 + Color.green(color) * 59 + Color.blue(color) * 11) / 100;
	}
}

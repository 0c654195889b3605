/*
 * Static helpers for thumbnail decoding and label shortening. decodeSampledBitmap decodes in two
 * passes through BitmapManager: first only the bounds, then the pixels at a sample size from
 * calculateInSampleSize. shortenTitle and shortenCaption cut text by a width count in which a
 * character that encodes to one byte counts 1 and any other counts 2, then add an ellipsis.
 * ellipsizeText measures with a TextPaint through TextUtils.ellipsize instead.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;

import jp.co.welrirel.util.log.LogUtil;

public class BitmapDecoder {
    private static final String TAG = "Util";

	/**
	 * The private constructor keeps this helper class from being instantiated.
	 */
	private BitmapDecoder() {
	}

	private static int charWidth(final char input){
		int width = 1;
		char ch = input;
		// Encodes with the platform default charset, so the count depends on how many bytes that
		// charset uses for the character.
		if((new String(String.valueOf(ch))).getBytes().length != 1){
			width++;
		}
		return width;
	}

	private static int stringWidth(final String string){
		int dist = 0;
		for (int i = 0; i < string.length(); i++){
			dist = dist + charWidth(string.charAt(i));
		}
		return dist;
	}

	private static String ellipsizeToWidth(final String input, final int maxWidth){
		String outString = "";

		// Text at or under maxWidth is returned as is; only wider text is cut.
		if(stringWidth(input) > maxWidth){
			StringBuilder name = new StringBuilder();
			String candidate = new String();
			//幅をもとに2幅分空けて"…"を付ける。
			int maxwidth = maxWidth - 2;
			// Keeps whole characters while the width stays within maxWidth minus 2, leaving room
			// for the ellipsis. With "abcdefgh" and width 6, "abcde" would reach 5, which is over
			// 4, so the result is "abcd…".
			for (int j = 0; j < input.length(); j++) {
				char ch = input.charAt(j);
				candidate = name.toString();
				candidate = candidate + String.valueOf(ch);
				// Stops at the first character that would overflow; later, narrower characters are
				// not tried.
				if (stringWidth(candidate) > maxwidth) {
					break;
				}
				name.append(ch);
			}
			outString = name.toString();
			outString += ELLIPSIS_STRING;
		} else {
			outString = input;
		}
		return outString;
	}

	private static int computeSampleSize(final BitmapFactory.Options options, final int destMinSide, final int maxNumOfPixels) {

		double w = options.outWidth;
		double h = options.outHeight;

		// lowerBound is the smallest factor that brings w*h under maxNumOfPixels, and upperBound
		// is the largest that keeps both sides at least destMinSide. For 1600x1200 with a limit of
		// 480000 and a side of 300, lowerBound is ceil(sqrt(4)) = 2 and upperBound is min(5, 4) =
		// 4, so 4 is returned.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
				.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (destMinSide == -1) ? 128 : (int) Math.min(Math
				.floor(w / destMinSide), Math.floor(h / destMinSide));

		// When the side rule and the pixel rule conflict, the pixel limit wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (destMinSide == -1)) {
			return 1;
		}

		return (destMinSide == -1) ? lowerBound : upperBound;
	}

	public static int calculateInSampleSize(final BitmapFactory.Options options, final int destMinSide, final int maxNumOfPixels) {

		int initialSize = computeSampleSize(options, destMinSide, maxNumOfPixels);

		int roundedSize;
		// Sizes up to 8 round up to a power of two (3 becomes 4, 5 becomes 8), and larger ones
		// round up to a multiple of 8 (9 becomes 16, 17 becomes 24).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 8 - 1) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * The caller's options object is reused and changed. Null is returned for null data, for a
	 * cancelled or unreadable bounds pass, or on OutOfMemoryError.
	 */
	public static Bitmap decodeSampledBitmap(final int destMinSide, final int maxNumOfPixels, final byte[] data, BitmapFactory.Options options) {
		Bitmap result = null;
		try {
			if (data == null)
				return null;

			if (options == null) {
				options = new BitmapFactory.Options();
			}

			options.inSampleSize = 1;
			// The first pass only fills outWidth and outHeight, which computeSampleSize needs.
			options.inJustDecodeBounds = true;
			BitmapManager.instance().decodeByteArray(data, options);
			// An outWidth or outHeight of -1 means the bounds pass could not read a size from the
			// data.
			if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
				return null;
			}
			options.inSampleSize = calculateInSampleSize(options, destMinSide, maxNumOfPixels);
			options.inJustDecodeBounds = false;

			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			result = BitmapManager.instance().decodeByteArray(data, options);
		} catch (OutOfMemoryError e) {
			LogUtil.error(TAG, "Got oom exception ", e);
		}
		return result;
	}

    private static TextPaint createPaint(final int size) {
        TextPaint p = new TextPaint();
        p.setAntiAlias(true);

        p.setTextSize(size);
        p.setColor(Color.WHITE);
        return p;
    }

    private static final char ELLIPSIS = '\u2026';
    private static final String ELLIPSIS_STRING = String.valueOf(ELLIPSIS);
    
    private static final int SHORT_NAME_WIDTH = 6;
    private static final int LONG_NAME_WIDTH = 14;
    
    private static final int SHORT_CAPTION_WIDTH = 8;
    private static final int LONG_CAPTION_WIDTH = 18;
    
    protected static String shortenTitle(final String title, final boolean longdelete) {
		String text = "";
		if (title == null) {
			return "";
		}

		if(longdelete) {
			//短い幅で省略
			text = ellipsizeToWidth(title, SHORT_NAME_WIDTH);
		} else {
			//長い幅で省略
			text = ellipsizeToWidth(title, LONG_NAME_WIDTH);
		}
		return text;
    }
	protected static String shortenCaption(final String caption, final boolean longdelete) {
		String text = "";
		if (caption == null) {
			return "";
		}

		if(longdelete) {
			//短い幅で省略
			text = ellipsizeToWidth(caption, SHORT_CAPTION_WIDTH);
		} else {
			//長い幅で省略
			text = ellipsizeToWidth(caption, LONG_CAPTION_WIDTH);
		}
		return text;
	}
	
	public static String ellipsizeText(final boolean tablet, final boolean scaled, final String name, final int margin, final int edge, final String title) {
		// Text size is 20 for tablets and 30 otherwise; the name is cut at its end to fit within
		// edge pixels.
		TextPaint p = createPaint(tablet ? 20 : 30);
		String text;
		// PaintとEdgeと表側文字からThumbnailTitle用文字列を作る。
		text = String.valueOf(TextUtils.ellipsize(name, p, edge, TextUtils.TruncateAt.END, true, null));
		return text;
	}

	public static void assertTrue(final boolean cond) {
		if (!cond) {
			// Throws whether or not JVM assertions are enabled.
			throw new AssertionError();
		}
	}
}

/*
 * Draws shadow strips over a page on a Canvas, using a linear gradient across a strip at the right
 * edge, at the left edge, or on both sides of the middle. drawGradientEdge picks the variant from
 * the EDGE_ constants. Each variant replaces the canvas clip with its strip before filling and
 * leaves that clip in place afterwards. Only the middle variant derives its own colours from the
 * two inputs through toAlphaColor.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.Shader;

public class GradientUtil {

    public static final int EDGE_NONE = 0;
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;
    public static final int EDGE_BOTH = 3;

    /**
     * These are opacity percentages for toAlphaColor, where a higher value gives a lower alpha: 80
     * gives 256 - 204 = 52, and 30 gives 256 - 76 = 180.
     */
    public static final int SHADOW_ALPHA = 80;
    public static final int HIGHLIGHT_ALPHA = 30;

    /**
     * Rebuilds a colour from the last six digits of rgb's hexadecimal text, with alpha set to 256
     * minus 256 times opacity/100 truncated; text shorter than six digits yields 0.
     */
    private static int toAlphaColor(int rgb, int opacity) {
        String hex = Integer.toHexString(rgb);
        int result;

        if (hex.length() < 6) {
            result = 0;
        } else {
            int b = parseHexByte(hex.substring(hex.length() - 2, hex.length()));
            int g = parseHexByte(hex.substring(hex.length() - 4, hex.length() - 2));
            int r = parseHexByte(hex.substring(hex.length() - 6, hex.length() - 4));
            result = Color.argb(256 - (int) (256.0 * (opacity * 0.01)), r, g, b);
        }

        return result;
    }

    private static int parseHexByte(String hex) {
        char[] digits = hex.toCharArray();
        // Converts two hex characters to a value from 0 to 255; for example, "ff" gives 15*16+15 =
        // 255.
        return Character.digit(digits[0], 16) * 16 + Character.digit(digits[1], 16);
    }

    private static void drawLeftGradient(Canvas canvas, float pageWidth, float pageHeight,
            float gradientWidth, int edgeColor, int shadowColor) {
        Paint paint = new Paint();
        paint.setDither(true);
        // The gradient runs from edgeColor at pageWidth - gradientWidth to shadowColor at
        // pageWidth, so the strip ends in shadowColor at the right border.
        LinearGradient gradient = new LinearGradient(
                pageWidth - gradientWidth, 0.0f, pageWidth, 0.0f,
                edgeColor, shadowColor, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        canvas.clipRect(pageWidth - gradientWidth, 0.0f, pageWidth, pageHeight, Region.Op.REPLACE);
        canvas.drawRect(pageWidth - gradientWidth, 0.0f, pageWidth, pageHeight, paint);
        paint.setShader(null);
    }

    public static void drawGradientEdge(Canvas canvas, float pageWidth, float pageHeight,
            float halfWidth, int edgeColor, int shadowColor, int type) {
        // Types 1 to 3 match EDGE_LEFT, EDGE_RIGHT and EDGE_BOTH; EDGE_NONE or any other value
        // draws nothing and leaves the clip untouched.
        if (type == 1) {
            drawLeftGradient(canvas, pageWidth, pageHeight, halfWidth, edgeColor, shadowColor);
        } else if (type == 2) {
            drawRightGradient(canvas, pageWidth, pageHeight, halfWidth, edgeColor, shadowColor);
        } else if (type == 3) {
            drawCenterGradient(canvas, pageWidth, pageHeight, halfWidth, edgeColor, shadowColor);
        }
    }

    private static void drawRightGradient(Canvas canvas, float pageWidth, float pageHeight,
            float gradientWidth, int edgeColor, int shadowColor) {
        Paint paint = new Paint();
        paint.setDither(true);
        // The gradient is reversed here, with edgeColor at x = gradientWidth and shadowColor at x
        // = 0, so this strip ends in shadowColor at the left border.
        LinearGradient gradient = new LinearGradient(
                0.0f + gradientWidth, 0.0f, 0.0f, 0.0f,
                edgeColor, shadowColor, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        canvas.clipRect(0.0f, 0.0f, 0.0f + gradientWidth, pageHeight, Region.Op.REPLACE);
        canvas.drawRect(0.0f, 0.0f, 0.0f + gradientWidth, pageHeight, paint);
        paint.setShader(null);
    }

    private static void drawCenterGradient(Canvas canvas, float pageWidth, float pageHeight,
            float halfWidth, int edgeColor, int shadowColor) {
        Paint paint = new Paint();
        paint.setDither(true);

        // The clip spans halfWidth on each side of the middle; pageWidth 1000 and halfWidth 40
        // give 460 to 540, so the half-page rectangles below paint only inside it.
        canvas.clipRect(pageWidth / 2.0f - halfWidth, 0.0f,
                pageWidth / 2.0f + halfWidth, pageHeight, Region.Op.REPLACE);

        int transparent = toAlphaColor(edgeColor, 0);
        int shadow = toAlphaColor(shadowColor, SHADOW_ALPHA);
        int highlight = toAlphaColor(shadowColor, HIGHLIGHT_ALPHA);

        // The left half fades from the opacity-0 edge colour at the clip border to the
        // HIGHLIGHT_ALPHA tint at the middle, and the right half runs from the SHADOW_ALPHA tint
        // at the middle back to that edge colour.
        LinearGradient left = new LinearGradient(
                pageWidth / 2.0f - halfWidth, 0.0f, pageWidth / 2.0f, 0.0f,
                transparent, highlight, Shader.TileMode.CLAMP);
        paint.setShader(left);
        canvas.drawRect(0.0f, 0.0f, pageWidth / 2.0f, pageHeight, paint);
        paint.setShader(null);

        LinearGradient right = new LinearGradient(
                pageWidth / 2.0f, 0.0f, pageWidth / 2.0f + halfWidth, 0.0f,
                shadow, transparent, Shader.TileMode.CLAMP);
        paint.setShader(right);
        canvas.drawRect(pageWidth / 2.0f, 0.0f, pageWidth, pageHeight, paint);
        paint.setShader(null);
    }
}

/*
 * Maps between eight fixed palette RGB colors and their indices 0 to 7, in both directions. Values
 * outside the palette pass through unchanged.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

public class MarkColors {
    public static final int PALETTE_COLOR_1 = 0x00FF85A1;
    public static final int PALETTE_COLOR_2 = 0x00FF8CFF;
    public static final int PALETTE_COLOR_3 = 0x0089BBFF;
    public static final int PALETTE_COLOR_4 = 0x0093E1F6;
    public static final int PALETTE_COLOR_5 = 0x006CE18B;
    public static final int PALETTE_COLOR_6 = 0x00C3F121;
    public static final int PALETTE_COLOR_7 = 0x00FFCE4A;
    public static final int PALETTE_COLOR_8 = 0x00AFAFAF;

    private static final int[] PALETTE_COLORS = {
            PALETTE_COLOR_1, PALETTE_COLOR_2, PALETTE_COLOR_3, PALETTE_COLOR_4,
            PALETTE_COLOR_5, PALETTE_COLOR_6, PALETTE_COLOR_7, PALETTE_COLOR_8
    };

    public static int indexOfColor(int color) {
        // The alpha byte is masked off before matching, so 0xFFFF85A1 matches PALETTE_COLOR_1 and
        // yields index 0.
        int masked = color & 0xFFFFFF;
        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            if (PALETTE_COLORS[i] == masked) return i;
        }
        // An unmatched color is returned as is, not as -1.
        return color;
    }

    public static int colorAt(int index) {
        if (index >= 0 && index < PALETTE_COLORS.length) {
            return PALETTE_COLORS[index] & 0xFFFFFF;
        }
        // An index outside 0 to 7 is returned unchanged, so colorAt(8) gives 8.
        return index;
    }
}

/*
 * Tracks the current zoom as an integer width-to-height ratio in currentWidth and currentHeight,
 * and steps it through a fixed set of zoom levels. There are two levels when the constructor flag
 * is set and DeviceCompat.isLowMemoryDevice() is true, and three otherwise. setBaseSize defines
 * the level ratios, setMaxSize and computeFitSize set the size limits and the fit ratio, and
 * applyScale, setLevelScale and nextLevel move the current ratio and record its level. Ratio terms
 * are kept at or below 10000 by dividing both by ten, and ratios are compared by cross-multiplying
 * in long. The remaining methods test sizes against the level's range and against two sets of
 * limits.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;

public class ViewScaleManager {
    protected static final int DEFAULT_LEVEL_COUNT = 3;
    protected static final int REDUCED_LEVEL_COUNT = 2;
    protected static final float MIN_SCALE_RATIO = 0.8333333F;
    protected static final float MAX_SCALE_RATIO = 1.5F;
    protected static final float SQRT_3 = 1.7320508F;
    protected int currentLevel;
    protected int currentWidth;
    protected int currentHeight;
    protected int fitWidth;
    protected int fitHeight;
    protected int pageWidth;
    protected int levelCount;
    /**
     * Makes the next nextLevel call go to level 0 instead of advancing.
     */
    protected boolean resetRequested = false;
    /**
     * Tested by exceedsMax; the size is 4800 by 8192 until setMaxSize runs.
     */
    protected int maxWidth = 4800;
    protected int maxHeight = 8192;
    /**
     * Tested by isWithinLimits; the size is 4500 by 7680 until setMaxSize runs.
     */
    private int limitWidth = 4500;
    private int limitHeight = 7680;
    private boolean limitsUnset;
    protected int viewWidth;
    protected int viewHeight;
    protected int pageIndex;
    protected int[] levelWidths;
    protected int[] levelHeights;

    /**
     * Takes the view height before the width. Both level arrays start zeroed, so resetLevel leaves
     * the current ratio at 0:0 until setBaseSize runs.
     */
    public ViewScaleManager(int viewHeight, int viewWidth, int pageIndex, boolean reduceLevels) {
        this.limitsUnset = true;
        this.levelCount = DEFAULT_LEVEL_COUNT;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.pageIndex = pageIndex;
        if (reduceLevels && DeviceCompat.isLowMemoryDevice()) {
            this.levelCount = REDUCED_LEVEL_COUNT;
        } else {
            this.levelCount = DEFAULT_LEVEL_COUNT;
        }

        this.levelWidths = new int[this.levelCount];
        this.levelHeights = new int[this.levelCount];
        this.resetLevel();
    }

    /**
     * Scales the block-aligned width of the page's GimBlock by the current ratio and rounds the
     * part from a partial last column up. Example: image width 250, block width 100 and ratio 4:3.
     * The two full columns give 200*4/3 = 266, the remaining 50 gives 666 tenths, rounded up to
     * 67, for a total of 333.
     */
    public int getScaledOffset(GimBlock[] blocks) {
        GimBlock block = blocks[this.pageIndex];
        int cols = block.getImgWidth() / block.getBlockWidth();
        int offset = block.getBlockWidth() * cols * this.currentWidth / this.currentHeight;
        if (block.getBlockWidth() * cols != block.getImgWidth()) {
            int remainder = (block.getImgWidth() - block.getBlockWidth() * cols) * this.currentWidth * 10 / this.currentHeight;
            offset += remainder % 10 == 0 ? remainder / 10 : remainder / 10 + 1;
        }

        return offset;
    }

    /**
     * At level 0 the page width is estimated once, by scaling width by the level 1 ratio, and only
     * when there are three levels. At level 1 it is taken as given. With a level 1 ratio of
     * 5196:4000, width 300 gives 389.
     */
    public void updatePageWidth(int width) {
        if (this.currentLevel == 0) {
            if (this.pageWidth == 0 && this.levelCount > REDUCED_LEVEL_COUNT) {
                this.pageWidth = (int) ((float) width * (float) this.levelWidths[1] / (float) this.levelHeights[1]);
            }
        } else if (this.currentLevel == 1) {
            this.pageWidth = width;
        }
    }

    /**
     * The limit sizes come from DeviceCompat.getMemoryLimitSize(2) and (3). With two levels all
     * four values are halved, so a maximum of 4800 becomes 2400.
     */
    public void setMaxSize(int width, int height) {
        this.maxHeight = height;
        this.maxWidth = width;
        this.limitsUnset = false;
        this.limitWidth = DeviceCompat.getMemoryLimitSize(2);
        this.limitHeight = DeviceCompat.getMemoryLimitSize(3);
        if (this.levelCount == REDUCED_LEVEL_COUNT) {
            this.maxHeight >>= 1;
            this.maxWidth >>= 1;
            this.limitWidth >>= 1;
            this.limitHeight >>= 1;
        }
    }

    public boolean isLimitsSet() {
        return !this.limitsUnset;
    }

    /**
     * Example, with base 3:4 and a fit ratio that does not clamp: applyScale(2, 1) gives 6:4. That
     * is at least level 1's 5196:4000 but below level 2's 9:4, so currentLevel becomes 1.
     */
    public boolean applyScale(long numerator, long denominator) {
        int oldHeight = this.currentHeight;
        int oldWidth = this.currentWidth;

        // Reduce the ratio so that both terms stay within 10000.
        for (numerator *= this.currentWidth, denominator *= this.currentHeight; denominator > 10000L || numerator > 10000L; numerator /= 10L) {
            denominator /= 10L;
        }

        // Example: 6:4 scaled by 5000:1000 is 30000:4000, reduced once to 3000:400; integer
        // division drops any remainder.
        this.currentWidth = (int) numerator;
        this.currentHeight = (int) denominator;
        // Below the view ratio, which equals the base ratio after setBaseSize, the current ratio
        // snaps to it and the level becomes 0.
        if ((long) this.viewHeight * (long) this.currentHeight > (long) this.viewWidth * (long) this.currentWidth) {
            this.currentWidth = this.viewHeight;
            this.currentHeight = this.viewWidth;
            this.currentLevel = 0;
        } else if ((long) this.fitWidth * (long) this.levelWidths[0] * (long) this.currentHeight < (long) this.fitHeight * (long) this.levelHeights[0] * (long) this.currentWidth) {
            this.currentWidth = (int) (1000L * (long) this.levelWidths[0] * (long) this.fitWidth / (this.levelHeights[0] * this.fitHeight));
            this.currentHeight = 1000;
            this.currentLevel = this.levelCount - 1;
        } else {
            int level;
            // Stops at the first level whose ratio exceeds the current one, so the level kept is
            // the highest one not above it.
            for (level = 1; level < this.levelCount && (long) this.currentWidth * (long) this.levelHeights[level] >= (long) this.currentHeight * (long) this.levelWidths[level]; ++level) {
            }

            this.currentLevel = level - 1;
        }

        // Compares terms, not ratios, so a move from 6:4 to 3:2 reports a change.
        return oldHeight != this.currentHeight || oldWidth != this.currentWidth;
    }

    /**
     * Sets the maxima from DeviceCompat.getMemoryLimitSize(0) and (1), with setMaxSize's halving.
     */
    public void resetScale() {
        this.setMaxSize(DeviceCompat.getMemoryLimitSize(0), DeviceCompat.getMemoryLimitSize(1));
    }

    /**
     * Tests whether value2 lies above value1 times 0.8333333 and at most value1 times 1.5, each
     * rounded. At level 2 the base is pageWidth times SQRT_3 instead. value1 600 accepts 501 to
     * 900, and pageWidth 400 at level 2 accepts 578 to 1039.
     */
    public boolean isAtLevelRange(int value1, int value2) {
        boolean result = false;
        if (this.currentLevel == 2) {
            if ((int) ((float) this.pageWidth * MIN_SCALE_RATIO * SQRT_3 + 0.5F) < value2 && value2 <= (int) ((float) this.pageWidth * MAX_SCALE_RATIO * SQRT_3 + 0.5F)) {
                result = true;
            }
        } else if ((int) ((float) value1 * MIN_SCALE_RATIO + 0.5F) < value2 && value2 <= (int) ((float) value1 * MAX_SCALE_RATIO + 0.5F)) {
            result = true;
        }

        return result;
    }

    /**
     * Applies applyScale's multiplication and reduction without clamping, and the result
     * overwrites the stored ratio of the current level.
     */
    public void setLevelScale(long numerator, long denominator) {
        for (numerator *= this.currentWidth, denominator *= this.currentHeight; denominator > 10000L || numerator > 10000L; numerator /= 10L) {
            denominator /= 10L;
        }

        this.levelWidths[this.currentLevel] = this.currentWidth = (int) numerator;
        this.levelHeights[this.currentLevel] = this.currentHeight = (int) denominator;
    }

    public int getCurrentWidth() {
        if (this.currentHeight == 0 || this.currentWidth == 0) {
            this.currentWidth = this.levelWidths[this.currentLevel];
            this.currentHeight = this.levelHeights[this.currentLevel];
        }

        return this.currentWidth;
    }

    /**
     * Returns false when value2 is at or below the lower bound used by isAtLevelRange and true
     * otherwise, so value1 600 gives false up to 500.
     */
    public boolean isLevelTooSmall(int value1, int value2) {
        boolean result = true;
        if (this.currentLevel == 2) {
            if ((int) ((float) this.pageWidth * MIN_SCALE_RATIO * SQRT_3 + 0.5F) >= value2) {
                result = false;
            }
        } else if ((int) ((float) value1 * MIN_SCALE_RATIO + 0.5F) >= value2) {
            result = false;
        }

        return result;
    }

    public int getCurrentHeight() {
        if (this.currentHeight == 0 || this.currentWidth == 0) {
            this.currentWidth = this.levelWidths[this.currentLevel];
            this.currentHeight = this.levelHeights[this.currentLevel];
        }

        return this.currentHeight;
    }

    /**
     * Level 0 is width:height, level 1 is width*1732 to height*1000 reduced by tens, and level 2,
     * when present, is 3*width:height. Example: 1000:750 gives 1732000:750000, reduced three times
     * to 1732:750. The view fields receive the base swapped, which is the orientation that
     * applyScale and isSameAspect compare against.
     */
    public void setBaseSize(int width, int height) {
        this.levelWidths[0] = width;
        this.levelHeights[0] = height;
        this.levelWidths[1] = width * 1732;
        this.levelHeights[1] = height * 1000;

        while (this.levelWidths[1] > 10000 || this.levelHeights[1] > 10000) {
            this.levelWidths[1] /= 10;
            this.levelHeights[1] /= 10;
        }

        if (this.levelCount == DEFAULT_LEVEL_COUNT) {
            this.levelWidths[2] = width * 3;
            this.levelHeights[2] = height;
        }

        this.viewWidth = height;
        this.viewHeight = width;
        this.currentWidth = width;
        this.currentHeight = height;
    }

    /**
     * When DeviceCompat.isLowMemoryDevice() is true, the fit ratio is the square root of the
     * maximum area over that of the given area, reduced by tens. Otherwise it is the maximum over
     * the given size along the tighter dimension. Example: maxima 4800 by 8192 and size 1200 by
     * 1600 give 4800:1200, since 4.0 is below 5.12.
     */
    public void computeFitSize(int width, int height) {
        if (DeviceCompat.isLowMemoryDevice()) {
            this.fitWidth = (int) Math.sqrt(this.maxWidth * this.maxHeight);
            this.fitHeight = (int) Math.sqrt(width * height);

            while (this.fitWidth > 10000 || this.fitHeight > 10000) {
                this.fitWidth /= 10;
                this.fitHeight /= 10;
            }
        } else if ((float) this.maxWidth / (float) width < (float) this.maxHeight / (float) height) {
            this.fitWidth = this.maxWidth;
            this.fitHeight = width;
        } else {
            this.fitWidth = this.maxHeight;
            this.fitHeight = height;
        }
    }

    public boolean isFirstLevel() {
        return this.currentLevel == 0;
    }

    /**
     * Sets the current ratio to the base ratio times width:height; base 3:4 with 5000:1000 gives
     * 15000:4000, reduced to 1500:400.
     */
    public void setScaledSize(int width, int height) {
        this.currentWidth = this.levelWidths[0] * width;

        for (this.currentHeight = this.levelHeights[0] * height; this.currentHeight > 10000 || this.currentWidth > 10000; this.currentHeight /= 10) {
            this.currentWidth /= 10;
        }

    }

    public boolean isLastLevel() {
        return this.currentLevel == this.levelCount - 1;
    }

    /**
     * Cross-multiplies against the swapped view fields; with base 3:4, the current ratio 6:8 gives
     * 24 on both sides.
     */
    public boolean isSameAspect() {
        return this.currentHeight * this.viewHeight == this.currentWidth * this.viewWidth;
    }

    public boolean isWithinLimits(int width, int height) {
        return width <= this.limitWidth && height <= this.limitHeight;
    }

    /**
     * Advances the level modulo levelCount, or jumps to 0 once after requestReset, and loads that
     * level's ratio. If the ratio exceeds the fit bound, it applies the same clamp as applyScale,
     * so the following call wraps to 0.
     */
    public void nextLevel() {
        if (!this.resetRequested) {
            this.currentLevel = (this.currentLevel + 1) % this.levelCount;
        } else {
            this.currentLevel = 0;
            this.resetRequested = false;
        }

        this.currentWidth = this.levelWidths[this.currentLevel];
        this.currentHeight = this.levelHeights[this.currentLevel];
        if ((long) this.fitWidth * (long) this.levelWidths[0] * (long) this.currentHeight < (long) this.fitHeight * (long) this.levelHeights[0] * (long) this.currentWidth) {
            this.currentWidth = (int) (1000L * (long) this.levelWidths[0] * (long) this.fitWidth / (this.levelHeights[0] * this.fitHeight));
            this.currentHeight = 1000;
            this.currentLevel = this.levelCount - 1;
        }

    }

    public boolean exceedsMax(int width, int height) {
        return width > this.maxWidth || height > this.maxHeight;
    }

    public void resetLevel() {
        this.currentLevel = 0;
        this.currentWidth = this.levelWidths[this.currentLevel];
        this.currentHeight = this.levelHeights[this.currentLevel];
    }

    public void requestReset() {
        this.resetRequested = true;
    }

    public boolean isWiderThanTall() {
        return (float) this.fitWidth / (float) this.fitHeight > 1.0F;
    }
}

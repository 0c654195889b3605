/*
 * Manages a zoomable page image built from several resolutions of the same page, one GimBlock per
 * PageSettings entry. Zoom state lives in a ViewScaleManager, zoomCalc, which points at baseScale
 * in NORMMAL mode and at secondaryScale otherwise. From that state, selectBlock or
 * selectBlockAtScale picks the active block. The current image is either a fit track (normalTrack,
 * or imageLayer for other scroll modes) or a GimImg built on the chosen block, and it is disposed
 * and replaced when the level or scale changes. Drawing, scrolling and bitmap requests are
 * forwarded to that image, and lifecycle calls release its data and bitmaps.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.util.HashSet;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;

public class ImageZoomManager implements GimViewController {


    /**
     * Bitmap owned by this manager: getBitmap stores it, and it is recycled through BitmapPool on
     * replacement, clearCache, onPause and onResume.
     */
    private Bitmap currentBitmap;
    protected GimImg image;
    /**
     * Fit image for non-NORMMAL scroll modes; null until resolveTrack first builds one, then
     * closed and rebuilt on each such call.
     */
    protected GimFitImg imageLayer;
    protected GimFitImg normalTrack;
    /**
     * Set to normalTrack or imageLayer by resolveTrack; onPause sets it to null.
     */
    protected GimFitImg currentTrack;
    protected GimBlock[] blocks;
    protected int pageNumber;
    protected int sequence;
    protected String title;
    protected int currentIndex;
    private ViewScaleManager baseScale;
    private ViewScaleManager secondaryScale;
    /**
     * Points at baseScale or secondaryScale; resolveTrack switches between them.
     */
    protected ViewScaleManager zoomCalc;
    protected int viewWidth;
    protected int viewHeight;
    protected int blockIndex;
    /**
     * Rectangle of the fit-size image centred in the view, fixed at construction; getMinScale
     * divides by its width.
     */
    protected Rect drawRect;
    /**
     * Changed only while the view is wider than tall; portrait views keep the current mode.
     */
    private ScrollDirection zoomMode = ScrollDirection.NORMMAL;

    public ImageZoomManager() {

    }

    public ImageZoomManager(PageSettings[] settings, int width, int height,
                        BvaSession session, String path, int pageNum) {
        this(settings, width, height, session, path, pageNum, ScrollDirection.NORMMAL);
    }

    public ImageZoomManager(PageSettings[] settings, int width, int height,
                        BvaSession session, String path, int pageNum, ScrollDirection scrollDir) {
        if(settings.length < 1) {
            // sneakyThrow never returns; the throw keyword only lets the compiler treat the branch
            // as ended.
            throw sneakyThrow(new Exception("beens.length is less than 1."));
        } else {
            currentIndex = pageNum;
            blocks = new GimBlock[settings.length];

            for(int i = 0; i < settings.length; ++i) {
                blocks[i] = new GimBlock(settings[i], session, path);
            }

            // Only the first block is active at the start; later block switches deactivate the old
            // block before activating the new one.
            blocks[0].setActive(true);
            GimBlock baseBlock = new GimBlockZoom(blocks[0], width, height);
            baseScale = new ViewScaleManager(baseBlock.getImgWidth(), blocks[0].getImgWidth(), 0,
                                       blocks[blocks.length - 1].getViewLength() != 2);
            zoomCalc = baseScale;
            // The scale is reset unless the last setting's kind is 2.
            if(settings[settings.length - 1].getKind() != 2) {
                zoomCalc.resetScale();
            }

            viewWidth = width;
            viewHeight = height;
            pageNumber = settings[0].getPageNumber();
            sequence = settings[0].getSequence();
            title = settings[0].getTitle();
            blockIndex = 0;
            currentTrack = normalTrack = new GimFitImg(baseBlock);
            currentTrack.setViewSize(width, height);
            baseScale.setBaseSize(currentTrack.getStepX(), currentTrack.getStepY());
            baseScale.computeFitSize(currentTrack.getImageWidth(), currentTrack.getImageHeight());
            baseScale.updatePageWidth(blocks[0].getImgWidth());
            int newWidth = currentTrack.getImageWidth();
            int newHeight = currentTrack.getImageHeight();
            // Centres the fit image, e.g. a 1080x1920 view with a 1080x1500 image gives newX 0,
            // newY 210 and a drawRect of (0, 210, 1080, 1710).
            int newX = (viewWidth - newWidth) / 2;
            int newY = (viewHeight - newHeight) / 2;
            drawRect = new Rect(newX, newY, newX + newWidth, newY + newHeight);
            if(viewHeight < viewWidth) {
                zoomMode = scrollDir;
            }

            // selectBlock must run before resolveTrack, which builds a non-NORMMAL fit image from
            // blocks[blockIndex].
            selectBlock();
            image = resolveTrack();
        }
    }

    /**
     * Returns the first block whose view size reaches the scaled target and makes it active,
     * deactivating the previous one. With view sizes 800, 1600 and 3200, a target of 1000 picks
     * index 1, and a target of 5000 finds none and falls back to the last block.
     */
    private GimBlock selectBlockAtScale() {
        int targetLen = zoomCalc.getScaledOffset(blocks);

        int i;
        for(i = 0; i < blocks.length && blocks[i].getViewSize() < targetLen; ++i) {
            ;
        }

        // No block was large enough, so the last one is used.
        if(i == blocks.length) {
            --i;
        }

        if(blockIndex != i) {
            blocks[blockIndex].setActive(false);
            blockIndex = i;
            blocks[i].setActive(true);
        }

        return blocks[i];
    }

    public void refresh() {
        setPageInfo(zoomMode);
    }

    @Override
    public int getViewWidth() {
        return currentIndex;
    }

    @Override
    public int getViewHeight() {
        return currentIndex + 1;
    }

    @Override
    public int getPageCount() {
        return currentIndex - 1;
    }

    @Override
    public Rect getPageRect() {
        // At the first zoom level only the image's display area counts; at other levels the whole
        // view does.
        return zoomCalc.isFirstLevel() ? image.getDisplayRect(viewWidth, viewHeight) : new Rect(0, 0, viewWidth, viewHeight);
    }

    @Override
    public Rect getDrawRect() {
        return image.getImageRect();
    }

    @Override
    public Rect getBoundsRect() {
        return image.getImageRect();
    }

    @Override
    public float getScale() {
        return image.getImageWidth();
    }

    @Override
    public boolean isReady() {
        return currentTrack.hasFitCache();
    }

    @Override
    public Object getLock() {
        return currentTrack;
    }

    @Override
    public void clearCache() {
        if(currentBitmap != null) {
            BitmapPool.recycleBitmap(currentBitmap);
            currentBitmap = null;
        }
    }

    @Override
    public ScrollDirection getCurrentPage() {
        return zoomMode;
    }

    @Override
    public void invalidateView() {
        image.clearImageData();
    }

    @Override
    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    @Override
    public boolean isDrawing() {
        return currentBitmap != null;
    }

    public int getLastViewLength() {
        // Returns 2 when no blocks exist.
        return blocks == null ? 2 : blocks[blocks.length - 1].getViewLength();
    }

    @Override
    public Point toPagePoint(int x1, int y1, int x2, int y2) {
        // Any draw in progress is cancelled first, even when the method then returns null.
        image.cancelDrawing();
        boolean isLandscape = zoomCalc.isWiderThanTall();
        Point newPoint = null;
        // Maps a tap to base-image coordinates, advances the zoom one level, and rebuilds the
        // image for that level. It returns the scroll origin that keeps the tapped point under the
        // tap. When the scale manager is not wider than tall, null is returned.
        if(isLandscape) {
            // ratio converts base-image pixels to current-image pixels, e.g. an image 540 wide
            // over a base 1080 wide gives 0.5.
            float ratio = (float)image.getImageWidth() / (float)blocks[0].getImgWidth();
            int pageX;
            int pageY;
            if(image.getImageWidth() >= viewWidth) {
                // When the image covers the view, the offset x1 is added to the tap x2 before
                // dividing, e.g. (300 + 200) / 2.0 = 250.
                pageX = (int)((float)(x1 + x2) / ratio);
            } else {
                // Here pageY temporarily holds the horizontal margin of the centred image; taps
                // left of it map to 0, and taps right of the image map to viewWidth.
                pageY = (viewWidth - image.getImageWidth()) / 2;
                if(x2 <= pageY) {
                    pageX = 0;
                } else if(x2 >= pageY + image.getImageWidth()) {
                    pageX = viewWidth;
                } else {
                    // With a view of 1080, an image of 540, a margin of 270 and a ratio of 0.5, a
                    // tap at 540 maps to (540 - 270) / 0.5 = 540.
                    pageX = (int)((float)(x2 - pageY) / ratio);
                }
            }

            if(image.getImageHeight() >= viewHeight) {
                pageY = (int)((float)(y1 + y2) / ratio);
            } else {
                int marginY = (viewHeight - image.getImageHeight()) / 2;
                if(y2 <= marginY) {
                    pageY = 0;
                } else if(y2 >= marginY + image.getImageHeight()) {
                    pageY = viewHeight;
                } else {
                    pageY = (int)((float)(y2 - marginY) / ratio);
                }
            }

            // A scale manager outside its limits is asked to reset before the next level is
            // computed.
            if(!zoomCalc.isWithinLimits(image.getImageWidth(), image.getImageHeight())) {
                zoomCalc.requestReset();
            }

            // The level advances before selectBlock so the chosen block matches the new level.
            zoomCalc.nextLevel();
            GimBlock newBlock = selectBlock();
            boolean flag;
            // Back at the first level, the fit track is restored and flag comes from hasBitmap.
            if(zoomCalc.isFirstLevel()) {
                if(image != currentTrack) {
                    image.dispose();
                    image = resolveTrack();
                }

                flag = hasBitmap();
            } else {
                int scaledOffset = zoomCalc.getScaledOffset(blocks);
                int imgWidth = newBlock.getImgWidth();
                // When the scaled size falls in the block's range, the block is shown at its own
                // width, or a 10:1 scale is applied if that width exceeds the maximum. Otherwise
                // the block is scaled to the computed size.
                if(zoomCalc.isAtLevelRange(scaledOffset, imgWidth)) {
                    if(zoomCalc.exceedsMax(newBlock.getImgWidth(), newBlock.getImgHeight())) {
                        // applyViewScale replaces image itself.
                        applyViewScale(10L, 1L);
                        flag = false;
                    } else {
                        image.dispose();
                        image = new GimImg(new GimBlockZoom(newBlock, newBlock.getImgWidth()));
                        zoomCalc.setLevelScale((long)imgWidth, (long)scaledOffset);
                        flag = false;
                    }
                } else {
                    GimBlockZoom offsetY = new GimBlockZoom(newBlock, scaledOffset);
                    image.dispose();
                    image = new GimImg(offsetY);
                    flag = false;
                }
            }

            // When flag is set, the new image starts at the origin. Otherwise the base point is
            // scaled to the new image and the tap position subtracted, e.g. a base x of 540 at
            // ratio 2.0 with a tap at 540 gives 1080 - 540 = 540.
            if(flag) {
                pageY = 0;
                pageX = 0;
            } else {
                ratio = (float)image.getImageWidth() / (float)blocks[0].getImgWidth();
                // An axis where the image fits inside the view has no scroll, so it stays at 0.
                if(image.getImageWidth() > viewWidth) {
                    pageX = (int)((float)pageX * ratio) - x2;
                } else {
                    pageX = 0;
                }

                if(image.getImageHeight() > viewHeight) {
                    pageY = (int)((float)pageY * ratio) - y2;
                } else {
                    pageY = 0;
                }

                zoomCalc.updatePageWidth(image.getImageWidth());
            }

            image.setViewSize(viewWidth, viewHeight);
            // Clamps the origin so the view does not run past the image's right or bottom edge,
            // e.g. an image of 2160, a view of 1080 and a pageX of 1500 give 1080.
            if(viewWidth <= image.getImageWidth() && viewWidth + pageX > image.getImageWidth()) {
                pageX = image.getImageWidth() - viewWidth;
            }

            if(viewHeight < image.getImageHeight() && viewHeight + pageY > image.getImageHeight()) {
                pageY = image.getImageHeight() - viewHeight;
            }

            newPoint = new Point(pageX, pageY);
        }

        return newPoint;
    }

    public Point drawAt(Canvas canvas, int pageWidth, int pageHeight, int imageWidth, int imageHeight, int viewWidth, int viewHeight, boolean full, boolean reset) throws GimLoadException {
        return image.drawAt(canvas, pageWidth, pageHeight, imageWidth, imageHeight, viewWidth, viewHeight, full, reset);
    }

    @Override
    public Point fitPointToSurface(SurfaceHolder holder, int scrollX, int scrollY, boolean smooth, boolean fitImage, boolean expand, boolean scaleUp) throws GimLoadException {
        // normalTrack's fit cache is passed along whenever normalTrack exists.
        Bitmap fitCache = null;
        if(normalTrack != null) {
            fitCache = normalTrack.getFitCache();
        }
        // The scale is 1.0 for fit-width in portrait and getMinScale() otherwise. The caller's
        // expand flag is passed on only when the active block's view length is 2; in every other
        // case true is passed.
        return isFitWidth() && viewHeight > viewWidth?(blocks[blockIndex].getViewLength() == 2?image.scrollAndDraw(holder, scrollX, scrollY, smooth, fitImage, fitCache, drawRect, 1.0F, expand, scaleUp):image.scrollAndDraw(holder, scrollX, scrollY, smooth, fitImage, fitCache, drawRect, 1.0F, true, scaleUp)):(expand?image.scrollAndDraw(holder, scrollX, scrollY, smooth, fitImage, fitCache, drawRect, getMinScale(), expand, scaleUp):(blocks[blockIndex].getViewLength() == 2?image.scrollAndDraw(holder, scrollX, scrollY, smooth, fitImage, fitCache, drawRect, getMinScale(), expand, scaleUp):image.scrollAndDraw(holder, scrollX, scrollY, smooth, fitImage, fitCache, drawRect, getMinScale(), true, scaleUp)));
    }

    private GimBlock selectBlock() {
        int i;
        // In HORIZON mode at the first level, the block is chosen by view width: the first one
        // whose view size reaches viewWidth.
        if(zoomMode == ScrollDirection.HORIZON && zoomCalc.isFirstLevel()) {
            for(i = 0; i < blocks.length && blocks[i].getViewSize() < viewWidth; ++i) {
                ;
            }
        } else {
            int successor = zoomCalc.getScaledOffset(blocks);

            // Otherwise the scan stops at the first block for which isLevelTooSmall is true for
            // the scaled target, so array order decides which block matches first.
            for(i = 0; i < blocks.length && !zoomCalc.isLevelTooSmall(successor, blocks[i].getViewSize()); ++i) {
                ;
            }
        }

        // No match falls back to the last block, and the active flag moves from the old block to
        // the new one.
        if(i == blocks.length) {
            --i;
        }

        if(blockIndex != i) {
            blocks[blockIndex].setActive(false);
            blockIndex = i;
            blocks[i].setActive(true);
        }

        return blocks[i];
    }

    private GimFitImg resolveTrack() {
        GimFitImg gimFitImg;
        // NORMMAL reuses the fit track built in the constructor and the base scale manager.
        if(zoomMode == ScrollDirection.NORMMAL) {
            gimFitImg = normalTrack;
            currentTrack = gimFitImg;
            zoomCalc = baseScale;
        } else {
            // Any earlier fit image for another mode is closed before a new one is built for the
            // current block and view size.
            if(imageLayer != null) {
                imageLayer.close();
            }

            gimFitImg = new GimFitImg(new GimBlockFit(blocks[blockIndex], viewWidth, viewHeight));
            imageLayer = gimFitImg;
            currentTrack = imageLayer;
            imageLayer.setViewSize(viewWidth, viewHeight);
            // secondaryScale is created once, sized from the first non-NORMMAL fit image, and
            // reused on later calls even if the block or view has changed.
            if(secondaryScale == null) {
                secondaryScale = new ViewScaleManager(viewWidth, blocks[blockIndex].getImgWidth(), blockIndex,
                                               blocks[blocks.length - 1].getViewLength() != 2);
                // Its scale is reset when the base manager already has limits set.
                if(baseScale.isLimitsSet()) {
                    secondaryScale.resetScale();
                }

                secondaryScale.setBaseSize(gimFitImg.getStepX(), gimFitImg.getStepY());
                secondaryScale.computeFitSize(gimFitImg.getImageWidth(), gimFitImg.getImageHeight());
                secondaryScale.updatePageWidth(blocks[blockIndex].getImgWidth());
            }

            zoomCalc = secondaryScale;
        }

        return gimFitImg;
    }

    public void applyScaledSize(int width, int height) {
        // Drawing is cancelled before the old image is disposed, and the new image is built on the
        // block matching the new scaled size.
        image.cancelDrawing();
        image.dispose();
        zoomCalc.setScaledSize(width, height);
        image = new GimImg(new GimBlockScaled(selectBlockAtScale(), zoomCalc.getScaledOffset(blocks)));
        image.setViewSize(viewWidth, viewHeight);
    }

    @Override
    public void drawTo(Canvas canvas) {
        image.fillBackground(canvas);
    }

    public void drawAt(Canvas canvas, int offX, int offY, int scrollX, int scrollY, int leftPad, int topPad) throws GimLoadException {
        image.drawWithBusyFlag(canvas, offX, offY, scrollX, scrollY, leftPad, topPad, false);
    }

    @Override
    public void releaseBitmaps(HashSet hashset) {
        Logger.verbose("GimImgZoomMng$_gimNFitImg...");
        normalTrack.applySet(hashset);
        if(imageLayer != null) {
            Logger.verbose("GimImgZoomMng$_gimHFitImg...");
            imageLayer.applySet(hashset);
        }

        // When image is the current track, it already went through one of the calls above.
        if(image != currentTrack) {
            Logger.verbose("GimImgZoomMng$_gimImg...");
            image.applySet(hashset);
        }

        if(currentBitmap != null) {
            Logger.verbose("GimImgZoomMng$_currentImg: w=" + currentBitmap.getWidth() + ", h=" + currentBitmap.getHeight() + ": " + currentBitmap);
            hashset.add(currentBitmap);
        }

    }

    @Override
    public void setPageInfo(ScrollDirection scrollDir) {
        // The mode changes only in landscape, and the level is reset before the block is picked
        // for it.
        if(viewHeight < viewWidth) {
            zoomMode = scrollDir;
        }

        zoomCalc.resetLevel();

        // A failing block choice is ignored so the image is still rebuilt below.
        try {
            selectBlock();
        } catch (Exception ignored) {
            ;
        }

        image.dispose();
        image = resolveTrack();
    }

    @Override
    public void setRenderListener(RenderListener renderListener) {
        image.setCallback(renderListener);
    }

    @Override
    public void setRenderer(ButtonPanel btnPanel) {
        // sequence serves as the button's page and title as its type; a null or empty title leaves
        // the button hidden.
        btnPanel.showButton(sequence, title);
    }

    @Override
    public boolean isPageVisible(int targetPage) {
        return image.canScrollRight(targetPage);
    }

    @Override
    public boolean applyViewScale(long numerator, long denominator) {
        boolean applied = false;
        if(numerator != denominator && zoomCalc.isWiderThanTall()) {
            if(zoomCalc.applyScale(numerator, denominator)) {
                image.cancelDrawing();
                image.dispose();
                image = new GimImg(new GimBlockScaled(selectBlockAtScale(), zoomCalc.getScaledOffset(blocks)));
                image.setViewSize(viewWidth, viewHeight);
            }
            applied = true;
        }
        return applied;
    }

    public int getBaseWidth() {
        return blocks[0].getImgWidth();
    }

    @Override
    public Bitmap loadRegion(int width, int height, int imgWidth, int imgHeight) throws GimLoadException {
        // The width x height page bitmap is drawn at the origin of a new imgWidth x imgHeight
        // bitmap; any area outside it stays as created.
        Bitmap bitmap = BitmapPool.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_4444);
        (new Canvas(bitmap)).drawBitmap(loadPageBitmap(width, height), 0, 0, null);
        return bitmap;
    }

    @Override
    public Point scrollToSurface(SurfaceHolder holder, int scrollX, int scrollY, boolean smooth, boolean fitImage, boolean expand, boolean scaleUp) throws GimLoadException {
        // Works like fitPointToSurface but with an integer scale of 1 and the same expand rule.
        // normalTrack's fit cache is passed only when the active block's view length is 2 and
        // either the view is fit-width in portrait or expand is false.
        return isFitWidth() && viewHeight > viewWidth?(blocks[blockIndex].getViewLength() == 2?image.scrollAndDrawAt(holder, scrollX, scrollY, smooth, fitImage, normalTrack.getFitCache(), drawRect, 1, expand, scaleUp):image.scrollAndDrawAt(holder, scrollX, scrollY, smooth, fitImage, null, drawRect, 1, true, scaleUp)):(expand?image.scrollAndDrawAt(holder, scrollX, scrollY, smooth, fitImage, null, drawRect, getMinScale(), expand, scaleUp):(blocks[blockIndex].getViewLength() == 2?image.scrollAndDrawAt(holder, scrollX, scrollY, smooth, fitImage, normalTrack.getFitCache(), drawRect, getMinScale(), expand, scaleUp):image.scrollAndDrawAt(holder, scrollX, scrollY, smooth, fitImage, null, drawRect, getMinScale(), true, scaleUp)));
    }

    @Override
    public void setViewSize(int width, int height) {
        // Does nothing when the size is unchanged.
        if(viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            // A mismatched aspect rebuilds the page through refresh before the new image gets the
            // size.
            if(!zoomCalc.isSameAspect()) {
                refresh();
            }

            image.setViewSize(width, height);
        }

    }

    @Override
    public boolean isPageCached(int pageNumber) {
        return image.canScrollDown(pageNumber);
    }

    @Override
    public Bitmap loadPage(int width, int height) throws GimLoadException {
        Bitmap bitmap;
        // Copies the fit cache into a new ARGB_4444 bitmap when hasBitmap is true and the aspect
        // matches; otherwise the image renders one. loadThumbnail does the same in RGB_565.
        if(hasBitmap() && zoomCalc.isSameAspect()) {
            bitmap = BitmapPool.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            (new Canvas(bitmap)).drawBitmap(normalTrack.getFitCache(), 0, 0, null);
        } else {
            bitmap = image.renderToBitmap(width, height, Bitmap.Config.ARGB_4444);
        }

        return bitmap;
    }

    public boolean hasLimits() {
        return zoomCalc.isLimitsSet();
    }

    @Override
    public Bitmap loadThumbnail(int width, int height) throws GimLoadException {
        Bitmap bitmap;
        if(hasBitmap() && zoomCalc.isSameAspect()) {
            bitmap = BitmapPool.createBitmap(width, height, Bitmap.Config.RGB_565);
            (new Canvas(bitmap)).drawBitmap(normalTrack.getFitCache(), 0, 0, null);
        } else {
            bitmap = image.renderToBitmap(width, height, Bitmap.Config.RGB_565);
        }

        return bitmap;
    }

    public void setupLimits() {
        // Caps the scale manager at half of each device memory limit, then recomputes the fit size
        // from the current image size.
        zoomCalc.setMaxSize(DeviceCompat.getMemoryLimitSize(0) / 2, DeviceCompat.getMemoryLimitSize(1) / 2);
        zoomCalc.computeFitSize(getPageWidth(), getPageHeight());
    }

    @Override
    public Bitmap loadPageBitmap(int width, int height) throws GimLoadException {
        return currentTrack.renderAt(width, height, true);
    }

    @Override
    public void startRendering() {
        zoomCalc.requestReset();
    }

    public float getBaseScale() {
        return (float)image.getImageWidth() / (float)blocks[0].getImgWidth();
    }

    @Override
    public float getMinScale() {
        // Current image width over the fit rectangle's width, e.g. 2160 / 1080 = 2.0.
        return (float)image.getImageWidth() / (float)drawRect.width();
    }

    @Override
    public float getMaxScale() {
        // imageLayer is null until a non-NORMMAL track has been built; normalTrack is used then.
        GimFitImg fitImg = imageLayer != null ? imageLayer : normalTrack;
        return (float)image.getImageWidth() / (float)fitImg.getImageWidth();
    }

    @Override
    public Rect getVisibleRect() {
        return drawRect;
    }

    @Override
    public float getZoom() {
        return (float)image.getImageWidth() / (float)blocks[0].getImgWidth();
    }

    @Override
    public Bitmap getBitmap() throws GimLoadException {
        Bitmap bitmap;
        // For the normal track, the page bitmap is returned without being kept. Otherwise the
        // previous currentBitmap is recycled and the new one kept, so it stays owned here and is
        // recycled on the next call, clearCache, onPause or onResume.
        if(image == normalTrack) {
            bitmap = loadPageBitmap(0, 0);
        } else {
            if(currentBitmap != null) {
                BitmapPool.recycleBitmap(currentBitmap);
                currentBitmap = null;
            }

            bitmap = image.renderToBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
            currentBitmap = bitmap;
        }

        return bitmap;
    }

    @Override
    public boolean hasBitmap() {
        return image.isScrolledToEnd();
    }

    @Override
    public void onPause() {
        // Cancels and disposes the image, then deactivates every block while ignoring failures so
        // the rest of the release still runs. Finally it closes the fit images and recycles
        // currentBitmap.
        image.cancelDrawing();
        image.dispose();

        for(int i = 0; i < blocks.length; ++i) {
            if(blocks[i] != null) {
                try {
                    blocks[i].setActive(false);
                } catch (Exception ignored) {
                    ;
                }
            }
        }

        // Stays null until resolveTrack runs again.
        currentTrack = null;
        normalTrack.close();
        if(imageLayer != null) {
            imageLayer.close();
        }

        if(currentBitmap != null) {
            BitmapPool.recycleBitmap(currentBitmap);
            currentBitmap = null;
        }

    }

    @Override
    public void onResume() {
        // Clears the image data and closes the fit images but keeps the image object.
        image.clearImageData();
        normalTrack.close();
        if(imageLayer != null) {
            imageLayer.close();
        }

        if(currentBitmap != null) {
            BitmapPool.recycleBitmap(currentBitmap);
            currentBitmap = null;
        }

    }

    @Override
    public void onStart() {
        // Disposes the image and deactivates every block, ignoring failures one block at a time.
        image.dispose();

        for(int i = 0; i < blocks.length; ++i) {
            if(blocks[i] != null) {
                try {
                    blocks[i].setActive(false);
                } catch (Exception ignored) {
                    ;
                }
            }
        }

    }

    @Override
    public void onStop() {
        image.cancelDrawing();
    }

    @Override
    public boolean isBusy() {
        return image.isDrawing();
    }

    @Override
    public void scrollBy(int scrollX, int scrollY) throws GimLoadException {
        image.preloadBlocks(scrollX, scrollY);
    }

    @Override
    public void setScrollPosition(int newX, int newY) {
        image.notifyPosition(newX, newY);
    }

    @Override
    public int getLevel() {
        return blocks[blockIndex].getViewHeight();
    }

    @Override
    public int getScrollX() {
        return blocks[blockIndex].getViewWidth();
    }

    @Override
    public boolean isZoomed() {
        return zoomCalc.isFirstLevel();
    }

    @Override
    public boolean isLandscape() {
        return zoomCalc.isLastLevel();
    }

    @Override
    public boolean isFitWidth() {
        return zoomCalc.isSameAspect();
    }

    @Override
    public int getPageWidth() {
        return image.getImageWidth();
    }

    @Override
    public int getPageHeight() {
        return image.getImageHeight();
    }

    @Override
    public int getScrollY() {
        return image.getRemainingWidth();
    }

    @Override
    public int getTouchCount() {
        return image.getRemainingHeight();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is unchecked and erased, so no cast check happens at run
        // time.
        throw (T) thrown;
    }
}

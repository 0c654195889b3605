/*
 * Builds and drives keyframe animations for the items in the visible page range.
 * collectVisiblePages attaches each visible DisplayItem to the shared main controller and stores
 * them in pageList. Each builder then resets that controller and adds per-item tracks plus one
 * Waypoint, whose callback often calls resetAnimations to detach everything. A second controller
 * runs the focused item's entry, while insert and instant highlights use each item's own overlay
 * controller. advanceAnimation steps both owned controllers and must be called for any of this to
 * progress.
 */
package jp.co.welrirel.exapps.deskapp.app.grideye;

import java.util.ArrayList;

import jp.co.welrirel.graphics.scene.ColorState;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.scene.Vector3;
import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.KeyFrameSequence;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.animation.PropertyAnimation;
import jp.co.welrirel.animation.Waypoint;
import jp.co.welrirel.exapps.deskapp.app.board.render.DisplayItem;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;

/**
 * ページ内アイテムのアニメーション処理を担うクラス
 */
class PageAnimator {
    /**
     * Transition length that animateReset passes to startPageTransition, in the same time units as
     * the keyframe times.
     */
    private static final int DEFAULT_DURATION = 1000;
    /**
     * Length of each move track in animateFocus, so its Waypoint fires at 0 + 1000.
     */
    private static final int MOVE_DURATION = 1000;

    final Scene3DView owner;
    /**
     * Main controller shared by every page in pageList; each builder resets it first, and
     * advanceAnimation steps it.
     */
    private AnimationController sequence;
    // ページの画像アイテム群を格納する。
    private ArrayList pageList;
    // ページ内のアニメーション対象となるものの先頭インデックス。
    private int firstIndex;
    // ページ内のアニメーション対象となるものの末尾インデックス。
    private int lastIndex;

    /**
     * Controller used only by animateEntry, so the focused item's entry is kept apart from the
     * page tracks on the main controller.
     */
    private AnimationController secondarySequence;
    /**
     * Point built from the layout's A2, B2 and C2 paddings as x, y and z; startPageTransition
     * moves translations toward it and animateFocus moves them away from it.
     */
    private float [] basePosition;


    public PageAnimator(Scene3DView owner) {
        this.owner = owner;
        sequence = new AnimationController();
        secondarySequence = new AnimationController();
        pageList = new ArrayList();
        firstIndex = -1;
        lastIndex = -1;
        ScreenLayout layout = ScreenLayout.getInstance();
        basePosition = new float[3];
        basePosition[0] = layout.getPaddingA2();
        basePosition[1] = layout.getPaddingB2();
        basePosition[2] = layout.getPaddingC2();
    }

    /**
     * 第一パラメータを始点、第二パラメータを終点とし、指定時間で状態から状態へのアニメーション制御をするオブジェクトを返す。
     * @param from 始点となる状態。
     * @param to 終点となる状態。
     * @param duration アニメーションを行う時間
     * @return アニメーション制御を行うオブジェクト。
     */
    private PropertyAnimation buildRotationTrack(ColorState from, ColorState to, int duration) {
        //------------------------------
        // 始点の設定
        //------------------------------
        KeyFrameSequence track = new KeyFrameSequence(4);
        // Colors are packed as four floats to match the sequence width of 4, with keyframes at 0
        // and duration, and mode 0 as in every color track here.
        float[] fromRgba = new float[4];
        MotionUtils.packQuad(from, fromRgba);
        float[] toRgba = new float[4];
        MotionUtils.packQuad(to, toRgba);
        
        track.addKeyFrame(0, fromRgba);
        track.addKeyFrame(duration, toRgba);
        return new PropertyAnimation(track, 0);
    }

    /**
     * Two-keyframe track between Vector3 values packed as three floats, attached with mode 4;
     * animateEntry uses it for the scale change.
     */
    private PropertyAnimation buildPositionTrack(Vector3 from, Vector3 to, int duration) {
        //------------------------------
        // 始点の設定
        //------------------------------
        KeyFrameSequence track = new KeyFrameSequence(3);
        float[] fromPosition = new float[3];
        MotionUtils.packVector(from, fromPosition);
        float[] toPosition = new float[3];
        MotionUtils.packVector(to, toPosition);

        track.addKeyFrame(0, fromPosition);
        track.addKeyFrame(duration, toPosition);
        return new PropertyAnimation(track, 4);
    }

    /**
     * Point track with keyframes at offset and offset + duration, eased by QUAD_OUT_INTERPOLATOR;
     * for offset 0 and duration 1000 the frames sit at 0 and 1000.
     */
    private PropertyAnimation buildPathTrack(Point3 from, Point3 to, int duration, int offset, int mode) {
        //------------------------------
        // 始点の設定
        //------------------------------
        KeyFrameSequence track = new KeyFrameSequence(3);
        float[] startPosition = new float[3];
        MotionUtils.packPoint(from, startPosition);
        float[] endPosition = new float[3];
        MotionUtils.packPoint(to, endPosition);

        track.addKeyFrame(offset, startPosition);
        track.addKeyFrame(offset + duration, endPosition);
        track.setInterpolator(MotionUtils.QUAD_OUT_INTERPOLATOR);
        return new PropertyAnimation(track, mode);
    }

    /**
     * 状態が1または2かどうかを返す。
     */
    private boolean isPagingMode() {
        boolean result = false;
        if ((owner.state == 1 || owner.state == 2)) {
            result = true;
        }
        return result;
    }

    /**
     * 今回のアニメーションで対象となるものを一掃し、もう一度初期からアニメーションの構築ができるようにする。
     * キュー内容は一度全て破棄され、アニメーション対象一覧も初期化される。
     */
    final void resetAnimations() {
        sequence.reset();

        // With both indices at -1, startPageTransition and animateFocus return early and the loops
        // in the other builders are skipped until collectVisiblePages runs again.
        firstIndex = -1;
        lastIndex = -1;

        stopAnimations();
        startAnimations();

        // ページリストに格納されているものの関連付けを解除する。
        int count = pageList.size();
        for(int i = 0; i < count; i++) {
            DisplayItem page = (DisplayItem)pageList.get(i);
            // Each page has its position reset and is detached from the main controller before the
            // list is emptied.
            page.resetPosition();
            page.attach(null);
        }
        pageList.clear();
    }

    /**
     * 現在画面内表示にあるページをアニメーションのリストに加える。
     * 保持するのは格納している配列内のインデックスにより記録される。
     */
    public void collectVisiblePages() {
        // Starting from an empty list keeps each page listed once; pageList then holds the range
        // in order, and builders read it with i - firstIndex.
        resetAnimations();

        firstIndex = owner.items.getVisibleRange().getFirst();
        lastIndex = owner.items.getVisibleRange().getLast();

        // A -1 from the visible range leaves the list empty and both indices at -1.
        if(firstIndex == -1 || lastIndex == -1) {
            return;
        }

        for(int i = firstIndex; i <= lastIndex; i++) {
            DisplayItem page = owner.items.getDisplayItem(i);
            page.attach(sequence);
            pageList.add(page);
        }
    }

    /**
     * Moves every collected page toward a common point with its translation toward basePosition,
     * fading to its target color. For example, animateReset passes 1000, so the tracks run from 0
     * to 1000 and the Waypoint at 1000 calls itemListener.start() if a listener is set.
     */
    public void startPageTransition(int transitionDuration) {
        if(firstIndex == -1 || lastIndex == -1) {
            return;
        }

        owner.drawer.dragging = false;

        sequence.reset();

        stopAnimations();
        startAnimations();

        // The common point is the layout offset, with y shifted by the focus controller's offset
        // for its current level and z fixed at 3.
        Point3 fromPosition = new Point3();
        Point3 toPosition = new Point3();
        float[] startPosition = {
            owner.layout.getOffsetX(),
            owner.layout.getOffsetY() + owner.focusController.getOffset(owner.focusController.currentLevel),
            0.0f + 3.0f
        };
        MotionUtils.unpackPoint(startPosition, (Point3)fromPosition);
        MotionUtils.unpackPoint(basePosition, (Point3)toPosition);

        PropertyAnimation pathTrack;
        PropertyAnimation coordinateTrack;
        PropertyAnimation rotationTrack;

        // interval stays 0, so every page starts at time 0; the color track spans interval +
        // duration, so it ends together with the movement.
        int interval = 0;
        int duration = transitionDuration;

        for(int i = firstIndex; i <= lastIndex; i++) {
            int count = i - firstIndex;
            DisplayItem item = (DisplayItem)pageList.get(count);
            // Mode 2 starts from getPosition() and mode 3 from getTranslation(), the pairing
            // animateFocus uses in reverse.
            pathTrack = buildPathTrack(item.getPosition(), fromPosition, duration, interval, 2);
            item.addAnimation(pathTrack);

            coordinateTrack = buildPathTrack(item.getTranslation(), toPosition, duration, interval, 3);
            item.addAnimation(coordinateTrack);

            rotationTrack = buildRotationTrack(item.getColor(), item.getTargetColor(), interval + duration);
            item.addAnimation(rotationTrack);
        }
        Waypoint wayPoint = new Waypoint(interval + duration) {
            @Override
            public void onReached(AnimationController controller) {
                if(owner.itemListener != null) {
                    owner.itemListener.start();
                }
            }
        };
        sequence.addWaypoint(wayPoint);
        sequence.cancel();
    }

    /**
     * Runs the color fade of runAnimation with a Waypoint at duration that calls resetAnimations,
     * so pages are detached once the fade is reached.
     */
    public void startPageAnimation(final int duration,int focusedIndex) {
        runAnimation(
            duration,
            focusedIndex,
            new Waypoint(duration) {
                @Override
                public void onReached(AnimationController controller) {
                    resetAnimations();
                }
            }
        );
    }

    public void runAnimation(int duration, final int focused, Waypoint wayPoint) {
        // pendingIndex is recorded even when state is -1 and nothing is animated.
        owner.pendingIndex = focused;

        if(owner.state == -1) {
            return;
        }
        sequence.reset();

        startAnimations();
        stopAnimations();


        // The firstIndex != -1 guard skips the loop when no pages are collected, but the Waypoint
        // is still added below.
        for(int i = firstIndex; firstIndex != -1 && i <= lastIndex; i++) {
            int count = i - firstIndex;
            DisplayItem item = (DisplayItem)pageList.get(count);

            ColorState fromColor = item.getColor();
            KeyFrameSequence track =  new KeyFrameSequence(4);
            float[] fromRgba = new float[4];
            MotionUtils.packQuad(fromColor, fromRgba);
            float [] toRgba = new float[4];
            // Target colors are written into each item, where later builders read them back. For
            // example, with state 1, visible 3 to 7 and focused 5, items 3, 4, 6 and 7 get shadow
            // and 5 gets white; in any other state all get white.
            if(isPagingMode() && focused != i) {
                item.getTargetColor().set(ScreenLayout.colorShadow);
            }else {
                item.getTargetColor().set(ScreenLayout.colorWhite);
            }
            MotionUtils.packQuad(item.getTargetColor(), toRgba);

            track.addKeyFrame(0, fromRgba);
            track.addKeyFrame(duration, toRgba);
            PropertyAnimation rotationTrack = new PropertyAnimation(track, 0);
            item.addAnimation(rotationTrack);
        }

        sequence.addWaypoint(wayPoint);

        sequence.cancel();
    }

    /**
     * Moves each collected page from its current position to the layout slot for its index over
     * duration, using mode 2 tracks.
     */
    public void animateDeck(int duration, boolean isRotation) {
        if(owner.state == -1) {
            return;
        }
        sequence.reset();

        // Only a non-rotation call drops existing tracks and waypoints; with isRotation true the
        // new tracks and the 500 Waypoint join whatever the main controller already holds.
        if(isRotation != true) {
            startAnimations();
            stopAnimations();
        }

        Point3 toPosition = new Point3();
        Point3 currentPosition;

        for(int i = firstIndex; firstIndex != -1 && i <= lastIndex; i++) {
            int count = i - firstIndex;
            DisplayItem item = (DisplayItem)pageList.get(count);
            currentPosition = item.getPosition();

            owner.layout.getItemPosition(i, toPosition);

            KeyFrameSequence track = new KeyFrameSequence(3);
            float[] fromPosition = new float[3];
            MotionUtils.packPoint(currentPosition, fromPosition);
            float[] endPosition = new float[3];
            MotionUtils.packPoint(toPosition, endPosition);

            track.addKeyFrame(0, fromPosition);
            track.addKeyFrame(duration, endPosition);

            // トランスレーションの移動を追加
            PropertyAnimation translationTrack = new PropertyAnimation(track, 2);
            item.addAnimation(translationTrack);
        }

        Waypoint wayPoint = new Waypoint(500.0F) {
            @Override
            public void onReached(AnimationController controller) {
            }
        };
        sequence.addWaypoint(wayPoint);

        sequence.cancel();
    }

    /**
     * Animates the focused item on the secondary controller over 500: it moves to its target
     * position, fades alpha to 0 and scales to the layout's B thumbnail width and height with z 0;
     * at 500 the owner's focusedItem overlay is cleared and the touch listener reset.
     */
    public void animateEntry(DisplayItem focusedItem) {
        focusedItem.attach(secondarySequence);

        secondarySequence.reset();
        secondarySequence.resetTracks();
        secondarySequence.clearWaypoints();

        KeyFrameSequence track = new KeyFrameSequence(3);
        float[] startPoint = new float[3];
        MotionUtils.packPoint(focusedItem.getPosition(), startPoint);
        float[] endPoint = new float[3];
        MotionUtils.packPoint(focusedItem.getTargetPosition(), endPoint);

        track.addKeyFrame(0, startPoint);
        track.addKeyFrame(500, endPoint);

        PropertyAnimation animationTrack = new PropertyAnimation(track, 2);
        focusedItem.addAnimation(animationTrack);

        ColorState from = focusedItem.getColor();
        KeyFrameSequence colorTrack = new KeyFrameSequence(4);
        float[] fromRgba = new float[4];
        MotionUtils.packQuad(from, fromRgba);

        float[] toRgba = new float[4];
        // A fresh ColorState copies the RGB values, so only alpha changes, from its current value
        // to 0.
        ColorState incrementColor = new ColorState();
        incrementColor.red = from.red;
        incrementColor.green = from.green;
        incrementColor.blue = from.blue;
        incrementColor.alpha = 0.0f;

        MotionUtils.packQuad(incrementColor, toRgba);

        colorTrack.addKeyFrame(0, fromRgba);
        colorTrack.addKeyFrame(500, toRgba);

        PropertyAnimation rotationTrack = new PropertyAnimation(colorTrack, 0);
        focusedItem.addAnimation(rotationTrack);
        Vector3 scale = new Vector3(ScreenLayout.getInstance().getThumbWidthB(), ScreenLayout.getInstance().getThumbHeightB(), 0.0f);
        PropertyAnimation scaleAnimationTrack = buildPositionTrack(focusedItem.getScaleVector(), scale, 500);
        focusedItem.addAnimation(scaleAnimationTrack);

        Waypoint wayPoint = new Waypoint(500.0F) {
            @Override
            public void onReached(AnimationController controller) {
                if(owner.focusedItem != null) {
                    owner.focusedItem.clearOverlay();
                    owner.focusedItem = null;
                }
                owner.touchListener.onReset();
            }
        };

        secondarySequence.addWaypoint(wayPoint);
        secondarySequence.cancel();
    }

    /**
     * Flashes an item on its own overlay controller: from → to over 100, after which the Waypoint
     * at 100 rebuilds that controller with a gray → white track of 100, so the item finishes at
     * white.
     */
    public void animateInsert(final DisplayItem item, ColorState from, ColorState to) {
        AnimationController insertSequence = item.getOverlay();
        insertSequence.reset();
        insertSequence.clearWaypoints();
        insertSequence.resetTracks();
        PropertyAnimation rotationTrack = buildRotationTrack(from, to, 100);
        item.onColorChanged(rotationTrack);

        Waypoint wayPoint = new Waypoint(100.0F) {
            private DisplayItem displayItem = null;
            {
                displayItem = item;
            }

            @Override
            public void onReached(AnimationController controller) {
                controller.reset();
                controller.resetTracks();
                controller.clearWaypoints();
                PropertyAnimation rotationTrack = buildRotationTrack(ScreenLayout.colorGray, ScreenLayout.colorWhite, 100);
                displayItem.onColorChanged(rotationTrack);
                controller.cancel();
            }
        };
        insertSequence.addWaypoint(wayPoint);
        insertSequence.cancel();
    }

    public boolean advanceAnimation(long time) {
        boolean hasWaypoint = false;
        // The non-short-circuit | makes both controllers update on every call; with || the
        // secondary one would be skipped whenever the main update returns true.
        hasWaypoint = hasWaypoint | sequence.update(time) | secondarySequence.update(time);

        return hasWaypoint;
    }

    /**
     * Clears only the main controller's waypoints; startAnimations is the matching call for its
     * tracks, and the builders call both.
     */
    public void stopAnimations() {
        sequence.clearWaypoints();
    }

    /**
     * Same single 100 color track as the first stage of animateInsert but with no follow-up
     * Waypoint, so the item stays at to; ItemActionListener uses it to hold a tap highlight in
     * gray.
     */
    public void animateInstant(DisplayItem focusedItem, ColorState from, ColorState to) {
        AnimationController insertSequence = focusedItem.getOverlay();
        insertSequence.reset();
        insertSequence.clearWaypoints();
        insertSequence.resetTracks();
        PropertyAnimation rotationTrack = buildRotationTrack(from, to, 100);
        focusedItem.onColorChanged(rotationTrack);
        insertSequence.cancel();
    }

    public void startAnimations() {
        sequence.resetTracks();
    }

    /**
     * Reports only the main controller's getState(); the secondary and overlay controllers are not
     * counted.
     */
    public int getQueueSize() {
        return sequence.getState();
    }

    /**
     * Fades every collected page to white over 500; the Waypoint then sets the gesture focus index
     * to -1, calls onDestroy if a touch listener is set, and detaches all pages.
     */
    public void animateOut() {
        if(owner.state == -1) {
            return;
        }
        sequence.reset();

        startAnimations();
        stopAnimations();

        for(int i = firstIndex; firstIndex != -1 && i <= lastIndex; i++) {
            int count = i - firstIndex;
            DisplayItem item = (DisplayItem)pageList.get(count);

            ColorState fromColor = item.getColor();
            KeyFrameSequence track =  new KeyFrameSequence(4);
            float[] fromRgba = new float[4];
            MotionUtils.packQuad(fromColor, fromRgba);
            float [] toRgba = new float[4];
            item.getTargetColor().set(ScreenLayout.colorWhite);
            MotionUtils.packQuad(item.getTargetColor(), toRgba);

            track.addKeyFrame(0, fromRgba);
            track.addKeyFrame(500, toRgba);
            PropertyAnimation rotationTrack = new PropertyAnimation(track, 0);
            item.addAnimation(rotationTrack);
        }

        Waypoint wayPoint = new Waypoint(500.0F) {

            @Override
            public void onReached(AnimationController controller) {
                owner.gestureHandler.setFocusedIndex(-1);
                if(owner.touchListener != null) {
                    owner.touchListener.onDestroy();
                }
                resetAnimations();
            }
        };
        sequence.addWaypoint(wayPoint);

        sequence.cancel();
    }

    /**
     * Reverse of startPageTransition: pages move from the common offset point to their target
     * positions, and translations move from basePosition back to each item's own, over
     * MOVE_DURATION. At 1000 the Waypoint stops itemListener if one is set and detaches the pages.
     */
    public void animateFocus() {
        if(firstIndex == -1 || lastIndex == -1) {
            return;
        }

        owner.drawer.dragging = false;

        sequence.reset();

        stopAnimations();
        startAnimations();

        Point3 toPosition = new Point3();
        Point3 fromPosition = new Point3();
        float[] startPosition = {
            owner.layout.getOffsetX(),
            owner.layout.getOffsetY() + owner.focusController.getOffset(owner.focusController.currentLevel),
            0.0f + 3.0f
        };
        MotionUtils.unpackPoint(startPosition, (Point3)toPosition);
        MotionUtils.unpackPoint(basePosition, (Point3)fromPosition);

        PropertyAnimation pathTrack;
        PropertyAnimation coordinateTrack;
        PropertyAnimation rotationTrack;

        int interval = 0;
        int duration = MOVE_DURATION;

        for(int i = firstIndex; i <= lastIndex; i++) {
            int count = i - firstIndex;
            DisplayItem item = (DisplayItem)pageList.get(count);
            pathTrack = buildPathTrack(toPosition, item.getTargetPosition(), duration, interval, 2);
            item.addAnimation(pathTrack);

            coordinateTrack = buildPathTrack(fromPosition, item.getTranslation(), duration, interval, 3);
            item.addAnimation(coordinateTrack);

            // Both ends of this color track are white.
            rotationTrack = buildRotationTrack(ScreenLayout.colorWhite, ScreenLayout.colorWhite, interval);
            item.addAnimation(rotationTrack);
        }
        Waypoint wayPoint = new Waypoint(interval + duration) {
            @Override
            public void onReached(AnimationController controller) {
                if(owner.itemListener != null) {
                    owner.itemListener.stop();
                }

                resetAnimations();
            }
        };
        sequence.addWaypoint(wayPoint);

        sequence.cancel();
    }

    /**
     * Replays the page transition with DEFAULT_DURATION and, like startPageTransition, does
     * nothing unless collectVisiblePages found a range.
     */
    public void animateReset() {
        startPageTransition(DEFAULT_DURATION);
    }
}

/*
 * Shows one DataItem as a sprite and keeps its textures and animation state. The constructor binds
 * four keyframe tracks to rootNode, and each update copies their output arrays (positionStart,
 * translateStart, colorValues, colorOffsetValues) into the Point3 and ColorState fields the
 * getters return. startMoveTo and startRotateTo write the current and target points into the start
 * and end keyframes, so later updates animate from one to the other. Cover, badge and label
 * textures are built lazily on first request and dropped when dataItem.changed is set. When the
 * cover texture reports ready or an error through DisplayItemListener, applyTransform brings the
 * color and position offsets back to zero, and resetState returns the instance to its constructed
 * values for reuse.
 */
package jp.co.welrirel.exapps.deskapp.app.title;

import android.content.Context;
import android.graphics.RectF;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Interpolator;
import jp.co.welrirel.animation.KeyFrameSequence;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.animation.PropertyAnimation;
import jp.co.welrirel.graphics.scene.ColorState;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.Vector3;
import jp.co.welrirel.texture.Facet;
import jp.co.welrirel.texture.Texture;
import jp.co.welrirel.texture.TextureCallback;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.drawing.BasicItem;
import jp.co.welrirel.exapps.deskapp.layout.BadgeTexture;
import jp.co.welrirel.exapps.deskapp.layout.ItemTexture;
import jp.co.welrirel.exapps.deskapp.layout.Point2;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.exapps.deskapp.sprite.MagazineItemSprite;

/**
 * MagazineItemSpriteクラスを継承
 * DataItemを表示するスプライトで、テクスチャとアニメーションを管理する
 */
public class DisplayItem extends MagazineItemSprite {

    /**
     * アイテムがない場合のインデックス値
     */
    public static final int INDEX_NONE = -1;

    /**
     * アイテムが存在するものの、Indexが未定の場合のインデックス値
     */
    public static final int INDEX_PENDING = -2;

    /**
     * アイテムのテクスチャ
     */
    private ItemTexture itemState = null;

    /**
     * 移動アニメーションの現在値
     */
    private Point3 positionOffsetPoint = new Point3();

    /**
     * 移動アニメーションの目標値
     */
    private Point3 scaleOffsetPoint = new Point3();
    
    /**
     * translateTrackのアニメーションの現在値
     */
    private Point3 sizePoint = new Point3();
    
    /**
     * translateTrackのアニメーションの目標値
     */
    private Point3 anchorPoint = new Point3();

    /**
     * applyTransformで位置に加算するオフセット
     */
    private float[] positionOffset = { 0.0f, 0.0f, 0.0f };

    /**
     * colorValuesから取り出した色
     */
    private ColorState rotationState = new ColorState();

    /**
     * colorOffsetValuesから取り出した色
     */
    private ColorState colorState = new ColorState(0.0f, 0.0f, 0.0f, 0.0f);

    /**
     * applyTransformで色に加算するオフセット
     */
    private float[] rotationOffset = new float[] { -1.0f, -1.0f, -1.0f, -1.0f };

    /**
     * positionTrackの開始キーフレーム値
     */
    private float[] positionStart = new float[3];

    /**
     * positionTrackの終了キーフレーム値
     */
    private float[] positionEnd = new float[3];

    /**
     * translateTrackの開始キーフレーム値
     */
    private float[] translateStart = new float[3];

    /**
     * translateTrackの終了キーフレーム値
     */
    private float[] translateEnd = new float[3];

    /**
     * colorTrackのキーフレーム値
     */
    private float[] colorValues = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };

    /**
     * colorOffsetTrackのキーフレーム値
     */
    private float[] colorOffsetValues = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };

    /**
     * バッジのテクスチャ
     */
    private BadgeTexture itemLayer = null;

    /**
     * 表示するデータ
     */
    public DataItem dataItem;

    /**
     * getCurrentPositionの計算結果
     */
    private Point3 currentPosition = new Point3();

    /**
     * 文字列のテクスチャ
     */
    private Facet categoryFacet;
    /**
     * seriesFacet and authorFacet are built lazily by getBodyTexture and getSubtitle and are
     * released or dropped together with categoryFacet.
     */
    private Facet seriesFacet;
    private Facet authorFacet;
    
    /**
     * 各アニメーションのキーフレーム列
     */
    private KeyFrameSequence positionTrack;
    /**
     * The other three tracks are set up like positionTrack: built in the constructor with two
     * keyframes at time 0 and bound to rootNode.
     */
    private KeyFrameSequence translateTrack;
    private KeyFrameSequence colorTrack;
    private KeyFrameSequence colorOffsetTrack;
    
    /**
     * getIconColor writes into this one object on every call, so a caller that must keep a value
     * has to copy it before the next call.
     */
    private ColorState finalRect = new ColorState();
    /**
     * rotationAnimator is created on the first applyTransform and drives rotationOffset and
     * positionOffset; positionAnimator is made by getAnimator, fed by addAnimation, and set to
     * null by clearAnimator and resetState.
     */
    private AnimationController rotationAnimator;
    private AnimationController positionAnimator;
    /**
     * Attached to each new ItemTexture so that the texture's ready or error callback reaches this
     * item.
     */
    private TextureCallback stateListener;

    /**
     * コンストラクタ
     * @param item 表示するデータ
     */
    public DisplayItem(DataItem item) {
        // A null item is rejected before any track is built.
        if (item == null) {
            throw new IllegalArgumentException(
                    "Cannot create a displayitem from a null DataItem.");
        }
        this.dataItem = item;
        // Both keyframes start at time 0 so that indices 0 and 1 exist for the later setKeyFrame
        // calls in startMoveTo, startRotateTo and resetState.
        this.positionTrack = new KeyFrameSequence(3);
        this.positionTrack.addKeyFrame(0, positionStart);
        this.positionTrack.addKeyFrame(0, positionEnd);

        // The animation writes into positionStart, which update then unpacks into
        // positionOffsetPoint; three-component tracks use property 2 and four-component color
        // tracks use property 0.
        this.rootNode.addAnimation(
                new PropertyAnimation(positionTrack, 2),
                positionStart);

        this.translateTrack = new KeyFrameSequence(3);
        this.translateTrack.addKeyFrame(0, translateStart);
        this.translateTrack.addKeyFrame(0, translateEnd);

        this.rootNode.addAnimation(
                new PropertyAnimation(translateTrack, 2),
                translateStart);

        this.colorTrack = new KeyFrameSequence(4);
        this.colorTrack.addKeyFrame(0, colorValues);
        this.colorTrack.addKeyFrame(0, colorValues);

        this.rootNode.addAnimation(
                new PropertyAnimation(
                        colorTrack, 0),
                colorValues);

        this.colorOffsetTrack = new KeyFrameSequence(4);
        this.colorOffsetTrack.addKeyFrame(0, colorOffsetValues);
        this.colorOffsetTrack.addKeyFrame(0, colorOffsetValues);

        this.rootNode.addAnimation(
                new PropertyAnimation(colorOffsetTrack, 0),
                colorOffsetValues);

        this.stateListener = new DisplayItemListener(this);
    }

    /**
     * コンストラクタ
     * @param item 複製元のDisplayItem
     */
    public DisplayItem(DisplayItem item) {
        // The delegating constructor builds fresh tracks for the copy before copyFrom takes over
        // the source's state.
        this(item.dataItem);
        copyFrom(item);
    }

    /**
     * 何もしない
     */
    @Override
    public void onRelease() {
    }

    /**
     * 保持しているテクスチャを解放する
     */
    private void releaseItems() {
        // Each texture is released and its reference nulled, so the lazy getters build a new one
        // on the next request and a second call does nothing.
        if (itemState != null) {
            itemState.release();
            itemState = null;
        }

        if (categoryFacet != null) {
            categoryFacet.release();
            categoryFacet = null;
        }

        if (seriesFacet != null) {
            seriesFacet.release();
            seriesFacet = null;
        }

        if (authorFacet != null) {
            authorFacet.release();
            authorFacet = null;
        }

        if (itemLayer != null) {
            itemLayer.release();
            itemLayer = null;
        }
    }

    /**
     * DataItemが変更されていれば保持しているテクスチャを破棄する
     */
    private void resetItems() {
        // The flag is cleared here, so one data change causes one release even though all five
        // texture getters call resetItems.
        if (dataItem.changed) {
            // The old textures are released, so the getters build new ones for the new data.
            releaseItems();

            dataItem.changed = false;
        }
    }

    /**
     * 値を範囲内に収める
     * @param value 値
     * @param min 最小値
     * @param max 最大値
     * @return 範囲内に収めた値
     */
    private static final float clamp(float value, float min, float max) {
        // Example: clamp(1.3, 0, 1) gives 1.0 and clamp(-0.2, 0, 1) gives 0.0.
        return Math.min(max, Math.max(value, min));
    }

    /**
     * ItemTextureを生成して返す
     * @param context
     * @param bounds テクスチャの生成に使う値
     * @return ItemTextureオブジェクト
     */
    public Texture getTexture(Context context,Point2 bounds) {
        resetItems();

        Texture text = itemState;

        // A texture is built only when none is cached and bounds is given; with null bounds the
        // cached value, possibly null, is returned.
        if (itemState == null && bounds != null) {
            // With timestamp -1 nothing is built, itemState stays null and null is returned, so
            // each later call tries again.
            if (dataItem.timestamp != -1L) {
                text = new ItemTexture(context, bounds, dataItem);
                itemState = (ItemTexture) text;
                // The callback is DisplayItemListener, so the texture's ready or error report
                // starts the offset animation in applyTransform.
                itemState.setParent(this);
                itemState.setCallback(stateListener);
            }
            itemState = (ItemTexture) text;
        }
        return text;
    }

    /**
     * 基本色にオフセットを加えた色を計算して返す
     * @return ColorStateオブジェクト
     */
    public ColorState getIconColor() {
        // Example: a base alpha of 1.0 with the starting alpha offset of -1.0 gives 0.0, so the
        // icon is invisible when the offset animation begins and shows its base color once the
        // offset reaches 0.
        finalRect.red = getColor().red + rotationOffset[0];
        finalRect.green = getColor().green + rotationOffset[1];
        finalRect.blue = getColor().blue + rotationOffset[2];
        finalRect.alpha = getColor().alpha + rotationOffset[3];

        // Clamping keeps each channel between 0 and 1 whatever the offset, e.g. 0.4 plus -1.0 is
        // -0.6 and is stored as 0.0.
        finalRect.red = clamp(finalRect.red, 0.0f, 1.0f);
        finalRect.green = clamp(finalRect.green, 0.0f, 1.0f);
        finalRect.blue = clamp(finalRect.blue, 0.0f, 1.0f);
        finalRect.alpha = clamp(finalRect.alpha, 0.0f, 1.0f);

        return finalRect;
    }

    /**
     * Start value of the color offset in applyTransform: only alpha is offset, by -1.
     */
    private static final float[] START_QUAT = new float[] { 0.0f, 0.0f, 0.0f, -1.0f };

    private static final float[] ZERO_QUAT = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };

    /**
     * Start value of the position offset in applyTransform: the item is pushed 3 units along
     * negative z.
     */
    private static final float[] START_VEC3 = new float[] { 0.0f, 0.0f, -3.0f };

    private static final float[] ZERO_VEC3 = new float[] { 0.0f, 0.0f, 0.0f };

    /**
     * 色と位置のオフセットを0へ戻すアニメーションを設定する
     * @param time アニメーションの時間（0なら即座に0にする）
     */
    public void applyTransform(int time) {
        // The controller is created once and reused; it is reset before the two new tracks are
        // added on each call.
        if (rotationAnimator == null) {
            rotationAnimator = new AnimationController();
        }

        rotationAnimator.reset();
        rotationAnimator.resetTracks();

        // This track runs from START_QUAT at time 0 to zero at the given time and writes into
        // rotationOffset, which getIconColor adds to the base color.
        KeyFrameSequence rotation = new KeyFrameSequence(4);
        rotation.addKeyFrame(0, START_QUAT);
        rotation.addKeyFrame(time, ZERO_QUAT);

        rotationAnimator.addAnimation(new PropertyAnimation(rotation,
                0), rotationOffset);

        // This track writes into positionOffset, which getDrawPosition adds to the position;
        // example: an item at z 5 is drawn at z 2 at the start and at z 5 when the track ends.
        KeyFrameSequence transform = new KeyFrameSequence(3);
        transform.addKeyFrame(0, START_VEC3);
        transform.addKeyFrame(time, ZERO_VEC3);

        rotationAnimator.addAnimation(new PropertyAnimation(transform,
                2), positionOffset);

        // With time 0 both keyframes sit at time 0, so the first keyframe and the live arrays are
        // set to zero directly and the item shows at full color and in place at once; onError
        // takes this path.
        if (time == 0) {
            rotation.setKeyFrame(0, 0, ZERO_QUAT);
            System.arraycopy(ZERO_QUAT, 0, rotationOffset, 0, 4);

            transform.setKeyFrame(0, 0, ZERO_VEC3);
            System.arraycopy(ZERO_VEC3, 0, positionOffset, 0, 3);
        }

        rotationAnimator.cancel();
    }

    /**
     * 現在値から目標値への移動をpositionTrackに設定する
     * @param duration アニメーションの時間
     * @param interpolator 補間子
     */
    public void startMoveTo(int duration, Interpolator interpolator) {
        this.rootNode.reset();

        // The current point (positionOffsetPoint) becomes keyframe 0 and the target
        // (scaleOffsetPoint) keyframe 1 at duration; since the track writes into positionStart,
        // update copies each new value back into positionOffsetPoint.
        MotionUtils.packPoint(positionOffsetPoint, this.positionStart);
        MotionUtils.packPoint(scaleOffsetPoint, this.positionEnd);
        this.positionTrack.setKeyFrame(0, 0, this.positionStart);
        this.positionTrack.setKeyFrame(1, duration, this.positionEnd);
        // moveTo passes null here.
        this.positionTrack.setInterpolator(interpolator);

        this.rootNode.cancel();
    }

    /**
     * 現在値から目標値への変化をtranslateTrackに設定する
     * @param duration アニメーションの時間
     * @param interpolator 補間子
     */
    public void startRotateTo(int duration, Interpolator interpolator) {
        this.rootNode.reset();

        // Same scheme as startMoveTo: sizePoint is the current value and anchorPoint the target,
        // and update copies the result back into sizePoint, which getSize and getBounds read.
        MotionUtils.packPoint(sizePoint, this.translateStart);
        MotionUtils.packPoint(anchorPoint, this.translateEnd);
        this.translateTrack.setKeyFrame(0, 0, this.translateStart);
        this.translateTrack.setKeyFrame(1, duration, this.translateEnd);
        this.translateTrack.setInterpolator(interpolator);

        this.rootNode.cancel();
    }

    /**
     * テクスチャとこのアイテムの関連を外し、保持しているテクスチャを破棄する
     * @param gl オブジェクト
     */
    public void detach(Renderer gl) {
        // The textures lose their link to this item and the references are dropped, but no
        // texture's release is called here, unlike releaseItems.
        if (this.itemLayer != null) {
            this.itemLayer.setOwner((BasicItem) null);
            this.itemLayer = null;
        }
        if (this.itemState != null) {

            this.itemState.setParent((BasicItem) null);
        }
        this.itemState = null;
        this.seriesFacet = null;
        this.categoryFacet = null;
        this.authorFacet = null;
    }

    /**
     * DataItemを設定する
     * @param item 設定したいDataItem
     */
    public void setData(DataItem item) {
        // markNotReady runs before the null check, so a null argument still marks the item not
        // ready, then throws and leaves dataItem as it was.
        markNotReady();

        if (item == null) {
            throw new IllegalArgumentException(
                    "Cannot create a displayitem from a null DataItem.");
        }
        // Cached textures are not dropped here; resetItems drops them later only if the new item's
        // changed flag is set.
        this.dataItem = item;
    }

    /**
     * アニメーションを進め、キーフレーム値を各状態に反映する
     * @param time 時刻
     * @return いずれかのアニメーションが更新されたらtrue
     */
    @Override
    public boolean update(long time) {
        // The non-short-circuit | makes every animator update on each call, even after an earlier
        // one has reported a change.
        boolean updated = false | super.update(time);
        if (positionAnimator != null) {
            updated |= positionAnimator.update(time);
        }
        boolean result = rotationAnimator != null ? updated | rotationAnimator.update(time) : updated;
        // After the animators run, the four track output arrays are copied into the Point3 and
        // ColorState fields, so the getters return this frame's values; this happens whether or
        // not anything changed.
        MotionUtils.unpackPoint(positionStart, positionOffsetPoint);
        MotionUtils.unpackPoint(translateStart, sizePoint);
        MotionUtils.unpackQuad(colorValues, rotationState);
        MotionUtils.unpackQuad(colorOffsetValues, colorState);
        return result;
    }

    /**
     * 位置にオフセットを加えた現在位置を計算して返す
     * @return 現在位置のPoint3オブジェクト
     */
    public Point3 getDrawPosition() {
        // Example: a position z of 5 with an offset z of -3 gives 2; the same Point3 is returned
        // and overwritten on every call.
        this.currentPosition.x = getPosition().x + positionOffset[0];
        this.currentPosition.y = getPosition().y + positionOffset[1];
        this.currentPosition.z = getPosition().z + positionOffset[2];

        return this.currentPosition;
    }

    /**
     * 補間子なしでstartMoveToを呼ぶ
     * @param time アニメーションの時間
     */
    public void moveTo(int time) {
        startMoveTo(time, null);
    }

    /**
     * 補間子なしでstartRotateToを呼ぶ
     * @param time アニメーションの時間
     */
    public void rotateTo(int time) {
        startRotateTo(time, null);
    }

    /**
     * 色オフセットのアニメーションをcolorOffsetValuesに適用する
     * @param anim 対象のPropertyAnimation
     */
    public void setColorAnimation(PropertyAnimation anim) {

        // Only a property-0 animation is attached, and only when overrideNode exists; any other
        // property or a null overrideNode makes the call do nothing.
        if (this.overrideNode != null) {
            switch (anim.getProperty()) {
            case 0:
                this.overrideNode.addAnimation(anim, colorOffsetValues);

                break;
            }
        }
    }

    /**
     * 位置のアニメーションをpositionStartに適用する
     * @param anim 対象のPropertyAnimation
     */
    public void setPositionOffsetAnimation(PropertyAnimation anim) {

        // Only property 2 is accepted; it targets positionStart, the array positionTrack writes,
        // so update moves the result into positionOffsetPoint.
        if (this.overrideNode != null) {
            switch (anim.getProperty()) {
            case 2:
                this.overrideNode.addAnimation(anim, positionStart);

                break;
            }
        }
    }

    /**
     * 位置のアニメーションをtranslateStartに適用する
     * @param anim 対象のPropertyAnimation
     */
    public void setSizeAnimation(PropertyAnimation anim) {

        // Only property 2 is accepted; it targets translateStart, so update moves the result into
        // sizePoint.
        if (this.overrideNode != null) {
            switch (anim.getProperty()) {
            case 2:
                this.overrideNode.addAnimation(anim, translateStart);

                break;
            }
        }
    }

    /**
     * 色のアニメーションをcolorValuesに対してpositionAnimatorへ追加する
     * @param anim 対象のPropertyAnimation
     */
    public void addAnimation(PropertyAnimation anim) {

        // Nothing happens until getAnimator has created positionAnimator; a property-0 animation
        // then writes into colorValues, which update unpacks into rotationState.
        if (this.positionAnimator != null) {
            switch (anim.getProperty()) {
            case 0:
                this.positionAnimator.addAnimation(anim, colorValues);

                break;
            }
        }
    }

    /**
     * 段組アイテムかの判定
     * @return 段組ならtrue, 通常であればfalse
     */
    public boolean isGroup() {
        return this.dataItem.isSeriesItem;
    }

    /**
     * colorStateのアルファ値が0.05を超えているか判定する
     */
    public boolean isMoving() {
        // Example: an alpha of 0.05 gives false, while 0.06 gives true.
        return this.colorState.alpha > 0.05f;
    }

    /**
     * このインスタンスを再利用できる状態に戻す
     */
    @Override
    public void resetState() {
        // releaseItems releases every cached texture before the animation values are zeroed.
        super.resetState();
        releaseItems();
        this.positionOffsetPoint.set(0.0f, 0.0f, 0.0f);
        this.scaleOffsetPoint.set(0.0f, 0.0f, 0.0f);
        this.sizePoint.set(0.0f, 0.0f, 0.0f);
        this.anchorPoint.set(0.0f, 0.0f, 0.0f);
        this.rotationState.set(0.0f, 0.0f, 0.0f, 0.0f);
        this.colorState.set(0.0f, 0.0f, 0.0f, 0.0f);
        this.positionStart[0] = 0.0f;
        this.positionStart[1] = 0.0f;
        this.positionStart[2] = 0.0f;
        this.positionEnd[0] = 0.0f;
        this.positionEnd[1] = 0.0f;
        this.positionEnd[2] = 0.0f;
        this.translateStart[0] = 0.0f;
        this.translateStart[1] = 0.0f;
        this.translateStart[2] = 0.0f;
        this.translateEnd[0] = 0.0f;
        this.translateEnd[1] = 0.0f;
        this.translateEnd[2] = 0.0f;
        // Color values go back to 1 and color offsets to 0, the same as the field initializers, so
        // a reused item starts like a new one.
        this.colorValues[0] = 1.0f;
        this.colorValues[1] = 1.0f;
        this.colorValues[2] = 1.0f;
        this.colorValues[3] = 1.0f;
        this.colorOffsetValues[0] = 0.0f;
        this.colorOffsetValues[1] = 0.0f;
        this.colorOffsetValues[2] = 0.0f;
        this.colorOffsetValues[3] = 0.0f;
        // Both keyframes of every track are rewritten at time 0 with the reset arrays, so no
        // animation from the previous use carries over.
        this.positionTrack.setKeyFrame(0, 0, this.positionStart);
        this.positionTrack.setKeyFrame(1, 0, this.positionEnd);
        this.translateTrack.setKeyFrame(0, 0, this.translateStart);
        this.translateTrack.setKeyFrame(1, 0, this.translateEnd);
        this.colorTrack.setKeyFrame(0, 0, this.colorValues);
        this.colorTrack.setKeyFrame(1, 0, this.colorValues);
        this.colorOffsetTrack.setKeyFrame(0, 0, this.colorOffsetValues);
        this.colorOffsetTrack.setKeyFrame(1, 0, this.colorOffsetValues);
        // With dataItem null, setData must be called before any texture getter, because resetItems
        // reads dataItem.changed.
        this.dataItem = null;
        // getAnimator builds a new controller on demand; animations added to the old one are not
        // carried over.
        this.positionAnimator = null;
    }

    /**
     * 移動アニメーションの現在値を返す
     */
    public Point3 getPositionOffset() {
        return positionOffsetPoint;
    }

    /**
     * 移動アニメーションの目標値を返す
     */
    public Point3 getScaleOffset() {
        return scaleOffsetPoint;
    }

    /**
     * colorValuesから取り出した色を返す
     */
    public ColorState getRotation2() {
        return rotationState;
    }

    /**
     * colorOffsetValuesから取り出した色を返す
     */
    public ColorState getColorState() {
        return colorState;
    }

    /**
     * translateTrackのアニメーションの目標値を返す
     */
    public Point3 getIconOffset() {
        return anchorPoint;
    }

    /**
     * translateTrackのアニメーションの現在値を返す
     */
    public Point3 getSize() {
        return sizePoint;
    }

    /**
     * 時間0でmoveToを呼ぶ
     */
    public void moveToStart() {
        moveTo(0);
    }

    /**
     * 時間0でrotateToを呼ぶ
     */
    public void rotateToStart() {
        rotateTo(0);
    }

    /**
     * BadgeTextureを必要なら生成して返す
     * @return 生成できなければnull
     */
    public Texture getBadgeTexture() {
        resetItems();

        Texture item = itemLayer;

        if (itemLayer == null) {
            // A badge needs both a timestamp other than -1 and a non-null label; otherwise null is
            // returned and later calls try again.
            if (dataItem.timestamp != -1L && dataItem.label != null) {
                item = new BadgeTexture(dataItem);
                itemLayer = (BadgeTexture) item;
                itemLayer.setOwner(this);
            }
        }
        return item;
    }

    /**
     * categoryの文字テクスチャを必要なら生成して返す
     * @return categoryFacet
     */
    public Facet getTitle() {
        resetItems();

        Facet face = categoryFacet;

        if (categoryFacet == null) {
            if (dataItem.timestamp != -1L) {
                // The category text is drawn with paint B; a null category leaves the facet
                // unbuilt and null is returned.
                String labelText = dataItem.category;

                if (labelText != null) {
                    ScreenLayout cacheScale = ScreenLayout.getInstance();
                    categoryFacet = new Facet(labelText, cacheScale.getPaintB());
                    face = categoryFacet;
                }
            }
        }
        return face;
    }

    /**
     * authorの文字テクスチャを必要なら生成して返す
     * @return authorFacet
     */
    public Facet getSubtitle() {
        resetItems();

        Facet face = authorFacet;

        if (authorFacet == null) {
            if (dataItem.timestamp != -1L) {
                // The author text is drawn with paint A, unlike the title and body, which use
                // paint B.
                String labelText = dataItem.author;

                if (labelText != null) {
                    ScreenLayout cacheScale = ScreenLayout.getInstance();
                    authorFacet = new Facet(labelText, cacheScale.getPaintA());
                    face = authorFacet;
                }
            }
        }
        return face;
    }

    /**
     * seriesの文字テクスチャを必要なら生成して返す
     * @return seriesFacet
     */
    public Facet getBodyTexture() {
        resetItems();

        Facet face = seriesFacet;

        if (seriesFacet == null) {
            if (dataItem.timestamp != -1L) {
                // The series text is drawn with paint B; a null series means null is returned.
                String labelText = dataItem.series;

                if (labelText != null) {
                    ScreenLayout cacheScale = ScreenLayout.getInstance();
                    seriesFacet = new Facet(labelText, cacheScale.getPaintB());
                    face = seriesFacet;
                }
            }
        }
        return face;
    }

    /**
     * 必要なときのみAnimationControllerを生成して返す
     * @return AnimationControllerオブジェクト
     */
    public AnimationController getAnimator() {
        // After clearAnimator or resetState the next call creates a new, empty controller.
        if (positionAnimator == null) {
            positionAnimator = new AnimationController();
        }
        return positionAnimator;
    }

    /**
     * animatorをクリアする
     */
    public void clearAnimator() {
        positionAnimator = null;
    }

    /**
     * getTextureと同じ
     */
    public Texture getThumbnail(Context context, Point2 bounds) {
        return getTexture(context, bounds);
    }

    /**
     * addAnimationと同じ
     */
    public void setFrameAnimation(PropertyAnimation anim) {
        addAnimation(anim);
    }

    /**
     * colorValuesから取り出した色（getRotation2と同じ）を返す
     */
    public ColorState getFadeColor() {
        return rotationState;
    }

    /**
     * colorOffsetValuesから取り出した色（getColorStateと同じ）を返す
     */
    public ColorState getDragColor() {
        return colorState;
    }

    /**
     * 移動アニメーションの現在値（getPositionOffsetと同じ）を返す
     */
    public Point3 getLabelOffset() {
        return positionOffsetPoint;
    }

    /**
     * getDrawPositionと同じ
     */
    public Point3 getPosition3() {
        return getDrawPosition();
    }

    /**
     * 位置を返す
     */
    public Point3 getPoint() {
        return getPosition();
    }

    /**
     * 位置アニメーションの目標値を返す
     */
    public Point3 getTargetPosition() {
        return getTranslation();
    }

    /**
     * 回転アニメーションの目標値を返す
     */
    public Point3 getTargetRotation() {
        return getRotation();
    }

    /**
     * 色アニメーションの目標値を返す
     */
    public ColorState getTargetColor() {
        return getColor();
    }

    /**
     * サイズアニメーション（プロパティ4）の現在値を返す
     */
    public Vector3 getCurrentSize() {
        return getRotationAxis();
    }

    /**
     * translateTrackの現在値（getSize）の幅と高さを矩形で返す
     */
    public RectF getBounds() {
        // A new RectF with its origin at 0,0 is made on every call.
        return new RectF(0.0f, 0.0f, sizePoint.getWidth(), sizePoint.getHeight());
    }

    /**
     * 表示の濃さを返す
     */
    public float getVisibility() {
        return getAlpha();
    }

    /**
     * 表示の濃さを設定する
     */
    public void setVisibility(float value) {
        setAlpha(value);
    }

    /**
     * 強調表示を設定する（setActiveと同じ）
     */
    public void setHighlight(boolean highlight, boolean load) {
        setActive(highlight, load);
    }

    /**
     * 強調表示中か
     */
    public boolean isHighlighted() {
        return isEnabled();
    }

    /**
     * 選択中か（isHighlightedと同じ）
     */
    public boolean isSelected() {
        return isEnabled();
    }

    /**
     * テクスチャの読み込みが終わったことを記録する
     */
    public void settle() {
        // DisplayItemListener.onReady calls this, which makes isDecorated return true.
        clearPendingUpdate();
    }

    /**
     * テクスチャの読み込みが終わり、ラベルとアイコンを描いてよいか
     */
    public boolean isDecorated() {
        return !isPendingUpdate();
    }

    /**
     * 指定トラックのアニメーションを時間0でやり直す
     * @param track トラック（2:位置 3:回転 4:サイズ 0:色）
     */
    public void setItemState(int track) {
        clearFrameValue(track);
    }

    /**
     * アタッチされているAnimationControllerを返す（なければnull）
     */
    public AnimationController getActiveAnimator() {
        return getTimeline();
    }
}

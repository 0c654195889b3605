/*
 * Drives a Camera2 vertically over a GridLayout and eases one separate scalar position. scrollTo
 * sets the zoom, snaps a pixel offset through the layout, clamps it between the layout spacing and
 * the content height, and animates the camera's targetY there. focusItem works out the band of
 * layers in which an item's layer shows, and animates the camera to the nearer band edge only when
 * the camera's destination lies outside it. Both camera methods lock on the camera object. advance
 * moves currentPos toward targetPos once per frame, on its own and apart from the camera.
 */
package jp.co.welrirel.exapps.deskapp.table;

import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.util.Range;
import jp.co.welrirel.exapps.deskapp.layout.ObjectPools;
import jp.co.welrirel.exapps.deskapp.layout.ObjectStack;

public class TableEyeController{

    /**
     * Moved toward targetPos only by advance; nothing here ties it to the camera.
     */
    protected float currentPos = 0;
    
    private float targetPos = 0;
    
	/**
	 * scrollTo and focusItem lock on this object, so their reads and writes of zoom and targetY do
	 * not interleave with other code that locks the same camera.
	 */
	private final Camera2 renderer;
	
	private final GridLayout tableData;
	
	protected TableModel sink;
	
    private static final String TAG = "TableEye";
    
	/** 
     * ポイントスタックのデフォルトプールサイズ
     */
    private static final int POINT_POOL_SIZE = 128;
    
    /**
     * ポイントスタック
     */
    protected ObjectStack pointPool;
    

    public TableEyeController(final Camera2 renderer, final GridLayout tableData, TableModel sink) {
        this.renderer = renderer;
        this.tableData = tableData;
        this.sink = sink;
        
        initPool();
    }
    
    
    /**
     * オブジェクトプールの初期化
     */
    private void initPool(){
    	// Holds scratch Point3 objects; every pop in scrollTo is matched by a push in a finally
    	// block.
    	pointPool = ObjectPools.createPool(POINT_POOL_SIZE);    	
    }
    

    /**
     * Only stores the goal; the value changes later, step by step, in advance.
     */
    public void setTargetPos(float pos) {
    	this.targetPos = pos;
    }

    /**
     * カメラとズームを指定のピクセル位置まで動かす
     * @param pixelsY 移動先のY軸座標
     * @param scale 移動先のズーム倍率
     * @param pixelsX 未使用
     * @param duration 移動時間
     */
    public void scrollTo(float pixelsY, float scale, float pixelsX, int duration) {
        final Camera2 renderer = getRenderer();
        final ObjectStack pointPool = this.pointPool;

        synchronized (renderer) {
        	// ズーム倍率を設定
            renderer.zoom = scale;
            
            // Only the y field of this scratch point is used; the finally block returns it even if
            // a layout or camera call throws.
            Point3 p = (Point3) pointPool.pop();
            
            try {
            	// yの目標座標
                p.y = renderer.scaleToWorld(getTableData().snapOffset(this.renderer.scaleToPixels(pixelsY)));
                
                // yの移動範囲
                float minY = renderer.scaleToWorld(getTableData().getSpacing());
                // Both bounds start in pixels and are turned into world units, and the target is
                // forced into [minY, maxY]; e.g. with minY 10, a snapped target of 4 becomes 10.
                // All three branches animate with the same duration and interpolator; only the
                // value differs.
                float maxY =  renderer.scaleToWorld(getTableData().getContentHeight());
                // 範囲外に設定しない
                if(p.y <= minY){
                    p.y = minY;
                    renderer.animateTargetY(p.y, duration, MotionUtils.EXPONENTIAL_INTERPOLATOR);
                }else if(p.y >= maxY){
                    p.y = maxY;            
                    renderer.animateTargetY(p.y, duration, MotionUtils.EXPONENTIAL_INTERPOLATOR);                    
                }else{
                    renderer.animateTargetY(p.y, duration, MotionUtils.EXPONENTIAL_INTERPOLATOR);                    
                }
            } finally {
                // Returned to the pool on every path so the pool does not drain.
                pointPool.push(p);
            }
        }
    }

    /** 
     * 引数のアイテム番号がその段に含まれていなければ その段に移動させる
     *  アニメーションタイムは 500ms
     * @param index　アイテム番号
     * @param lineIndex　未使用
     */
    public void focusItem(final int index, final Range lineIndex) {
    	
        // A negative index, such as -1 for no focus, leaves the camera where it is.
        if (index >= 0) {
            final Camera2 renderer = getRenderer();            
            synchronized(renderer){
                GridLayout layout = getTableData();
                
                // 段数の最大値最小値
                final int minIndex = layout.getMinIndex();
                final int maxIndex = layout.getMaxIndex();
    
                // 指定のアイテム番号の段数取得
                final int layer = layout.getItemLayer(index);
                
                // 目的の段位置算出    
                final int bandStart = MotionUtils.clampInt(layer - layout.getGroupIndex() + 1, minIndex, maxIndex);
                // The visible band runs from bandStart to bandEnd; for example with group index 3
                // and layer 7, bandStart is 5 and bandEnd is 7, both clamped to the layout's index
                // range.
                final int bandEnd = MotionUtils.clampInt(layer, minIndex, maxIndex);
                // 現在の位置取得
                final int curIndex = layout.offsetToIndex(this.renderer.scaleToPixels(renderer.targetY));
                // curIndex comes from targetY, the camera's destination rather than its present
                // place, so a call made during an animation is judged against where the camera
                // will stop.
                int target = bandStart;
                // The camera already inside the band does not move; below it, it goes to bandStart, and
                // above it, to bandEnd.
                if (curIndex >= bandStart) {
                    // With the band 5 to 7 from the example above: curIndex 3 goes to 5, curIndex
                    // 6 returns with no move, and curIndex 9 goes to 7.
                    if (curIndex <= bandEnd) {
                        return;
                    }
                    target = bandEnd;
                }
                // 座標に変換
                final float ge = layout.indexToOffset(target);
                // The chosen layer becomes a pixel offset through the layout, then world units,
                // and the camera animates there over a fixed 500 ms.
                renderer.animateTargetY(
                    renderer.scaleToWorld(ge),
                    500L,
                    MotionUtils.EXPONENTIAL_INTERPOLATOR
                );
            }
        }
    }

    public void onEvent(TableModel sink) {
    }

    /**
     * ref<Camera2>を取得
     * 
     * @return ref<Camera2>
     */
    protected Camera2 getRenderer() {
        return renderer;
    }

    /**
     * Returns false only when currentPos already equals targetPos exactly. Otherwise it takes one
     * approachWithSpeed step scaled by the frame's seconds and returns true, even on the step that
     * lands on the target, so callers keep drawing until a call finds no change.
     */
    public boolean advance(final float dtSec) {
        final boolean isVisible;
        if (currentPos == targetPos) {
            isVisible = false;
        } else {
            currentPos = MotionUtils.approachWithSpeed(currentPos, targetPos, dtSec);
            isVisible = true;
        }
        return isVisible;
    }

    protected GridLayout getTableData() {
        return tableData;
    }

}

package jp.co.welrirel.exapps.deskapp.sprite.touch;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.graphics.util.Range;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.drawing.DataSetListener;
import jp.co.welrirel.exapps.deskapp.drawing.ItemListener;
import jp.co.welrirel.exapps.deskapp.layout.Callback;
import jp.co.welrirel.exapps.deskapp.layout.RingBuffer;
import jp.co.welrirel.exapps.deskapp.sprite.MagazineItemSprite;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 本スプライトマネジャー
 * 
 */
public class TouchSpriteManager implements DataSetListener {
	/** プールの容量 */
	private static final int CAPACITY = 100;

	/** X軸レンジ。 */
	private final Range xRange = new Range();

	/** Y軸レンジ。 */
	private final Range yRange = new Range();

	/** ピンチレンジ。 */
	private final Range pinchRange = new Range();

	/** フリックレンジ。 */
	private final Range flingRange = new Range();

	/** スプライト配列。 */
	protected List sprites;

    /**
     * コールバック
     */
    private Callback callback;

	/** アクティブフラグ。 */
	private boolean wasActive = false;

	/** AddItemListener */
	protected ItemListener listener;

    /**
     * pool for reuse pooled-object 
     */
    protected RingBuffer pool;

	/**
	 * コンストラクタ
	 * 
	 */
	public TouchSpriteManager() {
		// CAPACITY*4 (400) is only the reserved capacity; the list starts with size 0. list.set(i,
		// ...) needs i < size(), so slots must exist before they are assigned.
		sprites = new ArrayList(CAPACITY*4);
		// This must run after sprites is created, because reset() clears the list. It must also
		// run before the pool is assigned.
		reset();
        pool = new RingBuffer(CAPACITY);
	}
	
	/**
	 * スプライト配列取得
	 * 
	 * @return スプライト配列
	 */
	private List getSprites() {
		return sprites;
	}

	/**
	 * ピンチレンジ設定
	 * 
	 * @param minimum
	 *            最小値
	 * @param maximum
	 *            最大値
	 */
	public void setPinchRange(int minimum, int maximum) {
		pinchRange.set(minimum, maximum);
	}

	/**
	 * スプライト設定
	 * 
	 * @param inSprites
	 *            MagazineItemSpriteのリスト
	 */
	public void setSprites(List inSprites) {
		// Locks on the list object, so it only excludes other code that locks the same list.
		synchronized (sprites) {
			for (int i = 0; i < sprites.size(); i++) {
				// Every slot is cleared first, so a null entry or a shorter input leaves the old
				// sprite out.
				sprites.set(i, null);
			}
	
			for (int i = 0, n = inSprites.size(); i < n; i++) {
				MagazineItemSprite mis = (MagazineItemSprite)inSprites.get(i);
				// Null entries are skipped, and a missing slot at index i is added as null first.
				if (i >= sprites.size()) sprites.add(null);
				if(mis != null) sprites.set(i, mis);
			}
		}
	}

	/**
	 * @param listener
	 */
	public void setListener(ItemListener listener) {
		this.listener = listener;
	}

    /**
     * @param callback the callback to set
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
	 * @see DataSetListener#onDataChanged(DataLoader, boolean)
	 */
	@Override
	public void onDataChanged(DataLoader dataSet, boolean total) {
		if (listener != null) {
			listener.onItemAction(dataSet, 0, total);
		}
	}

	/**
	 * 更新、全スプライトを時間経過処理
	 * 
	 * @param scale
	 *            スケール
	 * @param currentTime
	 *            現在の時間
	 */
	public boolean update(float scale, long currentTime) {
		// This flag becomes true if any sprite reports a running animation.
		boolean animate = false;

		for (int i = 0; i < sprites.size(); i++) {
			MagazineItemSprite sprite = (MagazineItemSprite)sprites.get(i);
			if (sprite != null) {
				sprite.onScaleChanged(scale);
				// Using |= instead of || keeps every sprite updated even after one reports
				// animating.
				animate |= sprite.update(currentTime);
			}
		}

		// The callback fires once, on the frame where animation goes from running to stopped.
		if (wasActive && !animate) {
            if (callback != null) {
                callback.run();
            }
		}
		wasActive = animate;
		return animate;
	}

	/**
	 * Ｘレンジ設定
	 * 
	 * @param minimum
	 *            最小値
	 * @param maximum
	 *            最大値
	 */
	public void setXRange(int minimum, int maximum) {
		xRange.set(minimum, maximum);
	}
	
	public void init() {
	}

	/**
	 * Ｙレンジ設定
	 * 
	 * @param minimum
	 *            最小値
	 * @param maximum
	 *            最大値
	 */
	public void setYRange(int minimum, int maximum) {
		yRange.set(minimum, maximum);
	}

	/**
	 * スプライト削除
	 * @param index
	 * @return 常にtrue
	 */
	protected boolean removeSprite(int index) {
		// Clearing a slot keeps the list size, so the indices of later sprites do not move.
		sprites.set(index, null);
		return true;
	}

	/**
	 * 各種レンジのリセット
	 */
	public void reset() {
		// -1,-1 is the unset marker that isIdle() checks for.
		xRange.set(-1, -1);
		yRange.set(-1, -1);
		pinchRange.set(-1, -1);
		flingRange.set(-1, -1);
        // Clearing drops every slot, so indexed access needs new entries afterwards.
        sprites.clear();
	}

	/**
	 * フリックレンジ設定
	 * 
	 * @param minimum
	 *            最小値
	 * @param maximum
	 *            最大値
	 */
	public void setFlingRange(int minimum, int maximum) {
		flingRange.set(minimum, maximum);
	}

	/**
	 * ピンチレンジ取得
	 * 
	 * @return ピンチレンジ
	 */
	public Range getPinchRange() {
		return pinchRange;
	}

	/**
	 * Ｘレンジ取得
	 * 
	 * @return Ｘレンジ
	 */
	public Range getXRange() {
		return xRange;
	}

	/**
	 * Ｙレンジ取得
	 * 
	 * @return Ｙレンジ
	 */
	public Range getYRange() {
		return yRange;
	}

	/**
	 * スプライト取得
	 * 
	 * @param index
	 *            インデックス
	 * @return スプライト
	 */
	public MagazineItemSprite getSprite(int index) {
		// A sprite is created lazily on first access and then cached in its slot.
		MagazineItemSprite sprite = (MagazineItemSprite)sprites.get(index);
		if (sprite == null) {
			sprite = createSprite(index);
			sprites.set(index, sprite);
			LogUtil.trace("3D", new StringBuilder("Factory get:").append(sprite.toString()).toString());
		}
		return sprite;
	}

	/**
	 * フリックレンジ取得
	 * 
	 * @return フリックレンジ
	 */
	public Range getFlingRange() {
		return flingRange;
	}

	/**
	 * スプライト生成
	 * 
	 * @param position
	 *            インデックス
	 * @return MagazineItemSpriteクラス
	 */
	protected MagazineItemSprite createSprite(int position) {
		return new MagazineItemSprite();
	}

	/**
	 * 各軸レンジ取得
	 * 
	 * @param type
	 *            0/1/2 のいずれか（0:X軸最小, 1:X軸最大 , 2:X軸の中間）
	 * @return レンジ
	 */
	public int getRange(int type) {
		int range = 0;
		switch (type) {
		case 0:
			range = getXRange().getMin();
			break;
		case 1:
			range = getXRange().getMax();
			break;
		case 2:
			// Integer midpoint, rounded toward zero: min 10 and max 21 give 15. Unset ranges give
			// -1, and any other type returns 0.
			range = (getXRange().getMin() + getXRange().getMax()) / 2;
			break;
		}
		return range;
	}

	/**
	 * フリックレンジ未設定判定
	 * 
	 * @return true:フリックレンジが未設定
	 */
	public boolean isIdle() {
		// An explicit setFlingRange(-1, -1) also counts as unset.
		return flingRange.getMin() == -1 && flingRange.getMax() == -1;
	}

	/**
	 * スプライト取得(チェック無し)
	 * 
	 * @param index
	 *            インデックス
	 * @return スプライト
	 */
	public MagazineItemSprite peekSprite(int index) {
		// Unlike getSprite, this can return null for an empty slot.
		return (MagazineItemSprite)sprites.get(index);
	}
	
    /**
     * スプライトのクリア。内部も生成したスプライトもすべてクリア。
     */
    public void releaseSprites() {
    	//  リストのサイズは変えない
    	synchronized (sprites) {
    		for (int i = 0; i < sprites.size(); i++) {
    			MagazineItemSprite sprite = (MagazineItemSprite)sprites.get(i);
    			if (sprite != null) {
        			// Each sprite is reset before it goes into the pool so it can be reused.
        			sprite.resetState();
        			pool.push(sprite);
    			}
    			// Nulling the slot instead of removing it keeps the list size.
    			sprites.set(i, null);
    		}
    	}
    }

    /**
     * 配列入れ替え。内部も置き換える。
     */
    public void refreshSprites() {
        // A copy of the manager's own list is passed in as the source.
        setSprites(new ArrayList(sprites));
    }

	/**
	 * @see DataSetListener#onReset()
	 */
	@Override
	public void onReset() {
		if (listener != null) {
			listener.onCancel();
		}
	}

}

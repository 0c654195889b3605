package jp.co.welrirel.exapps.deskapp.sprite.grid;

import jp.co.welrirel.graphics.util.Range;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.drawing.DataSetListener;
import jp.co.welrirel.exapps.deskapp.drawing.ItemListener;
import jp.co.welrirel.exapps.deskapp.layout.Callback;
import jp.co.welrirel.exapps.deskapp.layout.RingBuffer;
import jp.co.welrirel.exapps.deskapp.sprite.MagazineItemSprite;

/**
 * 本スプライトマネジャー
 * 
 */
public class GridSpriteManager implements DataSetListener {

    /**
     * 定数
     */
    private static final int CAPACITY = 400;

    private Callback callback;

	/** Ｘレンジ。 */
	private final Range xRange = new Range();

	/** Ｙレンジ。 */
	private final Range yRange = new Range();

	/** ピンチレンジ。 */
	private final Range pinchRange = new Range();

	/** フリックレンジ。 */
	private final Range flingRange = new Range();

	/** スプライト配列。 */
	protected MagazineItemSprite[] sprites;

	/** アクティブフラグ。 */
	private boolean wasActive = false;

	/** AddItemListener */
	protected ItemListener listener;
	
    /**
     * pool for reuse pooled-object 
     */
    protected RingBuffer pool;


	/**
	 * コンストラクタ。
	 */
	public GridSpriteManager() {
		// This is a fixed array of 400 slots, all starting null, so valid indexes are 0 to 399.
		sprites = new MagazineItemSprite[CAPACITY];

		// Only the ranges are reset here; the sprite slots keep their values.
		resetRanges();
        pool = new RingBuffer(CAPACITY);
	}

	/**
	 * スプライト配列取得。
	 * 
	 * @return スプライト配列
	 */
	private MagazineItemSprite[] getSprites() {
		return sprites;
	}

	/**
	 * ピンチレンジ設定。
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
	 * @param listener the listener to set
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
	 * スプライト設定。
	 * 
	 * @param sprites
	 *            MagazineItemSprite配列
	 */
	public void setSprites(MagazineItemSprite[] sprites) {
		// Locks on the array object, so it only excludes other code that locks the same array.
		synchronized (this.sprites) {
			for (int i = 0; i < this.sprites.length; i++) {
				// Every slot is cleared first, so null or missing input entries leave the slot
				// empty.
				this.sprites[i] = null;
			}
	
			// The input length must not exceed 400, because entries are copied by index.
			for (int i = 0, n = sprites.length; i < n; i++) {
				if(sprites[i] != null) this.sprites[i] = sprites[i];
			}
		}
	}

	/**
	 * 更新。
	 * 
	 * @param scale
	 *            スケール
	 * @param currentTime
	 *            現在の時間
	 */
	public boolean update(float scale, long currentTime) {
		// This flag becomes true if any sprite reports a running animation.
		boolean animate = false;

		for (int i = 0; i < sprites.length; i++) {
			MagazineItemSprite sprite = sprites[i];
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
	 * Ｘレンジ設定。
	 * 
	 * @param minimum
	 *            最小値
	 * @param maximum
	 *            最大値
	 */
	public void setXRange(int minimum, int maximum) {
		xRange.set(minimum, maximum);
	}

	/**
	 * 各種レンジのリセット
	 */
	public void resetRanges() {
		// -1,-1 is the unset marker that isIdle() checks for.
		xRange.set(-1, -1);
		yRange.set(-1, -1);
		pinchRange.set(-1, -1);
		flingRange.set(-1, -1);
	}

	/**
	 * Ｙレンジ設定。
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
	 * ピンチレンジ取得。
	 * 
	 * @return ピンチレンジ
	 */
	public Range getPinchRange() {
		return pinchRange;
	}

	/**
	 * フリックレンジ設定。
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
	 * Ｘレンジ取得。
	 * 
	 * @return Ｘレンジ
	 */
	public Range getXRange() {
		return xRange;
	}

	/**
	 * スプライト取得。
	 * 
	 * @param index
	 *            インデックス
	 * @return スプライト
	 */
	public MagazineItemSprite getSprite(int index) {
		// A sprite is created lazily on first access and then cached in its slot.
		MagazineItemSprite sprite = sprites[index];
		if (sprite == null) {
			sprite = createSprite(index);
			sprites[index] = sprite;
		}
		return sprite;
	}

	/**
	 * Ｙレンジ取得。
	 * 
	 * @return Ｙレンジ
	 */
	public Range getYRange() {
		return yRange;
	}

	/**
	 * スプライト生成。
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
	 * @param axis
	 *            0/1/2 のいずれか（0:X軸最小, 1:X軸最大 , 2:X軸の中間）
	 * @return レンジ
	 */
	public int getRange(int axis) {
		int range = 0;
		switch (axis) {
		case 0:
			range = getXRange().getMin();
			break;
		case 1:
			range = getXRange().getMax();
			break;
		case 2:
			// Integer midpoint, rounded toward zero: min 10 and max 21 give 15. Unset ranges give
			// -1, and any other axis returns 0.
			range = (getXRange().getMin() + getXRange().getMax()) / 2;
			break;
		}
		return range;
	}

	/**
	 * フリックレンジ取得。
	 * 
	 * @return フリックレンジ
	 */
	public Range getFlingRange() {
		return flingRange;
	}

	/**
	 * スプライト取得(チェック無し)。
	 * 
	 * @param index
	 *            インデックス
	 * @return スプライト
	 */
	public MagazineItemSprite peekSprite(int index) {
		// Unlike getSprite, this can return null for an empty slot.
		return sprites[index];
	}

	/**
	 * フリックレンジ未設定判定。
	 * 
	 * @return true:フリックレンジが未設定
	 */
	public boolean isIdle() {
		// An explicit setFlingRange(-1, -1) also counts as unset.
		return flingRange.getMin() == -1 && flingRange.getMax() == -1;
	}
	
    /**
     * スプライトのクリア。内部も生成したスプライトもすべてクリア。
     */
    public void releaseSprites() {
    	//  配列のサイズは変えない
    	synchronized (sprites) {
    		for (int i = 0; i < sprites.length; i++) {
    			MagazineItemSprite sprite = sprites[i];
    			if (sprite != null) {
        			// Each sprite is reset before it goes into the pool so it can be reused.
        			sprite.resetState();
        			pool.push(sprite);
    			}
    			// The array keeps its 400 slots, all of them now null.
    			sprites[i] = null;
    		}
    	}
    }

    /**
     * 配列入れ替え。内部も置き換える。
     */
    public void refreshSprites() {
        // A copy of the manager's own array is passed in as the source.
        setSprites(sprites.clone());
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

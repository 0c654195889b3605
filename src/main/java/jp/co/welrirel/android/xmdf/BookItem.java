/*
 * Holds the attributes of one page item and keeps derived values in step with their string forms.
 * setFlowId, setItemRect and setItemClickmap each store the raw string, then rebuild mFlowId,
 * mRect or the mXPoints/mYPoints vertex arrays from it; the last two use parsePoints.
 * pointContains tests a point against the vertex polygon, so it answers false until a clickmap
 * with parseable vertices is set. The other setters and all getters just store and return values.
 */
package jp.co.welrirel.android.xmdf;

import android.graphics.Point;
import android.graphics.Rect;

public class BookItem {
    private int mPlateID = 0;
    private int mItemNo = 0;
    private int mItemKind = 0;
    private String mItemRoot = null;
    /**
     * Written only by setFlowId, which also derives mFlowId from it; there is no setter for
     * mFlowId alone.
     */
    private String mStrFlowId = null;
    private long mFlowId = 0;
    private int mSpreadFlag = 0;
    private String mLinkEvent = null;
    /**
     * mItemRect and mRect are written together by setItemRect. mRect is null whenever the string
     * is null or yields fewer than two points.
     */
    private String mItemRect = null;
    private Rect mRect = null;
    /**
     * mItemClickmap and both vertex arrays are written together by setItemClickmap. The arrays are
     * either both null or of equal length, one entry per vertex.
     */
    private String mItemClickmap = null;
    private int[] mXPoints = null;
    private int[] mYPoints = null;

    /**
     * 補助フローIDあるいは脚注フローIDの取得
     * @return 補助フローIDあるいは脚注フローID
     */
    public long getFlowId() {
        return mFlowId;
    }

    /**
     * 画像のクリックリスト/アンカーテキストのクリックリストの取得
     * @return 画像のクリックリスト/アンカーテキストのクリックリスト
     */
    public String getItemClickmap() {
        return mItemClickmap;
    }

    /**
     * 補助フロー種別の取得
     * @return 補助フロー種別
     */
    public int getItemKind() {
        return mItemKind;
    }

    /**
     * 項目通番の取得
     * @return 項目通番
     */
    public int getItemNo() {
        return mItemNo;
    }

    /**
     * 画像の外接矩形/メモテキストの外接矩形の取得
     * @return 画像の外接矩形/メモテキストの外接矩形
     */
    public String getItemRect() {
        return mItemRect;
    }

    /**
     * 補助フロー起点文字列の取得
     * @return 補助フロー起点文字列
     */
    public String getItemRoot() {
        return mItemRoot;
    }

    /**
     * アンカーイベントの取得
     * @return アンカーイベント
     */
    public String getLinkEvent() {
        return mLinkEvent;
    }

    /**
     * 組版IDの取得
     * @return 組版ID
     */
    public int getPlateID() {
        return mPlateID;
    }

    /**
     * 矩形情報の取得
     * @return 矩形情報
     */
    public Rect getRect() {
        return mRect;
    }

    /**
     * 見開き特性の取得
     * @return 見開き特性
     */
    public int getSpreadFlag() {
        return mSpreadFlag;
    }

    /**
     * 補助フローIDの文字列の取得
     * @return 補助フローIDの文字列
     */
    public String getStrFlowId() {
        return mStrFlowId;
    }

    /**
     * クリックリストの頂点のX座標の取得
     * @return クリックリストの頂点のX座標
     */
    public int[] getXPoints() {
        // Returns the stored array itself, so writing into it changes what pointContains tests
        // against.
        return mXPoints;
    }

    /**
     * クリックリストの頂点のY座標の取得
     * @return クリックリストの頂点のY座標
     */
    public int[] getYPoints() {
        return mYPoints;
    }

    /**
     * クリックリストの頂点の解析
     * @param target 頂点座標文字列
     * @return 頂点座標のPoint配列
     */
    public Point[] parsePoints(String target) {
        // Splits on single spaces into "x,y" tokens: "10,20 30,40" gives Point(10,20) and
        // Point(30,40). A null target returns null, and so does a string of only spaces, because
        // split then yields no tokens. An empty string yields one empty token and parseInt throws
        // NumberFormatException. A token with no comma throws ArrayIndexOutOfBoundsException.
        Point[] pointAry = null;

        if (target != null) {
            String[] pointStringAry = target.split(" ");

            if (pointStringAry.length > 0) {
                pointAry = new Point[pointStringAry.length];
            }

            for (int i = 0; i < pointStringAry.length; i++) {
                String[] points = pointStringAry[i].split(",");
                pointAry[i] = new Point();
                pointAry[i].x = Integer.parseInt(points[0]);
                pointAry[i].y = Integer.parseInt(points[1]);
            }
        }
        return pointAry;
    }

    /**
     * 指定した座標が領域内か判断
     * @param x X座標
     * @param y Y座標
     * @return true:領域内 false:領域外
     */
    public boolean pointContains(int x, int y) {
        boolean contains = false;

        if ((mXPoints != null) && (mYPoints != null)) {
            Polygon poly = new Polygon(mXPoints, mYPoints, mXPoints.length);
            contains = poly.contains(x, y);
        }
        return contains;
    }

    /**
     * 補助フローIDの文字列を設定します。
     * @param 補助フローIDの文字列
     */
    public void setFlowId(String mStrFlowId) {
        this.mStrFlowId = mStrFlowId;

        // mStrFlowIdを使用して、mFlowIdを設定する
        if (this.mStrFlowId != null) {

            // Each char's hex digits are appended without a fixed width. "AB" becomes "41" + "42"
            // = "4142", which parses to 16706. A char above 0xff adds three or four digits.
            StringBuffer paddedID = new StringBuffer();

            for (int i = 0; i < this.mStrFlowId.length(); i++) {
                paddedID.append(Integer.toHexString(this.mStrFlowId.charAt(i)));
            }

            // Parsed as a long, so more than sixteen hex digits, or a value above
            // 0x7fffffffffffffff, throws NumberFormatException; an empty string gives "" and also
            // throws.
            mFlowId = Long.valueOf(paddedID.toString(), 16).longValue();
        } else {
            // A null string resets the numeric ID to 0, its initial value.
            mFlowId = 0;
        }
    }

    /**
     * 画像のクリックリスト/アンカーテキストのクリックリストの設定
     * @param 画像のクリックリスト/アンカーテキストのクリックリスト
     */
    public void setItemClickmap(String mItemClickmap) {
        this.mItemClickmap = mItemClickmap;

        // mItemClickmapを使用して、mXPoints/mYPointsを設定する
        if (this.mItemClickmap != null) {
            // Example: "0,0 10,0 10,10" gives mXPoints {0, 10, 10} and mYPoints {0, 0, 10}.
            Point pointAry[] = parsePoints(this.mItemClickmap);
            if (pointAry != null) {
                mXPoints = new int[pointAry.length];
                mYPoints = new int[pointAry.length];

                for (int i = 0; i < pointAry.length; i++) {
                    mXPoints[i] = pointAry[i].x;
                    mYPoints[i] = pointAry[i].y;
                }
            } else {
                // Reached when the string holds only spaces and parsePoints returns null; both
                // arrays are cleared, so pointContains answers false.
                mXPoints = null;
                mYPoints = null;
            }
        } else {
            mXPoints = null;
            mYPoints = null;
        }
    }

    /**
     * 補助フロー種別を設定します。
     * @param 補助フロー種別
     */
    public void setItemKind(int mItemKind) {
        this.mItemKind = mItemKind;
    }

    /**
     * 項目通番を設定します。
     * @param 項目通番
     */
    public void setItemNo(int mItemNo) {
        this.mItemNo = mItemNo;
    }

    /**
     * 画像の外接矩形/メモテキストの外接矩形を設定します。
     * @param 画像の外接矩形/メモテキストの外接矩形
     */
    public void setItemRect(String mItemRect) {
        this.mItemRect = mItemRect;

        // mItemRectを使用して、mRectを設定する
        if (this.mItemRect != null) {
            Point pointAry[] = parsePoints(this.mItemRect);
            // Only the first two points are used, as left/top and right/bottom: "10,20 110,220"
            // gives Rect(10, 20, 110, 220). Further points are ignored, and a single point leaves
            // mRect null.
            if ((pointAry != null) && (pointAry.length >= 2)) {
                mRect = new Rect(pointAry[0].x, pointAry[0].y, pointAry[1].x, pointAry[1].y);
            } else {
                mRect = null;
            }
        } else {
            mRect = null;
        }
    }

    /**
     * 補助フロー起点文字列を設定します。
     * @param 補助フロー起点文字列
     */
    public void setItemRoot(String mItemRoot) {
        this.mItemRoot = mItemRoot;
    }

    /**
     * アンカーイベントを設定します。
     * @param アンカーイベント
     */
    public void setLinkEvent(String mLinkEvent) {
        this.mLinkEvent = mLinkEvent;
    }

    /**
     * 組版IDを設定します。
     * @param 組版ID
     */
    public void setPlateID(int mPlateID) {
        this.mPlateID = mPlateID;
    }

    /**
     * 見開き特性を設定します。
     * @param 見開き特性
     */
    public void setSpreadFlag(int mSpreadFlag) {
        this.mSpreadFlag = mSpreadFlag;
    }
}

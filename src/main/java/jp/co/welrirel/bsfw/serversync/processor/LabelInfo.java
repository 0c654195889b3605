package jp.co.welrirel.bsfw.serversync.processor;

/**
 * ラベル情報を表すモデルクラスである。
 * 
 */
public class LabelInfo {

    /** 新着ラベル */
    protected String newLabel;
    /** おすすめ */
    protected String recommend;
    /** 期間限定 */
    protected String limitedTime;

    /**
     * コンストラクタ
     */
    LabelInfo(String newLabel, String recommend, String limitedTime) {
        // Any value may be null; it is stored as given.
        this.newLabel = newLabel;
        this.recommend = recommend;
        this.limitedTime = limitedTime;
    }

    /**
     * 新着ラベルを返す。
     * 
     * @return 新着ラベル
     */
    public String getNewLabel() {
        return newLabel;
    }

    /**
     * 新着ラベルを設定する。
     * 
     * @param newLabel 新着ラベル
     */
    public void setNewLabel(String newLabel) {
        this.newLabel = newLabel;
    }

    /**
     * おすすめを返す。
     * 
     * @return おすすめ
     */
    public String getRecommend() {
        return recommend;
    }

    /**
     * おすすめを設定する。
     * 
     * @param recommend おすすめ
     */
    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    /**
     * 期間限定を返す。
     * 
     * @return 期間限定
     */
    public String getLimitedTime() {
        return limitedTime;
    }

    /**
     * 期間限定を設定する。
     * 
     * @param limitedTime 期間限定
     */
    public void setLimitedTime(String limitedTime) {
        this.limitedTime = limitedTime;
    }
}

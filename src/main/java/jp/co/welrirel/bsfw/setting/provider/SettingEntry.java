package jp.co.welrirel.bsfw.setting.provider;

/**
 * 設定項目のキーと既定値の組
 */
public class SettingEntry {
    /** 設定項目のキー */
    public final String key;

    /** 設定値 */
    public final int value;

    /**
     * コンストラクタ
     * 
     * @param key 設定項目のキー
     * @param value 設定値
     */
    public SettingEntry(String key, int value) {
        this.key = key;
        this.value = value;
    }

    /**
     * @return 設定項目のキー
     */
    public String getKey() {
        return key;
    }

    /**
     * @return 設定値
     */
    public int getValue() {
        return value;
    }
}

package jp.co.welrirel.bsfw.setting.provider;

/**
 * フォント一覧情報の1フォント分の情報
 */
public class FontInfo {
    /** フォント名 */
    private String name;

    /** フォントファイル名 */
    private String path;

    /** フォント選択区分 */
    private int selectable;

    /** フォント名（実名） */
    private String realName;

    /**
     * @return フォント名
     */
    public String getName() {
        return name;
    }

    /**
     * @return フォントファイル名
     */
    public String getPath() {
        return path;
    }

    /**
     * @return フォント選択区分
     */
    public int getSelectable() {
        return selectable;
    }

    /**
     * @return フォント名（実名）
     */
    public String getRealName() {
        return realName;
    }
}

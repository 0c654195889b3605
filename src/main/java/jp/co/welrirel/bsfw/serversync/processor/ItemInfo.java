package jp.co.welrirel.bsfw.serversync.processor;

/**
 * ID、名称、名称カナを持つ情報を表すモデルクラスである。
 * 
 */
public class ItemInfo {

    /** ID */
    protected String id;
    /** 名称 */
    protected String name;
    /** 名称カナ */
    protected String nameKana;

    /**
     * コンストラクタ
     */
    ItemInfo() {
        // Every field starts null until set through a setter.
        id = null;
        name = null;
        nameKana = null;
    }

    /**
     * 各パラメータを指定したコンストラクタ
     * 
     * @param id ID
     * @param name 名称
     * @param nameKana 名称カナ
     */
    ItemInfo(String id, String name, String nameKana) {
        // Values are stored as given; null is allowed for any field.
        this.id = id;
        this.name = name;
        this.nameKana = nameKana;
    }

    /**
     * IDを返す。
     * 
     * @return ID
     */
    public String getId() {
        return id;
    }

    /**
     * IDを設定する。
     * 
     * @param id ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 名前を返す。
     * 
     * @return 名前
     */
    public String getName() {
        return name;
    }

    /**
     * 名前を設定する。
     * 
     * @param name 名前
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 名前カナを返す。
     * 
     * @return 名前カナ
     */
    public String getNameKana() {
        return nameKana;
    }

    /**
     * 名前カナを設定する。
     * 
     * @param nameKana 名前カナ
     */
    public void setNameKana(String nameKana) {
        this.nameKana = nameKana;
    }
}

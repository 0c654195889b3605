package jp.co.welrirel.exapps.deskapp.app.data;

/**
 * Callback for DataLoader results. onDataUpdated is for UI users; onFinish is for internal
 * listeners.
 */
public interface DataLoadListener {

    /**
     * データをロードする。（ユーザを対象）
     * 
     * @param dataloader
     *            DataLoader
     * @param animation
     *            boolean
     */
    public abstract void onDataUpdated(DataLoader dataloader, boolean animation);

    /**
     * データをロードする完了（内部リスナー用）
     */
    public abstract void onFinish();
}

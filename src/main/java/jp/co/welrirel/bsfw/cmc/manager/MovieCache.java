package jp.co.welrirel.bsfw.cmc.manager;

/**
 * 動画エントリを一時ファイルへ復号せずに再生できるかを判定するクラス
 *
 */
public class MovieCache {

    private MovieCache() {
    }

    /**
     * 一時ファイルへのコピーが不要か(moov atom があり、ローカルプロキシから直接配信できるか)を返す。
     * この場合、サイズ上限と空き容量の確認は行わない。
     *
     * @param session オープン済みのセッション
     * @param path エントリのパス
     * @return コピーが不要な場合は true
     */
    public static boolean exists(BvaSession session, String path) {
        return Mp4Atoms.hasMoovAtom(session, path);
    }
}

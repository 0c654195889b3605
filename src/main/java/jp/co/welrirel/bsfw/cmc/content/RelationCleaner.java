package jp.co.welrirel.bsfw.cmc.content;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * コンテンツの削除前に、そのコンテンツだけが参照している関連レコード(著者・シリーズ)を削除するクラスです。
 */
public class RelationCleaner {

    private RelationCleaner() {
    }

    /**
     * 関連レコードのうち、他のコンテンツから参照されていないものを削除します。<br>
     * 条件のテンプレートは "?" を関連IDに置き換えて使います(シングルクォートは二重にします)。
     *
     * @param resolver ContentResolver
     * @param uri 構造化データのURI(APP_URIなど)
     * @param joinTables 関連IDを取得するテーブル(カンマ区切りで結合)
     * @param projection 関連IDのカラム
     * @param where 削除するコンテンツの関連IDを取得する条件
     * @param refTable 参照元テーブル
     * @param refWhere 参照元の件数を数える条件のテンプレート
     * @param targetTable 削除対象テーブル
     * @param targetWhere 削除対象の条件のテンプレート
     * @return 削除した件数
     */
    public static int deleteUnreferenced(final ContentResolver resolver, final Uri uri,
            final String joinTables, final String[] projection, final String where,
            final String refTable, final String refWhere, final String targetTable,
            final String targetWhere) {
        final List<String> ids = new ArrayList<String>();
        Cursor c = resolver.query(Uri.withAppendedPath(uri, joinTables), projection, where, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                if (!c.isNull(0)) {
                    ids.add(c.getString(0));
                }
            }
            c.close();
        }
        int deleted = 0;
        for (String id : ids) {
            final String escaped = id.replace("'", "''");
            int refs = 0;
            Cursor ref = resolver.query(Uri.withAppendedPath(uri, refTable), null,
                    refWhere.replace("?", escaped), null, null);
            if (ref != null) {
                refs = ref.getCount();
                ref.close();
            }
            // The content being deleted still holds its own reference, so one reference means
            // no other content uses this record.
            if (refs <= 1) {
                deleted += resolver.delete(Uri.withAppendedPath(uri, targetTable),
                        targetWhere.replace("?", escaped), null);
            }
        }
        return deleted;
    }
}

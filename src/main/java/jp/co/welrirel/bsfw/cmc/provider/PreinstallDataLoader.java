/*
 * Installs bundled preinstall data from the app's assets into a SQLite database, tracking the
 * installed asset version separately for the external and inner storage types. update compares the
 * version recorded in a properties file under the files directory with the Version in the asset
 * set's file.properties. When the two differ, applyUpdate joins split asset files into whole
 * files, runs the bookinfo SQL script (and, for listed device models, the dictionary script), then
 * rewrites placeholder strings in stored content paths. The recorded version is written back only
 * when both file assembly and the database step succeed, so a failed install is retried on the
 * next update call.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import jp.co.welrirel.util.ResourceIdsB;

/**
 * All members are static; the two type constants choose between two parallel asset trees,
 * prein/external and prein/inner, and between two version keys in the stored properties.
 */
public class PreinstallDataLoader {

    /** 外部フラッシュ格納. */
    public static final int TYPE_EXTERNAL  = 1;
    /** 内部フラッシュ格納. */
    public static final int TYPE_INNER     = 2;
    /** preins格納用ルートディレクトリ. */
    private static final String PREIN_DIR_NAME       = "prein";
    /** preins情報格納Propertiesアセットパス. */
    private static final String PREIN_PROPERTIES_ASSET_PATH = "/" + PREIN_DIR_NAME +".properties";
    /** preins情報格納Propertiesパス. */
    private static final String PREIN_PROPERTIES_FILE_PATH = PREIN_DIR_NAME + "/" + PREIN_DIR_NAME +".properties";
    /** 外部フラッシュ格納リソース格納ディレクトリ. */
    private static final String EXTERNAL_DIR_PATH         = PREIN_DIR_NAME + "/" + "external";
    /** 内部フラッシュフラッシュ格納リソース格納ディレクトリ. */
    private static final String INNER_DIR_PATH            = PREIN_DIR_NAME + "/" + "inner";
    /** ファイルリスト・ファイルバージョン情報Propertiesファイル名. */
    private static final String FILE_PROPERTIES_NAME = "/file.properties";
    /** bookinfo.sqlファイル名. */
    private static final String BOOKINFO_SQL_NAME = "/bookinfo.sql";
    /** dictionary.sqlファイル名. */
    private static final String DICTIONARY_SQL_NAME = "/dictionary.sql";
    /** 置換対象の文字列. */
    private static final String KEY_DICTIONARY_PATH = "REPLACE_PREIN_DICTIONARY_PATH";
    /**
     * Like KEY_DICTIONARY_PATH, this is placeholder text that the SQL scripts leave in content
     * path columns, later swapped for a real path by replacePathInContents.
     */
    private static final String KEY_APPLICATION_FILES_DIR = "REPLACE_APPLICATION_FILES_DIR";
    /** Propertiesキー値. */
    /** バージョン. */
    private static final String KEY_VERSION       = "Version";
    /** 内部アセットバージョン比較用キー名. */
    private static final String KEY_INNER = "Inner";
    /** 外部アセットバージョン比較用キー名. */
    private static final String KEY_EXTERNAL = "External";
    /** ファイルリスト. */
    private static final String KEY_FILES = "Files";

    /**
     * The condition part of a two-part script line is appended to this prefix, so it must read as
     * a table name plus an optional WHERE clause, e.g. "mst_contents WHERE id=5".
     */
    private static final String COUNT_QUERY_PREFIX    = "SELECT count(*) FROM ";
    /** 置き換え対象のカラム. */
    private static final String[] TARGET_COLUMNS           = new String[] {
        ContentsTable.CONTENTS_FILEPATH,
        ContentsTable.THUMBNAIL_FILEPATH,
    };

    /**
     * データベースに格納済みのバージョン情報を取得する.<br>
     * @param i_context Context
     * @param i_type 内部外部区分
     * @return  データベースに格納済みのバージョン情報
     */
    static int getStoredCount(Context i_context, final int i_type) {
        // Returns the version that saveProperties last recorded for the type. A missing file or
        // key yields 0, an unknown type leaves 0, and a non-numeric value throws
        // NumberFormatException.
        final Properties properties = loadPreinProperties(i_context);
        int version = 0;

        if (i_type == TYPE_EXTERNAL) {
            version = Integer.parseInt(properties.getProperty(KEY_EXTERNAL, "0"));
        } else if (i_type == TYPE_INNER) {
            version = Integer.parseInt(properties.getProperty(KEY_INNER, "0"));
        }

        return version;
    }

    /**
     * アセットに格納済みのバージョン情報を取得する.<br>
     * @param i_context Context
     * @param i_path アセットのパス
     */
    static int readAssetVersion(final Context i_context, final String i_path) {
        // アセットのバージョン確認用プロパティファイルからバージョン情報を取得.
        final String propertiesAssetFilePath = (i_path + FILE_PROPERTIES_NAME);
        // Starts empty, so if the asset cannot be opened, the lookup below falls back to its
        // default.
        final Properties properties = new Properties();

        // インプットストリーム
        InputStream inputStream = null;
        try {
            AssetManager assetManager = i_context.getResources().getAssets();
            inputStream = assetManager.open(propertiesAssetFilePath);
            properties.load(inputStream);

        } catch (IOException e) {
            // A missing file.properties is only logged; the method still returns a version.
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                // インプットストリームをクローズ
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Defaults to 1, so even without a readable file.properties, the version differs from the
        // stored default of 0 and update attempts an install.
        return Integer.parseInt(properties.getProperty(KEY_VERSION, "1"));
    }

    /**
     * アセットフォルダから指定された名称のpdfファイル（分割ファイル）を結合する.<br>
     *
     * @param i_context Context
     * @param i_type ストレージタイプ
     * @param i_assetFileInfo アセットファイル情報
     * @param i_assetDirPath アセットフォルダパス
     * @return 成功の場合、ファイルのパス。 失敗の場合、null を返す。
     */
    private static String assembleAssetFile(final Context i_context, final int i_type, final String i_assetFileInfo, final String i_assetDirPath) {
        String outFileName = null;
        // Index of the part count in an entry of the form name:count.
        final int SPLIT_FILE = 1;

        // アセットフォルダ取得
        final AssetManager as = i_context.getResources().getAssets();
        // ファイル名、分割数取得
        final String[] pdfFileInfo = i_assetFileInfo.split(":");
        // 分割数
        final int divSize = Integer.parseInt(pdfFileInfo[SPLIT_FILE]);
        // For the entry "book.pdf:3", the name is "book.pdf" and divSize is 3. An entry without
        // ':' makes the index above throw ArrayIndexOutOfBoundsException, which is not caught
        // here.
        final String fileNameWithOutSplitCount = pdfFileInfo[0];
        // ファイルパス
        String internalDirPath = ContentManagerConnectorProviderImpl.CONTENTS_PATH;
        // External files go under ContentManagerConnectorProviderImpl.CONTENTS_PATH, inner ones
        // under the app's files directory, each in a prein subdirectory.
        if (i_type == TYPE_INNER) {
            // 内部時
            internalDirPath =  i_context.getFilesDir().getAbsolutePath();
        }
        // ファイル書込：PDFファイル格納ディレクトリ作成
        final File pdfDir = new File(internalDirPath + File.separator + PREIN_DIR_NAME);
        if (!pdfDir.exists()) {
            // mkdirs also creates missing parents; its result is not checked, so a failure
            // surfaces as an IOException when the output file is opened.
            pdfDir.mkdirs();
         }
        // Continuing the example, the output is <base>/prein/book.pdf.
        outFileName = pdfDir.getAbsolutePath() + File.separator + fileNameWithOutSplitCount;

        // ファイル分割数分処理する
        // ファイル書き込み準備

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        byte[] buff = new byte[10240];
        try {
            // Opening without append truncates any earlier copy, so a reinstall rewrites the file
            // from scratch.
            fileOutputStream = new FileOutputStream(outFileName);
            for (int divCount = 1; divCount <= divSize; divCount++) {

                // Parts are numbered from 1 and read in order, e.g. book.pdf.part1,
                // book.pdf.part2, book.pdf.part3, each appended to the single output file.
                inputStream = as.open(i_assetDirPath + File.separator + fileNameWithOutSplitCount + ".part" + divCount);

                // インプットストリームから読み取ったデータをアウトプットストリームに書き込む
                while (true) {
                    final int size = inputStream.read(buff);
                    // read returns -1 at the end of a part, which ends the copy for that part.
                    if (size <= 0) {
                        break;
                    } else {
                        fileOutputStream.write(buff, 0, size);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Null tells applyUpdate that assembly failed; whatever was already written stays on
            // disk.
            outFileName = null;
        } finally {
            if (inputStream != null) {
                // インプットストリームをクローズ
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                // アウトプットストリームをクローズ
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return outFileName;
    }

    /**
     * 改行コードに変換を行う.<br>
     *
     * @param i_source 変換対象
     * @return 変換後文字列
     */
    private static String unescapeNewlines(String i_source)
    {
        // The regex matches a literal backslash followed by n, so a script line can encode a
        // newline as the two characters \n.
        return i_source.replaceAll("\\\\n", "\n");
    }

    /**
     * プロパティファイルロード.<br>
     * @param i_context Context
     * @return プロパティファイル
     */
    private static Properties loadPreinProperties(final Context i_context) {

        String preinDBPath = i_context.getFilesDir().getAbsolutePath();
        // Resolves to <files dir>/prein/prein.properties, the same file that saveProperties
        // writes.
        File pdfPropertiesFile = new File(preinDBPath + File.separator + PREIN_PROPERTIES_FILE_PATH);
        Properties pdfProperties = new Properties();

        // With no file yet, the empty Properties makes both stored versions read as 0.
        if (pdfPropertiesFile.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(pdfPropertiesFile);
                pdfProperties.load(inputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    // インプットストリームをクローズ
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return pdfProperties;
    }

    /**
     * アセットに格納済みのバージョン情報を対象DBのバージョンと比較をして
     * DBが古い場合にDBを更新する.
     * @param i_context Context
     * @param i_type ストレージタイプ
     * @param i_databaseEverData DBオブジェクト
     */
    public static synchronized void update(final Context i_context, final int i_type, final SQLiteDatabase i_databaseEverData) {
        // nullチェック
        if (i_context == null || i_databaseEverData == null) {
            // Missing arguments end the call silently, with nothing installed or recorded.
            return;
        }

        // Any difference, including an asset version lower than the stored one, triggers
        // applyUpdate. For example, on a first run with asset Version=3, the stored 0 differs from
        // 3 and an install runs. An unknown type leaves both values at 0, so nothing happens.
        final Properties pdfProperties = loadPreinProperties(i_context);

        // アセットバージョン
        int assetVersion = 0;
        // DBバージョン
        int DBVersion = 0;

        // 外部DB時
        if (i_type == TYPE_EXTERNAL) {
            // 外部DBバージョン
            DBVersion = Integer.parseInt(pdfProperties.getProperty(KEY_EXTERNAL, "0"));
            // 外部アセットバージョン
            assetVersion = readAssetVersion(i_context, EXTERNAL_DIR_PATH);
        } else  if (i_type == TYPE_INNER){
            // 内部DBバージョン
            DBVersion = Integer.parseInt(pdfProperties.getProperty(KEY_INNER, "0"));
            // 内部アセットバージョン
            assetVersion = readAssetVersion(i_context, INNER_DIR_PATH);
        }

        // バージョン比較
        if (assetVersion != DBVersion) {
            // DB更新処理
            applyUpdate(i_context, i_type, pdfProperties, assetVersion, i_databaseEverData);
        }
    }

    /**
     * DB更新を行う.
     * @param i_context Context
     * @param i_type ストレージタイプ
     * @param i_properties プロパティファイル
     * @param i_version バージョン
     * @param i_databaseEverData DBオブジェクト
     */
    private static void applyUpdate(
            final Context i_context, 
            final int i_type,
            final Properties i_properties,
            final int i_version, 
            final SQLiteDatabase i_databaseEverData) {
        // ストレージ別ディレクトリ、プロパティキー
        String baseDirPath = null;
        // Both stay null for an unknown type, which ends the update before any asset is read.
        String assetVersionKey = null;

        // 外部ストレージ時
        if (i_type == TYPE_EXTERNAL) {
            // ベースディレクトリ
            baseDirPath = EXTERNAL_DIR_PATH;
            // 外部アセットバージョン比較用キー
            assetVersionKey = KEY_EXTERNAL;
        }
        // 内部ストレージ時
        else if (i_type == TYPE_INNER) {
            // ベースディレクトリ
            baseDirPath = INNER_DIR_PATH;
            // 内部アセットバージョン比較用キー
            assetVersionKey = KEY_INNER;
        }
        // ベースディレクトリ・アセットバージョン比較用キー存在チェック
        if (baseDirPath == null || assetVersionKey == null) {
            // エラー処理
            return;
        }

        // ファイルリスト・ファイルバージョン情報Propertiesファイル名
        final String propertiesAssetFilePath = baseDirPath + FILE_PROPERTIES_NAME;

        // Holds the asset set's file list; failing to read it returns before any file or database
        // change.
        final Properties properties = new Properties();
        
        // インプットストリーム
        InputStream inputStream = null;
        try {
            final AssetManager assetManager = i_context.getResources().getAssets();
            inputStream = assetManager.open(propertiesAssetFilePath);
            properties.load(inputStream);

        } catch (IOException e) {
            e.printStackTrace();
            // エラー処理
            return;
        } finally {
            if (inputStream != null) {
                // インプットストリームをクローズ
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // ファイルリスト取得
        final String pdfFiles = properties.getProperty(KEY_FILES, "");
        // An empty Files entry ends the update without recording a version.
        if (pdfFiles.length() == 0) {
            // エラー処理
            return;
        }
        // Entries are comma-separated name:count pairs, e.g. "a.pdf:2,b.pdf:1".
        final String[] pdfFileArray = pdfFiles.split(",");

        if (pdfFileArray == null) {
            // エラー処理
            return;
        }

        // ファイル結合の成否
        boolean isSuccess = true;
        // 全てのファイルを結合する
        for (int i = 0; i < pdfFileArray.length; i++) {
            // The loop keeps going after a failure, so every listed file is attempted.
            final String tmpPath = assembleAssetFile(i_context, i_type, pdfFileArray[i], baseDirPath);
            // A failure only clears the flag. The database step below still runs, but the version
            // is not recorded, so the whole install repeats on the next update. i_properties is
            // the object loaded in update, so saving it keeps the other storage type's recorded
            // version.
            if (tmpPath == null) {
                // 結合失敗
                isSuccess = false;
            }
        }

        // 全てのコンテンツファイルをDBに登録
        boolean isDBUpdateSuccess = applyContentDirectory(i_context, i_type, baseDirPath, i_databaseEverData);

        /** 
         * インストール成功時の処理
         * 　・Propertiesにバージョン更新
         */
        // インストール成功
        if (isSuccess && isDBUpdateSuccess) {
            // アセットバージョン更新
            i_properties.setProperty(assetVersionKey,  new Integer(i_version).toString());
            // プロパティファイル保存
            saveProperties(i_context, i_properties);
        }
    }

    /**
     * プロパティを保存する.<br>
     * @param i_context Context
     * @param i_properties プロパティ
     */
    private static void saveProperties(final Context i_context, final Properties i_properties) {

        // ファイル書込：PDFファイル格納ディレクトリ作成
        String preinDBPath = i_context.getFilesDir().getAbsolutePath();
        File preinDir = new File(preinDBPath + File.separator + PREIN_DIR_NAME);
        if (!preinDir.exists()) {
            // Needed before the first save, when the prein directory does not exist yet.
            preinDir.mkdirs();
        }
        // ファイル書込：PDFファイル情報Propertiesファイル作成
        File preinFile = new File(preinDir.getAbsolutePath() + PREIN_PROPERTIES_ASSET_PATH);
        FileOutputStream fileOutputStream = null;
        try {
            // ファイル書き込み準備
            fileOutputStream = new FileOutputStream(preinFile);
            // Write errors are only logged, so update returns normally; the version then stays
            // unrecorded and the install runs again on the next call.
            i_properties.store(fileOutputStream, "");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                // アウトプットストリームをクローズ
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * コンテンツディレクトリを反映する.
     * @param i_context Context
     * @param i_type ストレージタイプ
     * @param i_baseDirPath ベースディレクトリ
     * @param i_database DBオブジェクト
     * @return 処理結果
     */
    private static boolean applyContentDirectory(final Context  i_context,
                                                 final int      i_type,
                                                 final String   i_baseDirPath,
                                                 SQLiteDatabase i_database) {
        boolean result =  true;

        //基盤bookinfoインストール処理
        String sqlFilePath = i_baseDirPath + BOOKINFO_SQL_NAME;
        // The bookinfo script always runs; its result starts the combined success flag.
        result = executeSqlScript(i_context, i_type, sqlFilePath, i_database);

        String model = Build.MODEL;
        String dictionaryPath = null;
        // Each entry lists models and a dictionary path, e.g. "M1,M2:/dic/a", where M1 and M2 are
        // values compared with Build.MODEL.
        String dicPathList[] = i_context.getResources().getStringArray(ResourceIdsB.preinDictionaryPaths);

        // The break below leaves only the inner loop, so later entries are still scanned; if
        // several entries list the model, the last one wins.
        for (int i = 0; i < dicPathList.length; i++){
            String key[] = dicPathList[i].split(":");
            String modelList[] = key[0].split(",");
            for (int j = 0; j < modelList.length; j++){
		if (modelList[j] != null){
		    if (modelList[j].equals(model)){
                        // A matching entry must contain ':' or this index throws.
                        dictionaryPath = key[1];
                        break;
		    }
                }
	    }
	}

        // When the device model is not listed, both the dictionary script and the dictionary
        // placeholder replacement are skipped.
        if (dictionaryPath != null){
            //基盤dictionaryインストール処理
            sqlFilePath = i_baseDirPath + DICTIONARY_SQL_NAME;
            // A bitwise AND of booleans evaluates both sides, so the script always runs; the
            // combined result is true only if both the call and the earlier result are true, so
            // any failure keeps the result false.
            result = executeSqlScript(i_context, i_type, sqlFilePath, i_database) & result;
            String replacePath = dictionaryPath;
            // Content rows holding the dictionary placeholder get the path chosen for this model.
            result = replacePathInContents(KEY_DICTIONARY_PATH, replacePath, i_database) & result;
        }

        //ファイルパスの完全パスへの置換処理
        String topPathStr = i_context.getFilesDir().getAbsolutePath();
        // Runs after the scripts so that rows they just inserted also get absolute paths. For
        // example, REPLACE_APPLICATION_FILES_DIR/prein/a.pdf becomes <files dir>/prein/a.pdf.
        result = replacePathInContents(KEY_APPLICATION_FILES_DIR, topPathStr, i_database) & result ;

        // False if the bookinfo script's asset could not be read, the dictionary script failed, or
        // any replacement failed.
        return result;
    }
    
    
    /** 指定した項目に入っているPATHを正しいPATHに置換する
    * @param i_arg0 置換対象文字列
    * @param i_arg1 置換後の文字列
    * @param i_database 置換を行うデータベース
    * @return true 成功/false 失敗
    */
    private static boolean replacePathInContents(final String i_arg0,
                                                 final String i_arg1,
                                                 final SQLiteDatabase i_database) {
        // 処理中にExceptionが発生したかのフラグ
        boolean isSuccess = true;

        try {
            // SQL実行
            for (int i = 0; i < TARGET_COLUMNS.length; i++) {
                String targetColumn = TARGET_COLUMNS[i];
                StringBuffer sqlText = new StringBuffer();
                // For each target column this builds, e.g., UPDATE mst_contents SET
                // col=REPLACE(col,'<placeholder>','<path>'), affecting every row whose value
                // contains the placeholder.
                sqlText.append("UPDATE ").append("mst_contents");
                sqlText.append(" SET ").append(targetColumn).append("=");
                sqlText.append("REPLACE(").append(targetColumn).append(",");
                sqlText.append("'").append(i_arg0).append("',");
                sqlText.append("'").append(i_arg1).append("')");
                // Each column is updated by its own statement, so if the second statement fails,
                // the change to the first column remains.
                i_database.execSQL(sqlText.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, not only SQLite ones, stops the loop and reports failure.
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * アセットに格納済みのバージョン情報を取得する.<br>
     * @param i_context Context
     * @param i_type ストレージタイプ
     */
    static int getAssetVersion(final Context i_context,
                               final int i_type) {
        // An unknown type returns 0; a known type without a readable file.properties returns 1.
        int assetVersion = 0;

        // 外部DB時
        if (i_type == TYPE_EXTERNAL) {
            // 外部アセットバージョン
            assetVersion = readAssetVersion(i_context, EXTERNAL_DIR_PATH);
        } else  if (i_type == TYPE_INNER){
            // 内部アセットバージョン
            assetVersion = readAssetVersion(i_context, INNER_DIR_PATH);
        }

        return assetVersion;
    }


    /**
     * アセットフォルダからSQLスクリプトを実行する.<br>
     * @param i_context Context
     * @param i_storageType ストレージタイプ
     * @param i_assetPath アセットのパス
     * @param i_database DBオブジェクト
     * @return 処理結果
     */
    private static boolean executeSqlScript(final Context   i_context,
                                            final int       i_storageType,
                                            final String    i_assetPath,
                                            SQLiteDatabase  i_database) {
        final String SQL_DELIMITER = ";";   // SQL区切り文字

        // 戻り値
        boolean isSuccess = true; // 成功時にtrue

        // 1行分のSQL
        String sql;
        // 一時SQL配列
        String[] tmpSqlArray;
        // 件数取得用カーソル
        Cursor cursor;

        BufferedReader bufferedReader = null;
        try {
            // アセットから読み込むテキストをBufferedReaderを使う
            final AssetManager assetManager = i_context.getResources().getAssets();
            // The reader uses the platform default charset, which is UTF-8 on Android.
            bufferedReader = new BufferedReader(new InputStreamReader(assetManager.open(i_assetPath)));

            // 1行ずつSQLを取得してDB更新
            while((sql = bufferedReader.readLine()) != null) {
                // 空行とコメント行は読み飛ばす
                if (0 != sql.length() && !sql.startsWith("#")) {
                    // Each line has its own try, so one failing statement does not stop the rest
                    // of the script.
                    try {
                        // "mst_contents WHERE id=1;INSERT ..." yields two parts. "INSERT ...;"
                        // yields one, because split drops trailing empty strings. Lines with three
                        // or more parts match neither branch and are skipped.
                        tmpSqlArray = sql.split(SQL_DELIMITER);
                        // 重複登録防止条件付きSQL
                        if (tmpSqlArray.length == 2) {
                            // 既存レコード確認
                            cursor = i_database.rawQuery(COUNT_QUERY_PREFIX + tmpSqlArray[0], null);
                            int count = 0;
                            // If no cursor is returned, the guarded statement is not run.
                            if(cursor != null) {
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    count = cursor.getInt(0);
                                }
                                cursor.close();
                                // 1件もなければ実行
                                if (count == 0) {
                                    // The statement runs only when the count query matches no
                                    // rows, so rerunning the script does not insert such rows
                                    // twice.
                                    i_database.execSQL(unescapeNewlines(tmpSqlArray[1]));
                                }
                            }
                        // 無条件SQL
                        } else if (tmpSqlArray.length == 1) {
                            // The whole line is executed, including any trailing semicolon.
                            i_database.execSQL(unescapeNewlines(sql));
                        }

                     // 結果失敗
                    } catch (SQLiteConstraintException e) {
                        // SQL errors are logged per line and leave isSuccess true; only a read
                        // failure reports failure.
                        e.printStackTrace();
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                    }

                }
            }

        // 結果失敗
        } catch (IOException e) {
            e.printStackTrace();
            // Reached when the script asset cannot be opened or read; statements already executed
            // stay applied.
            isSuccess = false;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 戻り値
        return isSuccess;
    }

}

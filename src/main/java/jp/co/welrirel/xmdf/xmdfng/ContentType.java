/*
 * Keeps the file path, file name, folder path and mode of the content to be opened in one shared
 * instance, alongside MIME type strings for the content formats. The constructor is private, so
 * getInstance is the only way in. Whatever one caller sets is what every later getter call returns
 * until it is set again. The string fields start as null.
 */
package jp.co.welrirel.xmdf.xmdfng;

public class ContentType {

    //
    // Constants
    //
  public static final String MIME_XMDF = "application/x-sharp-xmdf";
  public static final String MIME_PDF = "application/pdf";
  public static final String MIME_NEO_XMDF = "application/x-sharp-neo-xmdf";
  public static final String MIME_ZBK = "application/x-zaurus-zbk";
  public static final String MIME_PLAIN_TEXT = "text/plain";
  public static final String MIME_DICT = "application/x-sharp-xmdf-dict";
  public static final String MIME_LITERA_DICT = "application/x-sharp-xmdf-litera-dict";

  //
  // Fields
  //

  private static final ContentType instance = new ContentType();

  /**
   * 開くコンテンツファイルパス
   */
  private String _filePath = null;
  /**
   * 開くコンテンツファイル名
   */
  private String _fileName = null;
  /**
   * 開くコンテンツ保存フォルダパス
   */
  private String _fileFolderPath = null;
  /**
   * コンテンツのファイルモード
   */
  private int _fileMode = -1;

  //
  // Creation
  //
  private ContentType(){
    // 隠蔽
  }

  /**
   * インスタンスを取得します。
   */
  public static ContentType getInstance() {
    // The instance is built when the class loads, so this never returns null and every caller
    // shares the same fields.
    return instance;
  }

  /**
   * 開くファイルのモードを設定する。
   *
   * @param mode モード
   */
  public void setMode(int mode) {
    // Any int is stored as given; until this is called getMode returns -1.
    _fileMode = mode;
  }

  /**
   * 開くファイルのパスを設定する。
   *
   * @param path ファイルパス
   */
  public void setFilePath(String path) {
    this._filePath = path;
  }

  /**
   * 開くファイルのパスを取得する。
   *
   * @return ファイルパス
   */
  public String getFilePath() {
    return this._filePath;
  }

  /**
   * 開くファイルのファイル名を設定する。
   *
   * @param fileName ファイル名
   */
  public void setFileName(String fileName) {
    this._fileName = fileName;
  }

  /**
   * 開くファイルのファイル名を取得する。
   *
   * @return ファイル名
   */
  public String getFileName() {
    return this._fileName;
  }

  /**
   * 開くファイルの保存フォルダパスを設定する。
   *
   * @param path ファイル保存フォルダパス
   */
  public void setFolderPath(String path) {
    this._fileFolderPath = path;
  }

  /**
   * 開くファイルの保存フォルダパスを取得する。
   *
   * @return ファイル保存フォルダパス
   */
  public String getFolderPath() {
    return this._fileFolderPath;
  }

  /**
   * 開くファイルのモードを取得する。
   *
   * @return モード
   */
  public int getMode() {
    return this._fileMode;
  }
}

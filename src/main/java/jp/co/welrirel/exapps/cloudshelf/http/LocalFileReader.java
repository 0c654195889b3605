/*
 * Resolves a request URL to a content source for the local HTTP server and exposes its stream,
 * MIME type, length and Last-Modified values. The constructor does all resolution. It picks
 * assets, an API handler or a file on disk by path prefix, derives the MIME type from the
 * extension, and fixes the modification time. openStream and getLength then read from whichever
 * source was chosen, and getLength caches its first positive result.
 */
package jp.co.welrirel.exapps.cloudshelf.http;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

import jp.co.welrirel.exapps.cloudshelf.DbWebAccessUtil;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.util.log.LogUtil;

import org.apache.http.impl.cookie.DateUtils;

/**
 * ローカルファイル等を読み出し、MIMEタイプ・長さ・更新日時を提供するクラス
 *
 */
public class LocalFileReader {
	private static final String TAG = "LocalFileReader";
	private static final boolean DEBUG = LocalHttpServer.VERBOSE;
	private static final String DEFAULT_MIME_TYPE = "application/octet-stream";
	public static final String ASSET_PREFIX = "/android_asset";
	public static final String FILES_PREFIX = "/android_files";
	public static final String API_PREFIX = "/api";
	public static final String SDCARD_PREFIX = "/sdcard";

	private static final int SOURCE_NONE = 0;
	private static final int SOURCE_ASSET = 1;
	private static final int SOURCE_API = 2;

	/**
	 * Set once in the constructor. SOURCE_NONE covers both plain files and a null URL, which
	 * differ only in whether file is null.
	 */
	private int source = SOURCE_NONE;

	private String apiBody;

	private Context context = null;
	private File file = null;

	/**
	 * Lookup is by exact, case-sensitive extension, so a name ending in "PNG" finds no entry and
	 * getMimeType falls back to application/octet-stream.
	 */
	static final HashMap MIME_TYPES = new HashMap();

	static {
		MIME_TYPES.put("html", "text/html");
		MIME_TYPES.put("htm", "text/html");
		MIME_TYPES.put("css", "text/css");
		MIME_TYPES.put("js", "text/javascript");
		MIME_TYPES.put("txt", "text/plain");
		MIME_TYPES.put("jpg", "image/jpg");
		MIME_TYPES.put("jpeg", "image/jpg");
		MIME_TYPES.put("png", "image/png");
		MIME_TYPES.put("gif", "image/gif");
		MIME_TYPES.put("json", "application/json");
		MIME_TYPES.put("jsonp", "text/javascript");
	}
	private String mimeType;

	/**
	 * ローカルファイルを扱うファイル
	 */
	public LocalFileReader(Context context, String fileurl) {

		this.context = context;
		long lastModified = 0;
		// -1 marks the length as not yet computed; getLength reuses only values above zero.
		this.cachedLength = -1;

		// With a null URL, source stays NONE and file stays null. openStream then returns null,
		// getLength returns -1, and the Last-Modified header is empty.
		if (fileurl == null) {
			this.lastModified = 0;
			file = null;

			this.lastModifiedHeader = "";
			this.apiBody = "";

		} else {

			Uri uri = Uri.parse(fileurl);

			String file_name = uri.getLastPathSegment();
			String path = uri.getPath();
			if (path == null) {
				path = "/";
			}

			// "/" で終わるパスの場合は "index.html" を追加する。
			if (path.endsWith("/")) {
				path = path + "index.html";
				file_name = "index.html";
			}
			// Only the text after the last dot counts: "app.min.js" maps through "js" to
			// text/javascript. A name without a dot leaves mimeType null.
			int idx = file_name.lastIndexOf(".");
			if (idx >= 0) {
				String ext = file_name.substring(idx + 1);
				mimeType = (String)MIME_TYPES.get(ext);
			}
			// リクエスト先がassets配下のファイルかどうかを判定する。
			if (path.startsWith(ASSET_PREFIX + "/")) {

				// Example: "/android_asset/cloudshelf/a.css" yields assetPath "cloudshelf/a.css",
				// the relative form AssetManager.open takes.
				source = SOURCE_ASSET;

				// Assets have no timestamp of their own, so the APK file's modification time
				// becomes their Last-Modified.
				String apkFile = context.getApplicationInfo().publicSourceDir;
				lastModified = new File(apkFile).lastModified();
				// prefix("/android_asset/")を外す。
				assetPath = path.substring(ASSET_PREFIX.length() + 1);

			} else if (path.startsWith(API_PREFIX + "/")) {

			    source = SOURCE_API;
			    // The handler runs here, during construction. It returns the body in element 0 and
			    // a type name in element 1; only json or jsonp replace the extension-based MIME
			    // type.
			    String[] res = DbWebAccessUtil.handleRequest(context, uri);
			    this.apiBody = res[0];
			    if(res[1].equals("json") || res[1].equals("jsonp")) {
			        mimeType = (String)MIME_TYPES.get(res[1]);
			    }


			} else {
                // "/android_files/cloudshelf/a.png" becomes the app's files directory plus
                // "/cloudshelf/a.png". "/sdcard/..." is rebased onto the external storage
                // directory. Any other path is used as a file path unchanged.
                if ( path.startsWith(FILES_PREFIX + "/") ){
                    path = this.context.getFilesDir()
                    + path.substring(FILES_PREFIX.length() );
                }
                // 外部ストレージのパスに置き換える
                else if( path.startsWith(SDCARD_PREFIX + "/")){
                    path = ExternalStorage.getStorageDirectory()
                    + path.substring(SDCARD_PREFIX.length() );
                }

				// A path with a ".." segment gets no File. file stays null, so the request yields
				// no stream and length -1.
				if (!hasParentSegment(path)) {
					file = new File(path);
					lastModified = file.lastModified();
				}
			}

			// Zero or less means no usable timestamp, as for a missing file or an API response.
			// The current time is used instead, so a header is still produced.
			if (lastModified <= 0) {
				Date now = new Date();
				this.lastModified = now.getTime();
				this.lastModifiedHeader = DateUtils.formatDate(now);

			} else {
				this.lastModified = lastModified;
				this.lastModifiedHeader = DateUtils.formatDate(new Date(
						lastModified));
			}
		}
	}

	/**
	 * Splits on "/" and compares whole segments, so "a..b" is not flagged while "/x/../y" is.
	 */
	private static boolean hasParentSegment(String path) {
		for (String segment : path.split("/")) {
			if ("..".equals(segment)) {
				return true;
			}
		}
		return false;
	}

	private String assetPath;
	private long cachedLength;
	private long lastModified;
	private String lastModifiedHeader;

	/**
	 * ローカルファイルのオープン
	 */
	public InputStream openStream() {
		// Each call opens a new stream for the caller to close. It returns null when nothing can
		// be opened; I/O errors are only printed.
		InputStream is = null;

		if (source == SOURCE_ASSET) {
			AssetManager am = context.getResources().getAssets();
			try {
				is = am.open(assetPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (this.source == SOURCE_API) {
		    // getBytes uses the platform default charset, the same encoding getLength counts, so
		    // stream and length agree.
		    if(this.apiBody != null) {
		        is = new ByteArrayInputStream(this.apiBody.getBytes());
		    }

		} else if (file != null) {
			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return is;
	}

	/**
	 * Falls back to application/octet-stream when neither the extension nor the API type gave a
	 * match.
	 */
	public String getMimeType() {
		return mimeType == null ? DEFAULT_MIME_TYPE : mimeType;
	}

	/**
	 * Returns the byte length of the chosen source, or -1 when unknown. Assets are measured by
	 * opening them and taking available(). Because only values above zero are cached, an empty or
	 * missing source is looked up again on each call.
	 */
	public long getLength() {
		long length = -1;
		if (cachedLength > 0) {
			length = cachedLength;
		} else {
			if (source == SOURCE_ASSET) {
				AssetManager am = context.getAssets();
				InputStream is;
				try {
					is = am.open(assetPath);
					length = is.available();
					is.close();
				} catch (IOException e) {
					if (DEBUG) {
						LogUtil.trace(TAG, "asset file not found. file:" + assetPath);
					}
				}
			} else {
			    if(source == SOURCE_API) {
			        if(this.apiBody != null) {
			            length = this.apiBody.getBytes().length;
			        }

			    } else {
			        if(file != null) {
			            length = file.length();
			        }
			    }
			}
			cachedLength = length;
		}
		return length;
	}

	public String getLastModifiedHeader() {
		return lastModifiedHeader;
	}

	/**
	 * Builds a new Date on each call, so callers cannot change the stored time.
	 */
	public Date getLastModified() {
		return new Date(this.lastModified);
	}

}

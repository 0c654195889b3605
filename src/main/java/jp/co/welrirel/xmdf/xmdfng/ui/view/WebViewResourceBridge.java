/*
 * Serves canvas drawing and file reads for script code through the web view's basic view. Canvas
 * methods forward to mHtmlWebBasicView only when the bridge is enabled and that view exists.
 * readFile resolves a path against the current page URL below the content root folder, then loads
 * the bytes through CachedDataStream. After disable() every method returns null or false, or does
 * nothing.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.webkit.WebView;

import jp.co.welrirel.xmdf.xmdfng.js.DrawCanvasEventListener;
import jp.co.welrirel.xmdf.xmdfng.util.CachedDataStream;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;

class WebViewResourceBridge implements DrawCanvasEventListener{
	private final HtmlWebView webView;
	private boolean enabled;
	
	WebViewResourceBridge(HtmlWebView webView) {
		this.webView = webView;
		enabled = true;
	}

	final void disable(){
		enabled = false;
	}
	
	@Override
	public Canvas getCanvas() {
		Canvas canvus = null;
		if(enabled && webView.mHtmlWebBasicView != null){
			canvus = webView.mHtmlWebBasicView.getInternalCanvas();
		}
		return canvus;
	}

	@Override
	public void clearRect(Rect rect, int color) {
		if(enabled && webView.mHtmlWebBasicView != null){
			webView.mHtmlWebBasicView.createInternalCanvas(rect,color);
		}
	}

	@Override
	public void flush() {
		if(enabled && webView.mHtmlWebBasicView != null){
			webView.mHtmlWebBasicView.requestRedraw();
		}
	}

	@Override
	public void setUpdating(boolean updating) {
		if(enabled && webView.mHtmlWebBasicView != null){
			webView.mHtmlWebBasicView.setRefleshingFlag(updating);
		}
	}

	@Override
	public byte[] readFile(String filePath) {
		// Returns null when disabled or when any step of the read fails.
		return (enabled?readFileBytes(filePath):null);
	}
	
	private byte[] readFileBytes(String fileName){
		byte[] byteBuffer = null;
		if(enabled){
			String rootFolder = webView.mViewid.getCOLV_root_folder();
		
			try {
				String filePath = decodePath(fileName);
		
				// Synchronizing on this bridge lets only one CachedDataStream be built and read at
				// a time.
				synchronized(this) {
					CachedDataStream txtDataStream = 
							new CachedDataStream(filePath, webView.mContentManagerConnector, rootFolder);
					// The buffer is sized from getLength before loadData and read fill it, and
					// clearData follows.
					byteBuffer = new byte[txtDataStream.getLength()];
	
					txtDataStream.loadData();
					txtDataStream.read(byteBuffer);
					txtDataStream.clearData();
				}
			} catch (Exception e) {
				// Any exception, including one from path decoding, is logged with the requested
				// name and yields null.
				Logger.error("readDataFromFile: dataStream get error! path = " + fileName);
				byteBuffer = null;
			}
		}
		return byteBuffer;
	}

	// resolves a path relative to the page currently shown, below the content root folder
	private String decodePath(String path){
		String decodedPath = null;
		if(enabled){
			String rootFolder = webView.mViewid.getCOLV_root_folder();
			
			Uri pageUri = Uri.parse(webView.mHtmlWebBasicView.getUrl());
	
			String relativeDir=null;
	
			String pagePath = pageUri.getPath();
	        String lastPathString = pageUri.getLastPathSegment();
	
	        // Example: with root "colv" and page path "/data/colv/book/p1.html", lastIndexOf gives
	        // 6, so the start is 6+4+1 = 11. That yields "book/p1.html", and removing the last
	        // segment leaves "book/".
	        int colvifySourcePathLength = rootFolder.length();
	    	int locationofRfolder = pagePath.lastIndexOf(rootFolder);
	    	int nextLocationPathAfterRfolder = locationofRfolder + colvifySourcePathLength + 1;
	
	    	relativeDir = pagePath.substring(nextLocationPathAfterRfolder, pagePath.length());
	    	relativeDir = relativeDir.replaceFirst(lastPathString, "");
	    	
			// Only one "../" level is handled. From "a/b/", "../img/x.png" becomes "a/img/x.png";
			// from "book/" the directory becomes "" and the result is "img/x.png".
			if(path.startsWith("../")){
				String dirPath = relativeDir.substring(0, relativeDir.length()-1);
				int sepIndex    = dirPath.lastIndexOf("/")+1;
				relativeDir   = dirPath.substring(0, sepIndex);
				decodedPath     = relativeDir + path.substring(3);
			} else if(path.startsWith("/")){
				decodedPath     = relativeDir + path.substring(1);
			} else if(path.startsWith("./")){
				decodedPath     = relativeDir + path.substring(2);
			} else {
				decodedPath     = relativeDir + path;
			}
	
			Logger.info("HtmlWebView: getDecodeFilePath: ");
			Logger.info("HtmlWebView: tmpUri = " + pageUri);
			Logger.info("HtmlWebView: lastPath = " + lastPathString);
			Logger.info("HtmlWebView: tmpUriRelPath = " + relativeDir);
			Logger.info("HtmlWebView: final decodePath = " + decodedPath);
		}
		return decodedPath;
	}
	
	@Override
	public WebView getWebView() {
		// Can return null even when enabled if the basic view is not set.
		return (enabled?webView.mHtmlWebBasicView:null);
	}

	@Override
	public boolean isDrawing() {
		boolean drawing = false;
		if(enabled && webView.mHtmlWebBasicView != null){
			drawing = webView.mHtmlWebBasicView.isRefreshing();
		}
		return drawing;
	}

	@Override
	public void onDrawCompleted() {
	}

}

package jp.co.welrirel.xmdf.xmdfng.js;

/**
* 画像デコード要求
*/
class ImageDecodeRequest {
	final DrawCanvasJSInterface jsInterface;
	String imageName;
	String imagePath;
	int width;
	int height;
	boolean scalingFlag;

	/**
	** コンストラクタ
	** Parameter:
	** inInterface 						DrawCanvasJSInterface
	** imageName 							画像名称
	** imagePath 							パス
	** width 								幅
	** height 								高さ
	** scalingFlag 						スケーリングフラグ
	**/
	public ImageDecodeRequest(DrawCanvasJSInterface inInterface,
			String imageName, String imagePath,
			int width, int height, boolean scalingFlag) {
		this.jsInterface = inInterface;
		this.imageName = imageName;
		this.imagePath = imagePath;
		this.width = width;
		this.height = height;
		this.scalingFlag = scalingFlag;
	}
}

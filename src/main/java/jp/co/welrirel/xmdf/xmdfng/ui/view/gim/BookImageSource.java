package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import java.io.IOException;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.xmdf.xmdfng.util.CachedDataStream;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;

/**
 * 画像ファイル操作クラス.
 * 
 *
 */
public class BookImageSource
{
	/**
	 * マジックコード.
	 */
	private byte [] magic = new byte[3];
	
	/**
	 * バージョン.
	 */
	private byte [] version = new byte[4];
	
	/**
	 * 画像デコーダ.
	 */
	private PageDataSource decoder;
	
	/**
	 * ファイルリーダ.
	 */
	CachedDataStream reader;
	
	/**
	 * 行数.
	 */
	protected int blockCount;
	
	/**
	 * コンストラクタ.
	 * @param options ページ設定
	 * @param cm 暗号化マネージャ
	 * @param fileName ファイル名
	 */
	public BookImageSource(PageSettings options, BvaSession cm, String fileName)
	{
		// Kind 2 is read through a packed image file. Any other kind is decoded straight from the
		// file by the raw page source.
		if( options.getKind() == 2 )
		{
			open(options.getPath(),cm,fileName);
		}
		else
		{
			decoder = new RawPageSource(this, options, cm, fileName);
		}
	}
	
	/**
	 * バイナリデータを読み込む.
	 * @param bs バイナリデータ
	 * @param offset オフセット
	 * @return short値
	 */
	final short readShort(byte[] bs, int offset)
	{
		// Big-endian: bytes 0x01 0x02 give 258. The mask stops sign extension of each byte.
		int b1 = bs[offset]&0xFF;
		int b2 = bs[offset+1]&0xFF;
		return (short) ((b1<<8)|b2);
	}
	
	/**
	 * バイナリデータを読み込む.
	 * 
	 * @param bs バイナリデータ
	 * @param offset オフセット
	 * @return int値
	 */
	final int readInt(byte[] bs, int offset)
	{
		// Big-endian 32-bit read, first byte highest. The caller must supply at least offset+4
		// bytes.
		int b0 = bs[offset  ]&0xFF;
		int b1 = bs[offset+1]&0xFF;
		int b2 = bs[offset+2]&0xFF;
		int b3 = bs[offset+3]&0xFF;
		return (b0<<24)|(b1<<16)|(b2<<8)|b3;
	}
	
	
	/**
	 * ファイルパスを参照する.
	 * @return ファイルパス
	 */
	public String getFileName(){
		// reader is only set by open(), so this holds only for kind 2 sources.
		return reader.getCacheKey();
	}
	
	
	
	/**
	 * ファイルを開く.
	 * @param pathOfBook 書籍パス
	 * @param cm 暗号化マネージャ
	 * @param fileName ファイルパス
	 */
	void open(String pathOfBook, BvaSession cm, String fileName)
	{
		try
		{
			reader = new CachedDataStream(pathOfBook, cm, fileName);
			try
			{
				// 17-byte header: 3 magic, 4 version, then 2+4+2+2 bytes that the packed page
				// source parses from offset 7.
				byte buf[] = new byte[ 3 + 4 + 2 + 4 + 2 + 2 ];
				reader.read(buf,0,buf.length);
				System.arraycopy(buf,0,magic,0,magic.length);
				int offset = 0+magic.length;
				// The magic is checked only after the copy, so a short read is reported here as a
				// format error.
				if( magic[0]!='M' || magic[1]!='I' || magic[2]!='G' )throw new Exception("Image format error.");
				System.arraycopy(buf,offset,version,0,version.length);
				offset += version.length;
				// Uses the default charset. Only versions whose 4 bytes end in "1.10" are
				// accepted.
				String ver = new  String( version );
				if( !ver.endsWith("1.10" ) )
				{
					throw new Exception("Unsuport version:"+ver);
				}
				decoder = new PackedPageSource(this,reader,buf,offset);
				// Ceiling division. 10 pages with thumb width 4 gives 2, then 8 < 10 raises it to
				// 3 rows. A thumb width of 0 throws ArithmeticException.
				blockCount = decoder.getPageCount()/decoder.getThumbWidth();
				if( blockCount*decoder.getThumbWidth() < decoder.getPageCount() )
				{
					blockCount++;
				}
			}
			catch(Exception ex)
			{
				// Cached data is dropped before rethrowing, so a failed open keeps no buffer.
				reader.clearData();
				Logger.error(ex);
				throw ex;
			}
		}
		catch(Throwable t)
		{
			// 検査例外を宣言せずにそのまま呼び出し元へ投げ直す
			throw BookImageSource.<RuntimeException>rethrowUnchecked(t);
		}
	}
	
	/**
	 * 例外を検査例外の宣言なしで再送出する.
	 * @param thrown 送出する例外
	 * @return 戻ることはない
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// The cast to T is erased, so any Throwable, checked ones included, leaves unchanged
		// without a throws clause.
		throw (T) thrown;
	}
	
	/**
	 * 画像を読み込む.
	 * @param row 行インデックス
	 * @return 画像データ
	 */
	public byte[] readBlock(int row)
	{
		return decoder.readPage(row);
	}
	
	/**
	 * バッファをリリースする.
	 */
	public void release()
	{
		reader.loadData();
	}
	
	
	/**
	 * 画像ファイルを閉じる.
	 */
	public void close()
	{try{
		reader.clearData();
	}
	finally{
	}
	}
	
	/**
	 * 行数を参照する.
	 * @return 行数
	 */
	public int getRowCount(){
		return blockCount;
	}
	

	
	
	/**
	 * 画像の横幅を参照する.
	 * @return 横幅
	 */
	public int getWidth(){
		return decoder.getPageCount();
	}
	
	/**
	 * 画像の縦幅を参照する.
	 * @return 縦幅
	 */
	public int getHeight(){
		return decoder.getHeight();
	}
	
	/**
	 * 画像のフレーム数を参照する.
	 * @return フレーム数
	 */
	public int getFrameCount(){
		return decoder.getFrameCount();
	}
	
	/**
	 * サムネイルの横幅を参照する.
	 * @return 横幅.
	 */
	public int getThumbWidth(){
		return decoder.getThumbWidth();
	}
	
	/**
	 * サムネイルの縦幅を参照する.
	 * @return 縦幅.
	 */
	public int getThumbHeight(){
		return decoder.getThumbHeight();
	}

	

}

/*
 * Application exception that holds an error code, a display message, an optional dialog click
 * listener and a wrapped exception. It forwards getCause, getMessage, getLocalizedMessage,
 * getStackTrace, printStackTrace and toString to the wrapped exception. Every constructor ends in
 * init. Wrapping another XmdfException2 copies that one's code, message, listener and wrapped
 * exception instead of the arguments, so nesting keeps the innermost values. Wrapping nothing
 * points the wrapped field at this object itself, and the overrides test for that to fall back to
 * Throwable's own behaviour. Static helpers convert exceptions to RuntimeException and deliver
 * them to an ExceptionHandler or a ContentEventListener.
 */
package jp.co.welrirel.xmdf.xmdfng.exception;

import android.content.DialogInterface;

import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;

/**
 * アプリ独自例外クラス、エラーコードやダイアログでの処理を補助します。
 */
public class XmdfException2 extends Exception  {
	
	// シリアライズ用UID
	private static final long serialVersionUID = -3103605754798354598L;
	
	/**
	 * ダイアログのクリック時に呼び出されるリスナー。
	 */
	private DialogInterface.OnClickListener listener = null;
	
	/**
	 * 保持する例外。そのガワとして(RuntimeException)が用意されるはずです。
	 */
	private Exception cause = null;
	
	/**
	 * 汎用エラーコード。
	 */
	private int errorCode = 00000000;
	
	/**
	 * 表示用メッセージ。
	 */
	private String message = "";
	
	public XmdfException2(int errorCode){
		// Resolves to the (int, String) constructor, which passes null for both the wrapped
		// exception and the listener, so the wrapped field ends up as this.
		this(errorCode,"");
	}
	
	public XmdfException2(int errorCode,DialogInterface.OnClickListener listener){
		this(errorCode,"",null,listener);
	}
	
	public XmdfException2(int errorCode,Exception wrapped){
		this.init(errorCode,"", wrapped,null);
	}
	
	public XmdfException2(int errorCode,Exception wrapped, DialogInterface.OnClickListener listener){
		this.init(errorCode,"", wrapped,listener);
	}

	public XmdfException2(int errorCode,OutOfMemoryError wrapped){
		// An OutOfMemoryError is not an Exception, so it becomes the cause of a fresh
		// RuntimeException carrying its stack trace; getCause on the result then returns the error
		// itself.
		RuntimeException e = new RuntimeException();
		e.initCause(wrapped);
		e.setStackTrace(wrapped.getStackTrace());
		this.init(errorCode,"", e,null);
	}
	
	public XmdfException2(int errorCode,String message){
		this(errorCode,message,null, null);
	}
	
	public XmdfException2(int errorCode,String message, DialogInterface.OnClickListener listener){
		this(errorCode,message,null, listener);
	}
	
	public XmdfException2(int errorCode,String message,Exception wrapped){
		this.init(errorCode,message, wrapped,null);
	}
	
	public XmdfException2(int errorCode,String message,Exception wrapped, DialogInterface.OnClickListener listener){
		this.init(errorCode,message, wrapped,listener);
	}

	public XmdfException2(int errorCode,String message,OutOfMemoryError wrapped){
		RuntimeException e = new RuntimeException();
		e.initCause(wrapped);
		e.setStackTrace(wrapped.getStackTrace());
		this.init(errorCode,message, e,null);
	}

	public XmdfException2(int errorCode,String message,Throwable wrapped){
		// An XmdfException2 is passed through unchanged so init can copy its values; any other
		// Throwable is wrapped the same way as an OutOfMemoryError above.
		Exception exception = (wrapped instanceof XmdfException2)?
				 (XmdfException2)wrapped
			:
				 new RuntimeException();
		if( !(wrapped instanceof XmdfException2) ){
			exception.initCause(wrapped);
			exception.setStackTrace(wrapped.getStackTrace());
		}
		this.init(errorCode,message, exception,null);
	}

	public XmdfException2(int errorCode,Throwable wrapped){
		this(errorCode,"",wrapped);
	}
	
	/**
	 * 指定されたExceptionを RuntimeExcetpionやそのサブクラスへとキャストし、返します。
	 * 元がそれ以外の例外の場合はRuntimeExceptionで包みます。
	 * @param wrapped ガワに適応する例外
	 * @return 生成された、またはキャストされた後のRuntimeException
	 */
	static public RuntimeException toRuntimeException(Exception wrapped) {
		RuntimeException re;
		// A RuntimeException comes back as the same object; any other exception is wrapped with
		// its cause and stack trace carried over, so the trace still shows where the original was
		// thrown.
		if(wrapped instanceof RuntimeException){
			// RuntimeExcetpionはそのままキャスト
			re = (RuntimeException)wrapped;
		}else{
			// それ以外の例外はガワで包みます。
			re = new RuntimeException();
			re.initCause(wrapped);
			re.setStackTrace(wrapped.getStackTrace());
		}
		return re;
	}
	
	
	/**
	 * パラメータをセットします。また値が無効な場合の保管処理もここで行われます。
	 * @param wrapped
	 * @param errorCode
	 * @param message
	 */
	private void init(int errorCode ,String message,Exception wrapped, DialogInterface.OnClickListener listener) {
		// When wrapped is an XmdfException2, the errorCode, message and listener arguments are
		// discarded: new XmdfException2(5, "a", inner), with inner holding code 7 and message "b",
		// ends with code 7 and "b". If inner wrapped nothing, its wrapped field is inner itself,
		// so this object's wrapped field becomes inner and the overrides delegate to it.
		if(wrapped != null && wrapped instanceof XmdfException2){
			/* 入れ子で例外を受け取ったら、下位の値を引き継いで、自分はガワになります。 */
			XmdfException2 xe = (XmdfException2)wrapped;
			this.cause = xe.getWrapped();
			this.listener = xe.getListener(); // ダイアログのリスナも引き継ぎます。
			this.errorCode = xe.getErrorCode(); // 元のエラーコードを引き継ぎます。
			this.message = xe.getDetailMessage();
		}else{
			// 自分の値をセットします。
			this.cause = wrapped;
			this.listener = listener;
			this.errorCode = errorCode;
			this.message = message;
			if(this.cause == null ){
				this.cause = this;
			}
		}
	}

	/**
	 * ExceptionHandlerインスタンスがあるかどうか調べつつハンドルします。
	 * @param e	捕捉した例外
	 * @param handler 例外を処理するインスタンス
	 */
	static public void handleException(Exception e,ExceptionHandler handler) {
		// With no handler the exception is not dropped: it is thrown back to the caller inside a
		// RuntimeException that carries the same stack trace.
		if(handler == null){
			// ハンドラ自体が定まってないのであればRuntimeExceptionで包んで外部へ向けて投げなおす
			RuntimeException re = new RuntimeException();
			re.initCause(e);
			re.setStackTrace(e.getStackTrace());
			throw re;
		}
		handler.handle(e);
	}
	
	/**
	 * ContentEventListener（のサブクラス）インスタンスに、例外を送付するだけです。
	 * @param e	捕捉した例外
	 * @param handler 例外を処理するインスタンス（ContentEventListenerなど）
	 */
	static public void handleException(Exception e,ContentEventListener handler) {
		if(handler == null){
			// ハンドラ自体が定まってないのであればRuntimeExceptionで包んで外部へ向けて投げなおす
			RuntimeException re = new RuntimeException();
			re.initCause(e);
			re.setStackTrace(e.getStackTrace());
			throw re;
		}
		handler.onViewerException(e);
	}

	
	/**
	 * 例外を RuntimeException として返します(toRuntimeException と同じ)。
	 */
	static public RuntimeException wrap(Exception wrapped) {
		return toRuntimeException(wrapped);
	}

	/**
	 * ContentEventListener に例外を送付します(handleException と同じ)。
	 */
	static public void notifyListener(XmdfException2 e, ContentEventListener handler) {
		handleException(e, handler);
	}

	/// ---------------------------------------- ゲッタ・セッタ類
	/**
	 * ガワに包まれた例外を取得します。中身が確実にExcepionになるわけではありません。
	 * @return ラップされた Exceptionクラス、中身が無い場合は自分自身
	 */
	private Exception getWrapped() {
		return cause;
	}

	/**
	 * 付加的なリスナーを返します。
	 * @return 例外発生時呼び出されるListener
	 */
	public DialogInterface.OnClickListener getListener() {
		return this.listener;
	}

	/**
	 * リスナーを上書きします。
	 * @param listener 上書きするにインスタンス
	 */
	public void setListener(DialogInterface.OnClickListener listener){
		this.listener = listener;
	}

	/**
	 * エラーコードを取得します。
	 * @return 例外に付けられたコード
	 */
	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * 表示用メッセージを取得します。
	 * @return 例外のメッセージ
	 */
	public String getDetailMessage() {
		return message;
	}

	/**
	 * 保持する例外を RuntimeException として返します。
	 * @return 保持する例外のRuntimeException
	 */
	public RuntimeException getRuntimeException() {
		// With nothing wrapped, the wrapped field is this object, which is not a RuntimeException,
		// so the result is a new RuntimeException whose cause is this one.
		return toRuntimeException(this.cause);
	}

	/// ---------------------------------------- ラップされた例外へメソッドを委譲
	/**
	 * 内容物に実態があれば、
	 * その原因として関連付けられているThrowble を
	 * 関連付けられていなければ、
	 * Throwble.initCause(Throwable)により初期化された原因 または null を返します。
	 * 
	 * @return この throwable の原因。原因は存在しないが原因が不明な場合は null
	 */
	@Override
	public Throwable getCause() {
		return (this.cause!=null && this!=this.cause)?this.cause.getCause():super.getCause();
	}

	/**
	 * 内容物に実態があれば、
	 * その原因として関連付けられているThrowble#getLocalizedMessage() を
	 * 関連付けられていなければ、
	 * この Throwable の局所的な説明を作成して返します。
	 * 
	 * @return この throwable の局所的な説明
	 */
	@Override
	public String getLocalizedMessage() {
		return this.cause!=null && this!=this.cause?this.cause.getLocalizedMessage():super.getLocalizedMessage();
	}

	/**
	 * 内容物に実態があれば、
	 * その原因として関連付けられているThrowble#getMessage() を
	 * 関連付けられていなければ、
	 * この Throwable の詳細メッセージを返します。
	 * 
	 * @return この throwable の詳細メッセージ
	 */
	@Override
	public String getMessage() {
		// The self case returns Throwable's own detail message, which stays null because no
		// constructor passes a message to super; the display message is only reachable through
		// getDetailMessage.
		return this.cause!=null && this!=this.cause?this.cause.getMessage():super.getMessage();
	}

	/**
	 * 内容物に実態があれば、
	 * その原因として関連付けられているThrowble#getStackTrace() を
	 * 関連付けられていなければ、
	 * この Throwable により表されたスタックトレースにより提供されるプログラムの実行点に関する情報を提供します。
	 * 
	 * @return スタック・トレース要素で構成される配列。トレースがゼロ要素を保持する場合、インデックス0の要素はスタックの一番上のフレームを表します。また、配列の最後の要素は、スタックの一番下のフレームを表します。
	 */
	@Override
	public StackTraceElement[] getStackTrace() {
		return this.cause!=null && this!=this.cause?this.cause.getStackTrace():super.getStackTrace();
	}

	/**
	 * 内容物が自分自身でなければ、
	 * その printStackTrace() を
	 * 自分自身であれば、
	 * この Throwable のスタックトレースを出力します。
	 */
	@Override
	public void printStackTrace() {
		// The wrapped field is never null once init has run, so only the self case needs the
		// fallback.
		if(this!=this.cause ){
			this.cause.printStackTrace();
		}else{
			super.printStackTrace();
		}
	}

	/**
	 * 内容物に実態があれば、
	 * その原因として関連付けられているThrowble#toString() を
	 * 関連付けられていなければ、
	 * この throwable の短い説明を返します。結果は以下の通りです。
	 * 	ERR<エラーコード>:<メッセージ>
	 *
	 * @return この throwable の文字列形式。
	 */
	@Override
	public String toString() {
		// For example, code 5 with nothing wrapped gives "ERR5:null", because getMessage returns
		// the unset Throwable message rather than the display message.
		return this.cause!=null && this!=this.cause ?this.cause.toString():"ERR" + Integer.toString(this.errorCode) + ":" + this.getMessage();
	}
}

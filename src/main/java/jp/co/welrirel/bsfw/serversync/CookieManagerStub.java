/*
 * Service-side base for the cookie-manager Binder interface. A subclass implements the
 * ICookieManager methods, and onTransact decodes each incoming Parcel, calls the matching method
 * on this object and encodes the result. asInterface turns an IBinder held by a client into an
 * ICookieManager: the object itself when it lives in the same process, a CookieManagerProxy
 * otherwise. The transaction codes, the descriptor and the order of fields must stay in step with
 * CookieManagerProxy.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ICookieManagerのIPCスタブ。
 */
public abstract class CookieManagerStub extends Binder implements ICookieManager {
    /**
     * コンストラクタ<br>
     */
    public CookieManagerStub() {
        // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface can find
        // it in the same process and skip the proxy.
        this.attachInterface(this, DESCRIPTOR);
    }

    /** {@inheritDoc} */
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * IBinderのハンドル処理を行う。
     * @param code トランザクションコード
     * @param data 送信データ
     * @param reply 返信データ
     * @param flags 処理フラグ(別スレッドでの処理要求等)
     * @return [true]：処理成功、[false]：処理失敗
     * @throws RemoteException 本メソッドで処理できなかった場合
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply,
            int flags) throws RemoteException {
        boolean ret = false;
        switch (code) {
        case INTERFACE_TRANSACTION: {
            // Answers the framework's descriptor query with the same string the proxy writes as
            // its token.
            reply.writeString(DESCRIPTOR);
            ret = true;
            break;
        }
        case TRANSACTION_isEnabled: {
            // Throws SecurityException when the caller's token differs from DESCRIPTOR, so a
            // request meant for another interface never reaches isEnabled.
            data.enforceInterface(DESCRIPTOR);
            boolean iRet = this.isEnabled();
            // The no-exception header goes before the result because the proxy calls readException
            // before reading the value.
            reply.writeNoException();
            // true travels as 1 and false as 0; the proxy treats any non-zero int as true.
            reply.writeInt(iRet ? 1 : 0);
            ret = true;
            break;
        }
        case TRANSACTION_getCookie: {
            data.enforceInterface(DESCRIPTOR);
            // Reads the single string the proxy wrote for getCookie.
            String in0 = data.readString();
            String sRet = this.getCookie(in0);
            reply.writeNoException();
            reply.writeString(sRet);
            ret = true;
            break;
        }
        case TRANSACTION_hasSession: {
            data.enforceInterface(DESCRIPTOR);
            boolean iRet = this.hasSession();
            reply.writeNoException();
            reply.writeInt(iRet ? 1 : 0);
            ret = true;
            break;
        }
        case TRANSACTION_flushCookies: {
            data.enforceInterface(DESCRIPTOR);
            this.flushCookies();
            reply.writeNoException();
            ret = true;
            break;
        }
        case TRANSACTION_clearCookies: {
            data.enforceInterface(DESCRIPTOR);
            this.clearCookies();
            reply.writeNoException();
            ret = true;
            break;
        }
        case TRANSACTION_syncCookies: {
            data.enforceInterface(DESCRIPTOR);
            this.syncCookies();
            reply.writeNoException();
            ret = true;
            break;
        }
        case TRANSACTION_setCookie: {
            data.enforceInterface(DESCRIPTOR);
            String in0 = data.readString();
            // The second readString is the cookie value; the order must match the proxy's two
            // writeString calls.
            String in1 = data.readString();
            this.setCookie(in0, in1);
            reply.writeNoException();
            ret = true;
            break;
        }
        default: {
            // Unknown codes go to Binder.onTransact, which handles the framework's own codes and
            // returns false for the rest.
            ret = super.onTransact(code, data, reply,flags);
        }
        }
        return ret;
    }

    /**
     * IBinderからICookieManagerを返します。
     * @param objIbinder 処理対象のオブジェクト
     * @return ICookieManagerオブジェクト
     */
    static public ICookieManager asInterface(IBinder objIbinder) {
        // A null binder gives null rather than a proxy around nothing.
        if ((objIbinder == null)) {
            return null;
        }
        IInterface in = objIbinder.queryLocalInterface(DESCRIPTOR);
        // The object registered by the constructor is returned directly, so in-process calls skip
        // parceling altogether.
        if (in!=null && (in instanceof ICookieManager)) {
            return (ICookieManager)in;
        }
        // Otherwise the binder belongs to another process, and every call is marshalled through
        // the proxy.
        return new CookieManagerProxy(objIbinder);
    }

    /**
     * ICookieManagerに渡すトランザクションコード isEnabledメソッドのIPC遷移
     */
    static final int TRANSACTION_isEnabled= (FIRST_CALL_TRANSACTION + 0);

    /**
     * ICookieManagerに渡すトランザクションコード getCookieメソッドのIPC遷移
     */
    static final int TRANSACTION_getCookie= (FIRST_CALL_TRANSACTION + 1);

    /**
     * ICookieManagerに渡すトランザクションコード hasSessionメソッドのIPC遷移
     */
    static final int TRANSACTION_hasSession= (FIRST_CALL_TRANSACTION + 2);

    /**
     * ICookieManagerに渡すトランザクションコード flushCookiesメソッドのIPC遷移
     */
    static final int TRANSACTION_flushCookies= (FIRST_CALL_TRANSACTION + 3);

    /**
     * ICookieManagerに渡すトランザクションコード clearCookiesメソッドのIPC遷移
     */
    static final int TRANSACTION_clearCookies= (FIRST_CALL_TRANSACTION + 4);

    /**
     * ICookieManagerに渡すトランザクションコード syncCookiesメソッドのIPC遷移
     */
    static final int TRANSACTION_syncCookies= (FIRST_CALL_TRANSACTION + 5);

    /**
     * ICookieManagerに渡すトランザクションコード setCookieメソッドのIPC遷移
     */
    static final int TRANSACTION_setCookie= (FIRST_CALL_TRANSACTION + 6);

    /** インターフェースのデスクリプター */
    private static final String DESCRIPTOR =
        "jp.co.welrirel.bsfw.serversync.ICookieManager";
}

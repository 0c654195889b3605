/*
 * Receiving base for the firmware-check callback. A subclass implements onCheckResult, and
 * onTransact decodes the one-way request sent by FirmwareCheckCallbackProxy and calls it.
 * asInterface returns the object itself when it is registered in the same process, and otherwise
 * wraps the IBinder in that proxy.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * FirmwareCheckCallbackのIPCスタブ。
 */
public abstract class FirmwareCheckCallbackStub extends Binder implements FirmwareCheckCallback {
    /**
     * コンストラクタ<br>
     */
    public FirmwareCheckCallbackStub() {
        // Registering under DESCRIPTOR is what lets asInterface return this object itself to
        // in-process callers.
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
                reply.writeString(DESCRIPTOR);
                ret = true;
                break;
            }
            case TRANSACTION_onCheckResult: {
                // Rejects a request whose token differs from DESCRIPTOR with SecurityException
                // before onCheckResult is reached.
                data.enforceInterface(DESCRIPTOR);
                // Any non-zero int reads as true; the proxy sends 1 or 0.
                boolean in0 = 0!=data.readInt();
                // Nothing is written to reply, because the proxy sends the call one-way without a
                // reply parcel.
                this.onCheckResult(in0);
                ret = true;
                break;
            }
            default : {
                ret = super.onTransact(code, data, reply, flags);
                break;
            }
        }
        return ret;
    }

    /**
     * IBinderからFirmwareCheckCallbackを返します。
     * @param objIbinder 処理対象のオブジェクト
     * @return FirmwareCheckCallbackオブジェクト
     */
    static public FirmwareCheckCallback asInterface(IBinder objIbinder) {
        // A null binder gives null.
        if ((objIbinder == null)) {
            return null;
        }
        IInterface in = objIbinder.queryLocalInterface(DESCRIPTOR);
        if (in!=null && (in instanceof FirmwareCheckCallback)) {
            return (FirmwareCheckCallback)in;
        }
        // A binder from another process is wrapped, so calls go through the proxy using the same
        // descriptor string.
        return new FirmwareCheckCallbackProxy(objIbinder);
    }

    /**
     * FirmwareCheckCallbackに渡すトランザクションコード onCheckResultメソッドのIPC遷移
     */
    static final int TRANSACTION_onCheckResult = (FIRST_CALL_TRANSACTION + 0);

    /** インターフェースのデスクリプター */
    private static final String DESCRIPTOR = "jp.co.welrirel.bsfw.serversync.ISCCheckFirmwareCallback";
}

/*
 * Sends ISCLoginCallback calls to a remote binder, each as a one-way transaction carrying the
 * interface token and at most one argument. The calls without arguments and onError go through
 * send, while onMessage and onNext write their string inline. None of them waits for or reads a
 * reply.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sending side of ISCLoginCallback. Every call is one-way.
 */
class LoginCallbackProxy implements ISCLoginCallback {

	private IBinder remote;

	LoginCallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	public String getInterfaceDescriptor() {
		return ISCLoginCallbackStub.DESCRIPTOR;
	}

	/**
	 * Passes a null reply with FLAG_ONEWAY, so transact returns without waiting for the receiver;
	 * the parcel is recycled in finally even when transact throws.
	 */
	private void send(int code, Integer intArg) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken(ISCLoginCallbackStub.DESCRIPTOR);
			// A null intArg means no payload, as for onComplete and onCancel; onError boxes its
			// int to pass it here.
			if (intArg != null) {
				_data.writeInt(intArg.intValue());
			}
			remote.transact(code, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public void onComplete() throws RemoteException {
		send(ISCLoginCallbackStub.TRANSACTION_onComplete, null);
	}

	@Override
	public void onError(int errorNum) throws RemoteException {
		send(ISCLoginCallbackStub.TRANSACTION_onError, Integer.valueOf(errorNum));
	}

	@Override
	public void onMessage(String url) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken(ISCLoginCallbackStub.DESCRIPTOR);
			_data.writeString(url);
			remote.transact(ISCLoginCallbackStub.TRANSACTION_onMessage, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public void onCancel() throws RemoteException {
		send(ISCLoginCallbackStub.TRANSACTION_onCancel, null);
	}

	@Override
	public void onNext(String jsonLoginRes) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken(ISCLoginCallbackStub.DESCRIPTOR);
			_data.writeString(jsonLoginRes);
			remote.transact(ISCLoginCallbackStub.TRANSACTION_onNext, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
}

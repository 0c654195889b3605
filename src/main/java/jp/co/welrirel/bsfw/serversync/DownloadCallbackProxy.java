/*
 * Sends download notifications to a callback object that may live in another process. Every method
 * writes the ISCDownloadCallback token and its arguments, then calls transact with FLAG_ONEWAY.
 * The call returns as soon as the data is handed to Binder, without waiting for the receiver or
 * hearing of exceptions it throws. Because no reply comes back, no reply parcel is obtained and
 * only the data parcel is recycled.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class DownloadCallbackProxy implements DownloadCallback {

	private IBinder remote;

	DownloadCallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	public String getInterfaceDescriptor() {
		return "jp.co.welrirel.bsfw.serversync.ISCDownloadCallback";
	}

	@Override
	public void onStart() throws RemoteException {
		Parcel _data = Parcel.obtain();
		// Stays null because a one-way transaction produces no reply, so there is nothing to read
		// or recycle.
		Parcel _reply = null;
		try {
			_data.writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCDownloadCallback");
			// Returns without waiting for onStart to run on the receiving side, but can still
			// throw RemoteException, for example when the receiver's process has died.
			remote
					.transact(DownloadCallbackStub.TRANSACTION_onStart, _data, _reply,
							IBinder.FLAG_ONEWAY);
		} finally {
			// Returned to the pool in finally even when transact throws.
			_data.recycle();
		}
	}

	@Override
	public void onDownloadPercent(int rate) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = null;
		try {
			_data.writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCDownloadCallback");
			_data.writeInt(rate);
			// The percentage is passed as a plain int with no range check here.
			remote.transact(DownloadCallbackStub.TRANSACTION_onDownloadPercent, _data, _reply,
					IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public void onFileName(java.lang.String title) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = null;
		try {
			_data.writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCDownloadCallback");
			// writeString accepts null, and the stub's readString then yields null.
			_data.writeString(title);
			remote.transact(DownloadCallbackStub.TRANSACTION_onFileName, _data, _reply,
					IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public void onFinish() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = null;
		try {
			_data.writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCDownloadCallback");
			remote.transact(DownloadCallbackStub.TRANSACTION_onFinish, _data, _reply,
					IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public void onFileComplete(java.lang.String stName) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = null;
		try {
			_data.writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCDownloadCallback");
			_data.writeString(stName);
			remote.transact(DownloadCallbackStub.TRANSACTION_onFileComplete, _data, _reply,
					IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public void onError(int errortype) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = null;
		try {
			_data.writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCDownloadCallback");
			_data.writeInt(errortype);
			remote.transact(DownloadCallbackStub.TRANSACTION_onError, _data, _reply,
					IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public void onProgress(int fidx, int rate) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = null;
		try {
			_data.writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCDownloadCallback");
			// Order matters: the stub reads the first int as the first argument and the second as
			// the second, so swapping these writes swaps the values the receiver sees.
			_data.writeInt(fidx);
			_data.writeInt(rate);
			remote.transact(DownloadCallbackStub.TRANSACTION_onProgress, _data, _reply,
					IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public void onResult(int state) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = null;
		try {
			_data.writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCDownloadCallback");
			_data.writeInt(state);
			remote.transact(DownloadCallbackStub.TRANSACTION_onResult, _data, _reply,
					IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public void onFileProgress(int fidx, int total) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = null;
		try {
			_data.writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCDownloadCallback");
			_data.writeInt(fidx);
			_data.writeInt(total);
			remote.transact(DownloadCallbackStub.TRANSACTION_onFileProgress, _data, _reply,
					IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public void onStatusChanged(int whatstate) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = null;
		try {
			_data.writeInterfaceToken("jp.co.welrirel.bsfw.serversync.ISCDownloadCallback");
			_data.writeInt(whatstate);
			// As with the other notifications, the caller learns nothing about whether the
			// receiver handled it.
			remote.transact(DownloadCallbackStub.TRANSACTION_onStatusChanged, _data, _reply,
					IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}

	}

}

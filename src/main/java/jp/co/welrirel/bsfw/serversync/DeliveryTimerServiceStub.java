/*
 * Service side of ISCDeliveryTimerService. onTransact keeps a single result flag instead of
 * returning early, so known codes report true and any other code reports whatever Binder's default
 * handling returns. Each known case checks the token, calls the subclass method and writes the
 * no-exception marker followed by an int.
 */
package jp.co.welrirel.bsfw.serversync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

abstract public class DeliveryTimerServiceStub extends Binder implements DeliveryTimerService {
	
    private static final String DESCRIPTOR = "jp.co.welrirel.bsfw.serversync.ISCDeliveryTimerService";

    static final int TRANSACTION_startTimer = IBinder.FIRST_CALL_TRANSACTION + 0;
    
    static final int TRANSACTION_isTimerRunning  = IBinder.FIRST_CALL_TRANSACTION + 1;

    public DeliveryTimerServiceStub()
    {
        this.attachInterface(this,  DESCRIPTOR);
    }

    public static DeliveryTimerService asInterface(IBinder obj)
    {
    	// Stays null when obj is null, so a null binder gives a null interface.
    	DeliveryTimerService in = null;
    	if (obj != null)
    	{
            // Returns this stub itself when the binder was created in this process.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof DeliveryTimerService))
            {
            	in = (DeliveryTimerService) iin;
            }
            else
            {
            	in = new DeliveryTimerServiceProxy(obj);
            }
    	}
        return in;
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        // True for every code handled below; only the default branch can change it.
        boolean result = true;
        switch (code)
        {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
            } break;
            
            case TRANSACTION_startTimer: {
                data.enforceInterface(DESCRIPTOR);
                boolean tmpflg = (0 != data.readInt());
                int ret = startTimer(tmpflg);
                reply.writeNoException();
                reply.writeInt(ret);
            } break;
            
            case TRANSACTION_isTimerRunning: {
                data.enforceInterface(DESCRIPTOR);
                boolean arg = isTimerRunning();
                reply.writeNoException();
                // The boolean is sent as 1 or 0 to match the proxy's non-zero test.
                reply.writeInt(arg ? 1 : 0);
            } break;
            
            default: {
                result = super.onTransact(code, data, reply, flags);
            } break;
            
        }
        return result;
    }
}

/*
 * Defines a one-method Binder interface that sends an int to a process(int) implementation, which
 * may live in another process. Stub is the receiving side: it registers itself under DESCRIPTOR,
 * and onTransact unpacks the int and calls the subclass's process. Proxy is the sending side: it
 * writes the interface token and the int into a Parcel and transacts with the remote binder.
 * asInterface chooses between the two and returns the object itself when it is in the same
 * process.
 */
package app.galronia.acecalculator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MathService extends IInterface {
    abstract class Stub extends Binder implements MathService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MathService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the object registered by attachInterface only for a
            // same-process binder, so local callers skip parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin == null) || !(iin instanceof MathService)) {
                return new Proxy(obj);
            } else {
                return (MathService) iin;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query, and replying with
                // DESCRIPTOR lets a caller confirm which interface it reached.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_process: {
                    // Rejects a parcel whose token, written by Proxy through writeInterfaceToken,
                    // does not match. It has to run before readInt so the read position lines up
                    // with the int.
                    data.enforceInterface(DESCRIPTOR);
                    int n = data.readInt();
                    this.process(n);
                    // Writes the no-exception header that Proxy consumes through readException.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MathService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void process(int n) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(n);
                    remote.transact(Stub.TRANSACTION_process, data, reply, 0);
                    // Rethrows any exception the remote side reported. The finally block returns
                    // both parcels to the pool even when transact or readException throws.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public void process(int n) throws RemoteException;

    public static final String DESCRIPTOR = "app.galronia.acecalculator.math";
    /**
     * This is the only transaction code, and Stub and Proxy must agree on it.
     */
    public static final int TRANSACTION_process = IBinder.FIRST_CALL_TRANSACTION;
}

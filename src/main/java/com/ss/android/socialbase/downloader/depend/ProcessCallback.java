/*
 * Reports process progress across processes through binder. Only notifyProgress has a transaction,
 * code 1, which carries the current and max values as two ints. onProcessError and onProcessStart
 * are declared after the nested stub and have no transaction, so on the Proxy they do nothing. The
 * Stub turns an incoming code 1 into a local call, and the Proxy encodes the call for a remote
 * binder. If the remote side reports code 1 unhandled, the Proxy falls back to an assigned default
 * implementation.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.exception.BaseException;

public interface ProcessCallback extends IInterface {
    /**
     * The only method here that throws RemoteException, because it is the only one sent over
     * binder.
     */
    void notifyProgress(int current, int max) throws RemoteException;
    public static abstract class ProcessCallbackStub extends Binder implements com.ss.android.socialbase.downloader.depend.ProcessCallback {
        public ProcessCallbackStub(){
            // Registers under the descriptor so that same-process lookups return this object
            // directly.
            attachInterface(this,"com.ss.android.socialbase.downloader.depend.ProcessAidlCallback");
        }

        public static ProcessCallback getDefaultImpl() {
            return ProcessCallbackProxy.defaultImpl;
        }

        /**
         * Returns null for a null binder, the local object when one of this type is registered,
         * and otherwise a new Proxy.
         */
        public static ProcessCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.ss.android.socialbase.downloader.depend.ProcessAidlCallback");
            if (iin == null || !(iin instanceof ProcessCallback)) {
                return new ProcessCallbackProxy(obj);
            }
            return(ProcessCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code,Parcel data,Parcel reply,int flags) throws RemoteException{

            switch (code) {
                case 1:
                    data.enforceInterface("com.ss.android.socialbase.downloader.depend.ProcessAidlCallback");
                    // Arguments are evaluated left to right, so the first readInt is current and
                    // the second is max, matching the order the Proxy writes them.
                    this.notifyProgress(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ss.android.socialbase.downloader.depend.ProcessAidlCallback");
                    return true;
                default:
                    return super.onTransact(code,data,reply,flags);
            }
        }

        private static class ProcessCallbackProxy implements com.ss.android.socialbase.downloader.depend.ProcessCallback {
            private IBinder remote;
            /**
             * Shared fallback for every Proxy, null until assigned; it is consulted only when
             * transact returns false.
             */
            public static ProcessCallback defaultImpl;
            ProcessCallbackProxy(IBinder remote){
                this.remote=remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Writes the token, current and max, then reads only the exception status back; the
             * pooled Parcels are recycled in finally.
             */
            public void notifyProgress(int current, int max) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.ProcessAidlCallback");
                    _data.writeInt(current);
                    _data.writeInt(max);
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    // Delegates to the fallback only when the remote side did not handle code 1.
                    if (!_status && ProcessCallbackStub.getDefaultImpl() != null) {
                       ProcessCallbackStub.getDefaultImpl().notifyProgress(current, max);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProcessError(BaseException baseException) {
                // Not carried by any binder transaction
            }

            @Override
            public void onProcessStart() {
                // Not carried by any binder transaction
            }

        }
    }

    /**
     * Both of these methods are answered locally; on a Proxy they are empty, and nothing reaches
     * the remote process.
     */
    void onProcessError(BaseException baseException);

    void onProcessStart();
}

/*
 * Lets a retry delay be computed in another process through binder. Code 1 sends retryCount and
 * retryCountAll as ints, and the reply carries the delay as a long. notifyRetry has no
 * transaction, so the Proxy ignores it. The Stub decodes code 1 and calls the local
 * calculateDelay. The Proxy encodes the call, and it falls back to an assigned default
 * implementation when the remote side reports the code unhandled. Both sides must write and read
 * the token and the arguments in the same order.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface RetryDelayCalculator extends IInterface {
    /**
     * The only method mapped to a binder transaction, which is why it alone throws
     * RemoteException.
     */
    long calculateDelay(int retryCount, int retryCountAll) throws RemoteException;

    public static abstract class RetryDelayCalculatorStub extends Binder implements RetryDelayCalculator {
        public RetryDelayCalculatorStub(){
            // Registers under the descriptor so asInterface in the same process can return this
            // object without a Proxy.
            attachInterface(this,"com.ss.android.socialbase.downloader.depend.IRetryDelayTimeAidlCalculator");
        }

        public static RetryDelayCalculator getDefaultImpl() {
            return RetryDelayCalculatorProxy.defaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns null for a null binder, the local object when queryLocalInterface finds one of
         * this type, and otherwise a new Proxy.
         */
        public static RetryDelayCalculator asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.ss.android.socialbase.downloader.depend.IRetryDelayTimeAidlCalculator");
            if (iin == null || !(iin instanceof RetryDelayCalculator)) {
                return new RetryDelayCalculatorProxy(obj);
            }
            return(RetryDelayCalculator) iin;
        }

        @Override
        public boolean onTransact(int code,Parcel data,Parcel reply,int flags) throws RemoteException{
            switch (code) {
                case 1 :
                    data.enforceInterface("com.ss.android.socialbase.downloader.depend.IRetryDelayTimeAidlCalculator");
                    // Java evaluates the reads left to right, so retryCount comes first and
                    // retryCountAll second, as the Proxy writes them; the delay goes back as a
                    // long.
                    long delay= this.calculateDelay(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeLong(delay);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ss.android.socialbase.downloader.depend.IRetryDelayTimeAidlCalculator");
                    return true;
                default:
                    return super.onTransact(code,data,reply,flags);
            }
        }

        private static class RetryDelayCalculatorProxy implements RetryDelayCalculator {
            private IBinder remote;
            /**
             * Shared static fallback for every Proxy; while null, an unhandled code falls through
             * to reading the reply.
             */
            public static RetryDelayCalculator defaultImpl;
            RetryDelayCalculatorProxy(IBinder remote){
                this.remote=remote;
            }

            /**
             * Sends code 1 with both counts and returns the long from the reply; the Parcels are
             * recycled in finally on every exit.
             */
            public long calculateDelay(int retryCount, int retryCountAll) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result = 0;
                try {
                    _data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IRetryDelayTimeAidlCalculator");
                    _data.writeInt(retryCount);
                    _data.writeInt(retryCountAll);
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    // Uses the fallback only when the remote side did not handle code 1 and a
                    // fallback has been assigned.
                    if (!_status && RetryDelayCalculatorStub.getDefaultImpl() != null) {
                        _result = RetryDelayCalculatorStub.getDefaultImpl().calculateDelay(retryCount, retryCountAll);
                        return _result;
                    }
                    _reply.readException();
                    // The delay is read as a 64-bit long, after readException has confirmed no
                    // remote error.
                    _result = _reply.readLong();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyRetry(@Nullable DownloadInfo downloadInfo, @Nullable String str) {
                // Not carried by any binder transaction
            }

            public IBinder asBinder() {
                return this.remote;
            }
        }
    }

    /**
     * Both arguments may be null; lacking a transaction code, this reaches only in-process
     * implementations.
     */
    void notifyRetry(@Nullable DownloadInfo downloadInfo, @Nullable String str);
}

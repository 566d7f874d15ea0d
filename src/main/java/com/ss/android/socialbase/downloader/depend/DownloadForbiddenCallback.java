/*
 * Lets one process tell another whether downloads to certain hosts are forbidden, using Android
 * binder. The Stub receives incoming transactions and calls the local implementation. The Proxy
 * packs each call into a Parcel and sends it to a remote binder. Code 1 carries a host list to
 * setForbiddenHosts, and code 2 returns isForbidden as an int. getForbiddenUri has no transaction,
 * so the Proxy answers it locally. Both sides must write and read the descriptor token and the
 * arguments in the same order. If the remote transact reports a code as unhandled and a default
 * implementation has been assigned, the Proxy calls that instead.
 */
package com.ss.android.socialbase.downloader.depend;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * getForbiddenUri runs only in the caller's process; the two methods that throw RemoteException
 * are the ones mapped to binder transactions.
 */
public interface DownloadForbiddenCallback extends IInterface {
    Uri getForbiddenUri(String host, String hostIp);

    void setForbiddenHosts(List<String> list) throws RemoteException;

    boolean isForbidden() throws RemoteException;

    public static abstract class DownloadForbiddenCallbackStub extends Binder implements DownloadForbiddenCallback {
        public DownloadForbiddenCallbackStub(){
            // Registering under the descriptor lets queryLocalInterface in the same process hand
            // back this object, so in-process callers skip marshalling entirely.
            attachInterface(this, "com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlCallback");
        }

        /**
         * Returns null for a null binder, and this same object when the binder is a local
         * implementation of this interface. Otherwise it returns a new Proxy that wraps the
         * binder.
         */
        public static DownloadForbiddenCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlCallback");
            if (iin == null || !(iin instanceof DownloadForbiddenCallback)) {
                return new DownloadForbiddenCallbackProxy(obj);
            }
            return(DownloadForbiddenCallback) iin;
        }

        public static DownloadForbiddenCallback getDefaultImpl() {
            // The fallback lives in a static field on the Proxy class, so one value is shared by
            // every Proxy of this interface.
            return DownloadForbiddenCallbackProxy.defaultImpl;
        }

        public IBinder asBinder() {

            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result;
            switch (code) {
                case 1:
                    // enforceInterface throws when the token written first by the caller does not
                    // match this descriptor, so no arguments are read from a mismatched Parcel.
                    data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlCallback");
                    // createStringArrayList reads what writeStringList wrote on the Proxy side; a
                    // null list sent there arrives here as null.
                    this.setForbiddenHosts(data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlCallback");
                    _result= this.isForbidden();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false; the Proxy treats
                    // any nonzero value as true.
                    reply.writeInt(_result?1:0);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class DownloadForbiddenCallbackProxy implements DownloadForbiddenCallback {
            private IBinder remote;
            /**
             * Stays null until something assigns it, and while null the Proxy uses no fallback.
             */
            public static DownloadForbiddenCallback defaultImpl;
            DownloadForbiddenCallbackProxy(IBinder remote){
                this.remote=remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public Uri getForbiddenUri(String host, String hostIp) {
                // Not carried by any binder transaction
                return null;
            }

            public boolean isForbidden() throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlCallback");
                    // A false return means the remote side did not handle code 2; only then, and
                    // only with a fallback set, is the default implementation consulted.
                    boolean _status = this.remote.transact(2, _data, _reply, 0);
                    if (!_status && DownloadForbiddenCallbackStub.getDefaultImpl() != null) {
                        _result =DownloadForbiddenCallbackStub.getDefaultImpl().isForbidden();
                        return _result;
                    }
                    // Rethrows an exception the remote side wrote in place of writeNoException. It
                    // must come before readInt, because the reply holds the status first and then
                    // the result.
                    _reply.readException();
                    // A reply int of 1 yields true; 0 falls back to _result, which is still false
                    // here.
                    return _reply.readInt()!=0?true:_result;
                } finally {
                    // Recycled in finally, so the pooled Parcels go back on the early fallback
                    // return and on exceptions alike.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setForbiddenHosts(List<String> list) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlCallback");
                    // Written after the token, matching the order in which the stub reads; a null
                    // list is sent and received as null.
                    _data.writeStringList(list);
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    if (!_status && DownloadForbiddenCallbackStub.getDefaultImpl() != null) {
                        DownloadForbiddenCallbackStub.getDefaultImpl().setForbiddenHosts(list);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}

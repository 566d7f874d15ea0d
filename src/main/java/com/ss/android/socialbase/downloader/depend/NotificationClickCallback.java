/*
 * Carries notification user actions for a download across processes through binder. The Stub
 * decodes transactions and calls the local implementation, and the Proxy encodes calls for a
 * remote binder. Codes 1, 2 and 3 map to onClickInfo, onDismiss and onRetry. Each sends a presence
 * flag, then the DownloadInfo if it is not null, and gets back a boolean encoded as an int.
 * onClick has no transaction, so the Proxy answers it locally with false. When the remote transact
 * reports a code as unhandled and a default implementation has been assigned, the Proxy calls that
 * one instead.
 */
package com.ss.android.socialbase.downloader.depend;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * onClick stays in the caller's process; the three DownloadInfo methods that throw RemoteException
 * are the binder-backed ones.
 */
public interface NotificationClickCallback extends IInterface {
    boolean onClick(Intent intent);

    boolean onClickInfo(DownloadInfo downloadInfo) throws RemoteException;

    boolean onDismiss(DownloadInfo downloadInfo) throws RemoteException;

    boolean onRetry(DownloadInfo downloadInfo) throws RemoteException;

    public static abstract class NotificationClickCallbackStub extends Binder implements NotificationClickCallback {
        public NotificationClickCallbackStub(){
            // Registers under the descriptor so that asInterface in the same process returns this
            // object rather than wrapping it in a Proxy.
            attachInterface(this,"com.ss.android.socialbase.downloader.depend.INotificationClickAidlCallback");
        }

        public static NotificationClickCallback getDefaultImpl() {
            // The fallback is a single static field on the Proxy class, shared by every Proxy of
            // this interface and null until assigned.
            return NotificationClickCallbackProxy.defaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code,Parcel data,Parcel reply,int flags) throws RemoteException{
            DownloadInfo downloadInfo;
            boolean retryResult;
            boolean dismissResult;
            boolean clickInfoResult;
            switch (code) {
                case 1:
                    data.enforceInterface("com.ss.android.socialbase.downloader.depend.INotificationClickAidlCallback");
                    // A flag of 0 means the caller passed null. Any other value means
                    // DownloadInfo's own fields follow, and they are rebuilt through its CREATOR.
                    if (data.readInt() != 0){
                        downloadInfo = DownloadInfo.CREATOR.createFromParcel(data);
                    }else{
                        downloadInfo = null;
                    }
                    clickInfoResult= this.onClickInfo(downloadInfo);
                    reply.writeNoException();
                    // true goes back as 1 and false as 0; the Proxy reads any nonzero value as
                    // true.
                    reply.writeInt(clickInfoResult?1:0);
                    return true;
                case 2:
                    data.enforceInterface("com.ss.android.socialbase.downloader.depend.INotificationClickAidlCallback");
                    if (data.readInt() != 0){
                        downloadInfo = DownloadInfo.CREATOR.createFromParcel(data);
                    }else{
                        downloadInfo = null;
                    }
                    dismissResult= this.onDismiss(downloadInfo);
                    reply.writeNoException();
                    reply.writeInt(dismissResult?1:0);
                    return true;
                case 3:
                    data.enforceInterface("com.ss.android.socialbase.downloader.depend.INotificationClickAidlCallback");
                    if (data.readInt() != 0){
                        downloadInfo = DownloadInfo.CREATOR.createFromParcel(data);
                    }else{
                        downloadInfo = null;
                    }
                    retryResult= this.onRetry(downloadInfo);
                    reply.writeNoException();
                    reply.writeInt(retryResult?1:0);
                    return true;
                // Answers a descriptor query with the same string the constructor registered, so a
                // peer can check which interface this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ss.android.socialbase.downloader.depend.INotificationClickAidlCallback");
                    return true;
                default:
                    return super.onTransact(code,data,reply,flags);
            }
        }

        /**
         * Returns null for a null binder and the local object when queryLocalInterface finds one
         * of this type. Otherwise it returns a new Proxy around the binder.
         */
        public static NotificationClickCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.ss.android.socialbase.downloader.depend.INotificationClickAidlCallback");
            if (iin == null || !(iin instanceof NotificationClickCallback)) {
                return new NotificationClickCallbackProxy(obj);
            }
            return(NotificationClickCallback) iin;
        }

        private static class NotificationClickCallbackProxy implements NotificationClickCallback {
            private IBinder remote;
            /**
             * Consulted only when a transact returns false; while null, an unhandled code falls
             * through to reading the reply.
             */
            public static NotificationClickCallback defaultImpl;
            NotificationClickCallbackProxy(IBinder remote){
                this.remote=remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean onClick(Intent intent) {
                // Not carried by any binder transaction
                return false;
            }

            /**
             * Sends code 2 with the download and reads back whether the remote side returned true;
             * the pooled Parcels are recycled in finally on every exit.
             */
            public boolean onDismiss(DownloadInfo downloadInfo) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.INotificationClickAidlCallback");
                    // The flag written before the object lets the stub tell a null argument from a
                    // present one; writeToParcel is called only when the flag is 1.
                    if (downloadInfo != null) {
                        _data.writeInt(1);
                        downloadInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = this.remote.transact(2, _data, _reply, 0);
                    // Falls back to the default implementation only when the remote side reported
                    // code 2 unhandled and a fallback exists.
                    if (!_status && NotificationClickCallbackStub.getDefaultImpl() != null) {
                       _result = NotificationClickCallbackStub.getDefaultImpl().onDismiss(downloadInfo);
                        return _result;
                    }
                    // Rethrows any exception the remote side recorded; the boolean can be read
                    // only after this status.
                    _reply.readException();
                    // Reply 1 becomes true and 0 becomes false.
                    if (_reply.readInt() != 0) {
                        _result = true;
                    } else {
                        _result = false;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean onClickInfo(DownloadInfo downloadInfo) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.INotificationClickAidlCallback");
                    if (downloadInfo != null) {
                        _data.writeInt(1);
                        downloadInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Code 1 must match the case in onTransact that calls onClickInfo.
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    if (!_status && NotificationClickCallbackStub.getDefaultImpl() != null) {
                       _result =NotificationClickCallbackStub.getDefaultImpl().onClickInfo(downloadInfo);
                        return _result;
                    }
                    _reply.readException();
                    // Nonzero yields true; zero returns _result, which is still false at this
                    // point.
                    return _reply.readInt()!=0?true:_result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean onRetry(DownloadInfo downloadInfo) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.INotificationClickAidlCallback");
                    if (downloadInfo != null) {
                        _data.writeInt(1);
                        downloadInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Code 3 reaches the onRetry case, with the same flag-then-object payload as
                    // the other two methods.
                    boolean _status = this.remote.transact(3, _data, _reply, 0);
                    if (!_status && NotificationClickCallbackStub.getDefaultImpl() != null) {
                        _result =NotificationClickCallbackStub.getDefaultImpl().onRetry(downloadInfo);
                        return _result;
                    }
                    _reply.readException();
                    // Any nonzero reply int means true.
                    return _reply.readInt()!=0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

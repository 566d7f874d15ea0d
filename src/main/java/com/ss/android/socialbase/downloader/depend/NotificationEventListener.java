/*
 * Sends download notification events across processes through binder. The Stub turns incoming
 * transactions into calls on the local implementation, and the Proxy encodes calls for a remote
 * binder. Code 1 delivers onNotificationEvent: an event type, an optional DownloadInfo behind a
 * presence flag, then a title and a message, with no return value. Code 2 passes a boolean to
 * setEnabled and returns a boolean. Code 3 returns getTag's string. onEventJson and getName have
 * no transaction, and the Proxy handles them locally. When a transact reports its code as
 * unhandled and a default implementation is assigned, the Proxy delegates to it.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;

/**
 * getTag, onNotificationEvent and setEnabled throw RemoteException because the Proxy sends them
 * over binder; onEventJson and getName stay local.
 */
public interface NotificationEventListener extends IInterface {
    String getTag() throws RemoteException;

    void onEventJson(JSONObject jsonObject);

    String getName();

    void onNotificationEvent(int eventType, DownloadInfo downloadInfo, String title, String msg) throws RemoteException;

    boolean setEnabled(boolean enable) throws RemoteException;

    abstract class NotificationEventListenerStub extends Binder implements NotificationEventListener {
        public NotificationEventListenerStub(){
            // Registering under the descriptor lets same-process lookups return this object
            // directly.
            attachInterface(this, "com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
        }

        /**
         * Returns null for a null binder, the local object when queryLocalInterface finds one of
         * this type, and otherwise a new Proxy.
         */
        public static NotificationEventListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
            if (iin == null || !(iin instanceof NotificationEventListener)) {
                return new NotificationEventListenerProxy(obj);
            }
            return ((NotificationEventListener) iin);
        }

        public IBinder asBinder() {
            return this;
        }

        public static NotificationEventListener getDefaultImpl() {
            // Reads the single static fallback held on the Proxy class; null until something
            // assigns it.
            return NotificationEventListenerProxy.defaultImpl;
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            DownloadInfo _arg1;
            String _result;
            boolean enabledResult;
            switch (code) {
                case 1:
                    data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
                    // The event type is read before the presence flag, mirroring the Proxy, which
                    // writes eventType first.
                    int eventType = data.readInt();
                    if (data.readInt() != 0) {
                        _arg1 =DownloadInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    // Java evaluates arguments left to right, so the first readString yields the
                    // title and the second the message, the same order the Proxy writes them.
                    this.onNotificationEvent(eventType, _arg1, data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
                    // Any nonzero int becomes true; the returned boolean goes back as 1 or 0.
                    enabledResult=this.setEnabled(data.readInt()!=0);
                    reply.writeNoException();
                    reply.writeInt(enabledResult?1:0);
                    return true;
                case 3:
                    data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
                    _result=this.getTag();
                    reply.writeNoException();
                    // writeString accepts null, so a null tag reaches the Proxy as null.
                    reply.writeString(_result);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class NotificationEventListenerProxy implements NotificationEventListener {
            /**
             * Shared by every Proxy of this interface; used only when a transact returns false.
             */
            public static NotificationEventListener defaultImpl;
            private IBinder remote;

            NotificationEventListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Sends code 3 with no arguments and reads back one string after the exception status.
             */
            public String getTag() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result = null;
                try {
                    _data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
                    boolean _status = this.remote.transact(3, _data, _reply, 0);
                    // Delegates only when the remote side reported code 3 unhandled and a fallback
                    // is set; otherwise the reply is read as usual.
                    if (!_status && NotificationEventListenerStub.getDefaultImpl() != null) {
                        _result = NotificationEventListenerStub.getDefaultImpl().getTag();
                        return _result;
                    }
                    _reply.readException();
                    _result =_reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onEventJson(JSONObject jsonObject) {
                // Not carried by any binder transaction
            }

            @Override
            public String getName() {
                // Not carried by any binder transaction
                return null;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Writes the token, the event type, the presence flag, the optional DownloadInfo, then
             * the title and the message. The stub reads them in exactly this order.
             */
            public void onNotificationEvent(int eventType, DownloadInfo downloadInfo, String title, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
                    _data.writeInt(eventType);
                    if (downloadInfo != null) {
                        _data.writeInt(1);
                        downloadInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(title);
                    _data.writeString(msg);
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    if (!_status && NotificationEventListenerStub.getDefaultImpl() != null) {
                        NotificationEventListenerStub.getDefaultImpl().onNotificationEvent(eventType, downloadInfo, title, msg);
                        return;
                    }
                    // Nothing follows the status in the reply, but readException still rethrows a
                    // remote failure.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean setEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
                    // The boolean is sent as 1 or 0; the stub treats any nonzero value as true.
                    _data.writeInt(enabled?1:0);
                    boolean _status = this.remote.transact(2, _data, _reply, 0);
                    if (!_status && NotificationEventListenerStub.getDefaultImpl() != null) {
                        _result =NotificationEventListenerStub.getDefaultImpl().setEnabled(enabled);
                        return _result;
                    }
                    _reply.readException();
                    // The remote result arrives as an int, and nonzero means true.
                    return _reply.readInt()!=0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }
}

/*
 * Defines a Binder callback for order events in the usual AIDL shape: Stub is the receiving side
 * and Proxy the sending side, and both use one wire format keyed by a single interface descriptor
 * string. Each of the five callbacks sends one optional Order: the caller writes the descriptor, a
 * 1/0 presence flag and the order, and the receiver replies with an exception header, the flag and
 * the order written back. The Proxy then reads that returned order into the caller's own object,
 * so changes made by the receiver flow back. asInterface chooses between the local object and a
 * Proxy, and the transaction codes tie each method to its case.
 */
package com.sydalio.daijia.alliance.modules.order;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.sydalio.daijia.alliance.modules.order.model.Order;

/**
 * 订单状态变化的跨进程回调接口
 */
public interface OrderManagerListener extends IInterface {
    abstract class Stub extends Binder implements OrderManagerListener {
        public Stub() {
            // Registering under the descriptor lets queryLocalInterface find this object when the
            // caller is in the same process.
            this.attachInterface(this, "com.sydalio.daijia.alliance.modules.order.IOrderManagerListener");
        }

        public static OrderManagerListener asInterface(IBinder obj) {
            // A null binder gives a null listener rather than a Proxy.
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.sydalio.daijia.alliance.modules.order.IOrderManagerListener");
                // In-process, the local Stub is returned and calls run directly without parceling.
                // Otherwise every call goes through a Proxy over the binder.
                return (iin instanceof OrderManagerListener) ? (OrderManagerListener) iin : new Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Order request;
            boolean res;
            switch (code) {
                // Answers the standard descriptor query so the other side can check which
                // interface it is talking to.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.sydalio.daijia.alliance.modules.order.IOrderManagerListener");
                    res = true;
                    break;
                }
                case TRANSACTION_onOrderCreated: {
                    // enforceInterface throws a SecurityException when the token written by the
                    // sender does not match this descriptor.
                    data.enforceInterface("com.sydalio.daijia.alliance.modules.order.IOrderManagerListener");
                    request = null;
                    // A 0 flag means the caller passed null, and the callback is then invoked with
                    // null.
                    if (0 != data.readInt()) {
                        request = Order.CREATOR.createFromParcel(data);
                    }
                    this.onOrderCreated(request);
                    // The reply layout must mirror what Proxy reads: the exception header, then
                    // the presence flag, then the order.
                    reply.writeNoException();
                    if (request != null) {
                        reply.writeInt(1);
                        // This order is written as a return value.
                        request.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    res = true;
                    break;
                }
                // Same read, call and write-back sequence as the order-created case; only the
                // callback differs.
                case TRANSACTION_onOrderUpdated: {
                    data.enforceInterface("com.sydalio.daijia.alliance.modules.order.IOrderManagerListener");
                    request = null;
                    if (0 != data.readInt()) {
                        request = Order.CREATOR.createFromParcel(data);
                    }
                    this.onOrderUpdated(request);
                    reply.writeNoException();
                    if (request != null) {
                        reply.writeInt(1);
                        request.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    res = true;
                    break;
                }
                case TRANSACTION_onWaitingChanged: {
                    data.enforceInterface("com.sydalio.daijia.alliance.modules.order.IOrderManagerListener");
                    request = null;
                    if (0 != data.readInt()) {
                        request = Order.CREATOR.createFromParcel(data);
                    }
                    this.onWaitingChanged(request);
                    reply.writeNoException();
                    if (request != null) {
                        reply.writeInt(1);
                        request.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    res = true;
                    break;
                }
                case TRANSACTION_onDistanceChanged: {
                    data.enforceInterface("com.sydalio.daijia.alliance.modules.order.IOrderManagerListener");
                    request = null;
                    if (0 != data.readInt()) {
                        request = Order.CREATOR.createFromParcel(data);
                    }
                    this.onDistanceChanged(request);
                    reply.writeNoException();
                    if (request != null) {
                        reply.writeInt(1);
                        request.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    res = true;
                    break;
                }
                case TRANSACTION_onWaitingTimeChanged: {
                    data.enforceInterface("com.sydalio.daijia.alliance.modules.order.IOrderManagerListener");
                    request = null;
                    if (0 != data.readInt()) {
                        request = Order.CREATOR.createFromParcel(data);
                    }
                    this.onWaitingTimeChanged(request);
                    reply.writeNoException();
                    if (request != null) {
                        reply.writeInt(1);
                        request.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    res = true;
                    break;
                }
                default:
                    // Unknown codes go to Binder's default handling.
                    res = super.onTransact(code, data, reply, flags);
            }
            return res;
        }

        /**
         * Sends each callback to a listener behind the binder. Each method marshals its order,
         * makes a transact call that waits for the reply, and copies the reply back.
         */
        private static class Proxy implements OrderManagerListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onOrderCreated(Order request) throws RemoteException {
                // Parcels come from the pool and are recycled in finally, even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sydalio.daijia.alliance.modules.order.IOrderManagerListener");

                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Flags 0 makes this a two-way call, so it waits for the remote callback to
                    // finish.
                    mRemote.transact(TRANSACTION_onOrderCreated, data, reply, 0);
                    // Rethrows an exception reported by the remote side before the reply body is
                    // read.
                    reply.readException();
                    if (0 != reply.readInt()) {
                        // Writes the returned fields into the caller's object. The Stub replies
                        // with flag 0 when it received null, so this line is not reached with a
                        // null request.
                        request.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onOrderUpdated(Order request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sydalio.daijia.alliance.modules.order.IOrderManagerListener");

                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Same marshalling as onOrderCreated, with its own transaction code.
                    mRemote.transact(TRANSACTION_onOrderUpdated, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        request.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onWaitingChanged(Order request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sydalio.daijia.alliance.modules.order.IOrderManagerListener");

                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    mRemote.transact(TRANSACTION_onWaitingChanged, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        request.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDistanceChanged(Order request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sydalio.daijia.alliance.modules.order.IOrderManagerListener");

                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Each Proxy method must send the code that routes to its own case in
                    // onTransact; a swapped code would invoke a different callback on the remote
                    // side.
                    mRemote.transact(TRANSACTION_onDistanceChanged, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        request.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onWaitingTimeChanged(Order request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sydalio.daijia.alliance.modules.order.IOrderManagerListener");

                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    mRemote.transact(TRANSACTION_onWaitingTimeChanged, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        request.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in method order. Both sides must use the
         * same numbering, so existing values must not be renumbered.
         */
        static final int TRANSACTION_onOrderCreated = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onOrderUpdated = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onWaitingChanged = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onDistanceChanged = (FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onWaitingTimeChanged = (FIRST_CALL_TRANSACTION + 4);
    }

    /**
     * The receiver may modify the order it is given. Over a Proxy, those changes are copied back
     * into the caller's object.
     */
    void onOrderCreated(Order order) throws RemoteException;

    void onOrderUpdated(Order order) throws RemoteException;

    void onWaitingChanged(Order order) throws RemoteException;

    void onDistanceChanged(Order order) throws RemoteException;

    void onWaitingTimeChanged(Order order) throws RemoteException;
}

/*
 * Defines the order service's Binder protocol in both directions. A caller gets an IOrderManager
 * from asInterface: in the service's own process that is the Stub subclass itself, and elsewhere a
 * Proxy. The Proxy packs each call into a Parcel, sends it with transact and unpacks the reply. On
 * the receiving side, Stub.onTransact checks the interface token, reads the arguments in exactly
 * the order the Proxy wrote them, calls the implementation, then writes a success marker and any
 * result. Both sides must share the descriptor, the transaction codes and the field order of every
 * call.
 */
package com.sydalio.daijia.alliance.modules.order;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.modules.order.model.PriceConfig;

import java.util.List;

/**
 * 订单服务的跨进程接口: OrderServiceBridge implements it in the order process, and
 * OrderServiceClient calls it through Stub.asInterface.
 */
public interface IOrderManager extends IInterface {

    abstract class Stub extends Binder implements IOrderManager {
        /**
         * Used both as the token written ahead of every call and as the key the local object is
         * registered under; Proxy and Stub must use the identical string.
         */
        static final String DESCRIPTOR = "com.sydalio.daijia.alliance.modules.order.IOrderManager";

        public Stub() {
            // Registers this object for DESCRIPTOR, so queryLocalInterface in this process returns
            // it and asInterface skips the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder of this process gives the local object itself,
         * any other is wrapped in a Proxy.
         */
        public static IOrderManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local hit returns the Stub object itself, so calls run directly on the caller's
            // thread without any parcel.
            return (iin instanceof IOrderManager) ? (IOrderManager) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered before the token check, because a request for the interface name carries no
            // token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // With FIRST_CALL_TRANSACTION equal to 1, valid codes run from 1 for adjustDistance to
            // 21 for cancelOrder; code 22, or any other code outside that range, goes to Binder's
            // own handling before any token is read.
            if (code < TRANSACTION_adjustDistance || code > TRANSACTION_cancelOrder) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token is not DESCRIPTOR, so no argument
            // is ever read from a foreign parcel.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_adjustDistance:
                    // Each argument-taking case reads its values, calls the implementation, then
                    // writes the success marker that the Proxy's readException expects.
                    this.adjustDistance(data.readDouble());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_reportStatus: {
                    // The read order must match the Proxy's writes exactly: int, long, int flag,
                    // float, double, string. Swapping any pair would silently shift every later
                    // value.
                    int status = data.readInt();
                    long timeMillis = data.readLong();
                    boolean accuracy = data.readInt() != 0;
                    float speed = data.readFloat();
                    double distance = data.readDouble();
                    String str = data.readString();
                    this.reportStatus(status, timeMillis, accuracy, speed, distance, str);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_adjustWaitingTime:
                    this.adjustWaitingTime(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setPriceConfig:
                    // A leading int says whether a PriceConfig follows; 0 passes null to the
                    // implementation without reading further.
                    this.setPriceConfig(data.readInt() != 0 ? PriceConfig.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerCallback:
                    // The listener arrives as a raw binder and is turned into an
                    // OrderManagerListener by that interface's own asInterface.
                    this.registerCallback(OrderManagerListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setOrderNo:
                    this.setOrderNo(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeCompletedOrders:
                    // Reads a list written with writeTypedList; a null list sent by the caller
                    // arrives as null.
                    this.removeCompletedOrders(data.createTypedArrayList(Order.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setUseDidiView:
                    this.setUseDidiView(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isUseDidiView: {
                    // The result is computed before writeNoException, so an exception thrown by
                    // the implementation leaves no success marker ahead of it.
                    boolean result = this.isUseDidiView();
                    reply.writeNoException();
                    // The result follows the success marker as 1 or 0, and callBoolean reads it
                    // with readInt.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getCompletedOrders: {
                    List<Order> result = this.getCompletedOrders();
                    reply.writeNoException();
                    // Written as a typed list, which the Proxy reads back with
                    // createTypedArrayList and Order.CREATOR.
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_unregisterCallback:
                    this.unregisterCallback(OrderManagerListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getCurrentOrder:
                    // Objects returned to the caller go through writeResult, which adds the
                    // presence flag the Proxy reads before unpacking.
                    writeResult(reply, this.getCurrentOrder());
                    return true;
                case TRANSACTION_getPriceConfig:
                    writeResult(reply, this.getPriceConfig());
                    return true;
                case TRANSACTION_createOrder: {
                    boolean result = this.createOrder();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // The argument-free commands only break here and share the single writeNoException
                // after the switch.
                case TRANSACTION_markArrived:
                    this.markArrived();
                    break;
                case TRANSACTION_startDriving:
                    this.startDriving();
                    break;
                case TRANSACTION_endDriving:
                    this.endDriving();
                    break;
                case TRANSACTION_submitOrder:
                    this.submitOrder();
                    break;
                case TRANSACTION_startWaiting:
                    this.startWaiting();
                    break;
                case TRANSACTION_stopWaiting:
                    this.stopWaiting();
                    break;
                case TRANSACTION_cancelOrder:
                    this.cancelOrder();
                    break;
            }
            // Reached only by the seven commands that have no result; every other case has already
            // returned.
            reply.writeNoException();
            return true;
        }

        /** A presence flag (0 means null), then the object written as a return value. */
        private static void writeResult(Parcel reply, Parcelable result) {
            reply.writeNoException();
            if (result != null) {
                reply.writeInt(1);
                // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a result,
                // a hint some Parcelables use to release resources.
                result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                // A lone 0 tells the Proxy to return null without calling the creator.
                reply.writeInt(0);
            }
        }

        /**
         * Sending side: writes the interface token and the arguments, makes a blocking call, and
         * rethrows any exception raised remotely before reading the result.
         */
        private static class Proxy implements IOrderManager {
            /**
             * The remote binder every call is sent through; asBinder hands it back so the caller
             * can pass it on or compare it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel obtainData() {
                Parcel data = Parcel.obtain();
                // Written first on every call, because the Stub's enforceInterface rejects a
                // parcel without it.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /** Sends data, recycles it, and returns the checked reply; the caller recycles the reply. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make the call synchronous: the thread blocks until the other process
                    // has filled reply.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception the remote side wrote into reply, so a result is only
                    // ever read after a success.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the reply is recycled here, because no caller will receive it; on
                    // success the caller owns it.
                    reply.recycle();
                    throw e;
                } finally {
                    // Runs on both paths, so every data parcel obtained is recycled exactly once;
                    // callers must not touch data after call.
                    data.recycle();
                }
            }

            private void callVoid(int code, Parcel data) throws RemoteException {
                // Commands without a result still check the reply for a remote exception before
                // recycling it.
                call(code, data).recycle();
            }

            private boolean callBoolean(int code) throws RemoteException {
                // Used by the two argument-free queries; the data parcel carries only the token.
                Parcel reply = call(code, obtainData());
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Mirrors the Stub's read: 1 followed by the object's fields, or a lone 0 for null.
             * Flags 0 mark the object as an argument rather than a return value.
             */
            private static void writeArg(Parcel data, Parcelable value) {
                if (value != null) {
                    data.writeInt(1);
                    value.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            @Override
            public void adjustDistance(double delta) throws RemoteException {
                Parcel data = obtainData();
                data.writeDouble(delta);
                callVoid(TRANSACTION_adjustDistance, data);
            }

            @Override
            public void reportStatus(int status, long timeMillis, boolean accuracy, float speed, double distance, String str) throws RemoteException {
                Parcel data = obtainData();
                data.writeInt(status);
                data.writeLong(timeMillis);
                // Sent as 1 or 0; the Stub treats any nonzero value as true.
                data.writeInt(accuracy ? 1 : 0);
                data.writeFloat(speed);
                data.writeDouble(distance);
                data.writeString(str);
                callVoid(TRANSACTION_reportStatus, data);
            }

            @Override
            public void adjustWaitingTime(long delta) throws RemoteException {
                Parcel data = obtainData();
                data.writeLong(delta);
                callVoid(TRANSACTION_adjustWaitingTime, data);
            }

            @Override
            public void setPriceConfig(PriceConfig config) throws RemoteException {
                Parcel data = obtainData();
                writeArg(data, config);
                callVoid(TRANSACTION_setPriceConfig, data);
            }

            @Override
            public void registerCallback(OrderManagerListener listener) throws RemoteException {
                Parcel data = obtainData();
                // A null listener goes out as a null binder.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                callVoid(TRANSACTION_registerCallback, data);
            }

            @Override
            public void setOrderNo(String orderNo) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(orderNo);
                callVoid(TRANSACTION_setOrderNo, data);
            }

            @Override
            public void removeCompletedOrders(List<Order> orders) throws RemoteException {
                Parcel data = obtainData();
                // The Stub reads this with createTypedArrayList; each element is written through
                // Order's writeToParcel.
                data.writeTypedList(orders);
                callVoid(TRANSACTION_removeCompletedOrders, data);
            }

            @Override
            public void setUseDidiView(boolean useDidiView) throws RemoteException {
                Parcel data = obtainData();
                data.writeInt(useDidiView ? 1 : 0);
                callVoid(TRANSACTION_setUseDidiView, data);
            }

            @Override
            public boolean isUseDidiView() throws RemoteException {
                return callBoolean(TRANSACTION_isUseDidiView);
            }

            @Override
            public List<Order> getCompletedOrders() throws RemoteException {
                Parcel reply = call(TRANSACTION_getCompletedOrders, obtainData());
                try {
                    return reply.createTypedArrayList(Order.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void unregisterCallback(OrderManagerListener listener) throws RemoteException {
                Parcel data = obtainData();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                callVoid(TRANSACTION_unregisterCallback, data);
            }

            @Override
            public Order getCurrentOrder() throws RemoteException {
                Parcel reply = call(TRANSACTION_getCurrentOrder, obtainData());
                try {
                    // Reads the flag writeResult put first; 0 means the implementation returned
                    // null, and the caller gets null.
                    return reply.readInt() != 0 ? Order.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public PriceConfig getPriceConfig() throws RemoteException {
                Parcel reply = call(TRANSACTION_getPriceConfig, obtainData());
                try {
                    return reply.readInt() != 0 ? PriceConfig.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean createOrder() throws RemoteException {
                return callBoolean(TRANSACTION_createOrder);
            }

            @Override
            public void markArrived() throws RemoteException {
                callVoid(TRANSACTION_markArrived, obtainData());
            }

            @Override
            public void startDriving() throws RemoteException {
                callVoid(TRANSACTION_startDriving, obtainData());
            }

            @Override
            public void endDriving() throws RemoteException {
                callVoid(TRANSACTION_endDriving, obtainData());
            }

            @Override
            public void submitOrder() throws RemoteException {
                callVoid(TRANSACTION_submitOrder, obtainData());
            }

            @Override
            public void startWaiting() throws RemoteException {
                callVoid(TRANSACTION_startWaiting, obtainData());
            }

            @Override
            public void stopWaiting() throws RemoteException {
                callVoid(TRANSACTION_stopWaiting, obtainData());
            }

            @Override
            public void cancelOrder() throws RemoteException {
                callVoid(TRANSACTION_cancelOrder, obtainData());
            }
        }

        /**
         * Codes follow the method order from FIRST_CALL_TRANSACTION; both processes must agree on
         * them, and onTransact relies on adjustDistance..cancelOrder being one unbroken range.
         */
        static final int TRANSACTION_adjustDistance = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_reportStatus = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_adjustWaitingTime = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setPriceConfig = (FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_registerCallback = (FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setOrderNo = (FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_removeCompletedOrders = (FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_setUseDidiView = (FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_isUseDidiView = (FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getCompletedOrders = (FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_unregisterCallback = (FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getCurrentOrder = (FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getPriceConfig = (FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_createOrder = (FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_markArrived = (FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_startDriving = (FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_endDriving = (FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_submitOrder = (FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_startWaiting = (FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_stopWaiting = (FIRST_CALL_TRANSACTION + 19);
        /**
         * Upper bound of the range onTransact accepts. A new method needs FIRST_CALL_TRANSACTION +
         * 21, matching Stub and Proxy cases, and a widened range check.
         */
        static final int TRANSACTION_cancelOrder = (FIRST_CALL_TRANSACTION + 20);
    }

    /** Adjusts the current order's distance by delta (km). */
    void adjustDistance(double delta) throws RemoteException;

    /**
     * accuracy travels as an int flag; str may be null, since writeString and readString carry
     * null across.
     */
    void reportStatus(int status, long timeMillis, boolean accuracy, float speed, double distance, String str) throws RemoteException;

    /** Adjusts the current order's waiting time by delta (ms). */
    void adjustWaitingTime(long delta) throws RemoteException;

    /**
     * config may be null; the presence flag carries that across.
     */
    void setPriceConfig(PriceConfig config) throws RemoteException;

    void registerCallback(OrderManagerListener listener) throws RemoteException;

    /**
     * orderNo may be null; writeString carries null across.
     */
    void setOrderNo(String orderNo) throws RemoteException;

    void removeCompletedOrders(List<Order> orders) throws RemoteException;

    void setUseDidiView(boolean useDidiView) throws RemoteException;

    boolean isUseDidiView() throws RemoteException;

    /**
     * A null list from the implementation comes back as null, and an empty one as an empty list.
     */
    List<Order> getCompletedOrders() throws RemoteException;

    void unregisterCallback(OrderManagerListener listener) throws RemoteException;

    /**
     * Null when the implementation returns null; HomeActivity then opens no order page.
     */
    Order getCurrentOrder() throws RemoteException;

    PriceConfig getPriceConfig() throws RemoteException;

    /**
     * The result comes back as an int flag; HomeActivity treats false as no order to open.
     */
    boolean createOrder() throws RemoteException;

    void markArrived() throws RemoteException;

    void startDriving() throws RemoteException;

    void endDriving() throws RemoteException;

    void submitOrder() throws RemoteException;

    void startWaiting() throws RemoteException;

    void stopWaiting() throws RemoteException;

    void cancelOrder() throws RemoteException;
}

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
        static final String DESCRIPTOR = "com.sydalio.daijia.alliance.modules.order.IOrderManager";

        public Stub() {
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
            return (iin instanceof IOrderManager) ? (IOrderManager) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_addIncome || code > TRANSACTION_reset) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_addIncome:
                    this.addIncome(data.readDouble());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_reportStatus: {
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
                case TRANSACTION_addDuration:
                    this.addDuration(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setOrderInfo:
                    this.setOrderInfo(data.readInt() != 0 ? PriceConfig.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerCallback:
                    this.registerCallback(OrderManagerListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setOrderNo:
                    this.setOrderNo(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateOrders:
                    this.updateOrders(data.createTypedArrayList(Order.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setListening:
                    this.setListening(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isRunning: {
                    boolean result = this.isRunning();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getOrders: {
                    List<Order> result = this.getOrders();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_unregisterCallback:
                    this.unregisterCallback(OrderManagerListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getCurrentOrder:
                    writeResult(reply, this.getCurrentOrder());
                    return true;
                case TRANSACTION_getOrderInfo:
                    writeResult(reply, this.getOrderInfo());
                    return true;
                case TRANSACTION_isActive: {
                    boolean result = this.isActive();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_cancel:
                    this.cancel();
                    break;
                case TRANSACTION_start:
                    this.start();
                    break;
                case TRANSACTION_stop:
                    this.stop();
                    break;
                case TRANSACTION_pause:
                    this.pause();
                    break;
                case TRANSACTION_resume:
                    this.resume();
                    break;
                case TRANSACTION_finish:
                    this.finish();
                    break;
                case TRANSACTION_reset:
                    this.reset();
                    break;
            }
            reply.writeNoException();
            return true;
        }

        /** A presence flag (0 means null), then the object written as a return value. */
        private static void writeResult(Parcel reply, Parcelable result) {
            reply.writeNoException();
            if (result != null) {
                reply.writeInt(1);
                result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
        }

        /**
         * Sending side: writes the interface token and the arguments, makes a blocking call, and
         * rethrows any exception raised remotely before reading the result.
         */
        private static class Proxy implements IOrderManager {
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
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /** Sends data, recycles it, and returns the checked reply; the caller recycles the reply. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private void callVoid(int code, Parcel data) throws RemoteException {
                call(code, data).recycle();
            }

            private boolean callBoolean(int code) throws RemoteException {
                Parcel reply = call(code, obtainData());
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            private static void writeArg(Parcel data, Parcelable value) {
                if (value != null) {
                    data.writeInt(1);
                    value.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            @Override
            public void addIncome(double income) throws RemoteException {
                Parcel data = obtainData();
                data.writeDouble(income);
                callVoid(TRANSACTION_addIncome, data);
            }

            @Override
            public void reportStatus(int status, long timeMillis, boolean accuracy, float speed, double distance, String str) throws RemoteException {
                Parcel data = obtainData();
                data.writeInt(status);
                data.writeLong(timeMillis);
                data.writeInt(accuracy ? 1 : 0);
                data.writeFloat(speed);
                data.writeDouble(distance);
                data.writeString(str);
                callVoid(TRANSACTION_reportStatus, data);
            }

            @Override
            public void addDuration(long delta) throws RemoteException {
                Parcel data = obtainData();
                data.writeLong(delta);
                callVoid(TRANSACTION_addDuration, data);
            }

            @Override
            public void setOrderInfo(PriceConfig config) throws RemoteException {
                Parcel data = obtainData();
                writeArg(data, config);
                callVoid(TRANSACTION_setOrderInfo, data);
            }

            @Override
            public void registerCallback(OrderManagerListener listener) throws RemoteException {
                Parcel data = obtainData();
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
            public void updateOrders(List<Order> orders) throws RemoteException {
                Parcel data = obtainData();
                data.writeTypedList(orders);
                callVoid(TRANSACTION_updateOrders, data);
            }

            @Override
            public void setListening(boolean value) throws RemoteException {
                Parcel data = obtainData();
                data.writeInt(value ? 1 : 0);
                callVoid(TRANSACTION_setListening, data);
            }

            @Override
            public boolean isRunning() throws RemoteException {
                return callBoolean(TRANSACTION_isRunning);
            }

            @Override
            public List<Order> getOrders() throws RemoteException {
                Parcel reply = call(TRANSACTION_getOrders, obtainData());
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
                    return reply.readInt() != 0 ? Order.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public PriceConfig getOrderInfo() throws RemoteException {
                Parcel reply = call(TRANSACTION_getOrderInfo, obtainData());
                try {
                    return reply.readInt() != 0 ? PriceConfig.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isActive() throws RemoteException {
                return callBoolean(TRANSACTION_isActive);
            }

            @Override
            public void cancel() throws RemoteException {
                callVoid(TRANSACTION_cancel, obtainData());
            }

            @Override
            public void start() throws RemoteException {
                callVoid(TRANSACTION_start, obtainData());
            }

            @Override
            public void stop() throws RemoteException {
                callVoid(TRANSACTION_stop, obtainData());
            }

            @Override
            public void pause() throws RemoteException {
                callVoid(TRANSACTION_pause, obtainData());
            }

            @Override
            public void resume() throws RemoteException {
                callVoid(TRANSACTION_resume, obtainData());
            }

            @Override
            public void finish() throws RemoteException {
                callVoid(TRANSACTION_finish, obtainData());
            }

            @Override
            public void reset() throws RemoteException {
                callVoid(TRANSACTION_reset, obtainData());
            }
        }

        /**
         * Codes follow the method order from FIRST_CALL_TRANSACTION; both processes must agree on
         * them, and onTransact relies on addIncome..reset being one unbroken range.
         */
        static final int TRANSACTION_addIncome = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_reportStatus = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_addDuration = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setOrderInfo = (FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_registerCallback = (FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setOrderNo = (FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_updateOrders = (FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_setListening = (FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_isRunning = (FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getOrders = (FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_unregisterCallback = (FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getCurrentOrder = (FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getOrderInfo = (FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_isActive = (FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_cancel = (FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_start = (FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_stop = (FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_pause = (FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_resume = (FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_finish = (FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_reset = (FIRST_CALL_TRANSACTION + 20);
    }

    /** Adjusts the current order's distance by income (km). */
    void addIncome(double income) throws RemoteException;

    void reportStatus(int status, long timeMillis, boolean accuracy, float speed, double distance, String str) throws RemoteException;

    /** Adjusts the current order's waiting time by delta (ms). */
    void addDuration(long delta) throws RemoteException;

    void setOrderInfo(PriceConfig config) throws RemoteException;

    void registerCallback(OrderManagerListener listener) throws RemoteException;

    void setOrderNo(String orderNo) throws RemoteException;

    void updateOrders(List<Order> orders) throws RemoteException;

    void setListening(boolean value) throws RemoteException;

    boolean isRunning() throws RemoteException;

    List<Order> getOrders() throws RemoteException;

    void unregisterCallback(OrderManagerListener listener) throws RemoteException;

    Order getCurrentOrder() throws RemoteException;

    PriceConfig getOrderInfo() throws RemoteException;

    boolean isActive() throws RemoteException;

    void cancel() throws RemoteException;

    void start() throws RemoteException;

    void stop() throws RemoteException;

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    void finish() throws RemoteException;

    void reset() throws RemoteException;
}

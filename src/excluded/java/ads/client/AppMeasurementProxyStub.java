/*
 * Serves a binder interface by switching on the transaction code in onTransact, reading that
 * code's arguments from the incoming Parcel and handing them to the service object reached through
 * the AppMeasurementHolder delegate. Most codes wrap the arguments in a task object and pass it to
 * the service's e method; a few call a service method or read a field directly and return the
 * value. Codes 2, 10, 11, 16 and 17 also pair the task with a fresh ResultHolder and block on it
 * with a bound before replying. Every handled code writes the no-exception marker before any
 * result, and codes outside 1 to 19 return false.
 */
package ads.client;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.measurement.zzef;

import measurementapi.AppMeasurementDelegate;

import java.util.List;
import java.util.Map;

/**
 * Abstract so that a concrete subclass supplies the delegate; onTransact casts this to
 * AppMeasurementHolder, so a subclass that is not one fails with ClassCastException on its first
 * handled call.
 */
public abstract class AppMeasurementProxyStub extends AbstractBinderStub {
    public AppMeasurementProxyStub() {
        super("com.google.android.gms.ads.measurement.IAppMeasurementProxy");
    }

    @Override
    public final boolean onTransact(int code, Parcel in, Parcel out) throws RemoteException {
        Bundle args;
        zzef service;
        measurement.ResultHolder result;
        Object unwrap;
        Bundle bundle;
        String origin;
        String name;
        Activity object;
        int count;
        List list;
        boolean bit;
        AppMeasurementDelegate object2;
        switch (code) {
            // Queues the event task with a ResultHolder that is never read, so the reply is
            // written without awaiting the holder, unlike code 2.
            case 1:
                args = ParcelUtil.readParcelable(in, Bundle.CREATOR);
                service = ((AppMeasurementHolder)this).delegate.service;
                // getClass() acts as a null check: it throws NullPointerException when the
                // delegate's service is null, before any task is built or queued.
                service.getClass();
                measurement.ResultHolder result2 = new measurement.ResultHolder();
                service.e(new measurement.EventTask(service, args, result2));
                out.writeNoException();
                return true;
            case 2:
                args = ParcelUtil.readParcelable(in, Bundle.CREATOR);
                service = ((AppMeasurementHolder)this).delegate.service;
                service.getClass();
                result = new measurement.ResultHolder();
                service.e(new measurement.EventTask(service, args, result));
                // Same task as code 1, but here the thread blocks on awaitBundle with a bound of
                // 5000 and writes whatever Bundle it returns into the reply.
                bundle = result.awaitBundle(5000);
                out.writeNoException();
                ParcelUtil.writeBundle(out, bundle);
                return true;
            case 3:
                String s2 = in.readString();
                origin  = in.readString();
                bundle = ParcelUtil.readParcelable(in, Bundle.CREATOR);
                ((AppMeasurementHolder)this).delegate.service.d(s2, origin, bundle, true, true, null);
                out.writeNoException();
                return true;
            case 4:
                name = in.readString();
                origin = in.readString();
                unwrap = IObjectWrapper.Stub.asInterface(in.readStrongBinder());
                object2 = ((AppMeasurementHolder)this).delegate;
                // A null binder leaves unwrap null; otherwise the wrapper is replaced by the
                // object it wraps, so the task receives the plain value, not the IObjectWrapper.
                if (unwrap != null) {
                    unwrap = ObjectWrapper.unwrap((IObjectWrapper)unwrap);
                }
                zzef service2 = object2.service;
                service2.getClass();
                service2.e(new measurement.SetUserPropertyTask(service2, name, origin, unwrap, true));
                out.writeNoException();
                return true;
            case 5:
                name  = in.readString();
                origin = in.readString();
                ClassLoader classLoader = ParcelUtil.classLoader;
                // Booleans travel as ints: any nonzero value reads as true, matching a writer that
                // sends 1 or 0.
                bit = in.readInt() != 0;
                Map map =((AppMeasurementHolder)this).delegate.service.j(name, origin, bit);
                out.writeNoException();
                // The Map returned by j goes out through writeMap, so its keys and values must be
                // types Parcel can write.
                out.writeMap(map);
                return true;
            case 6:
                name = in.readString();
                count = ((AppMeasurementHolder)this).delegate.service.f(name);
                out.writeNoException();
                out.writeInt(count);
                return true;
            case 7:
                args = ParcelUtil.readParcelable(in, Bundle.CREATOR);
                zzef service3 = ((AppMeasurementHolder)this).delegate.service;
                service3.getClass();
                service3.e(new measurement.ConsentTask(service3, args, 0));
                out.writeNoException();
                return true;
            case 8:
                name = in.readString();
                origin = in.readString();
                bundle = ParcelUtil.readParcelable(in, Bundle.CREATOR);
                zzef service4 = ((AppMeasurementHolder)this).delegate.service;
                service4.getClass();
                service4.e(new measurement.LogEventTask(service4, name, origin, bundle));
                out.writeNoException();
                return true;
            case 9:
                name = in.readString();
                origin = in.readString();
                list = ((AppMeasurementHolder)this).delegate.service.i(name, origin);
                out.writeNoException();
                out.writeList(list);
                return true;
            case 10:
                service = ((AppMeasurementHolder)this).delegate.service;
                service.getClass();
                result = new measurement.ResultHolder();
                service.e(new measurement.GetStringResultTask(service, result, 0));
                // Code 10 waits only up to 50, a tenth of the 500 used by codes 11, 16 and 17,
                // before writing the String it gets.
                name = result.awaitString(50);
                out.writeNoException();
                out.writeString(name);
                return true;
            case 11:
                service = ((AppMeasurementHolder)this).delegate.service;
                service.getClass();
                result = new measurement.ResultHolder();
                service.e(new measurement.GetStringTask(service, result));
                name = result.awaitString(500);
                out.writeNoException();
                out.writeString(name);
                return true;
            case 12:
                // g is read on the calling thread and returned as a long; no task or ResultHolder
                // is involved.
                long lng = ((AppMeasurementHolder)this).delegate.service.g();
                out.writeNoException();
                out.writeLong(lng);
                return true;
            case 13:
                name = in.readString();
                service = ((AppMeasurementHolder)this).delegate.service;
                service.getClass();
                // Codes 13 and 14 each read one String and queue a task without waiting; the
                // trailing int argument differs, 0 here and 1 in code 14.
                service.e(new measurement.SetTimeoutTask(service, name, 0));
                out.writeNoException();
                return true;
            case 14:
                name = in.readString();
                service = ((AppMeasurementHolder)this).delegate.service;
                service.getClass();
                service.e(new measurement.SetMinimumSessionDurationTask(service, name, 1));
                out.writeNoException();
                return true;
            case 15:
                IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(in.readStrongBinder());
                name = in.readString();
                origin = in.readString();
                AppMeasurementDelegate appMeasurementDelegate = ((AppMeasurementHolder)this).delegate;
                // A null binder yields a null Activity; a wrapper holding something other than an
                // Activity throws ClassCastException here, before the task is queued.
                if (wrapper != null) {
                    object = (Activity)ObjectWrapper.unwrap(wrapper);
                } else {
                    object = null;
                }
                zzef service5 = appMeasurementDelegate.service;
                service5.getClass();
                service5.e(new measurement.SetCurrentScreenTask(service5, object, name, origin));
                out.writeNoException();
                return true;
            case 16:
                service = ((AppMeasurementHolder)this).delegate.service;
                service.getClass();
                result = new measurement.ResultHolder();
                service.e(new measurement.GetStringWithModeTask(service, result, 1));
                name = result.awaitString(500);
                out.writeNoException();
                out.writeString(name);
                return true;
            case 17:
                service = ((AppMeasurementHolder)this).delegate.service;
                service.getClass();
                result = new measurement.ResultHolder();
                service.e(new measurement.GetAlternateStringTask(service, result));
                name = result.awaitString(500);
                out.writeNoException();
                out.writeString(name);
                return true;
            case 18:
                // Reads field h straight from the service on the calling thread, without queuing a
                // task.
                name = ((AppMeasurementHolder)this).delegate.service.h;
                out.writeNoException();
                out.writeString(name);
                return true;
            case 19:
                Bundle args2 = ParcelUtil.readParcelable(in, Bundle.CREATOR);
                zzef service7 = ((AppMeasurementHolder)this).delegate.service;
                service7.getClass();
                service7.e(new measurement.SetDefaultEventParametersTask(service7, args2, 2));
                out.writeNoException();
                return true;
        }
        // Unknown codes return false without writing anything to out.
        return false;
    }
}

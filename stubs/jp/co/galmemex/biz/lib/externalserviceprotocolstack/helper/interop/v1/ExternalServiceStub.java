/*
 * Stand-in for the maker's binding library, which no registry serves: a small working replacement
 * written from this project's calls. A client binds the service, handshakes, calls the public
 * @Invocable methods of the function store by name and receives events.
 *
 * Transactions (strings as Parcel.writeString writes them):
 *   HANDSHAKE  data:  the client's event callback (a strong binder)
 *              reply: the service name
 *   INVOKE     data:  the function name, then its arguments as a JSON array
 *              reply: int 0, then the return value as text (JSON for a JSONArray, true/false for a
 *                     boolean, null for void); or int 1, then the thrown exception's message
 *   EVENT      one-way, sent to the client's callback by postEvent
 *              data:  the event name, then its data
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.OptionalBoolean;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.OptionalInt;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.EventInfo;

import org.json.JSONArray;

public class ExternalServiceStub extends Binder {
    public static final int HANDSHAKE = FIRST_CALL_TRANSACTION;
    public static final int INVOKE = FIRST_CALL_TRANSACTION + 1;
    public static final int EVENT = FIRST_CALL_TRANSACTION + 2;

    private final String mServiceName;
    private final OnHandshakingListener mListener;
    private final FunctionStore mFunctionStore = new FunctionStore();
    private volatile IBinder mCallback;

    private ExternalServiceStub(Builder builder) {
        mServiceName = builder.mServiceName;
        mListener = builder.mListener;
    }

    public static class Builder {
        private String mServiceName;
        private OnHandshakingListener mListener;

        public Builder(Context context) {
        }

        public Builder setServiceName(String serviceName) {
            mServiceName = serviceName;
            return this;
        }

        public Builder setOnHandshakingListener(OnHandshakingListener listener) {
            mListener = listener;
            return this;
        }

        public ExternalServiceStub build() {
            return new ExternalServiceStub(this);
        }
    }

    /** The objects whose @Invocable methods a client may call; the first one added wins a name. */
    public static class FunctionStore {
        private final List<Object> mFunctions = new ArrayList<>();

        public synchronized FunctionStore add(Object functions) {
            mFunctions.add(functions);
            return this;
        }

        private synchronized Object owner(String name) {
            for (Object functions : mFunctions) {
                if (invocable(functions, name) != null) {
                    return functions;
                }
            }
            return null;
        }

        private synchronized void clear() {
            mFunctions.clear();
        }
    }

    public FunctionStore getFunctionStore() {
        return mFunctionStore;
    }

    /** Sends the event to the client that handshook; without one it is dropped. */
    public void postEvent(EventInfo info) {
        IBinder callback = mCallback;
        if (callback == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        try {
            data.writeString(info.getName());
            data.writeString(info.getData());
            callback.transact(EVENT, data, null, FLAG_ONEWAY);
        } catch (RemoteException e) {
            // The client has gone; nothing is left to tell.
        } finally {
            data.recycle();
        }
    }

    /** Drops the client's callback and the function store. */
    public void dispose() {
        mCallback = null;
        mFunctionStore.clear();
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case HANDSHAKE:
                mCallback = data.readStrongBinder();
                if (mListener != null) {
                    mListener.onHandshaking();
                }
                reply.writeString(mServiceName);
                return true;
            case INVOKE:
                String name = data.readString();
                String arguments = data.readString();
                try {
                    Object result = invoke(name, new JSONArray(arguments == null ? "[]" : arguments));
                    reply.writeInt(0);
                    reply.writeString(result == null ? null : result.toString());
                } catch (InvocationTargetException e) {
                    reply.writeInt(1);
                    reply.writeString(e.getCause().getMessage());
                } catch (Exception e) {
                    reply.writeInt(1);
                    reply.writeString(e.getMessage());
                }
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private Object invoke(String name, JSONArray arguments) throws Exception {
        Object functions = mFunctionStore.owner(name);
        if (functions == null) {
            throw new NoSuchMethodException("no function " + name);
        }
        Method method = invocable(functions, name);
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (i < arguments.length()) {
                values[i] = types[i] == int.class ? arguments.getInt(i)
                        : types[i] == boolean.class ? arguments.getBoolean(i)
                        : types[i] == String.class ? arguments.getString(i) : arguments.get(i);
                continue;
            }
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof OptionalInt) {
                    values[i] = ((OptionalInt) annotation).value();
                } else if (annotation instanceof OptionalBoolean) {
                    values[i] = ((OptionalBoolean) annotation).value();
                }
            }
            if (values[i] == null) {
                throw new IllegalArgumentException(name + " needs argument " + (i + 1));
            }
        }
        return method.invoke(functions, values);
    }

    private static Method invocable(Object functions, String name) {
        for (Method method : functions.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(Invocable.class)) {
                return method;
            }
        }
        return null;
    }
}

package jp.co.galmemex.biz.util.poweruptool.newlandpoweruptool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.nlscan.standin.ScannerStandIn;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.ExternalServiceStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A business app as the tests play it: binds the service on the main thread, with the scanner
 * stand-in registered on the application, and transacts on the binder from its own thread while
 * the main looper runs.
 */
class ServiceClient {
    final ScannerStandIn scanner = ScannerStandIn.register(RuntimeEnvironment.getApplication());
    final AbstractMainService service;
    final IBinder binder;
    final String handshakeReply;
    /** The data of each "ReadBarcode" event, as JSON. */
    final List<JSONObject> reads = new CopyOnWriteArrayList<>();

    private final Binder callback = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            assertEquals(ExternalServiceStub.EVENT, code);
            assertEquals("ReadBarcode", data.readString());
            try {
                reads.add(new JSONObject(data.readString()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return true;
        }
    };

    ServiceClient(Class<? extends AbstractMainService> type) {
        service = Robolectric.buildService(type).create().get();
        binder = service.onBind(new Intent(RuntimeEnvironment.getApplication(), type));
        idle();
        handshakeReply = onClientThread(() -> {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeStrongBinder(callback);
            binder.transact(ExternalServiceStub.HANDSHAKE, data, reply, 0);
            return reply.readString();
        });
    }

    /** Invokes a function and answers its reply: the return value, or the refusal's message. */
    Reply invoke(String function, Object... arguments) {
        return onClientThread(() -> {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeString(function);
            data.writeString(new JSONArray(arguments).toString());
            binder.transact(ExternalServiceStub.INVOKE, data, reply, 0);
            return new Reply(reply.readInt() == 0, reply.readString());
        });
    }

    String call(String function, Object... arguments) {
        Reply reply = invoke(function, arguments);
        assertEquals(reply.text, true, reply.ok);
        return reply.text;
    }

    String refusal(String function, Object... arguments) {
        Reply reply = invoke(function, arguments);
        assertEquals(reply.text, false, reply.ok);
        return reply.text;
    }

    /** How many broadcasts the application has sent so far. */
    static int broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
    }

    /** Delivers what the scanner and the service have broadcast. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the transaction on a thread of its own while the main looper runs every 100 ms, so a
     * reply that the service waits for takes as long as on a busy terminal.
     */
    private static <T> T onClientThread(Callable<T> transaction) {
        FutureTask<T> task = new FutureTask<>(transaction);
        Thread client = new Thread(task);
        client.setDaemon(true);
        client.start();
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            try {
                T result = task.get(100, TimeUnit.MILLISECONDS);
                idle();
                return result;
            } catch (TimeoutException e) {
                if (System.currentTimeMillis() > deadline) {
                    fail("the service did not answer in 10 s");
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    static class Reply {
        final boolean ok;
        final String text;

        Reply(boolean ok, String text) {
            this.ok = ok;
            this.text = text;
        }
    }
}

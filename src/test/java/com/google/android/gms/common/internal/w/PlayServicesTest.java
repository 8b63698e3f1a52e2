package com.google.android.gms.common.internal.w;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.common.internal.c;
import com.google.android.gms.common.util.i.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The executor, the client and the call. */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {

    /**
     * Must equal the token that n writes, because the remote binder's enforceInterface checks it,
     * and attachInterface registers the local service under it.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.common.internal.service.ICommonService";

    /** A common service in this process, recording its calls. */
    static class LocalService extends Binder implements m {
        final List<g> calls = new ArrayList<>();

        /**
         * After attachInterface, queryLocalInterface(DESCRIPTOR) on this binder returns this
         * object itself, not a proxy.
         */
        LocalService() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void a(g callback) {
            calls.add(callback);
        }
    }

    /**
     * Built on the main looper with an empty c and with no connection callbacks or failure
     * listener.
     */
    private static j client() {
        return new j(RuntimeEnvironment.getApplication(), Looper.getMainLooper(), new c(), null, null);
    }

    @Test
    public void executorRunsOnItsLoopersThread() throws Exception {
        HandlerThread thread = new HandlerThread("a_2");
        thread.start();
        CountDownLatch ran = new CountDownLatch(1);
        List<Thread> on = new ArrayList<>();
        new a_2(thread.getLooper()).execute(() -> {
            on.add(Thread.currentThread());
            ran.countDown();
        });
        // Runs what was posted to the HandlerThread's looper through Robolectric's looper control;
        // the latch then confirms the task ran, waiting at most five seconds.
        shadowOf(thread.getLooper()).idle();
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The task must have run on the HandlerThread itself, not on the test thread.
        assertEquals(List.of(thread), on);
        thread.quit();
    }

    @Test
    public void clientTurnsABinderIntoTheService() throws Exception {
        j client = client();
        // Expected: a null binder gives null, and a binder with a local interface comes back as
        // that same object, unwrapped.
        assertNull(client.a(null));
        LocalService local = new LocalService();
        assertSame(local, client.a(local));

        List<Integer> codes = new ArrayList<>();
        // Stands for a binder in another process. It has no local interface, accepts every
        // transaction and records its code. enforceInterface throws when the caller's token
        // differs from DESCRIPTOR.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(DESCRIPTOR);
                codes.add(code);
                return true;
            }
        };
        m proxy = (m) client.a(remote);
        assertTrue(proxy instanceof n);
        assertSame(remote, proxy.asBinder());
        // The callback carries a null call, which nothing reads here. The one-way transaction n
        // sends must arrive with code 1.
        proxy.a(new g(null));
        assertEquals(List.of(1), codes);
    }

    @Test
    public void callReachesTheServiceThroughTheClient() {
        j client = client();
        LocalService service = new LocalService();
        client.onServiceConnected(service);
        f call = new f(new e(), null);
        call.a(client);
        assertEquals(1, service.calls.size());
        // The callback the service received must carry this very call in its call field.
        assertSame(call, service.calls.get(0).call);
    }
}

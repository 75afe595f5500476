package com.evleren.app;

import android.provider.Settings;

import dalvik.system.CloseGuard;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.evleren.app.Module.MainModule;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.Map;

import standin.backend.server;

/**
 * A start of the app on its host: the device's identity, as a device has it, and the backend stand-in,
 * freshly seeded, that the settings point the app at.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    @Before
    public void device() throws Exception {
        // A new start is a new process: the database handles that the last one left to the collector close with it,
        // as on a device. The app opens a helper per page, and every start here shares one JVM with a large heap.
        System.gc();
        // Finalizers of the handles gc just collected run here, before this start opens its own.
        System.runFinalization();
        // CloseGuard is off, as on a device for an app whose StrictMode policy does not detect leaked closables.
        CloseGuard.setEnabled(false);
        // A fixed ANDROID_ID, the same on every start, as one device keeps.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a1c0d9b3f2468");
        // The app reads its server's address once, when MainModule loads: the stand-in keeps its port.
        Field instances = FirebaseDatabase.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
        // Port 0 lets the first start take any free port; every later start asks for that same
        // port again.
        String base = server.start(server.base == null ? 0 : URI.create(server.base).getPort());
        System.setProperty("evleren.server", base);
        System.setProperty("evleren.checkip", base + "checkip");
        freshProcess();
    }

    /** A new start of the app is a new process: its process lifecycle starts with no activity, and no dashboard is up. */
    static void freshProcess() throws Exception {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        for (String f : new String[]{"startedCounter", "resumedCounter", "pauseSent", "stopSent", "registry"}) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(f);
            field.setAccessible(true);
            // Counters to 0, both sent flags true and a new registry: the owner before any
            // activity has started.
            field.set(owner, f.endsWith("Counter") ? (Object) 0 : f.endsWith("Sent") ? (Object) true : new LifecycleRegistry(owner));
        }
        ((LifecycleRegistry) owner.getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        MainModule.isDashboardEnabled = false;
    }

    @After
    public void shutdown() {
        // Frees the port, which the next start binds again.
        server.stop();
    }
}

package com.evleren.app;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * The host's share that Robolectric 4.18.1 leaves out: a device creates the manifest's content providers
 * (Picasso, androidx.startup, Firebase) at every start of the app.
 */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // Both calls go by name, so nothing here links against the test environment's class. With
        // the flag set, the manifest's providers are created when the application starts.
        Object environment = sandbox.getClass().getMethod("getTestEnvironment").invoke(sandbox);
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        // androidx.startup keeps one initializer per JVM; each test is a new start of the app.
        Field instance = sandbox.getRobolectricClassLoader().loadClass("androidx.startup.AppInitializer").getDeclaredField("sInstance");
        instance.setAccessible(true);
        // A static field, so the receiver is null.
        instance.set(null, null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}

package com.norvenia.photoroulette;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner for tests that reach the stand-in server over HTTPS. android-all holds Android's own copies of a few
 * org.apache.http classes, SSLSocketFactory among them, that do not fit httpclient 4.5, so the sandbox takes that
 * package whole from the class path. Sandboxes are shared by a key that leaves out packages, so one of its classes is
 * named as well: that keeps this sandbox apart from the plain runner's.
 */
public class HostRunner extends RobolectricTestRunner {
    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
    }
}

package com.dorlerio.dorlerio;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The JVM binds a JNI library to one class loader, and Robolectric makes one per sandbox: keep
 * DorlerioAPI (and the stand-in server, one per JVM) out of the sandboxes.
 */
public class DorlerioTestRunner extends RobolectricTestRunner {
    public DorlerioTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("com.dorlerio.solib.DorlerioAPI")
                .doNotAcquirePackage("stubserver.")
                .doNotAcquirePackage("com.google.gson.")
                .build();
    }
}

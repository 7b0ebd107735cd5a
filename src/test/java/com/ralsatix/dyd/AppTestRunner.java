package com.ralsatix.dyd;

import android.widget.TabHost;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric, with the backend stand-in (and the Gson it shares with the tests) outside its
 * sandboxes: one server for the whole run. Every run gets TabHost as Android runs it (the shadows
 * below, which robolectric.properties names).
 */
public class AppTestRunner extends RobolectricTestRunner {

    /**
     * TabHost as Android runs it (no shadow methods: the framework's own code). Robolectric's
     * ShadowTabHost calls the tab listener again when the current tab is selected, so
     * OrderDetailActivity's listener, which selects its tab, would never end.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver").doNotAcquirePackage("com.google.gson").build();
    }
}

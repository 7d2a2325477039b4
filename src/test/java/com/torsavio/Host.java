/*
 * Replaces the static FEATURE_FLAGS object of the sdksandbox Flags class with one in which the
 * sandbox-activity flag is off, so ActivityThread takes its ordinary path for tab activities.
 * Because this is static state, the tests call prepare() before building an activity tree; calling
 * it again only installs another object with the same setting.
 */
package com.torsavio;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric: Android 15's ActivityThread asks the SDK sandbox about every activity that
 * LocalActivityManager starts (the tab shells), which Robolectric's package manager cannot answer. A phone answers
 * "not a sandbox activity"; turning the sandbox flag off gives the same answer.
 */
public final class Host {

    private Host() {
    }

    public static void prepare() {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }
}

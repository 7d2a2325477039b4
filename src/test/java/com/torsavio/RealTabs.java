/*
 * Robolectric shadow classes enabled through robolectric.properties. The TabHost and TabSpec
 * shadows declare no methods, so Android's own code runs for those classes. The Activity shadow
 * overrides only getParent(), so the parent given to a tab's activity is seen by the app.
 */
package com.torsavio;

import android.app.Activity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the tab shells: Robolectric's stand-ins for TabHost and TabSpec never start a tab's activity,
 * and its Activity.getParent() forgets the parent that LocalActivityManager gives a tab. These shadows (named in
 * robolectric.properties) let Android's own TabHost, TabSpec and getParent() run, as on a phone.
 */
public final class RealTabs {

    private RealTabs() {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(Activity.class)
    public static class RealParentActivity extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        protected Activity getParent() {
            // mParent is read straight from the real activity. When it is null, as for a top-level
            // screen, the default shadow gives the answer.
            Activity parent = ReflectionHelpers.getField(real, "mParent");
            return parent != null ? parent : super.getParent();
        }
    }
}

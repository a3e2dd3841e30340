// Lets Android's own TabHost run under Robolectric: Robolectric's stand-ins for it and its TabSpec
// look the tab widget up through the activity, before a fragment's view is attached, and keep tab
// indicators out of the widget. It is no part of the app.
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}

/*
 * The host's part: lets the framework's TabHost run as on a phone. Robolectric's own shadows of
 * TabHost and its TabSpec keep tabs in lists of their own and find the TabWidget only through the
 * activity, so a FragmentTabHost that a fragment inflates gets no widget, indicators or tabs.
 */
package ch.ls.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class PhoneTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}

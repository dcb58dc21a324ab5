// Part of the host (Robolectric), not of the app: Robolectric 4.18.1's Activity shadow creates a
// managed dialog through onCreateDialog(int) alone, where Android calls onCreateDialog(int, Bundle),
// the one that FileOpen and RecentList implement. This shadow lets Android's own showDialog run,
// and Android's own removeDialog, which removes the dialogs that it made.
package com.ixvito.fivfree;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ShadowHostActivity extends ShadowActivity {
    @RealObject
    Activity realActivity;

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(DirectActivity.class, realActivity).showDialog(id, args);
    }

    @Implementation
    protected void removeDialog(int id) {
        reflector(DirectActivity.class, realActivity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface DirectActivity {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void removeDialog(int id);
    }
}

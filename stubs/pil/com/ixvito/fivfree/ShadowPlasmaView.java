// Stand-in for the pil_lib natives declared in Play.PlasmaView (see PilLib).
package com.ixvito.fivfree;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

@Implements(className = "com.ixvito.fivfree.Play$PlasmaView")
public class ShadowPlasmaView extends ShadowView {
    @Implementation
    protected static int F1(int iOptions) {
        return PilLib.reload(iOptions);
    }

    @Implementation
    protected static int F2(int iSlot, Bitmap bmp, int x, int y, int iScale, boolean bSmooth) {
        return PilLib.draw(iSlot, bmp, x, y, iScale, bSmooth);
    }

    @Implementation
    protected static int F3(int iSlot, String szName, boolean bSlideshow, int iDisplayWidth, int iDisplayHeight, int iOptions) {
        return PilLib.open(iSlot, szName, iDisplayWidth, iDisplayHeight, iOptions);
    }

    @Implementation
    protected static int F6(int iSlot, int iCurrentPage, int iOptions) {
        return PilLib.loadPage(iSlot, iCurrentPage, iOptions);
    }

    @Implementation
    protected static int F7(int iSlot) {
        return PilLib.makeCurrent(iSlot);
    }
}

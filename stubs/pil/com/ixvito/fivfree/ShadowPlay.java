// Stand-in for the pil_lib natives declared in Play (see PilLib).
package com.ixvito.fivfree;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Play.class)
public class ShadowPlay extends ShadowHostActivity {
    @Implementation
    protected static int G1(int iSlot, int iField) {
        return PilLib.field(iSlot, iField);
    }

    @Implementation
    protected static boolean G5() {
        return PilLib.isArm();
    }

    @Implementation
    protected static boolean G11() {
        return "64".equals(System.getProperty("sun.arch.data.model"));
    }

    @Implementation
    protected static boolean G12() {
        return PilLib.isArm();
    }

    @Resetter
    public static void reset() {
        PilLib.reset();
    }
}

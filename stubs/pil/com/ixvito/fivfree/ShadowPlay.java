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

    @Implementation
    protected static int G2(int x1, int y1, int x2, int y2) {
        return PilLib.crop(x1, y1, x2, y2);
    }

    @Implementation
    protected static int G3(int iWidth, int iHeight) {
        return PilLib.resize(iWidth, iHeight);
    }

    @Implementation
    protected static int G4() {
        return PilLib.rotate();
    }

    @Implementation
    protected static int G6(String szName, int iFormat, int iCompression, boolean bConvert) {
        return PilLib.save(szName, iFormat, iCompression, bConvert);
    }

    @Implementation
    protected static int G7(int iPage) {
        return PilLib.frame(iPage);
    }

    @Resetter
    public static void reset() {
        PilLib.reset();
    }
}

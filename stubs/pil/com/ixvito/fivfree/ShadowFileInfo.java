// Stand-in for the pil_lib natives declared in FileInfo (see PilLib).
package com.ixvito.fivfree;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FileInfo.class)
public class ShadowFileInfo extends ShadowHostActivity {
    @Implementation
    protected static int I1(int i) {
        return PilLib.info(i);
    }

    @Implementation
    protected static String I2(int i) {
        return PilLib.text(i);
    }
}

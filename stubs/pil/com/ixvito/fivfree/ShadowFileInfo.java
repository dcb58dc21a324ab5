// Stand-in for the pil_lib natives declared in FileInfo (see PilLib).
package com.ixvito.fivfree;

import org.robolectric.annotation.Implements;

@Implements(FileInfo.class)
public class ShadowFileInfo extends ShadowHostActivity {
}

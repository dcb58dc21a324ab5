// Stand-in for the pil_lib natives declared in FileOpen (see PilLib).
package com.ixvito.fivfree;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(FileOpen.class)
public class ShadowFileOpen extends ShadowActivity {
}

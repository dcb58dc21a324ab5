// Stand-in for the pil_lib natives declared in FileOpen (see PilLib).
package com.ixvito.fivfree;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FileOpen.class)
public class ShadowFileOpen extends ShadowHostActivity {
    @Implementation
    protected int H6(int iIndex, Bitmap bmp, boolean bStretch) {
        return PilLib.drawThumb(iIndex, bmp, bStretch);
    }

    @Implementation
    protected String H5(int iIndex) {
        PilLib.Thumb t = PilLib.thumb(iIndex);
        return t == null || t.info == null ? "" : t.info;
    }

    @Implementation
    protected int H4(int iIndex, Bitmap bmp) {
        return PilLib.storeThumb(iIndex, bmp);
    }

    @Implementation
    protected int H3(int iIndex, String szFileName, boolean bIgnoreErrors) {
        return PilLib.makeThumb(iIndex, szFileName, bIgnoreErrors);
    }

    @Implementation
    protected int H2(int iIndex, int iMode, String szFileName, Bitmap bmp) {
        String path = iMode < 2 ? FileOpen.getFileList()[iIndex].getPath() : szFileName;
        return PilLib.wallpaper(iMode, path, bmp);
    }

    @Implementation
    protected boolean H8(int iIndex, String szFileName) {
        return PilLib.isAnimated(iIndex, szFileName);
    }

    @Implementation
    protected void H7(int iNumEntries, boolean bShowThumbs, String szPackageName) {
        PilLib.newThumbs(iNumEntries);
    }

    @Implementation
    protected int H1(int iIndex, Bitmap bmp, boolean bStretch) {
        return PilLib.nextFrame(iIndex, bmp, bStretch);
    }

    @Implementation
    protected int H10(boolean stripExif, int iShareSize, String szSource, String szDest) {
        return PilLib.shareCopy(stripExif, iShareSize, szSource, szDest);
    }
}

// Stand-in for the Google Drive API of Google Play services (not available here): the bytes of a
// file of the local Drive folder.
package com.google.android.gms.drive;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class DriveContents {
    private final byte[] mData;

    DriveContents(byte[] data) {
        mData = data;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(mData);
    }
}

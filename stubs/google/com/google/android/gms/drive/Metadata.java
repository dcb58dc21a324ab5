// Stand-in for the Google Drive API of Google Play services (not available here).
package com.google.android.gms.drive;

public final class Metadata {
    private final String mTitle;

    Metadata(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}

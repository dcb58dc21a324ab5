// Stand-in for the Google Drive API of Google Play services (not available here): the picker is a
// pick request on the local Drive folder; its answer carries a DriveId as EXTRA_RESPONSE_DRIVE_ID.
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

public class OpenFileActivityBuilder {
    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";
    private String[] mMimeTypes;

    public OpenFileActivityBuilder setMimeType(String[] mimeTypes) {
        mMimeTypes = mimeTypes;
        return this;
    }

    public IntentSender build(GoogleApiClient client) {
        Intent pick = new Intent(Intent.ACTION_PICK, Uri.fromFile(Drive.accountFolder()));
        pick.putExtra(Intent.EXTRA_MIME_TYPES, mMimeTypes);
        return PendingIntent.getActivity(android.app.ActivityThread.currentApplication(), 0, pick,
                PendingIntent.FLAG_IMMUTABLE).getIntentSender();
    }
}

// Stand-in for the Google Drive API of Google Play services (not available here). The Drive
// account is a local folder: "Drive" at the top of external storage.
package com.google.android.gms.drive;

import android.os.Environment;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import java.io.File;

public final class Drive {
    public static final Api API = new Api();
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = new DriveApi();

    static File accountFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Drive");
    }
}

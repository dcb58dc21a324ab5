// Stand-in for the Google Drive API of Google Play services (not available here): a file of the
// local Drive folder, "downloaded" by reading it in steps that are reported as progress.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DriveFile implements DriveResource {
    public static final int MODE_READ_ONLY = 268435456;

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    private final DriveId mId;

    DriveFile(DriveId id) {
        mId = id;
    }

    @Override
    public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
        return new PendingResult<>(() -> {
            boolean bFound = mId.file().isFile();
            Metadata metadata = new Metadata(mId.file().getName());
            return new MetadataResult() {
                public Status getStatus() {
                    return new Status(bFound);
                }

                public Metadata getMetadata() {
                    return metadata;
                }
            };
        });
    }

    /**
     * The mode is ignored and the whole file is read into memory, whereas the real API also opens
     * files for writing and fetches them from Drive.
     */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
                                                            DownloadProgressListener listener) {
        return new PendingResult<>(() -> {
            DriveContents contents = null;
            long lLength = mId.file().length();
            try (InputStream in = new FileInputStream(mId.file())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[65536];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    if (listener != null)
                        listener.onProgress(out.size(), lLength);
                }
                contents = new DriveContents(out.toByteArray());
            } catch (IOException e) {
                contents = null;
            }
            DriveContents result = contents;
            return new DriveApi.DriveContentsResult() {
                public Status getStatus() {
                    return new Status(result != null);
                }

                public DriveContents getDriveContents() {
                    return result;
                }
            };
        });
    }
}

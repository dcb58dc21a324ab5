// Stand-in for the pil_lib natives declared in Benchmark (see PilLib).
package com.ixvito.fivfree;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@Implements(Benchmark.class)
public class ShadowBenchmark extends ShadowHostActivity {
    static final String[] BENCH_FILES = {"bench.gif", "bench.jpg", "bench.tif", "bench.png"};

    /** Decodes one of the bench assets ten times; returns the milliseconds that took. */
    @Implementation
    protected int BENCH(AssetManager manager, int iType) {
        try (InputStream in = manager.open(BENCH_FILES[iType])) {
            File f = File.createTempFile("bench", BENCH_FILES[iType]);
            f.deleteOnExit();
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            long lStart = System.nanoTime();
            for (int i = 0; i < 10; i++)
                PilLib.load(f.getPath(), 0, false, 0, 0, 0);
            f.delete();
            return (int) ((System.nanoTime() - lStart) / 1000000);
        } catch (IOException e) {
            return -1;
        }
    }
}

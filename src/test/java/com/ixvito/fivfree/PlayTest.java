package com.ixvito.fivfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ActivityController<Play> controller;

    @Before
    public void skipAnnouncements() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("AnnouncedVersion", "1.0").commit();
    }

    @After
    public void close() {
        if (controller != null)
            controller.pause().stop().destroy();
    }

    Play view(File f) {
        controller = Robolectric.buildActivity(Play.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup();
        return settle();
    }

    Play settle() {
        Play play = controller.get();
        for (int i = 0; i < 3; i++) {
            play.mPlasmaView.WaitForLoaders();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return play;
    }

    static int shown() {
        return Play.bmMain.getPixel(5, 5);
    }

    @Test
    public void viewIntentShowsTheTiffAndSteps() throws Exception {
        File tif = TestImages.tiff(new File(tmp.getRoot(), "two.tif"), 200, 150, 0xff0000, 0x0000ff);
        Play play = view(tif);
        assertEquals(2, Play.fivimages[1].iPages);
        assertEquals(0xffff0000, shown());
        play.PageStep(1);
        settle();
        assertEquals(1, Play.fivimages[1].iCurrentPage);
        assertEquals(0xff0000ff, shown());
    }

    @Test
    public void nextFileShowsTheNextImage() throws Exception {
        TestImages.write(new File(tmp.getRoot(), "a.png"), "png", 100, 80, 0xff0000);
        File b = TestImages.write(new File(tmp.getRoot(), "b.png"), "png", 100, 80, 0x00ff00);
        TestImages.write(new File(tmp.getRoot(), "c.png"), "png", 100, 80, 0x0000ff);
        Play play = view(b);
        assertEquals(0xff00ff00, shown());
        play.FileStep(1);
        settle();
        assertEquals(0xff0000ff, shown());
        play.FileStep(-1);
        settle();
        play.FileStep(-1);
        settle();
        assertEquals(0xffff0000, shown());
    }

    @Test
    public void brokenFileShowsTheErrorImage() throws Exception {
        File bad = new File(tmp.getRoot(), "bad.png");
        Files.write(bad.toPath(), "not an image".getBytes());
        view(bad);
        assertEquals(0xff800000, shown());
    }

    @Test
    public void openedFileGoesIntoTheRecentList() throws Exception {
        File a = TestImages.write(new File(tmp.getRoot(), "a.png"), "png", 10, 10, 0xff0000);
        Play play = view(a);
        assertEquals(a.getPath(), play.preferences.getString("recent0", null));
        assertNotNull(play);
    }
}

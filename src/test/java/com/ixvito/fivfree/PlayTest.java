/*
 * Robolectric tests of the image viewer: loading from a view intent, paging within a multi-page
 * TIFF, stepping through the files of a folder, and the error image for broken, missing or
 * unreadable input. They also cover the IgnoreErrors preference, the recent-file order, picks from
 * the browser and the recent list, and rotation. Results are checked through Play's static state
 * and the colour of one pixel, since each test image is a single colour. Every call that steps or
 * loads is followed by settle before anything is checked, so the pending load has run.
 */
package com.ixvito.fivfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class PlayTest extends AppTest {
    /**
     * Samples pixel (5, 5) of the viewer's current bitmap as ARGB. The images used are solid, so
     * this one pixel tells which file or page is shown; the error image reads 0xff800000.
     */
    static int shown() {
        return Play.bmMain.getPixel(5, 5);
    }

    @Test
    public void viewIntentShowsTheTiffAndSteps() throws Exception {
        // Two pages: 200 x 150 red, then 400 x 300 blue.
        File tif = TestImages.tiff(new File(tmp.getRoot(), "two.tif"), TestImages.solid(200, 150, 0xff0000), TestImages.solid(400, 300, 0x0000ff));
        Play play = view(tif);
        // Slot 1 of Play.fivimages holds the shown image. It counts both pages and starts on page
        // 0.
        assertEquals(2, Play.fivimages[1].iPages);
        assertEquals(0xffff0000, shown());
        // PageStep(1) moves to the second page, and settle lets that load finish before its width
        // and colour are checked.
        play.PageStep(1);
        settle();
        assertEquals(1, Play.fivimages[1].iCurrentPage);
        assertEquals(400, Play.fivimages[1].iPageWidth);
        assertEquals(0xff0000ff, shown());
    }

    @Test
    public void nextFileShowsTheNextImage() throws Exception {
        image("a.png", 100, 80, 0xff0000);
        File b = image("b.png", 100, 80, 0x00ff00);
        image("c.png", 100, 80, 0x0000ff);
        // Opening b sets the file index to 1 in the sorted folder a, b, c.
        Play play = view(b);
        assertEquals(0xff00ff00, shown());
        play.FileStep(1);
        settle();
        assertEquals(0xff0000ff, shown());
        // Two steps back from c land on a, at index 0.
        play.FileStep(-1);
        settle();
        play.FileStep(-1);
        settle();
        assertEquals(0xffff0000, shown());
        assertEquals(0, Play.iCurrentFile);
    }

    @Test
    public void aStepBeforeTheNeighbourIsLoadedWaitsBehindTheBusyDialog() throws Exception {
        File a = image("a.png", 100, 80, 0xff0000);
        image("b.png", 100, 80, 0x00ff00);
        Play play = view(a);
        // Clearing bPageLoaded in slot 4 makes the next step find its file not yet loaded.
        Play.fivimages[4].bPageLoaded = false;
        play.FileStep(1);
        // FileStep returns with the busy dialog up. The pending load runs during settle, after
        // which the dialog field is null and b is shown.
        assertTrue(play.BusyDialog.isShowing());
        settle();
        assertNull(play.BusyDialog);
        assertEquals(0xff00ff00, shown());
        assertEquals(1, Play.iCurrentFile);
    }

    @Test
    public void brokenFileShowsTheErrorImage() throws Exception {
        File bad = new File(tmp.getRoot(), "bad.png");
        // Text bytes under a .png name cannot be decoded, so the viewer shows its dark-red error
        // image.
        Files.write(bad.toPath(), "not an image".getBytes());
        view(bad);
        assertEquals(0xff800000, shown());

        // A missing file, and content that cannot be read, show the error image that names them.
        image("a.png", 10, 10, 0x00ff00);
        Play play = view(new File(tmp.getRoot(), "nothere.jpg"));
        assertEquals(0xff800000, shown());
        // The toast joins the loaderror string and the missing file's name.
        assertEquals(play.getString(R.string.loaderror) + " nothere.jpg", ShadowToast.getTextOfLatestToast());
        // Stepping on from the missing file shows a.png's green.
        play.FileStep(1);
        settle();
        assertEquals(0xff00ff00, shown());
        // A content URI that cannot be opened also shows the error image, named by its last path
        // segment.
        start(Play.class, new Intent(Intent.ACTION_VIEW, Uri.parse("content://nowhere/photos/lost.jpg")));
        assertEquals(0xff800000, shown());
        assertEquals(play.getString(R.string.loaderror) + " lost.jpg", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ignoreErrorsShowsWhatADamagedImageHolds() throws Exception {
        java.awt.image.BufferedImage bi = TestImages.solid(300, 300, 0x00ff00);
        // The lower 200 rows are noise from a seeded generator, so the file is identical on every
        // run and those rows barely compress. They fill most of the file, so the bytes overwritten
        // from three quarters of its length fall inside them, below row 5.
        java.util.Random random = new java.util.Random(1);
        for (int y = 100; y < 300; y++)
            for (int x = 0; x < 300; x++)
                bi.setRGB(x, y, random.nextInt(0x1000000));
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(bi, "png", png);
        byte[] bytes = png.toByteArray();
        // 200 bytes are set to 0xff from three quarters of the length onward. For a 100000-byte
        // file, that is bytes 75000 to 75199.
        java.util.Arrays.fill(bytes, bytes.length * 3 / 4, bytes.length * 3 / 4 + 200, (byte) 0xff);
        File cut = new File(tmp.getRoot(), "damaged.png");
        Files.write(cut.toPath(), bytes);
        // With errors ignored by default, the rows decoded before the damage still show green at
        // (5, 5). With IgnoreErrors off, the same file gives the error image.
        view(cut);
        assertEquals(0xff00ff00, shown());
        prefs.edit().putBoolean("IgnoreErrors", false).commit();
        view(cut);
        assertEquals(0xff800000, shown());
    }

    @Test
    public void openedFileGoesFirstIntoTheRecentList() throws Exception {
        File a = image("a.png", 10, 10, 0xff0000);
        File b = image("b.png", 10, 10, 0xff0000);
        // The stored list is b then a. Opening a moves it to the front and keeps the count at 2
        // instead of adding a duplicate.
        prefs.edit().putInt("RecentFileCount", 2).putString("recent0", b.getPath()).putString("recent1", a.getPath()).commit();
        view(a);
        assertEquals(2, prefs.getInt("RecentFileCount", 0));
        assertEquals(a.getPath(), prefs.getString("recent0", null));
        assertEquals(b.getPath(), prefs.getString("recent1", null));
    }

    @Test
    public void browserPickOpensTheFileAndBackReturnsToTheBrowser() throws Exception {
        new File(tmp.getRoot(), "sub").mkdir();
        image("a.png", 40, 30, 0xff0000);
        image("b.png", 40, 30, 0x00ff00);
        prefs.edit().putString("CurrentDir", tmp.getRoot().getPath()).commit();
        Play play = start(Play.class, new Intent());
        FileOpen browser = started(play, FileOpen.class);
        // Position 3 is b.png, as the list is .., sub/, a.png, b.png.
        browser.mList.performItemClick(null, 3, 3); // "..", sub/, a.png, b.png
        // The browser's result is handed back by hand. The viewer then shows b at index 1 of two
        // entries, since the sub folder is not counted.
        shadowOf(play).receiveResult(new Intent(play, FileOpen.class), Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        settle();
        assertEquals(0xff00ff00, shown());
        assertEquals(1, Play.iCurrentFile);
        assertEquals(2, Play.iaDisplayOrder.length);
        // Back from the viewer reopens the browser.
        play.onBackPressed();
        started(play, FileOpen.class);
    }

    @Test
    public void turningTheDeviceKeepsTheShownFileFittedToTheNewSize() throws Exception {
        image("a.png", 640, 480, 0xff0000);
        image("b.png", 640, 480, 0x0000ff);
        prefs.edit().putString("CurrentDir", tmp.getRoot().getPath()).commit();
        Play play = start(Play.class, new Intent());
        FileOpen browser = started(play, FileOpen.class);
        // Without a sub folder the list is .., a.png, b.png, so position 1 picks the red a.png.
        browser.mList.performItemClick(null, 1, 1);
        shadowOf(play).receiveResult(new Intent(play, FileOpen.class), Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        settle();
        // A 640 x 480 image fitted to the portrait screen fills the width and leaves bars above
        // and below.
        assertTrue(Play.fivimages[1].iBorderX == 0 && Play.fivimages[1].iBorderY > 0);
        RuntimeEnvironment.setQualifiers("+land");
        // The configuration change keeps the same activity instance, so the viewer handles the
        // turn itself and starts no browser.
        ActivityController<?> turned = controllers.get(0).configurationChange(new Configuration(play.getResources().getConfiguration()));
        settle();
        assertTrue(turned.get() == play);
        assertNull(shadowOf(play).getNextStartedActivity());
        assertEquals(play.mPlasmaView.getWidth(), Play.iDisplayWidth);
        assertTrue(Play.iDisplayWidth > Play.iDisplayHeight);
        // In landscape the fit flips: bars at the sides and none above or below, with the display
        // width taken from the view.
        assertTrue(Play.fivimages[1].iBorderX > 0 && Play.fivimages[1].iBorderY == 0);
        assertEquals(0xffff0000, shown());
        play.FileStep(1);
        settle();
        assertEquals(0xff0000ff, shown());
    }

    @Test
    public void recentListPickOpensThatFile() throws Exception {
        File a = image("a.png", 40, 30, 0xff0000);
        File b = image("b.png", 40, 30, 0x0000ff);
        // With RecentList on, the viewer opens the recent list first, and position 1 picks b.
        prefs.edit().putBoolean("RecentList", true).putInt("RecentFileCount", 2)
                .putString("recent0", a.getPath()).putString("recent1", b.getPath()).commit();
        Play play = start(Play.class, new Intent());
        RecentList list = started(play, RecentList.class);
        list.getListView().performItemClick(null, 1, 1);
        shadowOf(play).receiveResult(new Intent(play, RecentList.class), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        settle();
        assertEquals(0xff0000ff, shown());
        // The file is marked as coming from the recent list. Stepping forward from b then shows a,
        // the other entry.
        assertEquals(Constants.FILEFROM_RECENTLIST, Play.iFileFrom);
        play.FileStep(1);
        settle();
        assertEquals(0xffff0000, shown());
    }
}

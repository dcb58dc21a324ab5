/*
 * Robolectric tests of the recent-file list: which stored entries it shows, the result codes it
 * answers with, its menu, and the camera path that ends in the file browser. recent() seeds the
 * list in prefs and starts it, so each test controls exactly which paths are stored.
 */
package com.ixvito.fivfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class RecentListTest extends AppTest {
    /**
     * Writes the count, then the paths as recent0, recent1 and so on, all committed before
     * RecentList starts and reads them.
     */
    RecentList recent(File... files) {
        prefs.edit().putInt("RecentFileCount", files.length).commit();
        for (int i = 0; i < files.length; i++)
            prefs.edit().putString("recent" + i, files[i].getPath()).commit();
        return start(RecentList.class, new Intent());
    }

    @Test
    public void showsOnlyFilesThatStillExist() throws Exception {
        // The middle entry names a file that was never written.
        File a = image("a.png", 8, 8, 0), gone = new File(tmp.getRoot(), "gone.png"), c = image("c.png", 8, 8, 0);
        RecentList list = recent(a, gone, c);
        // Only a and c are listed. c moves up to position 1 and is stored back as recent1, so the
        // saved list closes the gap too.
        assertEquals(2, list.getListAdapter().getCount());
        assertEquals("c.png", ((TextView) list.getListAdapter().getView(1, null, null).findViewById(R.id.main_text)).getText().toString());
        assertEquals(c.getPath(), prefs.getString("recent1", null));
    }

    @Test
    public void browseAndBackAnswerTheViewer() throws Exception {
        RecentList list = recent(image("a.png", 8, 8, 0));
        // The browse button answers with result code 1.
        list.findViewById(R.id.browse_button).performClick();
        assertEquals(1, shadowOf(list).getResultCode());
        RecentList again = recent(image("a.png", 8, 8, 0));
        // The back key, passed with no event object, cancels and finishes the list.
        again.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void menuClearsAndOpensInfoHelpSettingsAndAbout() throws Exception {
        File a = image("a.png", 8, 8, 0);
        // The info item passes Play.szCurrentName to FileInfo as the Filename extra.
        Play.szCurrentName = a.getPath();
        RecentList list = recent(a);
        shadowOf(list).clickMenuItem(R.id.info_menu);
        Intent info = shadowOf(list).getNextStartedActivity();
        assertEquals(FileInfo.class.getName(), info.getComponent().getClassName());
        assertEquals(a.getPath(), info.getStringExtra("Filename"));
        shadowOf(list).clickMenuItem(R.id.help_menu);
        assertEquals(ShowHelp.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).clickMenuItem(R.id.settings_menu);
        // Settings is started for a result, unlike info and help.
        assertEquals(Settings.class.getName(), shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(list).clickMenuItem(R.id.about_menu);
        // The about box ends with whether the CPU has NEON. The expectation follows the JVM's
        // os.arch, where an ARM architecture means NEON.
        String neon = System.getProperty("os.arch").matches("arm.*|aarch64") ? "has NEON" : "no NEON";
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.about_text2)).getText().toString().endsWith(neon));
        // Clearing empties the shown list and stores a count of 0.
        shadowOf(list).clickMenuItem(R.id.clear_menu);
        assertEquals(0, list.getListAdapter().getCount());
        assertEquals(0, prefs.getInt("RecentFileCount", -1));
    }

    @Test
    public void aPhotoTakenFromTheListOpensTheBrowser() throws Exception {
        prefs.edit().putBoolean("RecentList", true).commit();
        Play play = start(Play.class, new Intent());
        RecentList list = started(play, RecentList.class);
        // Capture is started from the list with request code 5.
        list.startActivityForResult(new Intent(list, Capture.class), 5);
        Capture capture = started(list, Capture.class);
        // Capture asks the camera app for a photo, naming an output file in a Camera folder.
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals("Camera", photo.getParentFile().getName());
        // A successful camera result ends Capture with RESULT_OK. Passed on, that makes the list
        // answer 2, and the viewer answers 2 by opening the browser while staying open itself.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(list).receiveResult(new Intent(list, Capture.class), Activity.RESULT_OK, null);
        assertEquals(2, shadowOf(list).getResultCode());
        shadowOf(play).receiveResult(new Intent(play, RecentList.class), 2, null);
        started(play, FileOpen.class);
        assertFalse(play.isFinishing());
    }
}

/*
 * Base class for Robolectric tests that drive the app's screens. Before each test it stores an
 * "AnnouncedVersion" preference and gives the device fixed memory figures. start builds an
 * activity through its whole setup, records its controller and calls settle, so the screen comes
 * back with the work it posted already run. closeAll destroys the recorded screens, newest first,
 * and resets the screens' static fields.
 */
package com.ixvito.fivfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Starts the app's screens as the app joins them, on files the tests make, and closes them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    final List<ActivityController<?>> controllers = new ArrayList<>();
    SharedPreferences prefs;

    @Before
    public void device() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("AnnouncedVersion", "1.0").commit();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512L << 20 is 512 × 1,048,576 = 536,870,912 bytes free, and the threshold below is 64
        // MiB, so the device never reports low memory.
        memory.availMem = 512L << 20;
        memory.threshold = 64L << 20;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @After
    public void closeAll() {
        // Walking backwards destroys a screen that another one started before the screen under it.
        for (int i = controllers.size() - 1; i >= 0; i--)
            controllers.get(i).pause().stop().destroy();
        // A new test is a new start of the app: the screens' static state goes.
        FileOpen.filelist = null;
        FileOpen.bMultiselectMode = false;
        SaveAs.mMyListAdapter = null;
        SaveAs.filelist = null;
        SaveAs.dir = null;
        SaveAsPDF.mMyListAdapter = null;
        SaveAsPDF.filelist = null;
        SaveAsPDF.dir = null;
        Play.bOpenDefaultDir = true;
    }

    <T extends Activity> T start(Class<T> c, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so start hands
        // back a screen that is already showing.
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        controllers.add(controller);
        settle();
        return controller.get();
    }

    void close(Activity a) {
        for (ActivityController<?> c : controllers)
            if (c.get() == a) {
                // The method returns right after removing the controller, so the for-each loop
                // never goes on over the changed list.
                controllers.remove(c);
                c.pause().stop().destroy();
                return;
            }
    }

    /** Starts the activity that a screen started, as Android would. */
    <T extends Activity> T started(Activity from, Class<T> c) {
        // getNextStartedActivity takes each intent off the queue. Intents for other classes are
        // dropped, so a later call cannot see them.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()))
                return start(c, i);
        throw new AssertionError(c.getSimpleName() + " was not started");
    }

    Play view(File f) {
        return start(Play.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));
    }

    /** Waits for the viewer's loaders and the browser's thumbnails, then runs what they posted. */
    void settle() {
        // At least three passes are made. After that, passes continue while the browser is busy,
        // up to 3000. From the third pass on, each pass sleeps 10 ms, so the wait is capped at
        // about 30 seconds.
        for (int i = 0; i < 3 || (i < 3000 && browserBusy()); i++) {
            if (Play.mPlay != null)
                Play.mPlay.mPlasmaView.WaitForLoaders();
            shadowOf(Looper.getMainLooper()).idle();
            if (i >= 2)
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
        }
        // A last idle runs whatever the threads posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The browser's thumbnail thread has not finished its pass over the list yet. */
    static boolean browserBusy() {
        FileOpen f = FileOpen.mInstance;
        // Busy means the thread is running and one of these holds: it is working, its queue is not
        // empty, or it is caching and has not reached the end of the list. For example, a 4-file
        // list with iCurrentThumb at 2 still counts as busy.
        return f != null && f.bRunning && (f.bBusy || !f.q.isEmpty()
                || (f.bCacheList && FileOpen.filelist != null && FileOpen.iCurrentThumb < FileOpen.filelist.length));
    }

    File image(String name, int w, int h, int rgb) throws Exception {
        // "a.jpg" gives "jpg" and "w.png" gives "png". A name without a dot gives the whole name,
        // because lastIndexOf returns -1 and the substring then starts at 0.
        String format = name.endsWith(".jpg") ? "jpg" : name.substring(name.lastIndexOf('.') + 1);
        return TestImages.write(new File(tmp.getRoot(), name), format, w, h, rgb);
    }
}

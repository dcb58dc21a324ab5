// Stand-in for an Android device: boots the app on Robolectric (the host) and works it as a user
// would. Arguments (or the property fiv.start): an image file (opened in the viewer through a VIEW intent) or a folder (listed
// by the browser), then any of: pick N (the browser's row N, 1 = first entry after ".."), next,
// prev, nextpage, prevpage. After each step it waits for the background loading, prints what the
// screen shows and writes the window to fiv-screen-N.png (real pixels of the image; text and
// shapes too with -Drobolectric.graphicsMode=NATIVE on x86).
package com.ixvito.fivfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Launcher {
    public static void main(String[] args) {
        if (args.length == 0 && System.getProperty("fiv.start") != null)
            args = System.getProperty("fiv.start").trim().split("\\s+");
        if (args.length == 0) {
            System.out.println("usage: Launcher IMAGE-FILE|FOLDER [pick N] [next|prev|nextpage|prevpage]...");
            System.exit(2);
        }
        // The run happens in Robolectric's own class loader, so the arguments go as a property.
        System.setProperty("fiv.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Boot.class);
        for (Failure f : result.getFailures())
            System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Boot {
        Play play;
        int iShot = 0;
        int iToasts = 0;

        @Test
        public void run() throws IOException, InterruptedException {
            String[] args = System.getProperty("fiv.args").split("\n");
            File f = new File(args[0]).getAbsoluteFile();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Play.class);
            if (f.isDirectory())
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                        .putString("CurrentDir", f.getPath()).commit();
            else
                intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(f));
            // Memory is fixed at 512 MiB free with a 64 MiB low-memory threshold, where a real
            // device reports its own figures.
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            memory.availMem = 512L << 20;
            memory.threshold = 64L << 20;
            shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
            play = Robolectric.buildActivity(Play.class, intent).setup().get();
            answerStartedActivities();
            screen();
            for (int i = 1; i < args.length; i++) {
                switch (args[i]) {
                    case "pick":
                        pick(Integer.parseInt(args[++i]));
                        break;
                    case "next": key(Constants.ACTION_NEXTFILE); break;
                    case "prev": key(Constants.ACTION_PREVFILE); break;
                    case "nextpage": key(Constants.ACTION_NEXTPAGE); break;
                    case "prevpage": key(Constants.ACTION_PREVPAGE); break;
                    default: throw new IllegalArgumentException("unknown step " + args[i]);
                }
                screen();
            }
        }

        FileOpen browser;

        /** The announcement is read and confirmed; a browser started for a result is opened. */
        void answerStartedActivities() {
            ShadowActivity.IntentForResult started;
            // Robolectric records started activities without running them, so each one is built
            // here by hand. The announcement's dialog is confirmed at once and its result returned
            // to Play, where a device would start it and wait for the user.
            while ((started = shadowOf(play).getNextStartedActivityForResult()) != null) {
                Intent next = started.intent;
                if (next.getComponent().getClassName().equals(Announcements.class.getName())) {
                    Activity a = Robolectric.buildActivity(Announcements.class, next).setup().get();
                    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    shadowOf(play).receiveResult(next, shadowOf(a).getResultCode(), null);
                } else if (next.getComponent().getClassName().equals(FileOpen.class.getName())) {
                    browser = Robolectric.buildActivity(FileOpen.class, next).setup().get();
                }
            }
        }

        void pick(int iRow) {
            ListView list = browser.findViewById(R.id.mylist);
            View row = list.getAdapter().getView(iRow, null, list);
            list.performItemClick(row, iRow, iRow);
            if (!browser.isFinishing())
                return; // a folder row: the browser now lists that folder
            Intent data = shadowOf(browser).getResultIntent();
            browser = null;
            shadowOf(play).receiveResult(new Intent(play, FileOpen.class), Activity.RESULT_OK, data);
        }

        void key(int iAction) {
            play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, Play.iaActionKeys[iAction]));
        }

        void screen() throws IOException, InterruptedException {
            // The background loaders and the main looper are pumped at least three times, and
            // while the browser is busy, has queued work or is still caching thumbnails. That
            // continues for up to 3000 rounds of 10 ms, where a device would keep running on its
            // own.
            for (int i = 0; i < 3 || (browser != null && i < 3000 && (browser.bBusy || !browser.q.isEmpty()
                    || (browser.bCacheList && FileOpen.iCurrentThumb < FileOpen.getFileList().length))); i++) {
                play.mPlasmaView.WaitForLoaders();
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Activity shown = browser != null ? browser : play;
            System.out.println("screen " + iShot + ": " + shown.getClass().getSimpleName());
            if (ShadowToast.shownToastCount() > iToasts) {
                iToasts = ShadowToast.shownToastCount();
                System.out.println("  message: " + ShadowToast.getTextOfLatestToast());
            }
            if (browser != null) {
                File[] list = FileOpen.getFileList();
                System.out.println("  folder " + browser.dir + ", " + (list == null ? 0 : list.length) + " entries");
                for (int i = 0; list != null && i < list.length; i++)
                    System.out.println("  " + (i + 1) + ". " + list[i].getName() + (list[i].isDirectory() ? "/" : ""));
            } else {
                FIVImage img = Play.fivimages[1];
                System.out.println("  file " + play.szCurrentName + " (" + (Play.iCurrentFile + 1) + " of " + Play.iaDisplayOrder.length + ")");
                System.out.println("  page " + (img.iCurrentPage + 1) + " of " + img.iPages + ", " + img.iPageWidth + "x" + img.iPageHeight
                        + ", " + img.iBitDepth + " bpp, scale " + img.iScale + "/256");
            }
            View decor = shown.getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            File out = new File("fiv-screen-" + iShot++ + ".png");
            try (OutputStream os = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("  window written to " + out.getAbsolutePath());
        }
    }
}

/*
 * Drives the Play viewer through key presses, touch gestures, looper time and preference changes,
 * then checks what it shows and the page geometry it keeps in Play.fivimages[1]. The helpers build
 * that input: key sends the key bound to an action, wait advances the main looper's clock, touch
 * replays a gesture, and three writes three solid 60x40 images. The shown colour is read through
 * shown(), so a 0xRRGGBB fill is compared as opaque ARGB. The tests read Play's static fields
 * after each step, and re-read fivimages[1] where the step can replace the FIVImage.
 */
package com.ixvito.fivfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class ControlsTest extends AppTest {
    /**
     * Samples one pixel of Play.bmMain, so the 0x00ff00 image reads as 0xff00ff00.
     */
    static int shown() {
        return Play.bmMain.getPixel(2, 2);
    }

    void key(Play play, int iAction) {
        // The keycode comes from Play.iaActionKeys for the given action, so the test follows the
        // current binding rather than a fixed key.
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, Play.iaActionKeys[iAction]));
        settle();
    }

    void wait(int ms) {
        // idleFor moves the paused main looper's clock on by ms and runs the delayed tasks that
        // fall due in that span, which is how slideshow and animation timers fire here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /**
     * xy holds x,y pairs: the first pair is sent as DOWN, middle pairs as MOVE and the last as UP,
     * so two pairs make a tap and three a drag; a single pair sends only DOWN.
     */
    static void touch(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        // Each later event gets time t+i, so times keep rising, and i+2 < xy.length picks MOVE for
        // every pair but the last.
        for (int i = 2; i < xy.length; i += 2)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i + 2 < xy.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, xy[i], xy[i + 1], 0));
    }

    File[] three() throws Exception {
        // Red, green and blue tell a, b and c apart through shown().
        return new File[] {image("a.png", 60, 40, 0xff0000), image("b.png", 60, 40, 0x00ff00), image("c.png", 60, 40, 0x0000ff)};
    }

    @Test
    public void aReboundKeyRunsItsActionAtOnce() throws Exception {
        Play play = view(three()[0]);
        Settings settings = start(Settings.class, new Intent());
        settings.findViewById(R.id.defkey_button).performClick();
        DefineKeys keys = started(settings, DefineKeys.class);
        // keybutton3 stands for Constants.ACTION_NEXTFILE, as the stored preference checked below
        // shows.
        keys.findViewById(R.id.keybutton3).performClick();
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_N));
        assertEquals(KeyEvent.KEYCODE_N, prefs.getInt("keyaction" + Constants.ACTION_NEXTFILE, 0));
        // The button shows the raw keycode, and KEYCODE_N is 42.
        assertEquals("42", ((android.widget.Button) keys.findViewById(R.id.keybutton3)).getText().toString());
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_N));
        settle();
        assertEquals(0xff00ff00, shown());
        // Once rebound, DPAD_RIGHT leaves the green image in place.
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        settle();
        assertEquals(0xff00ff00, shown());
    }

    @Test
    public void zoomKeepsTheCentreAndReloadsAReducedImageAtFullSize() throws Exception {
        // A 1400x1800 image is first loaded reduced, with bSmall set and a page narrower than
        // 1400.
        Play play = view(image("big.png", 1400, 1800, 0x808080));
        FIVImage f = Play.fivimages[1];
        assertTrue(f.bSmall);
        int iReduced = f.iPageWidth;
        assertTrue(iReduced < 1400);
        // The image x at the display centre: the screen offset from the border, times iScale/256
        // (256 is 1:1), plus the scroll iWinX.
        int cx = f.iWinX + (Play.iDisplayWidth / 2 - f.iBorderX) * f.iScale / 256;
        key(play, Constants.ACTION_ZOOMIN);
        f = Play.fivimages[1];
        assertFalse(f.bSmall);
        assertEquals(1400, f.iPageWidth);
        // Zooming reloads the full-size page, and the centre scales by 1400/iReduced within 8
        // pixels.
        assertEquals(cx * 1400 / iReduced, f.iWinX + (Play.iDisplayWidth / 2 - f.iBorderX) * f.iScale / 256, 8);
        int iScale = f.iScale;
        key(play, Constants.ACTION_ZOOMIN);
        // Each zoom-in takes three quarters of iScale, e.g. 512 becomes 384.
        assertEquals(iScale * 3 / 4, Play.fivimages[1].iScale);
        key(play, Constants.ACTION_ZOOMOUT);
        key(play, Constants.ACTION_ZOOMOUT);
        key(play, Constants.ACTION_ZOOMOUT);
        key(play, Constants.ACTION_ZOOMOUT);
        f = Play.fivimages[1];
        // After four zoom-outs the page height fits the display height within 4 pixels.
        assertEquals(f.iPageHeight * 256 / f.iScale, Play.iDisplayHeight, 4);
    }

    @Test
    public void rotateAndToggleView() throws Exception {
        BufferedImage bi = TestImages.solid(100, 50, 0xff0000);
        for (int x = 0; x < 100; x++)
            bi.setRGB(x, 0, 0x0000ff);
        File f = new File(tmp.getRoot(), "wide.png");
        ImageIO.write(bi, "png", f);
        Play play = view(f);
        // Rotating the 100x50 image swaps its page to 50x100.
        key(play, Constants.ACTION_ROTATE);
        assertEquals(50, Play.fivimages[1].iPageWidth);
        assertEquals(100, Play.fivimages[1].iPageHeight);
        // The blue top row has become a column, and bitmap pixel (49,50) lies on it.
        assertEquals(0xff0000ff, Play.bmMain.getPixel(49, 50));
        key(play, Constants.ACTION_TOGGLEVIEW);
        // The first toggle fits the width, with iScale rounded up: on a 480-wide display
        // (12800+479)/480 = 27.
        assertEquals((50 * 256 + Play.iDisplayWidth - 1) / Play.iDisplayWidth, Play.fivimages[1].iScale);
        key(play, Constants.ACTION_TOGGLEVIEW);
        // The second toggle returns to 1:1.
        assertEquals(256, Play.fivimages[1].iScale);
    }

    @Test
    public void touchSwipesDragsAndTaps() throws Exception {
        prefs.edit().putBoolean("TapFitWidth", true).commit();
        image("a.png", 1000, 100, 0xff0000);
        image("b.png", 60, 40, 0x00ff00);
        Play play = view(new File(tmp.getRoot(), "a.png"));
        View v = play.mPlasmaView;
        // A one-pixel move still counts as a tap, which with TapFitWidth fits the 1000-wide page
        // to the display width.
        touch(v, 160, 200, 161, 201);
        settle();
        FIVImage f = Play.fivimages[1];
        assertEquals((1000 * 256 + Play.iDisplayWidth - 1) / Play.iDisplayWidth, f.iScale);
        key(play, Constants.ACTION_ZOOMIN);
        key(play, Constants.ACTION_ZOOMIN);
        int x = Play.fivimages[1].iWinX;
        // Dragging 100 pixels leftward raises iWinX, scrolling the page.
        touch(v, 200, 100, 150, 100, 100, 100);
        assertTrue(Play.fivimages[1].iWinX > x);
        key(play, Constants.ACTION_TOGGLEVIEW);
        // After the toggle, a 280-pixel leftward swipe moves on to b.png.
        touch(v, 300, 200, 200, 200, 20, 200);
        settle();
        assertEquals(0xff00ff00, shown());
    }

    @Test
    public void slideshowStepsWithItsTransitionAndStopsAtTheEnd() throws Exception {
        prefs.edit().putInt("SSDelay", 0).putInt("SSTransition", Constants.TRANSITION_FADE).commit();
        Play play = view(three()[0]);
        key(play, Constants.ACTION_PLAYPAUSE);
        assertTrue(Play.bSlideshow);
        // Here the clock is advanced without settle, so the fade is caught while in progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Constants.STATE_FILE_TRANSITION, Play.iViewerState);
        wait(400);
        assertEquals(Constants.STATE_NORMAL, Play.iViewerState);
        assertEquals(0xff00ff00, shown());
        wait(1000);
        wait(400);
        assertEquals(0xff0000ff, shown());
        // Without LoopSlideshow, reaching the last file stops the slideshow and leaves c.png
        // shown.
        wait(1000);
        assertFalse(Play.bSlideshow);
        assertEquals(0xff0000ff, shown());
    }

    @Test
    public void slideshowLoopsInRandomOrderWithoutTransition() throws Exception {
        prefs.edit().putInt("SSDelay", 0).putInt("SSTransition", Constants.TRANSITION_NONE)
                .putBoolean("LoopSlideshow", true).putBoolean("RandomPlayback", true).commit();
        File[] files = three();
        // The white d.png makes four files, so the display order must hold indices 0 to 3.
        image("d.png", 60, 40, 0xffffff);
        Play play = view(files[1]);
        key(play, Constants.ACTION_PLAYPAUSE);
        settle();
        // A sorted copy of iaDisplayOrder must be a permutation of 0..3.
        int[] order = Play.iaDisplayOrder.clone();
        Arrays.sort(order);
        assertEquals("[0, 1, 2, 3]", Arrays.toString(order));
        assertEquals(files[1].getPath(), Play.szCurrentName);
        java.util.Set<String> seen = new java.util.HashSet<>();
        // Eight one-second steps with looping must pass through all four files and keep the
        // slideshow running.
        for (int i = 0; i < 8; i++) {
            wait(1000);
            seen.add(Play.szCurrentName);
        }
        assertEquals(4, seen.size());
        assertTrue(Play.bSlideshow);
        key(play, Constants.ACTION_PLAYPAUSE);
        assertFalse(Play.bSlideshow);
    }

    @Test
    public void animatedGifPlaysItsFrames() throws Exception {
        Play play = view(TestImages.gif(new File(tmp.getRoot(), "anim.gif"), 40, 40, 10, 0xff0000, 0x0000ff));
        assertTrue(Play.fivimages[1].bAnimated);
        assertEquals(0xffff0000, shown());
        // Every 100 ms the GIF moves on to its next frame: red, then blue at page 1, then red
        // again.
        wait(100);
        assertEquals(0xff0000ff, shown());
        assertEquals(1, Play.fivimages[1].iCurrentPage);
        wait(100);
        assertEquals(0xffff0000, shown());
    }

    @Test
    public void displayPreferencesTakeEffect() throws Exception {
        // A one-pixel black and white checkerboard: unsmoothed scaling keeps pure 0 or 255, and
        // smoothing averages to grey.
        BufferedImage bi = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++)
                bi.setRGB(x, y, (x + y) % 2 == 0 ? 0xffffff : 0);
        File f = new File(tmp.getRoot(), "check.png");
        ImageIO.write(bi, "png", f);
        prefs.edit().putBoolean("ZoomControls", true).putBoolean("TrackEvents", false).commit();
        Play play = view(f);
        assertEquals(View.VISIBLE, play.mZoomControls.getVisibility());
        int sharp = shown() & 0xff;
        assertTrue(sharp == 0 || sharp == 255);
        // With TrackEvents off, nothing is logged under the FIV tag.
        assertTrue(ShadowLog.getLogsForTag("FIV").isEmpty());
        prefs.edit().putBoolean("SmoothScaling", true).putBoolean("ZoomControls", false).putBoolean("TrackEvents", true).commit();
        // Returning from the settings request makes Play apply the changed preferences.
        play.onActivityResult(Constants.REQUEST_SETTINGS, 0, null);
        assertEquals(View.GONE, play.mZoomControls.getVisibility());
        // Smoothed, the sampled channel is 127 within 2.
        assertEquals(127, shown() & 0xff, 2);
        key(play, Constants.ACTION_ROTATE);
        assertEquals("event " + Constants.EVENT_FUNCTION_ROTATE + " value 0", ShadowLog.getLogsForTag("FIV").get(0).msg);
    }

    @Test
    public void updateViewFitsWithoutEnlargingUnlessStretched() throws Exception {
        // A 40x20 image smaller than the display stays at 1:1 and is centred, with equal borders
        // on each side.
        Play play = view(image("small.png", 40, 20, 0x00ff00));
        FIVImage f = Play.fivimages[1];
        assertEquals(256, f.iScale);
        assertEquals((Play.iDisplayWidth - 40) / 2, f.iBorderX);
        assertEquals((Play.iDisplayHeight - 20) / 2, f.iBorderY);
        // Stretching enlarges the image to fill the display width.
        play.UpdateView(1, Constants.CMD_FIT_TO_STRETCH, 0, 0);
        assertEquals(Play.iDisplayWidth, 40 * 256 / f.iScale, 1);
        assertEquals(0, f.iBorderX, 1);
        play.UpdateView(1, Constants.CMD_FIT_100, 0, 0);
        assertEquals(256, f.iScale);
        f.iWinX = 10;
        // Resizing to 80x40 is checked to give a page width of 80, an iScale of 512 and a scroll
        // position reset to 0.
        play.UpdateView(1, Constants.CMD_FIT_TO_RESIZE, 80, 40);
        assertEquals(512, f.iScale);
        assertEquals(80, f.iPageWidth);
        assertEquals(0, f.iWinX);
    }
}

/*
 * Robolectric tests of the screens the viewer opens beside the image: file information, the photo
 * map, help, settings, the benchmark, the one-time announcement and a Google Drive pick. Each test
 * creates its files, opens them in Play, clicks a menu item or button, and picks up the activity
 * that was started. Where a child screen answers, its result is handed back to the caller by hand
 * with receiveResult, followed by settle so the viewer can act on it. rows() turns the FileInfo
 * list into a label-to-value map that most info checks read. Several checks depend on static
 * fields of Play and on the shared prefs.
 */
package com.ixvito.fivfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.OpenFileActivityBuilder;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class InfoTest extends AppTest {
    /** FileInfo's rows, label to value, for the file the viewer shows. */
    Map<String, String> rows(Play play) {
        // Opens FileInfo from the viewer's menu. Its header must name Play.szCurrentName, so the
        // rows read below belong to the file now shown.
        shadowOf(play).clickMenuItem(R.id.info_menu);
        FileInfo info = started(play, FileInfo.class);
        assertEquals(Play.szCurrentName, ((TextView) info.findViewById(R.id.info_file)).getText().toString());
        // Each adapter row becomes label to value, taken from its main_text and sub_text. A label
        // seen twice keeps its last value, and a label the file lacks maps to null, which the
        // tests use to check that a row is absent.
        Map<String, String> rows = new HashMap<>();
        ListAdapter a = info.getListAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            android.view.View row = a.getView(i, null, null);
            rows.put(((TextView) row.findViewById(R.id.main_text)).getText().toString(), ((TextView) row.findViewById(R.id.sub_text)).getText().toString());
        }
        return rows;
    }

    @Test
    public void fileInfoShowsTheExifOfAPhoto() throws Exception {
        // A 64 x 48 grey JPEG with flash value 0x4d, which is expected to read as Fired with
        // compulsory red-eye mode, and a bias of -7 tenths, which reads as -0.7.
        File jpg = TestImages.exifJpeg(new File(tmp.getRoot(), "photo.jpg"), 64, 48, 0x808080, 0x4d, -7);
        // other.png sorts before photo.jpg, so the photo is expected to show as image 2 of 2 in
        // its folder.
        image("other.png", 8, 8, 0);
        Map<String, String> rows = rows(view(jpg));
        String[][] expected = {{"File type", "JPEG"}, {"Compression", "JPEG"}, {"Image size", "64 x 48 pixels"},
                {"Bits per pixel", "24"}, {"Color space", "YCbCr"}, {"Image", "2 of 2"}, {"Camera make", "Cam"},
                {"Camera model", "X100"}, {"Orientation", "6 = " + "Rotated 90° left"}, {"Resolution", "300 x 300 dpi"},
                {"Exposure time", "1/250 sec."}, {"ISO speed", "ISO-200"}, {"F-number", "f/2.8"}, {"Focal length", "35.0 mm"},
                {"Exposure mode", "Manual"}, {"Exposure bias", "-0.7"}, {"Exposure program", "Normal"}, {"Flash", "Fired"},
                {"Flash mode", "Compulsory, red-eye reduction"}, {"JPEG process", "Baseline"}, {"Chroma subsampling", "2h x 2v (4:2:0)"},
                {"EXIF thumbnail", "16 x 12"}, {"EXIF version", "2.20"}, {"FlashPix version", "1.00"}, {"Software", "fw 1.0"},
                {"Date taken", "2026:05:01 10:20:30"}, {"Latitude", "37.422000"}, {"Longitude", "-122.090000"}, {"Altitude", "30 meters"}};
        for (String[] e : expected)
            assertEquals(e[0], e[1], rows.get(e[0]));
        // Decode time varies from run to run, so only its unit is checked. The file date is built
        // from the file's own modification time, using the same M/d/yyyy pattern.
        assertTrue(rows.get("Decode time").endsWith(" ms"));
        assertEquals(new java.text.SimpleDateFormat("M/d/yyyy").format(new java.util.Date(jpg.lastModified())), rows.get("File date"));
    }

    @Test
    public void flashModeBiasSignAndSizeFollowTheValues() throws Exception {
        // a.jpg, b.jpg and c.png sort in that order, so each FileStep(1) below moves to the next
        // of them.
        File disabled = TestImages.exifJpeg(new File(tmp.getRoot(), "a.jpg"), 8, 8, 0, 0x10, 3);
        File auto = TestImages.exifJpeg(new File(tmp.getRoot(), "b.jpg"), 8, 8, 0, 0x18, 0);
        File plain = image("c.png", 8, 8, 0);
        Map<String, String> rows = rows(view(disabled));
        // Flash value 0x10 reads as Disabled and did not fire. A bias of 3 tenths gets an explicit
        // plus sign.
        assertEquals("Disabled", rows.get("Flash mode"));
        assertEquals("Did not fire", rows.get("Flash"));
        assertEquals("+0.3", rows.get("Exposure bias"));
        // The step is followed by settle before the info menu is used, so the new file is loaded
        // and szCurrentName points at it.
        Play.mPlay.FileStep(1);
        settle();
        rows = rows(Play.mPlay);
        assertEquals(auto.getPath(), Play.szCurrentName);
        assertEquals("Auto", rows.get("Flash mode"));
        assertEquals("+0.0", rows.get("Exposure bias"));
        long len = auto.length();
        // File size is the byte count over 1024, cut to two decimals rather than rounded. For
        // example, 2600 bytes give 2.5390625, shown as 2.53K.
        String size = java.math.BigDecimal.valueOf(len / 1024.0).setScale(2, java.math.RoundingMode.DOWN) + "K";
        assertEquals(size, rows.get("File size"));
        Play.mPlay.FileStep(1);
        settle();
        rows = rows(Play.mPlay);
        assertEquals(plain.getPath(), Play.szCurrentName);
        // A PNG has no EXIF block, so it has no Flash row at all, and its type and compression
        // come from the PNG format itself.
        assertNull(rows.get("Flash"));
        assertEquals("PNG", rows.get("File type"));
        assertEquals("Deflate", rows.get("Compression"));
    }

    @Test
    public void mapShowsWhereThePhotoWasTaken() throws Exception {
        // Every photo from exifJpeg carries the same GPS position, so a flash and bias of 0 do not
        // matter here.
        File jpg = TestImages.exifJpeg(new File(tmp.getRoot(), "photo.jpg"), 8, 8, 0, 0, 0);
        Play play = view(jpg);
        RoboMenu menu = new RoboMenu(play);
        // Both menu callbacks run, so the map item's visibility reflects the file just loaded.
        play.onCreateOptionsMenu(menu);
        play.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.map_menu).isVisible());
        shadowOf(play).clickMenuItem(R.id.map_menu);
        MyMap map = started(play, MyMap.class);
        MapView view = map.findViewById(R.id.fiv_map);
        // 37.422 and -122.09 degrees in millionths, the position exifJpeg writes. The map must
        // centre there with a single pin overlay.
        GeoPoint pin = new GeoPoint(37422000, -122090000);
        assertEquals(pin.getLatitudeE6(), view.getMapCenter().getLatitudeE6());
        assertEquals(pin.getLongitudeE6(), view.getMapCenter().getLongitudeE6());
        assertEquals(1, view.getOverlays().size());
        map.findViewById(R.id.sat_button).performClick();
        assertTrue(view.isSatellite());
        map.findViewById(R.id.map_button).performClick();
        assertFalse(view.isSatellite());
        // Moving the map away first proves that the reset button recentres it on the photo's
        // position.
        view.getController().animateTo(new GeoPoint(0, 0));
        map.findViewById(R.id.reset_button).performClick();
        assertEquals(pin.getLatitudeE6(), view.getMapCenter().getLatitudeE6());

        // A PNG carries no position, so the map item stays hidden.
        Play other = view(image("plain.png", 8, 8, 0));
        menu = new RoboMenu(other);
        other.onCreateOptionsMenu(menu);
        other.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.map_menu).isVisible());
    }

    @Test
    public void helpLoadsThePageOfTheLanguage() {
        // The country code de loads the German page, while nl gets the default page.
        Play.sCountry = "de";
        ShowHelp help = start(ShowHelp.class, new Intent());
        assertEquals("file:///android_asset/fivhelpde.html", shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl());
        Play.sCountry = "nl";
        help = start(ShowHelp.class, new Intent());
        assertEquals("file:///android_asset/fivhelp.html", shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl());
    }

    @Test
    public void settingsFromTheViewerTakeEffectOnReturn() throws Exception {
        Play play = view(image("a.png", 20, 20, 0xff0000));
        // Before the change, the image is full 32-bit colour and rotation follows the sensor.
        assertEquals(Bitmap.Config.ARGB_8888, Play.bmMain.getConfig());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, play.getRequestedOrientation());
        shadowOf(play).clickMenuItem(R.id.settings_menu);
        Settings settings = started(play, Settings.class);
        CheckedTextView force = settings.findViewById(R.id.force16bpp_checkbox);
        force.performClick();
        assertTrue(force.isChecked());
        // Clicking autorotate turns it off, which shows up on return as user-controlled
        // orientation.
        settings.findViewById(R.id.autorotate_checkbox).performClick();
        close(settings);
        assertTrue(prefs.getBoolean("Force16bpp", false));
        // Even a cancelled result makes the viewer apply the saved settings. The image comes back
        // as RGB_565, the orientation switches, and the 16-bit conversion bit is set in the load
        // options.
        shadowOf(play).receiveResult(new Intent(play, Settings.class), Activity.RESULT_CANCELED, null);
        assertEquals(Bitmap.Config.RGB_565, Play.bmMain.getConfig());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, play.getRequestedOrientation());
        assertEquals(Constants.PIL_CONVERT_16BPP, Play.iLoadOptions & Constants.PIL_CONVERT_16BPP);
    }

    @Test
    public void benchmarkShowsFourTimings() throws Exception {
        Benchmark bench = start(Benchmark.class, new Intent());
        bench.findViewById(R.id.startbench_button).performClick();
        // The timings are filled in asynchronously. The loop polls up to 3000 x 10 ms, about 30
        // seconds, running posted work each time, until tv3 is filled.
        for (int i = 0; i < 3000 && bench.tv3.getText().length() == 0; i++) {
            Thread.sleep(10);
            settle();
        }
        // Only the label and a whole number of milliseconds are fixed, since the timings
        // themselves vary.
        assertTrue(bench.tv0.getText().toString().matches("GIF decoding: \\d+ms"));
        assertTrue(bench.tv2.getText().toString().matches("TIFF G4 decoding: \\d+ms"));
        assertTrue(bench.tv3.getText().toString().matches("PNG decoding: \\d+ms"));
    }

    @Test
    public void announcementsShowOncePerVersion() {
        // With no announced version stored, starting the viewer opens Announcements first.
        prefs.edit().remove("AnnouncedVersion").commit();
        Play play = start(Play.class, new Intent());
        Announcements news = started(play, Announcements.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The announcement's own result code is handed back to the viewer by hand, after which the
        // viewer stores version 1.0.
        shadowOf(play).receiveResult(new Intent(play, Announcements.class), shadowOf(news).getResultCode(), null);
        assertEquals("1.0", prefs.getString("AnnouncedVersion", null));
        // A second start, with the version already stored, goes straight to the file browser and
        // starts nothing further.
        Play again = start(Play.class, new Intent());
        assertEquals(FileOpen.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void googleDriveFileOpensInTheViewerAndADeclinedSignInSwitchesDriveOff() throws Exception {
        // cloud.png, a 30 x 30 blue PNG, is written into a Drive folder on external storage.
        File drive = new File(Environment.getExternalStorageDirectory(), "Drive");
        drive.mkdirs();
        TestImages.write(new File(drive, "cloud.png"), "png", 30, 30, 0x0000ff);
        Play play = start(Play.class, new Intent());
        FileOpen browser = started(play, FileOpen.class);
        assertTrue(browser.btnGoogleDrive.isEnabled());
        browser.btnGoogleDrive.performClick();
        // The Drive button launches its picker through an IntentSender with request code 1.
        assertEquals(1, shadowOf(browser).getLastIntentSenderRequest().requestCode);
        // The picker's answer is fed in by hand as a DriveId naming cloud.png.
        browser.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID, new DriveId("cloud.png")));
        settle();
        Intent result = shadowOf(browser).getResultIntent();
        // A Drive pick answers with FileName -1 instead of a list position, and puts the Drive
        // name in DriveFileName.
        assertEquals(-1, result.getIntExtra("FileName", 0));
        assertEquals("cloud.png", result.getStringExtra("DriveFileName"));
        shadowOf(play).receiveResult(new Intent(play, FileOpen.class), Activity.RESULT_OK, result);
        settle();
        // The viewer shows a copy stored under Downloads, whose pixels are the original blue.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "cloud.png").getPath(), Play.szCurrentName);
        assertEquals(0xff0000ff, Play.bmMain.getPixel(2, 2));

        play.onBackPressed();
        FileOpen again = started(play, FileOpen.class);
        // Request 2 coming back cancelled switches Drive off, both in prefs and in the static
        // flag.
        again.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertFalse(prefs.getBoolean("GoogleDrive", true));
        assertFalse(FileOpen.bEnableGoogleDrive);
    }
}

/*
 * Tests the edit screens that Play opens from its menu: crop, resize, save in a chosen format, and
 * save as PDF. Each test opens a screen through fromMenu, fills its fields, presses its button,
 * then hands that screen's result back to Play with answer. It then checks the reloaded page in
 * Play.fivimages[1] and Play.bmMain, or the file written on disk. viewHalves supplies an image
 * whose red and blue halves show which part survived an edit. sharedPath pulls the shared file out
 * of the intent Play starts next, and describe reads a written file back to check its format,
 * depth and TIFF compression.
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
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

public class EditTest extends AppTest {
    /** A 100x80 image, red on the left half and blue on the right. */
    Play viewHalves() throws Exception {
        BufferedImage bi = TestImages.solid(100, 80, 0xff0000);
        for (int y = 0; y < 80; y++)
            for (int x = 50; x < 100; x++)
                bi.setRGB(x, y, 0x0000ff);
        File f = new File(tmp.getRoot(), "halves.png");
        ImageIO.write(bi, "png", f);
        return view(f);
    }

    <T extends Activity> T fromMenu(Play play, int item, Class<T> c) {
        // Clicks the menu item through the shadow, which runs Play's menu handling, then takes the
        // activity Play started for it.
        shadowOf(play).clickMenuItem(item);
        return started(play, c);
    }

    void answer(Play play, Activity screen) {
        // The request names the screen's class, so receiveResult can match it to the activity Play
        // started, and it delivers the screen's result code and intent to Play.
        Intent request = new Intent(play, screen.getClass());
        shadowOf(play).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String sharedPath(Activity a) {
        // Play's next started activity wraps the send intent in EXTRA_INTENT, and the file Uri is
        // carried in its EXTRA_STREAM.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        return ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
    }

    @Test
    public void cropFromTheMenuCutsTheShownPage() throws Exception {
        Play play = viewHalves();
        Crop crop = fromMenu(play, R.id.crop_menu, Crop.class);
        // The crop screen shows the page, red at its top-left.
        assertEquals(0xffff0000, Crop.bmMain.getPixel(1, 1));
        type(crop, R.id.editTextx1, "60");
        type(crop, R.id.editTexty1, "10");
        type(crop, R.id.editTextx2, "89");
        // This y2 is beyond the int range and the image height; the 70-row result (80-10) shows it
        // is clamped to the bottom edge, while x 60..89 gives 30 columns.
        type(crop, R.id.editTexty2, "99999999999");
        crop.findViewById(R.id.button_crop).performClick();
        answer(play, crop);
        assertEquals(30, Play.fivimages[1].iPageWidth);
        assertEquals(70, Play.fivimages[1].iPageHeight);
        // The kept area lies wholly in the blue half.
        assertEquals(0xff0000ff, Play.bmMain.getPixel(0, 0));
    }

    @Test
    public void resizeFromTheMenuAndShare() throws Exception {
        Play play = viewHalves();
        Resize resize = fromMenu(play, R.id.resize_menu, Resize.class);
        ((CheckBox) resize.findViewById(R.id.checkbox_proportional)).setChecked(false);
        type(resize, R.id.edit_width, "40");
        type(resize, R.id.edit_height, "20");
        ((CheckBox) resize.findViewById(R.id.share_resize_checkbox)).setChecked(true);
        resize.findViewById(R.id.button_resize).performClick();
        answer(play, resize);
        assertEquals(40, Play.fivimages[1].iPageWidth);
        assertEquals(20, Play.fivimages[1].iPageHeight);
        File shared = new File(sharedPath(play));
        // The shared copy goes to external storage as halves_1.jpg, not next to the source.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "halves_1.jpg"), shared);
        assertEquals(40, ImageIO.read(shared).getWidth());
    }

    @Test
    public void resizeRejectsSizesOutOfRangeOrUnchanged() throws Exception {
        Play play = viewHalves();
        Resize resize = fromMenu(play, R.id.resize_menu, Resize.class);
        // A width of 40000 is rejected with resize_error.
        type(resize, R.id.edit_width, "40000");
        resize.findViewById(R.id.button_resize).performClick();
        assertEquals(resize.getString(R.string.resize_error), ShadowToast.getTextOfLatestToast());
        // 100x80 equals the current size, so it is refused with same_size_error and the screen
        // stays open.
        type(resize, R.id.edit_width, "100");
        type(resize, R.id.edit_height, "80");
        resize.findViewById(R.id.button_resize).performClick();
        assertEquals(resize.getString(R.string.same_size_error), ShadowToast.getTextOfLatestToast());
        assertFalse(resize.isFinishing());
    }

    @Test
    public void saveAsFromTheMenuWritesTheChosenFormatAndShares() throws Exception {
        Play play = viewHalves();
        File tif = new File(tmp.getRoot(), "halves.tif");
        assertTrue(tif.createNewFile()); // saved before: the depth is checked before the overwrite is asked
        prefs.edit().putString("CurrentDir", tmp.getRoot().getPath()).commit();
        SaveAs save = fromMenu(play, R.id.saveas_menu, SaveAs.class);
        ((Spinner) save.findViewById(R.id.spinner_format)).setSelection(Constants.SAVE_FORMAT_TIFF);
        settle();
        ((Spinner) save.findViewById(R.id.spinner_compression)).setSelection(0);
        settle();
        // The suggested name is the source name with the chosen format's extension.
        assertEquals("halves.tif", ((EditText) save.findViewById(R.id.edit_name)).getText().toString());
        save.findViewById(R.id.button_save).performClick();
        // The toast names the rejected depth in bits per pixel.
        assertEquals(save.getString(R.string.badbitdepth) + " (24bpp)", ShadowToast.getTextOfLatestToast());
        ((CheckBox) save.findViewById(R.id.bits_checkbox)).setChecked(true);
        ((CheckBox) save.findViewById(R.id.share_save_checkbox)).setChecked(true);
        // Because halves.tif exists, this save asks before overwriting, and the positive button
        // confirms.
        save.findViewById(R.id.button_save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        answer(play, save);
        assertEquals(tif.getPath(), sharedPath(play));
        // The written TIFF is 1 bit per pixel with compression tag value 4.
        assertEquals("tif:1:4", describe(tif));
    }

    @Test
    public void saveAsPdfFromTheMenuWritesAPageAndTheBrowserListsIt() throws Exception {
        image("a.png", 30, 20, 0x00ff00);
        prefs.edit().putString("CurrentDir", tmp.getRoot().getPath()).commit();
        // Play started with an empty intent opens FileOpen, and the click on row 1 opens a.png.
        Play play = start(Play.class, new Intent());
        FileOpen browser = started(play, FileOpen.class);
        browser.mList.performItemClick(null, 1, 1);
        answer(play, browser);
        SaveAsPDF pdf = fromMenu(play, R.id.saveaspdf_menu, SaveAsPDF.class);
        assertEquals("a.pdf", ((EditText) pdf.findViewById(R.id.edit_name)).getText().toString());
        pdf.findViewById(R.id.button_save).performClick();
        answer(play, pdf);
        File out = new File(tmp.getRoot(), "a.pdf");
        try (PDDocument doc = Loader.loadPDF(out)) {
            assertEquals(1, doc.getNumberOfPages());
            // The PDF page is 30 points wide, one point per pixel of the 30-pixel image.
            assertEquals(30f, doc.getPage(0).getMediaBox().getWidth(), 0.01);
        }
        // The folder listing now has two entries, the new PDF beside a.png.
        assertEquals(2, FileOpen.getFileList().length);
    }

    @Test
    public void saveScreensAskBeforeOverwritingAndCancel() throws Exception {
        File existing = image("old.png", 8, 8, 0);
        Play play = viewHalves();
        prefs.edit().putString("CurrentDir", tmp.getRoot().getPath()).commit();
        SaveAs save = fromMenu(play, R.id.saveas_menu, SaveAs.class);
        ((Spinner) save.findViewById(R.id.spinner_format)).setSelection(Constants.SAVE_FORMAT_PNG);
        settle();
        // The name is typed without an extension, and the PNG format adds .png.
        type(save, R.id.edit_name, "old"); // saved as old.png
        save.findViewById(R.id.button_save).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("old.png: " + save.getString(R.string.overwritefile), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // After confirming, the result's FileName is the path of the file being overwritten.
        assertEquals(existing.getPath(), shadowOf(save).getResultIntent().getStringExtra("FileName"));
        close(save);

        assertTrue(new File(tmp.getRoot(), "old.pdf").createNewFile());
        SaveAsPDF pdf = fromMenu(play, R.id.saveaspdf_menu, SaveAsPDF.class);
        type(pdf, R.id.edit_name, "old"); // saved as old.pdf
        pdf.findViewById(R.id.button_save).performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("old.pdf: " + pdf.getString(R.string.overwritefile), shadowOf(ask).getMessage().toString());
        // Declining leaves the screen open; cancel then finishes it with RESULT_CANCELED.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        pdf.findViewById(R.id.button_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pdf).getResultCode());
        assertTrue(pdf.isFinishing());
        close(pdf);
        SaveAs again = fromMenu(play, R.id.saveas_menu, SaveAs.class);
        again.findViewById(R.id.button_cancel).performClick();
        assertTrue(again.isFinishing());
        // Cancelling SaveAs sets no result intent at all.
        assertNull(shadowOf(again).getResultIntent());
    }

    /** Scrolls a save screen's folder list down, goes up a folder, and tells whether its list starts at the top. */
    static boolean upShowsTheTop(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listView1);
        // Scrolling to row 25 and idling must leave the first visible row past 0 before the up
        // step, or the test would prove nothing.
        list.setSelection(25);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getFirstVisiblePosition() == 0;
    }

    @Test
    public void saveScreensListANewFolderFromTheTopAfterTurningOrReopening() throws Exception {
        Play play = viewHalves();
        File many = tmp.newFolder("many");
        // Thirty folders in many and thirty files in the root make both lists long enough to
        // scroll to row 25.
        for (int i = 0; i < 30; i++) {
            new File(many, "d" + i).mkdir();
            new File(tmp.getRoot(), "f" + i).createNewFile();
        }
        prefs.edit().putString("CurrentDir", many.getPath()).commit();
        fromMenu(play, R.id.saveas_menu, SaveAs.class);
        // recreate rebuilds the newest screen as a device turn would, and get returns the new
        // instance.
        SaveAs turned = (SaveAs) controllers.get(controllers.size() - 1).recreate().get();
        assertTrue(upShowsTheTop(turned));
        close(turned);
        // Opening and closing once, then reopening, checks that a fresh screen also starts its
        // list at the top.
        close(fromMenu(play, R.id.saveaspdf_menu, SaveAsPDF.class));
        assertTrue(upShowsTheTop(fromMenu(play, R.id.saveaspdf_menu, SaveAsPDF.class)));
    }

    @Test
    public void fixExtensionSwapsShortExtensionsOnly() throws Exception {
        Play play = viewHalves();
        SaveAs save = fromMenu(play, R.id.saveas_menu, SaveAs.class);
        save.iFormat = Constants.SAVE_FORMAT_PNG;
        // A missing extension is added and a short one is swapped; four-letter endings such as
        // .tiff and .scan are kept.
        String[][] cases = {{"scan", "scan.png"}, {"scan.tif", "scan.png"}, {"scan.ps", "scan.png"}, {"scan.tiff", "scan.tiff"}, {"my.scan", "my.scan"}};
        for (String[] c : cases) {
            type(save, R.id.edit_name, c[0]);
            save.FixExtension();
            assertEquals(c[1], ((EditText) save.findViewById(R.id.edit_name)).getText().toString());
        }
        assertTrue(save.isBitDepthSupported(0, 2, 24));
        assertFalse(save.isBitDepthSupported(0, 2, 16));
        assertFalse(save.isBitDepthSupported(4, 1, 24));
        assertTrue(save.isBitDepthSupported(4, 1, 8));
    }

    /** Format, depth and TIFF compression tag of a written file. */
    static String describe(File f) throws Exception {
        try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            ImageReader reader = readers.next();
            reader.setInput(in);
            BufferedImage bi = reader.read(0);
            // The first reader's format name is lowercased with tiff shortened to tif, then the
            // pixel size is added, e.g. a 1-bit TIFF gives "tif:1".
            String s = reader.getFormatName().toLowerCase().replace("tiff", "tif") + ":" + bi.getColorModel().getPixelSize();
            if (s.startsWith("tif")) {
                // In the native TIFF metadata tree, field 259 is the Compression tag, and its
                // TIFFShort value is appended.
                IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_tiff_image_1.0");
                org.w3c.dom.NodeList fields = root.getElementsByTagName("TIFFField");
                for (int i = 0; i < fields.getLength(); i++) {
                    IIOMetadataNode field = (IIOMetadataNode) fields.item(i);
                    if (field.getAttribute("number").equals("259"))
                        s += ":" + ((IIOMetadataNode) field.getElementsByTagName("TIFFShort").item(0)).getAttribute("value");
                }
            }
            return s;
        }
    }
}

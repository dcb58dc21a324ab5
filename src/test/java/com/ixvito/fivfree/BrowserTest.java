/*
 * Tests of the file browser, FileOpen. They cover each list and grid view with its thumbnails, the
 * sort orders, moving between folders, answering pick requests, bookmarks, size and date text,
 * sharing, setting the wallpaper, renaming and deleting, and the menus. browse points the
 * "CurrentDir" preference at a folder and starts the browser there. longPress and clickPositive
 * click through the context menu and confirm dialogs, then settle. In these lists, row 0 goes up a
 * folder and folders come before files.
 */
package com.ixvito.fivfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class BrowserTest extends AppTest {
    FileOpen browse(File dir, Intent intent) {
        prefs.edit().putString("CurrentDir", dir.getPath()).commit();
        // Clearing the static list stops the new browser from reusing the list a former one left
        // behind. sortByFromSettingsReSortsTheShownList relies on that reuse.
        FileOpen.filelist = null;
        return start(FileOpen.class, intent);
    }

    FileOpen browse() {
        return browse(tmp.getRoot(), new Intent());
    }

    static AbsListView list(FileOpen f) {
        // Grid views set mGrid and list views set mList. The first test checks that views up to
        // VIEW_GRID_SMALL use the grid.
        return f.mList != null ? f.mList : f.mGrid;
    }

    /** Long-presses a row and picks the item of the context menu with this title. */
    void longPress(FileOpen f, int position, int title) {
        AbsListView list = list(f);
        // getChildAt counts only the rows on screen, so the first visible position is subtracted
        // from the adapter position.
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        String want = f.getString(title);
        // The item is found by its text, not its place, so the test fails clearly if the title is
        // not in this menu.
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItem(i).toString().equals(want)) {
                shadowOf(menu).clickOnItem(i);
                settle();
                return;
            }
        throw new AssertionError(want + " not in the menu");
    }

    void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    static int red(Bitmap b) {
        // Takes the red byte of the centre pixel in ARGB. For example, 0xffff0000 >> 16 & 0xff =
        // 255.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) >> 16 & 0xff;
    }

    @Test
    public void eachFileViewListsTheFolderWithThumbnails() throws Exception {
        new File(tmp.getRoot(), "sub").mkdir();
        image("pic.png", 64, 48, 0xff0000);
        // Runs views 0 to 5. Row 2 is pic.png, after the up row and the "sub" folder.
        for (int view = 0; view < 6; view++) {
            prefs.edit().putInt("FileView", view).commit();
            FileOpen f = browse();
            assertEquals(view <= Settings.VIEW_GRID_SMALL, f.mGrid != null);
            AbsListView list = list(f);
            android.view.View row = list.getAdapter().getView(2, null, list);
            assertEquals("pic.png", ((TextView) row.findViewById(R.id.main_text)).getText().toString());
            if (view < Settings.VIEW_DETAILS) {
                Bitmap thumb = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.file_icon)).getDrawable()).getBitmap();
                assertTrue("view " + view, red(thumb) > 200);
                // The detail text gives the 64 × 48 size followed by "x24".
                assertEquals("64x48x24", ((TextView) row.findViewById(R.id.extra_text)).getText().toString());
            }
            close(f);
        }
    }

    @Test
    public void animatedThumbnailsPlayTheirFrames() throws Exception {
        // A photo that takes a while to read comes first, so the thumbnail pass is still on it
        // when the animated row of the folder is shown.
        File sub = tmp.newFolder("sub");
        // 1500 × 1500 random pixels from a fixed seed compress badly as JPEG, so the file is large
        // and slow to decode on every run.
        java.awt.image.BufferedImage noise = TestImages.solid(1500, 1500, 0);
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < 1500 * 1500; i++)
            noise.setRGB(i % 1500, i / 1500, random.nextInt());
        javax.imageio.ImageIO.write(noise, "jpg", new File(sub, "a.jpg"));
        TestImages.gif(new File(sub, "anim.gif"), 40, 40, 5, 0xff0000, 0x0000ff);
        FileOpen f = browse();
        // Row 1 is "sub", so this click opens the folder with both images.
        f.mList.performItemClick(null, 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(f.AniList.get(0).bmp.isRecycled());
        boolean red = false, blue = false;
        // Polls up to 1000 times, 5 ms apart, until the centre pixel has been seen both red and
        // blue. That shows the thumbnail moves between the GIF's two colours.
        for (int i = 0; i < 1000 && !(red && blue); i++) {
            Thread.sleep(5);
            settle();
            Bitmap frame = f.AniList.get(0).bmp;
            red |= red(frame) > 200;
            blue |= (frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2) & 0xff) > 200;
        }
        assertTrue(red && blue);
    }

    @Test
    public void sortByOrdersFilesAfterFolders() throws Exception {
        File dir = tmp.newFolder("z");
        File small = new File(tmp.getRoot(), "b.txt"), big = new File(tmp.getRoot(), "a.png"), mid = new File(tmp.getRoot(), "C.jpg");
        Files.write(small.toPath(), new byte[1]);
        Files.write(big.toPath(), new byte[300]);
        Files.write(mid.toPath(), new byte[20]);
        // b.txt is the newest file and a.png the oldest. Sizes are 1, 300 and 20 bytes.
        small.setLastModified(3000000);
        big.setLastModified(1000000);
        mid.setLastModified(2000000);
        // For each iSortBy from 0 to 7, the folder comes first. 0 sorts by name ignoring case
        // (a.png, b.txt, C.jpg). 1 is the reverse of 0. 2 sorts by size ascending (1, 20, 300). 3
        // is the reverse of 2. 4 sorts by date, oldest first. 5 is the reverse of 4. 6 sorts by
        // extension (jpg, png, txt). 7 is the reverse of 6.
        File[][] expected = {{dir, big, small, mid}, {dir, mid, small, big}, {dir, small, mid, big}, {dir, big, mid, small},
                {dir, big, mid, small}, {dir, small, mid, big}, {dir, mid, big, small}, {dir, small, big, mid}};
        for (int sort = 0; sort < 8; sort++) {
            FileOpen.iSortBy = sort;
            File[] files = {mid, small, dir, big};
            Arrays.sort(files, new FileAlphaComparator());
            assertEquals("sort " + sort, Arrays.asList(expected[sort]), Arrays.asList(files));
        }
        File same = new File(tmp.getRoot(), "d.txt"); // as large and as old as b.txt
        Files.write(same.toPath(), new byte[1]);
        same.setLastModified(3000000);
        // Under size and date orders, two files with equal size and time compare as 0, with no
        // name used to break the tie.
        for (int sort = 2; sort < 6; sort++) {
            FileOpen.iSortBy = sort;
            assertEquals("sort " + sort, 0, new FileAlphaComparator().compare(small, same));
        }
    }

    @Test
    public void sortByFromSettingsReSortsTheShownList() throws Exception {
        File small = new File(tmp.getRoot(), "a.txt"), big = new File(tmp.getRoot(), "b.txt");
        Files.write(small.toPath(), new byte[1]);
        Files.write(big.toPath(), new byte[300]);
        FileOpen f = browse();
        // The browser was the first screen started, so it is at index 0.
        ActivityController<?> browser = controllers.get(0);
        shadowOf(f).clickMenuItem(R.id.settings_menu);
        // The browser is paused, as Android does when Settings covers it, and resumed only after
        // the result arrives.
        browser.pause();
        Settings settings = started(f, Settings.class);
        settings.mSortBySpinner.setSelection(3); // size, largest first
        close(settings);
        // Delivers Settings' answer as cancelled. The new sort order must come from the stored
        // setting alone.
        shadowOf(f).receiveResult(new Intent(f, Settings.class), Activity.RESULT_CANCELED, null);
        browser.resume();
        settle();
        assertEquals(Arrays.asList(big, small), Arrays.asList(FileOpen.getFileList()));

        // Settings from the viewer, then a new browser over the list kept from the last one.
        close(f);
        // This time Settings runs with no browser open. The browser started next is not cleared by
        // browse, so it re-sorts the list kept from before.
        settings = start(Settings.class, new Intent());
        settings.mSortBySpinner.setSelection(2); // size, smallest first
        close(settings);
        start(FileOpen.class, new Intent());
        assertEquals(Arrays.asList(small, big), Arrays.asList(FileOpen.getFileList()));
    }

    @Test
    public void foldersOpenAndGoUpAndAreRemembered() throws Exception {
        File sub = tmp.newFolder("sub");
        TestImages.write(new File(sub, "in.png"), "png", 8, 8, 0);
        FileOpen f = browse();
        f.mList.performItemClick(null, 1, 1);
        assertEquals(sub, f.dir);
        assertEquals(sub.getPath(), prefs.getString("CurrentDir", null));
        assertEquals("in.png", FileOpen.getFileList()[0].getName());
        f.mList.performItemClick(null, 0, 0);
        assertEquals(tmp.getRoot(), f.dir);
    }

    @Test
    public void pickAndGetContentAnswerTheCaller() throws Exception {
        File pic = image("pic.png", 8, 8, 0);
        // With ACTION_PICK, clicking the file at row 1 answers with its file Uri.
        FileOpen f = browse(tmp.getRoot(), new Intent(Intent.ACTION_PICK));
        f.mList.performItemClick(null, 1, 1);
        assertEquals(Uri.fromFile(pic), shadowOf(f).getResultIntent().getData());

        // GET_CONTENT answers with the media store's URI of the file (one the camera saved).
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "shot.jpg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        // Adds a row to Robolectric's media store. The DATA column then gives the path where the
        // test writes a real file, so the browser lists it.
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        c.moveToFirst();
        File shot = new File(c.getString(0));
        c.close();
        shot.getParentFile().mkdirs();
        TestImages.write(shot, "jpg", 8, 8, 0);
        f = browse(shot.getParentFile(), new Intent(Intent.ACTION_GET_CONTENT));
        f.mList.performItemClick(null, 1, 1);
        // Only the last segment, the media store row id, is compared.
        assertEquals(uri.getLastPathSegment(), shadowOf(f).getResultIntent().getData().getLastPathSegment());
    }

    @Test
    public void bookmarksAddPickDeleteAndDefault() throws Exception {
        File sub = tmp.newFolder("sub");
        FileOpen f = browse();
        f.showDialog(FileOpen.ID_DEL_BOOKMARK);
        Dialog add = ShadowDialog.getLatestDialog();
        // The dialog's name field starts with the current folder's name.
        assertEquals(tmp.getRoot().getName(), ((EditText) add.findViewById(R.id.name_edit)).getText().toString());
        add.findViewById(R.id.add_button).performClick();
        // After one add, the count is 2 and the new path is stored as "bookmark1".
        assertEquals(2, prefs.getInt("BookmarkCount", 0));
        assertEquals(tmp.getRoot().getPath(), prefs.getString("bookmark1", null));

        f.mList.performItemClick(null, 1, 1); // into sub
        f.findViewById(R.id.curdir_button).performClick();
        ListView marks = ShadowDialog.getLatestDialog().findViewById(R.id.bookmark_list);
        // Row 1 of the bookmark list is the bookmark just added, so picking it returns to the
        // root.
        marks.performItemClick(null, 1, 1);
        assertEquals(tmp.getRoot(), f.dir);

        f.findViewById(R.id.curdir_button).performClick();
        marks = ShadowDialog.getLatestDialog().findViewById(R.id.bookmark_list);
        settle();
        marks.getChildAt(1).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(2); // delete, delete all but the first, make default
        settle();
        assertEquals(1, prefs.getInt("DefaultBookmark", -1));
        Play.bOpenDefaultDir = true;
        // The browser is asked to open "sub", but with bOpenDefaultDir set it opens the default
        // bookmark's folder and clears the flag.
        FileOpen next = browse(sub, new Intent());
        assertEquals(tmp.getRoot(), next.dir);
        assertFalse(Play.bOpenDefaultDir);
    }

    @Test
    public void deletingABookmarkShiftsTheRestAndTheDefault() {
        FileOpen f = browse();
        f.AddBMName("/a", "A", false);
        f.AddBMName("/b", "B", false);
        f.AddBMName("/c", "C", false);
        // Adding "/b" again returns true and does not raise the count. The later assertion of 3,
        // after one delete, shows the count was 4: the first slot plus three.
        assertTrue(f.AddBMName("/b", "B", false));
        f.SetDefaultBM(3);
        // Deleting "/a" moves "/c" from slot 3 to slot 2, and the default moves with it from 3 to
        // 2.
        f.DeleteBMName(1);
        assertEquals(3, prefs.getInt("BookmarkCount", 0));
        assertEquals("/c", prefs.getString("bookmark2", null));
        assertEquals(2, prefs.getInt("DefaultBookmark", -1));
        // Deleting the bookmark that is the default resets "DefaultBookmark" to -1.
        f.DeleteBMName(2);
        assertEquals(-1, prefs.getInt("DefaultBookmark", 0));
        f.ClearBMList();
        assertEquals(1, prefs.getInt("BookmarkCount", 0));
    }

    @Test
    public void rowsShowTheFileSizeAndDate() throws Exception {
        prefs.edit().putInt("FileView", Settings.VIEW_DETAILS).commit();
        File f1 = new File(tmp.getRoot(), "a.bin"), f2 = new File(tmp.getRoot(), "b.bin"), f3 = new File(tmp.getRoot(), "c.bin");
        Files.write(f1.toPath(), new byte[900]);
        Files.write(f2.toPath(), new byte[1536]);
        Files.write(f3.toPath(), new byte[5500000]);
        FileOpen f = browse();
        // All three files were just written, so they are expected to share the same date in
        // M/d/yyyy form.
        String date = new java.text.SimpleDateFormat("M/d/yyyy").format(new java.util.Date(f1.lastModified()));
        // 900 stays in bytes. 1536 / 1024 = 1.5 shows as "1.50K". 5,500,000 / 1,048,576 ≈ 5.2452
        // is expected as "5.24M", not 5.25.
        String[] sizes = {"900 bytes", "1.50K", "5.24M"};
        for (int i = 0; i < 3; i++)
            assertEquals(sizes[i] + ", " + date, ((TextView) f.mList.getChildAt(i + 1).findViewById(R.id.sub_text)).getText().toString());
    }

    @Test
    public void shareSendsTheFileAndShareWithOptionsACopyWithoutExif() throws Exception {
        File jpg = image("IMG.jpg", 400, 300, 0x00ff00);
        // Half size turns the 400-pixel width into 200 in the shared copy.
        prefs.edit().putBoolean("ShareEXIF", true).putInt("ShareSize", Constants.SHARE_HALFSIZE).commit();
        FileOpen f = browse();
        longPress(f, 1, R.string.menu_email);
        // Plain share wraps a SEND intent in a chooser, with the original file as the stream.
        Intent chooser = shadowOf(f).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + jpg.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        longPress(f, 1, R.string.share_w_options);
        // Share with options writes "IMG_1.jpg" in external storage and records its path under
        // "OldName0".
        File copy = new File(Environment.getExternalStorageDirectory(), "IMG_1.jpg");
        send = shadowOf(f).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + copy.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        Bitmap shared = android.graphics.BitmapFactory.decodeFile(copy.getPath());
        assertEquals(200, shared.getWidth());
        assertEquals(copy.getPath(), prefs.getString("OldName0", null));
    }

    @Test
    public void multiSelectSharesSeveralCopiesInTheBackground() throws Exception {
        image("a.jpg", 100, 100, 0xff0000);
        image("b.jpg", 100, 100, 0x0000ff);
        prefs.edit().putBoolean("ShareEXIF", true).putInt("ShareSize", Constants.SHARE_ORIGINAL).commit();
        FileOpen f = browse();
        shadowOf(f).clickMenuItem(R.id.multiselect_menu);
        // With multiselect on, clicking rows 1 and 2 selects a.jpg and b.jpg instead of opening
        // them.
        f.mList.performItemClick(null, 1, 1);
        f.mList.performItemClick(null, 2, 2);
        assertEquals(2, FileOpen.iSelected);
        Intent chooser = null;
        for (int share = 0; share < 2; share++) { // the second share waits behind its own busy dialog too
            longPress(f, 1, R.string.share_w_options);
            Dialog wait = ShadowDialog.getLatestDialog();
            assertEquals(f.getString(R.string.pleasewait), shadowOf(wait).getTitle());
            // The copies are made off the main thread, so this polls up to 1000 times, 20 ms
            // apart, for the chooser.
            for (int i = 0; i < 1000 && (chooser = shadowOf(f).getNextStartedActivity()) == null; i++) {
                Thread.sleep(20);
                settle();
            }
            // Once the chooser has started, the wait dialog is closed and the static busyDialog
            // field is cleared.
            assertFalse(wait.isShowing());
            assertNull(FileOpen.busyDialog);
        }
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "b_1.jpg").exists());
        // The same menu item turns multiselect off again.
        shadowOf(f).clickMenuItem(R.id.multiselect_menu);
        assertFalse(FileOpen.bMultiselectMode);
    }

    @Test
    public void setAsWallpaperDrawsTheImage() throws Exception {
        image("w.png", 60, 40, 0xff0000);
        FileOpen f = browse();
        longPress(f, 1, R.string.menu_setas);
        // Robolectric's wallpaper shadow keeps the bitmap that was set. The checks show the whole
        // 60-pixel width was kept and the image is red.
        Bitmap wall = shadowOf(WallpaperManager.getInstance(f)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wall);
        assertEquals(60, wall.getWidth());
        assertTrue(red(wall) > 200);
    }

    @Test
    public void deleteAndRenameAskFirst() throws Exception {
        File a = image("a.png", 8, 8, 0), b = image("b.png", 8, 8, 0);
        FileOpen f = browse();
        longPress(f, 1, R.string.menu_rename);
        // The rename dialog reads the new name from editField when the positive button is clicked.
        f.editField.setText("c.png");
        clickPositive();
        assertFalse(a.exists());
        assertTrue(new File(tmp.getRoot(), "c.png").exists());
        longPress(f, 1, R.string.menu_delete); // b.png now comes first
        clickPositive();
        assertFalse(b.exists());
        assertEquals(1, FileOpen.getFileList().length);
    }

    @Test
    public void deleteRemovesTheWholeSelection() throws Exception {
        image("a.png", 8, 8, 0);
        image("b.png", 8, 8, 0);
        File c = image("c.png", 8, 8, 0);
        FileOpen f = browse();
        shadowOf(f).clickMenuItem(R.id.multiselect_menu);
        f.mList.performItemClick(null, 1, 1);
        f.mList.performItemClick(null, 2, 2);
        // With two files selected, long-pressing one of them offers to delete the whole selection,
        // and the message counts both files.
        longPress(f, 2, R.string.menu_delete);
        assertEquals("Delete 2 files?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        clickPositive();
        assertEquals(Arrays.asList(c), Arrays.asList(FileOpen.getFileList()));
    }

    @Test
    public void menusShowAboutLicenceHelpSettingsAndSwitchDrive() throws Exception {
        FileOpen f = browse();
        shadowOf(f).clickMenuItem(R.id.about_menu);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("Version: 1.0", ((TextView) about.findViewById(R.id.about_text1)).getText().toString());
        // The expected CPU label comes from the architecture of the JVM running the test.
        String cpu = (System.getProperty("os.arch").matches("arm.*|aarch64") ? "ARM" : "X86") + " CPU";
        assertTrue(((TextView) about.findViewById(R.id.about_text2)).getText().toString().endsWith(cpu));
        about.findViewById(R.id.feedback_button).performClick();
        Intent mail = shadowOf(f).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("FIV 1.0 Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Dialog 0 has a license button, which opens the licence dialog.
        f.showDialog(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.license_button).performClick();
        assertEquals("End User License Agreement", shadowOf(ShadowDialog.getLatestDialog()).getTitle());

        shadowOf(f).clickMenuItem(R.id.help_menu);
        assertEquals(ShowHelp.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
        shadowOf(f).clickMenuItem(R.id.settings_menu);
        // Settings is started for a result, which the browser uses to re-sort when Settings
        // returns.
        assertEquals(Settings.class.getName(), shadowOf(f).getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(f).clickMenuItem(R.id.googledrive_menu);
        // The preference is read with a default of true, so false can only come from the stored
        // value the menu wrote.
        assertFalse(prefs.getBoolean("GoogleDrive", true));

        // The menu button opens a popup with the same items. Picking the bookmark item there opens
        // the dialog that has the add button.
        f.findViewById(R.id.menu_button).performClick();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(R.id.multiselect_menu).isCheckable());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.bookmark_menu));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.add_button));
    }
}

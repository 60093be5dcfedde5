/*
 * Robolectric tests of SelectionActivity, where the sender chooses what to send. Device content
 * comes from TableProvider, registered for contacts and calendar, and its subclass MediaProvider,
 * registered as "media"; both answer from static maps that a test fills before start() and
 * tearDown() clears. file() writes real files to external storage. start() builds the screen with
 * the peer IP and waits until the static allList is set and every list is ready. Tests then find
 * rows by their shown name with rowNamed and poll with waitFor, since loading finishes on other
 * threads. Sizes are compared through Formatter.formatFileSize, so expected strings use the
 * device's own formatting.
 */
package phone.clone.forall.android.fast.switchphone.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.activities.SelectionActivity;
import phone.clone.forall.android.fast.switchphone.activities.SendingActivity;
import phone.clone.forall.android.fast.switchphone.models.Directory;
import phone.clone.forall.android.fast.switchphone.models.SelectedFiles;
import phone.clone.forall.android.fast.switchphone.prefferences.Preferences;
import phone.clone.forall.android.fast.switchphone.utils.Consts;

/**
 * The sender picks what to send, on device content the test provides (MediaStore rows,
 * documents on external storage, contacts, a calendar event, an installed app).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SelectionActivityTest {

    /** MediaStore ("media"): one _data row per file, by the table the uri names. */
    public static class MediaProvider extends TableProvider {
        /**
         * Keyed by the table name, the second path segment of a MediaStore URI such as "images" in
         * external/images/media; static, so it is shared by every MediaProvider instance.
         */
        public static final Map<String, List<String>> rows = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String sort) {
            // MatrixCursor needs one value per projected column, so each row's single path fits
            // only queries that project exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : rows.getOrDefault(uri.getPathSegments().get(1), new ArrayList<>())) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }
    }

    /** Contacts and calendar: answers any query with the rows held, columns picked by name. */
    public static class TableProvider extends ContentProvider {
        /**
         * Keyed by provider authority; each row maps column names to values.
         */
        public static final Map<String, List<Map<String, Object>>> rows = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : rows.getOrDefault(uri.getAuthority(), new ArrayList<>())) {
                Object[] values = new Object[projection.length];
                // A projected column missing from a row comes back as null; the projection must
                // not be null because its length is read.
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    public static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> row = new HashMap<>();
        // Arguments alternate key and value, e.g. row("a", 1, "b", 2); an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) row.put((String) keyValues[i], keyValues[i + 1]);
        return row;
    }

    static File file(String relative, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relative);
        file.getParentFile().mkdirs();
        // Zero-filled bytes of the given count, so the file's length equals the size the expected
        // totals use.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** Idles the main looper until the condition holds, while the app's loader threads run. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Each pass idles the main looper and then checks the condition; the 5 ms sleep lets
        // loader threads progress, within 10 s of wall-clock time.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        fail("timed out waiting for " + what);
    }

    static View rowNamed(View root, int recyclerId, int nameId, String name) {
        RecyclerView recycler = root.findViewById(recyclerId);
        // The null check returns null when the recycler is not shown; only bound children are
        // searched, so rows scrolled out are not found.
        for (int i = 0; recycler != null && i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(nameId)).getText().toString())) return row;
        }
        return null;
    }

    /** Installs a user app labelled "Notes" whose apk is the given file. */
    public static void installNotes(File apk) {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.notes";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        // The app's size is taken from this apk file, so sourceDir must point at a real file.
        app.applicationInfo.sourceDir = apk.getPath();
        app.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    static String text(View view, int id) {
        // A null view gives null, so polling conditions can compare it before the row appears
        // without a NullPointerException.
        return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }

    ActivityController<SelectionActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        // The static rows are cleared so that content seeded by one test is not seen by the next.
        MediaProvider.rows.clear();
        TableProvider.rows.clear();
    }

    /** Starts the screen as QRGenerator does and waits until every category is loaded. */
    SelectionActivity start() throws InterruptedException {
        // Providers are registered before the activity starts, so its loaders query them;
        // MediaProvider takes the "media" authority that MediaStore URIs use.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        Robolectric.buildContentProvider(TableProvider.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildContentProvider(TableProvider.class).create(CalendarContract.AUTHORITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectionActivity.class)
                .putExtra(Consts.IP, "127.0.0.1");
        SelectionActivity.allList = null; // the loader sets it once all seven lists are new
        controller = Robolectric.buildActivity(SelectionActivity.class, intent).setup();
        SelectionActivity activity = controller.get();
        // Both checks are needed: allList is set by the loader and areAllListsraedy reports each
        // category finished.
        waitFor("all lists", () -> SelectionActivity.allList != null && SelectionActivity.areAllListsraedy());
        return activity;
    }

    @Test
    public void choosesDataAndSendsItToTheReceiver() throws Exception {
        File a = file("DCIM/Camera/a.jpg", 1000);
        File b = file("DCIM/Camera/b.jpg", 2000);
        File c = file("Pictures/Shots/c.png", 500);
        File v = file("Movies/v.mp4", 50000);
        File s = file("Music/s.mp3", 3000);
        file("Documents/report.pdf", 700);
        file("Download/sheet.xlsx", 300);
        file("Download/photo.bmp", 900);
        // gone.jpg is listed but never written, so pictures expects 3 items and 3500 bytes (1000 +
        // 2000 + 500).
        MediaProvider.rows.put("images", List.of(a.getPath(), b.getPath(), c.getPath(),
                new File(Environment.getExternalStorageDirectory(), "DCIM/gone.jpg").getPath()));
        MediaProvider.rows.put("video", List.of(v.getPath()));
        MediaProvider.rows.put("audio", List.of(s.getPath()));
        // Two contacts by CONTACT_ID; Ann has a name row and a phone row, and the expected count
        // is 2.
        String data = ContactsContract.Data.DATA1, kind = ContactsContract.Data.MIMETYPE, id = ContactsContract.Data.CONTACT_ID;
        TableProvider.rows.put(ContactsContract.AUTHORITY, List.of(
                row(id, 1L, kind, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, data, "Ann Lee"),
                row(id, 1L, kind, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, data, "555-0100"),
                row(id, 2L, kind, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, data, "Bob Ray")));
        TableProvider.rows.put(CalendarContract.AUTHORITY, List.of(row(CalendarContract.Events.TITLE, "Dentist",
                CalendarContract.Events.DTSTART, "1700000000000")));
        // Another app, installed from a real apk (a copy of this app's own).
        File ownApk = new File(RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir);
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.apk");
        Files.copy(ownApk.toPath(), apk.toPath());
        installNotes(apk);

        SelectionActivity activity = start();
        View root = activity.getWindow().getDecorView();
        // The exported contacts and calendar files are read after start(), so their lengths are
        // those of the files the screen wrote.
        File csv = Preferences.csvpath;
        long contactsSize = new File(csv, "my_test_contact.csv").length();
        long calendarSize = new File(csv, "calendar.txt").length();
        // This app is a user app with its own apk too, so it is offered as well.
        long appsSize = 2 * ownApk.length();
        String[][] expected = {
                {Consts.pictures, "3 items, " + size(activity, 3500)},
                {Consts.videos, "1 items, " + size(activity, 50000)},
                {Consts.audios, "1 items, " + size(activity, 3000)},
                {Consts.documents, "2 items, " + size(activity, 1000)},
                {Consts.applications, "2 items, " + size(activity, appsSize)},
                {Consts.contacts, "2 items, " + size(activity, contactsSize)},
                {Consts.calendarData, "1 items, " + size(activity, calendarSize)}};
        for (String[] category : expected) {
            waitFor(category[0] + ": " + category[1], () -> category[1].equals(
                    text(rowNamed(root, R.id.main_recycler, R.id.item_name, category[0]), R.id.selected_items)));
        }
        // The sum of every category as first selected, so later steps can adjust it by exact
        // amounts.
        long total = 3500 + 50000 + 3000 + 1000 + appsSize + contactsSize + calendarSize;
        waitForTotal(root, activity, total);

        // Unticking a category takes it out of the total.
        View videos = rowNamed(root, R.id.main_recycler, R.id.item_name, Consts.videos);
        videos.findViewById(R.id.selection_checkbox).performClick();
        // An unticked category shows zero items and zero size, and its 50000 bytes leave the
        // total.
        assertEquals("0 items, 0", text(videos, R.id.selected_items));
        waitForTotal(root, activity, total -= 50000);

        // Pictures -> its folders -> Camera -> untick b.jpg -> done, done.
        rowNamed(root, R.id.main_recycler, R.id.item_name, Consts.pictures).performClick();
        // Both folders must be bound and Camera must show all of its 2 photos selected before it
        // is opened.
        waitFor("folders", () -> rowNamed(root, R.id.file_recycler, R.id.lr_tvFileName, "Shots") != null
                && "2/2".equals(text(rowNamed(root, R.id.file_recycler, R.id.lr_tvFileName, "Camera"), R.id.selected_number)));
        rowNamed(root, R.id.file_recycler, R.id.lr_tvFileName, "Camera").performClick();
        waitFor("photos", () -> root.findViewById(R.id.photos_recycler) != null
                && ((RecyclerView) root.findViewById(R.id.photos_recycler)).getChildCount() == 2);
        assertEquals("Camera", text(root, R.id.title_text));
        RecyclerView photos = root.findViewById(R.id.photos_recycler);
        // The grid's order is not fixed, so b.jpg is picked as the photo whose size label reads
        // 2000 bytes.
        View photoB = size(activity, 2000).equals(text(photos.getChildAt(0), R.id.photo_size_tv))
                ? photos.getChildAt(0) : photos.getChildAt(1);
        photoB.performClick();
        assertTrue(!((CheckBox) photoB.findViewById(R.id.photo_checkbox)).isChecked());
        root.findViewById(R.id.done_text).performClick();
        // Back in the folder list, Camera shows 1 of 2 selected.
        waitFor("folder count", () -> "1/2".equals(text(rowNamed(root, R.id.file_recycler, R.id.lr_tvFileName, "Camera"), R.id.selected_number)));
        root.findViewById(R.id.done_text).performClick();
        // Pictures now holds a.jpg and c.png: 2 items and 1500 bytes.
        waitFor("pictures row", () -> ("2 items, " + size(activity, 1500)).equals(
                text(rowNamed(root, R.id.main_recycler, R.id.item_name, Consts.pictures), R.id.selected_items)));
        waitForTotal(root, activity, total -= 2000);

        // Select all (unticked now, since not all is selected) ticks everything again; once more
        // clears all, and Send then says nothing is selected and stays.
        CheckBox selectAll = root.findViewById(R.id.selection_checkbox_all);
        assertTrue(!selectAll.isChecked());
        selectAll.performClick();
        // Select all ticks videos and b.jpg again, adding back 50000 + 2000.
        waitForTotal(root, activity, total += 50000 + 2000);
        selectAll.performClick();
        waitForTotal(root, activity, 0);
        // With nothing selected the first send button only shows a toast, and no activity starts.
        root.findViewById(R.id.proceed_button1).performClick();
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Nothing selected, please select something first", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Review the selection in the dialog, proceed to SendingActivity.
        selectAll.performClick();
        waitForTotal(root, activity, total);
        root.findViewById(R.id.send_button).performClick();
        waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The review dialog shows the full selected size, formatted the same way as the total.
        assertEquals(size(activity, total), ((TextView) dialog.findViewById(R.id.data_text)).getText().toString());
        dialog.findViewById(R.id.btn_proceed).performClick();
        waitFor("SendingActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sending = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendingActivity.class.getName(), sending.getComponent().getClassName());
        assertEquals("127.0.0.1", sending.getStringExtra(Consts.IP));
        // Eleven entries: 3 pictures, 1 video, 1 audio, 2 documents, 2 apps, and one entry each
        // for contacts and calendar, although contacts shows 2 items.
        assertEquals(3 + 1 + 1 + 2 + 2 + 1 + 1, SelectionActivity.allList.size());
    }

    @Test
    public void emptyCategoriesAreNotAvailable() throws Exception {
        SelectionActivity activity = start();
        View root = activity.getWindow().getDecorView();
        // With no content seeded, each of these categories reads "Not available" with its box
        // hidden; applications is left out because this app itself is installed and offered.
        for (String name : new String[]{Consts.pictures, Consts.videos, Consts.audios, Consts.documents,
                Consts.contacts, Consts.calendarData}) {
            waitFor(name, () -> {
                View row = rowNamed(root, R.id.main_recycler, R.id.item_name, name);
                return "Not available".equals(text(row, R.id.selected_items))
                        && row.findViewById(R.id.selection_checkbox).getVisibility() == View.INVISIBLE;
            });
        }
        // An empty category does not open its folder list.
        rowNamed(root, R.id.main_recycler, R.id.item_name, Consts.pictures).performClick();
        // Tapping an empty category only shows a toast; the category list stays and no folder list
        // opens.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Category Empty", ShadowToast.getTextOfLatestToast());
        assertTrue(root.findViewById(R.id.main_recycler) != null && root.findViewById(R.id.file_recycler) == null);
    }

    static String size(SelectionActivity activity, long bytes) {
        // Formatting uses the activity, so the expected strings follow the same locale and units
        // as the screen.
        return Formatter.formatFileSize(activity, bytes);
    }

    static void waitForTotal(View root, SelectionActivity activity, long total) throws InterruptedException {
        // The "\n" makes sure the whole size was matched, so "1.5 kB" cannot match a longer figure
        // that begins the same way.
        waitFor("total " + total, () -> text(root, R.id.detail_text).startsWith(
                "Total Data Selected is " + size(activity, total) + "\n"));
    }

    /**
     * Rows scrolled out are reused for other folders: a reused row shows, and its box ticks, only
     * the folder it now names, also when the loads of earlier rows finish last.
     */
    @Test
    @Config(qualifiers = "w360dp-h300dp")
    public void reusedFolderRowsShowAndTickTheirOwnFolder() throws Exception {
        // For each kind: MediaStore table, folder prefix, file extension and category name.
        String[][] kinds = {{"images", "DCIM/F", ".jpg", Consts.pictures}, {"video", "Movies/F", ".mp4", Consts.videos},
                {"audio", "Music/F", ".mp3", Consts.audios}};
        for (String[] kind : kinds) {
            List<String> paths = new ArrayList<>();
            // Folders F1 to F8, where folder Fn holds n one-byte files, so each row's expected
            // count follows from its name: "F5" gives "5/5".
            for (int f = 1; f <= 8; f++) for (int i = 0; i < f; i++) paths.add(file(kind[1] + f + "/" + i + kind[2], 1).getPath());
            MediaProvider.rows.put(kind[0], paths);
        }
        // Six document kinds with one file each, enough rows to scroll on the 300dp screen.
        for (String kind : new String[]{"a.xls", "b.doc", "c.txt", "d.pdf", "e.ppt", "f.zip"}) file("Documents/" + kind, 1);
        SelectionActivity activity = start();
        View root = activity.getWindow().getDecorView();
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask execution is held instead of run, so the test decides the order in which
        // loads finish.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        for (String[] kind : kinds) {
            openCategory(root, kind[3]);
            if (kind[3].equals(Consts.pictures)) held.remove(0).run(); // this grid's adapter is built on a task
            // Opening the folder list must queue at least one load before the grid is scrolled.
            waitFor(kind[3] + " folders", () -> !held.isEmpty());
            RecyclerView grid = root.findViewById(R.id.file_recycler);
            // Scrolling 2000 px moves past every bound row, so rows bound first are reused for
            // later folders.
            grid.scrollBy(0, 2000);
            // The loads of the rows bound first finish last.
            for (int i = held.size() - 1; i >= 0; i--) held.get(i).run();
            held.clear();
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < grid.getChildCount(); i++) {
                String name = text(grid.getChildAt(i), R.id.lr_tvFileName);
                // Each visible row must show its own folder's count, e.g. "F7" shows "7/7",
                // whatever order the held loads ran in.
                assertEquals(kind[3] + " " + name, name.substring(1) + "/" + name.substring(1), text(grid.getChildAt(i), R.id.selected_number));
            }
            View last = grid.getChildAt(grid.getChildCount() - 1);
            // Every folder starts fully selected, so tapping the last visible box clears that
            // folder only; every other folder keeps its full count.
            last.findViewById(R.id.lr_cbCheck).performClick();
            for (Directory dir : selectedFiles(kind[3]).getDirectoryList()) {
                boolean shown = dir.getDirectoryName().equals(text(last, R.id.lr_tvFileName));
                assertEquals(dir.getDirectoryName(), shown ? 0 : dir.getTotalNumberOfFile(), dir.getSelectedNumberOfFiles());
            }
            // Done goes back to the category list before the next kind is opened.
            root.findViewById(R.id.done_text).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Passing null restores normal AsyncTask execution for the documents part.
        ShadowPausedAsyncTask.overrideExecutor(null);

        // Documents: an unticked kind stays unticked while its row is reused for the others.
        openCategory(root, Consts.documents);
        RecyclerView docs = root.findViewById(R.id.main_recycler);
        rowNamed(root, R.id.main_recycler, R.id.item_name, "Excel Files").findViewById(R.id.selection_checkbox).performClick();
        // Scrolling away and back rebinds the reused rows; only Excel Files may stay at 0
        // selected, and its box must stay unticked.
        docs.scrollBy(0, 2000);
        docs.scrollBy(0, -2000);
        for (Directory dir : SelectionActivity.docFiles.getDirectoryList()) {
            assertEquals(dir.getDirectoryName(), dir.getDirectoryName().equals("Excel Files") ? 0 : 1, dir.getSelectedNumberOfFiles());
        }
        assertTrue(!((CheckBox) rowNamed(root, R.id.main_recycler, R.id.item_name, "Excel Files").findViewById(R.id.selection_checkbox)).isChecked());
    }

    /** Scrolls the category list to the named row and taps it. */
    static void openCategory(View root, String name) throws InterruptedException {
        RecyclerView main = root.findViewById(R.id.main_recycler);
        // Only these four categories have an index here; the row is scrolled into view so rowNamed
        // can find it among the bound children.
        main.scrollToPosition(List.of(Consts.pictures, Consts.videos, Consts.audios, Consts.documents).indexOf(name));
        waitFor(name + " row", () -> rowNamed(root, R.id.main_recycler, R.id.item_name, name) != null);
        rowNamed(root, R.id.main_recycler, R.id.item_name, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SelectedFiles selectedFiles(String category) {
        // Maps pictures and videos to their lists and any other category to audio.
        return category.equals(Consts.pictures) ? SelectionActivity.imageFiles
                : category.equals(Consts.videos) ? SelectionActivity.videoFiles : SelectionActivity.audioFiles;
    }

    /** The category list that a folder screen replaces is let go, not kept listening. */
    @Test
    public void aReplacedCategoryListIsReleased() throws Exception {
        MediaProvider.rows.put("images", List.of(file("DCIM/Camera/a.jpg", 10).getPath()));
        SelectionActivity activity = start();
        View root = activity.getWindow().getDecorView();
        // A weak reference to the category fragment in my_placeholder; after going to the folders
        // and back, repeated GC passes must be able to clear it.
        WeakReference<Fragment> first = new WeakReference<>(activity.getSupportFragmentManager().findFragmentById(R.id.my_placeholder));
        rowNamed(root, R.id.main_recycler, R.id.item_name, Consts.pictures).performClick();
        waitFor("folders", () -> rowNamed(root, R.id.file_recycler, R.id.lr_tvFileName, "Camera") != null);
        root.findViewById(R.id.done_text).performClick();
        waitFor("categories", () -> rowNamed(root, R.id.main_recycler, R.id.item_name, Consts.pictures) != null);
        // Up to 20 GC passes with short sleeps, stopping as soon as the fragment has been
        // collected.
        for (int i = 0; i < 20 && first.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(first.get());
    }

    @Test
    public void sendingAgainQueuesEachFileOnce() throws Exception {
        SelectionActivity activity = start(); // offers this app's own apk
        View send = activity.findViewById(R.id.proceed_button1);
        int[] queued = new int[2];
        for (int i = 0; i < 2; i++) { // send, come back from the sending screen, send again
            // Each click starts SendingActivity again; getNextStartedActivity takes the intent, so
            // the next wait sees only the new start.
            send.performClick();
            waitFor("SendingActivity", () -> shadowOf(activity).getNextStartedActivity() != null);
            queued[i] = SelectionActivity.allList.size();
        }
        assertTrue(queued[0] > 0);
        // Equal sizes mean the second send rebuilt allList instead of appending the same files a
        // second time.
        assertEquals(queued[0], queued[1]);
    }
}

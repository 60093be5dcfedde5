/*
 * Robolectric tests that store sessions and files through SessionDataSource and T_FileDataSource,
 * then build HistoryActivity and HistorySubActivity and check the cards, rows and intents they
 * show. Each test writes its data before it builds an activity, so the screen reads the stored
 * tables during setup. After setup the test idles the main looper so that loading work posted
 * during setup has run before any view is read. addFile follows the two-step way a transfer
 * records a file. The row, texts and text helpers read a RecyclerView's bound children by index,
 * so every row must be laid out at once.
 */
package phone.clone.forall.android.fast.switchphone.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.history.database.Session;
import phone.clone.forall.android.fast.switchphone.history.database.SessionDataSource;
import phone.clone.forall.android.fast.switchphone.history.database.T_File;
import phone.clone.forall.android.fast.switchphone.history.database.T_FileDataSource;
import phone.clone.forall.android.fast.switchphone.utils.FileTypes;

/** The history screens over sessions stored the way FileSender / FileReceiver store them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Expected prefix of the content URI for a file under external storage; the file's path
     * relative to that directory follows it, e.g. "DCIM/p4.jpg".
     */
    static final String PROVIDER = "content://phone.clone.forall.android.fast.switchphone.provider/external/";
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Both data sources are opened on the Robolectric application, the same context the activities
     * under test use.
     */
    final SessionDataSource sessions = new SessionDataSource(app);
    final T_FileDataSource files = new T_FileDataSource(app);

    /**
     * The tall screen qualifier lets all five cards and all nine rows of the first card lay out;
     * texts() asserts that the child count equals the item count, which fails once rows scroll out
     * and are recycled.
     */
    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void listsNewestFiveSessionsWithTypeHeadersSeeMoreAndOpensFiles() throws Exception {
        // Five sending sessions dated 2024-01-01 to 2024-01-05, each with one completed document
        // given by absolute path; addFile writes no file for absolute paths.
        for (int i = 1; i <= 5; i++) {
            int id = sessions.addSession(new Session("Phone " + i, "Other", "2024-01-0" + i, 1, 1, 10L, 10L, Session.SessionType.SENDING_SESSION));
            addFile(id, "/sdcard/old" + i + ".txt", FileTypes.DocumentType, true);
        }
        // This sixth session makes six stored; the assertion below expects the first session's
        // files to be deleted along with it.
        int last = sessions.addSession(new Session("Old phone", "New phone", "2024-02-01", 6, 5, 600L, 700L, Session.SessionType.RECEIVING_SESSION));
        // p2 alone stays incomplete (i != 2), which gives the "Photos(3/4)" header expected below.
        for (int i = 1; i <= 4; i++) addFile(last, "DCIM/p" + i + ".jpg", FileTypes.ImageType, i != 2);
        addFile(last, "ClonePhoneApps/Maps.apk", FileTypes.ApplicationType, true);
        // This document is never marked complete, so its header reads "Documents(0/1)".
        addFile(last, "ClonephoneDocuments/a.pdf", FileTypes.DocumentType, false);
        // Only the newest five are kept, the oldest with its files is gone.
        assertEquals(0, files.get_T_Files_by_sessionId(1).size());

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout list = history.findViewById(R.id.session_inflation_layout);
        // The cards run newest first: index 0 is the receiving session and index 4 is the oldest
        // one kept, dated 2024-01-02.
        assertEquals(5, list.getChildCount());
        assertEquals("Data received from Old phone", text(list.getChildAt(0), R.id.dev_info_session));
        assertEquals("Total 5 files sent", text(list.getChildAt(0), R.id.tv_total_files_session));
        assertEquals("Data sent to Other", text(list.getChildAt(4), R.id.dev_info_session));
        assertEquals("2024-01-02", text(list.getChildAt(4), R.id.date_tv));

        RecyclerView rows = list.getChildAt(0).findViewById(R.id.history_item_recycler);
        // The Photos section shows only three of its four files and then a "See more" row at index
        // 4; the other sections show every file, so Maps.apk sits at index 6.
        assertEquals(List.of("Photos(3/4)", "p1.jpg", "p2.jpg", "p3.jpg", "See more", "Applications(1/1)", "Maps.apk",
                "Documents(0/1)", "a.pdf"), texts(rows));

        // "see more" opens that type's full list of this session.
        row(rows, 4).findViewById(R.id.view_more_button).performClick();
        // The captured intent is replayed to build HistorySubActivity, so whatever extras name the
        // session and type reach it unchanged.
        Intent more = shadowOf(history).getNextStartedActivity();
        assertEquals(HistorySubActivity.class.getName(), more.getComponent().getClassName());
        HistorySubActivity sub = Robolectric.buildActivity(HistorySubActivity.class, more).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView all = sub.findViewById(R.id.history_item_recycler);
        // The full list includes p2.jpg although it never completed.
        assertEquals(List.of("p1.jpg", "p2.jpg", "p3.jpg", "p4.jpg"), texts(all));
        assertEquals("Data received from Old phone", text(sub.getWindow().getDecorView(), R.id.dev_info_session));

        // A received file is viewed through the FileProvider; an apk is offered for installation.
        row(all, 3).performClick();
        Intent view = shadowOf(sub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(PROVIDER + "DCIM/p4.jpg", view.getData().toString());
        assertEquals("image/jpeg", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Row 6 of the first card is Maps.apk; an apk gets ACTION_INSTALL_PACKAGE instead of
        // ACTION_VIEW, with the same read grant.
        row(rows, 6).performClick();
        Intent install = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals(PROVIDER + "ClonePhoneApps/Maps.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * The absolute path lies on a volume outside external storage, so the expected URI is built
     * under "root" from the full path rather than under "external".
     */
    @Test
    public void aSentFileOnAMemoryCardOpensThroughTheProvider() throws Exception {
        int id = sessions.addSession(new Session("Old phone", "New phone", "2024-03-01", 1, 1, 10L, 10L, Session.SessionType.SENDING_SESSION));
        addFile(id, "/storage/1A2B-3C4D/DCIM/a.jpg", FileTypes.ImageType, true);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout list = history.findViewById(R.id.session_inflation_layout);
        RecyclerView rows = list.getChildAt(0).findViewById(R.id.history_item_recycler);
        // Row 0 is the Photos header and row 1 is the only file.
        row(rows, 1).performClick();
        Intent view = shadowOf(history).getNextStartedActivity();
        assertEquals("content://phone.clone.forall.android.fast.switchphone.provider/root/storage/1A2B-3C4D/DCIM/a.jpg", view.getData().toString());
        assertEquals("image/jpeg", view.getType());
    }

    @Test
    public void withNoSessionsShowsTheEmptyState() {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no session stored, the empty-state block is shown and the scroll view holding the
        // cards is gone.
        View empty = history.findViewById(R.id.data_info_history);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.history_scrollview).getVisibility());
        assertNotNull(((ImageView) history.findViewById(R.id.sad_image_view)).getDrawable());
        // The message is read as the second child of the empty-state layout, so this check depends
        // on that child order.
        assertEquals(app.getString(R.string.lists_no_history), ((TextView) ((LinearLayout) empty).getChildAt(1)).getText().toString());
    }

    /** As the transfer records a file: inserted as not transferred, then marked complete. */
    void addFile(int sessionId, String path, FileTypes type, boolean completed) throws Exception {
        // A relative path resolves against external storage and gets a three-byte file on disk; an
        // absolute path is only recorded, with no file created.
        File file = path.startsWith("/") ? new File(path) : new File(Environment.getExternalStorageDirectory(), path);
        if (!path.startsWith("/")) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{1, 2, 3});
        }
        // The type is stored by its enum ordinal, so reordering FileTypes changes what stored rows
        // mean; the row is inserted first and completed afterwards through the returned id.
        int id = files.addT_File(new T_File(file.getPath(), 0, null, sessionId, type.ordinal()));
        if (completed) files.markT_FileCompletedById(id);
    }

    /**
     * The position is a child index, which equals the adapter position only while nothing has
     * scrolled.
     */
    static View row(RecyclerView rv, int position) {
        return rv.getChildAt(position);
    }

    /** What each row shows: its header, file name or button text. */
    static List<String> texts(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // If the adapter held more items than bound children, rows would be silently missed; this
        // check makes the test fail instead.
        assertEquals(rv.getAdapter().getItemCount(), rv.getChildCount());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = row(rv, i);
            // The label comes from whichever view the row holds: a section header, a file name, or
            // otherwise the "see more" button.
            int id = v.findViewById(R.id.header_title) != null ? R.id.header_title
                    : v.findViewById(R.id.file_name) != null ? R.id.file_name : R.id.view_more_button;
            out.add(text(v, id));
        }
        return out;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Leaving the last-session screen before its app-installation note is due shows no note. */
    @Test
    public void theAppNoteIsDroppedWhenTheScreenIsLeftFirst() {
        sessions.addSession(new Session("Old phone", "New phone", "2024-04-01", 1, 1, 10L, 10L, Session.SessionType.RECEIVING_SESSION));
        // The activity is started with both boolean extras set, the way the screen is opened right
        // after a session ends.
        Intent lastSession = new Intent(app, HistoryActivity.class).putExtra("isDone", true).putExtra("isapprecieved", true);
        // The activity is torn down at once, before anything it delayed has run.
        Robolectric.buildActivity(HistoryActivity.class, lastSession).setup().pause().stop().destroy();
        // Moving the looper clock forward 1.5 s runs any delayed post; a dialog shown by a post
        // that ignored the teardown would show up below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(ShadowDialog.getLatestDialog());
    }
}

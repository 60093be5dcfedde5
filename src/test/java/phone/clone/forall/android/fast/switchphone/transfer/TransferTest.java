/*
 * Runs the old and new phones' screens in one process with real threads and loopback sockets.
 * Where the other phone can't be a real screen, the test speaks its side of the protocol itself
 * through handshake and sendFile. Each file travels as a header on the control connection to port
 * 3232, then a true reply from the receiver, then the raw bytes over a fresh connection to port
 * 3030. Real threads run on their own while Robolectric's main looper runs only when idled, so
 * await alternates short sleeps with idling until a condition holds. Every screen built through
 * start is torn down after the test, and results are checked on disk, on screen and in the history
 * database's session and file rows.
 */
package phone.clone.forall.android.fast.switchphone.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static phone.clone.forall.android.fast.switchphone.selection.SelectionActivityTest.row;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.activities.DoneActivity;
import phone.clone.forall.android.fast.switchphone.activities.ReceivingActivity;
import phone.clone.forall.android.fast.switchphone.activities.RoleSelectionActivity;
import phone.clone.forall.android.fast.switchphone.activities.SelectionActivity;
import phone.clone.forall.android.fast.switchphone.activities.SendingActivity;
import phone.clone.forall.android.fast.switchphone.history.HistoryActivity;
import phone.clone.forall.android.fast.switchphone.history.database.Session;
import phone.clone.forall.android.fast.switchphone.history.database.SessionDataSource;
import phone.clone.forall.android.fast.switchphone.history.database.T_File;
import phone.clone.forall.android.fast.switchphone.history.database.T_FileDataSource;
import phone.clone.forall.android.fast.switchphone.models.FileToBeSent;
import phone.clone.forall.android.fast.switchphone.models.SelectedFiles;
import phone.clone.forall.android.fast.switchphone.prefferences.Preferences;
import phone.clone.forall.android.fast.switchphone.selection.SelectionActivityTest;
import phone.clone.forall.android.fast.switchphone.selection.SelectionActivityTest.MediaProvider;
import phone.clone.forall.android.fast.switchphone.selection.SelectionActivityTest.TableProvider;
import phone.clone.forall.android.fast.switchphone.utils.Consts;
import phone.clone.forall.android.fast.switchphone.utils.FileTypes;

/** Sending, receiving and the done screen: two phones in one process, talking over loopback on ports 3232 and 3030. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class TransferTest {

    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built through start, kept so that closeScreens can tear each one down.
     */
    final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeScreens() {
        // Drives each screen through pause, stop and destroy in that order, so its shutdown
        // callbacks run before the next test.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    @Test
    public void filesChosenInSelectionReachTheChosenFolders() throws Exception {
        // Off, so received files go to the folders chosen in Preferences rather than to their
        // paths on the old phone.
        new Preferences(app).setSaveToOriginalPath(false);
        File ext = Environment.getExternalStorageDirectory();
        // write seeds the content with the size, so each file's bytes are fixed: 3000 bytes from
        // seed 3000 here.
        File picture = write(new File(ext, "DCIM/Camera/beach.jpg"), 3000);
        File doc = write(new File(ext, "Documents/report.pdf"), 2000);
        File apk = write(new File(app.getCacheDir(), "base.apk"), 5000);
        // The providers' rows are static and shared with SelectionActivityTest, so they are
        // cleared before this test fills them.
        MediaProvider.rows.clear();
        MediaProvider.rows.put("images", List.of(picture.getPath()));
        TableProvider.rows.clear();
        // Two data rows for contact 1, a name and a phone number, which end up as one entry in the
        // exported CSV.
        TableProvider.rows.put(ContactsContract.AUTHORITY, List.of(
                row(Data.CONTACT_ID, 1L, Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, Data.DATA1, "Ann Lee"),
                row(Data.CONTACT_ID, 1L, Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, Data.DATA1, "555 0100")));
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        Robolectric.buildContentProvider(TableProvider.class).create(ContactsContract.AUTHORITY);
        // Adds a Notes app backed by the 5000-byte apk; together with this app itself, the
        // Applications list then holds two rows.
        SelectionActivityTest.installNotes(apk);

        ReceivingActivity receiver = startReceiver();

        // The old phone picks its data in SelectionActivity, opened by pairing with the receiver's IP.
        SelectionActivity selection = start(SelectionActivity.class, new Intent(app, SelectionActivity.class)
                .putExtra(Consts.IP, "127.0.0.1"));
        await(SelectionActivity::areAllListsraedy);
        // Everything is ticked by default; in the Applications list, untick this app itself.
        RecyclerView categories = selection.findViewById(R.id.main_recycler);
        // Position 4 is the Applications category; a RecyclerView makes view holders only for
        // laid-out positions, so the list is scrolled there and the holder awaited before the
        // click.
        categories.scrollToPosition(4);
        await(() -> categories.findViewHolderForAdapterPosition(4) != null);
        categories.findViewHolderForAdapterPosition(4).itemView.performClick();
        await(() -> selection.findViewById(R.id.apps_recyclerview) != null
                && ((RecyclerView) selection.findViewById(R.id.apps_recyclerview)).getChildCount() == 2);
        RecyclerView apps = selection.findViewById(R.id.apps_recyclerview);
        // The two app rows come in no fixed order, so the row not named Notes is taken as this
        // app.
        View self = text(apps.getChildAt(0), R.id.textview_app_name).equals("Notes") ? apps.getChildAt(1) : apps.getChildAt(0);
        self.findViewById(R.id.apps_checkbox).performClick();
        selection.findViewById(R.id.done_text).performClick();
        await(() -> selection.findViewById(R.id.proceed_button1) != null);
        selection.findViewById(R.id.proceed_button1).performClick();
        // Robolectric records started intents without launching them, so the sending screen is
        // built here from the intent SelectionActivity produced.
        Intent sendIntent = awaitStarted(selection);
        assertEquals(SendingActivity.class.getName(), sendIntent.getComponent().getClassName());
        SendingActivity sender = start(SendingActivity.class, sendIntent);

        TextView state = sender.findViewById(R.id.sending_data_text);
        await(() -> "SENDING COMPLETED".contentEquals(state.getText()));
        assertEquals("100%", text(sender, R.id.per_text));
        assertEquals(View.VISIBLE, sender.findViewById(R.id.button_done).getVisibility());
        RecyclerView rows = sender.findViewById(R.id.sending_recycler);
        List<String> shown = new ArrayList<>();
        // Only laid-out children are read; the tall screen set in @Config lets all four category
        // rows be laid out.
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(text(rows.getChildAt(i), R.id.item_name) + " " + text(rows.getChildAt(i), R.id.cat_percent));
        }
        assertEquals(List.of("Pictures 100%", "Applications 100%", "Documents 100%", "Contacts 100%"), shown);
        Intent doneIntent = awaitStarted(receiver);
        assertEquals(DoneActivity.class.getName(), doneIntent.getComponent().getClassName());
        assertTrue(doneIntent.getBooleanExtra("isapprecieved", false));
        assertEquals("100%", text(receiver, R.id.progress_percentage));

        // Chosen folders (Preferences), CSVs into PhoneCloneCSVs, every byte as sent.
        Preferences prefs = new Preferences(app);
        // The contact went out as a CSV the sender wrote under Preferences.csvpath, the fourth
        // file sent; its first entry is checked here.
        File csv = new File(Preferences.csvpath, "my_test_contact.csv");
        assertTrue(new String(Files.readAllBytes(csv.toPath())).startsWith("Name:)Ann Lee-)Phone:)555 0100"));
        // sent[i] pairs with received[i]; each pair must match byte for byte, and total sums the
        // sent sizes: 3000 + 2000 + 5000 + the CSV's length.
        File[] sent = {picture, doc, apk, csv};
        File[] received = {new File(prefs.getMediaFolderPath(), "beach.jpg"), new File(prefs.getDocumentsFolderPath(), "report.pdf"),
                new File(prefs.getApplicationFolderPath(), "Notes.apk"), new File(ext, "PhoneCloneCSVs/my_test_contact.csv")};
        long total = 0;
        for (int i = 0; i < sent.length; i++) {
            assertArrayEquals(received[i].getPath(), Files.readAllBytes(sent[i].toPath()), Files.readAllBytes(received[i].toPath()));
            total += sent[i].length();
        }

        // Both phones recorded their session and every file in the history database.
        List<Session> sessions = new SessionDataSource(app).getAllSessions();
        // Two sessions, receiving first and sending second in the order getAllSessions returns
        // them, each with 4 files and the same byte total.
        assertEquals(2, sessions.size());
        assertEquals(Session.SessionType.RECEIVING_SESSION, sessions.get(0).getSessionType());
        assertEquals(Session.SessionType.SENDING_SESSION, sessions.get(1).getSessionType());
        for (Session s : sessions) {
            assertEquals(4, (int) s.getTransferred_files());
            assertEquals(total, (long) s.getTransferredData());
        }
        // The receiver records where the files landed and the sender records where they came from.
        assertEquals(paths(received), paths(sessions.get(0).getId()));
        assertEquals(paths(sent), paths(sessions.get(1).getId()));

        sender.findViewById(R.id.button_done).performClick();
        assertEquals(RoleSelectionActivity.class.getName(), shadowOf(sender).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With "save to original folders" on, the test plays the old phone over the wire (FileSender's
     * order of writes), since one JVM has one file system. Then Done leads to the last session.
     */
    @Test
    public void receiverKeepsOriginalFoldersThenDoneShowsLastSession() throws Exception {
        // On, so files land on their original paths under external storage, except applications,
        // which go to the application folder named after the app.
        new Preferences(app).setSaveToOriginalPath(true);
        File ext = Environment.getExternalStorageDirectory();
        // An earlier session is stored first, so the history screen reached through Done must show
        // only the newer one.
        new SessionDataSource(app).addSession(new Session("A", "B", "earlier", 1, 1, 1L, 1L, Session.SessionType.SENDING_SESSION));
        ReceivingActivity receiver = startReceiver();
        File apps = new File(new Preferences(app).getApplicationFolderPath());
        // Sizes are 500 × (i + 1) with seed i: 500, 1000, 1500, 2000 and 2500 bytes, 7500 in all,
        // which is the total the handshake announces.
        Object[][] files = { // name, path on the old phone, type, where it must land
                {"sunset.jpg", ext + "/DCIM/Camera/sunset.jpg", FileTypes.ImageType, new File(ext, "DCIM/Camera/sunset.jpg")},
                {"notes.txt", ext + "/Documents/Doc/notes.txt", FileTypes.DocumentType, new File(ext, "Documents/Doc/notes.txt")},
                {"Maps", "/data/app/com.maps/base.apk", FileTypes.ApplicationType, new File(apps, "Maps.apk")},
                // A path leading out of external storage is not followed.
                {"escape.jpg", ext + "/../escape.jpg", FileTypes.ImageType, new File(ext, "PhoneCloneSdCardMedia/escape.jpg")},
                {"Contacts", "/old/CSV/my_test_contact.csv", FileTypes.ContactsCsv, new File(ext, "PhoneCloneCSVs/my_test_contact.csv")}};
        // Closing the control socket after the last file ends the old phone's side of the session.
        try (Socket control = new Socket("127.0.0.1", 3232)) {
            DataInputStream in = new DataInputStream(control.getInputStream());
            DataOutputStream out = new DataOutputStream(control.getOutputStream());
            handshake(in, out, files.length, 500 + 1000 + 1500 + 2000 + 2500);
            for (int i = 0; i < files.length; i++) {
                sendFile(in, out, (String) files[i][0], (String) files[i][1], (FileTypes) files[i][2], bytes(500 * (i + 1), i));
            }
        }
        // The receiver opens Done by itself once every announced file has arrived.
        Intent doneIntent = awaitStarted(receiver);
        assertEquals("100%", text(receiver, R.id.progress_percentage));
        assertEquals("Data transfer Complete", text(receiver, R.id.waiting_text));
        for (int i = 0; i < files.length; i++) {
            assertArrayEquals(bytes(500 * (i + 1), i), Files.readAllBytes(((File) files[i][3]).toPath()));
        }

        // Back returns to role choice; the button opens the last session with the app note.
        DoneActivity done = start(DoneActivity.class, doneIntent);
        done.onBackPressed();
        assertEquals(RoleSelectionActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        // A fresh instance for the button path, apart from the one Back was pressed on.
        done = start(DoneActivity.class, doneIntent);
        done.findViewById(R.id.button_done).performClick();
        Intent historyIntent = shadowOf(done).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), historyIntent.getComponent().getClassName());
        HistoryActivity history = start(HistoryActivity.class, historyIntent);
        LinearLayout shown = history.findViewById(R.id.session_inflation_layout);
        // One child only: the session this transfer made, not the earlier one.
        assertEquals(1, shown.getChildCount());
        assertEquals("Data received from Old phone", text(shown.getChildAt(0), R.id.dev_info_session));
        assertEquals("Total 5 files sent", text(shown.getChildAt(0), R.id.tv_total_files_session));
        // The app note appears after a delay; 1.5 s of looper time brings it up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        View ok = note.findViewById(R.id.ok);
        // The message is taken by position, as the second child of the OK button's parent.
        TextView message = (TextView) ((ViewGroup) ok.getParent()).getChildAt(1);
        assertEquals(app.getString(R.string.app_installation_text), message.getText().toString());
        ok.performClick();
        assertFalse(note.isShowing());
    }

    @Test
    public void senderDroppingMidSessionLeavesPartialSession() throws Exception {
        ReceivingActivity receiver = startReceiver();
        try (Socket control = new Socket("127.0.0.1", 3232)) {
            DataInputStream in = new DataInputStream(control.getInputStream());
            DataOutputStream out = new DataOutputStream(control.getOutputStream());
            // Announces 2 files and 300 bytes but sends only the first, 100 bytes, then drops the
            // connection: 100 of 300 is 33.3%, shown as 33%.
            handshake(in, out, 2, 300);
            sendFile(in, out, "a.jpg", "/x/a.jpg", FileTypes.ImageType, bytes(100, 1));
        }
        // What arrived is kept and recorded; the screen stays short of 100% and opens no Done.
        SessionDataSource db = new SessionDataSource(app);
        await(() -> Integer.valueOf(1).equals(db.getSessionById(1).getTransferred_files()) && text(receiver, R.id.progress_percentage).equals("33%"));
        assertEquals(100L, (long) db.getAllSessions().get(0).getTransferredData());
        // The kept file lands in PhoneCloneSdCardMedia.
        assertArrayEquals(bytes(100, 1), Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "PhoneCloneSdCardMedia/a.jpg").toPath()));
        // Two more seconds of looper time show that no Done screen is started for an incomplete
        // session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, shadowOf(receiver).getNextStartedActivity());
    }

    /** Whether a sender's progress poller (FileSender's startSendingProgressUpdates thread) still runs. */
    static boolean pollerAlive() {
        // Looks at the current stack of every live thread, so it is true only while some thread is
        // inside that method at the moment of the call.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) if (e.getMethodName().startsWith("lambda$startSendingProgressUpdates")) return true;
        }
        return false;
    }

    /** The old phone's side of the control protocol, in FileSender's order of writes. */
    static void handshake(DataInputStream in, DataOutputStream out, int count, long total) throws Exception {
        assertTrue(in.readBoolean());
        out.writeUTF("Old phone");
        assertNotNull(in.readUTF());
        out.writeInt(count);
        out.writeLong(total);
    }

    /**
     * The header is name, path, FileTypes ordinal and length, so the enum's order is part of the
     * wire format. Only after the receiver answers true is a new data connection opened, and
     * closing it ends that file's bytes.
     */
    static void sendFile(DataInputStream in, DataOutputStream out, String name, String path, FileTypes type, byte[] data) throws Exception {
        out.writeUTF(name);
        out.writeUTF(path);
        out.writeInt(type.ordinal());
        out.writeLong(data.length);
        assertTrue(in.readBoolean());
        try (Socket s = new Socket("127.0.0.1", 3030)) {
            s.getOutputStream().write(data);
        }
    }

    /**
     * Polls the private fileReceiver field until its server socket is bound, so the test's connect
     * to port 3232 cannot come before the receiver listens.
     */
    ReceivingActivity startReceiver() throws Exception {
        ReceivingActivity receiver = start(ReceivingActivity.class, new Intent(app, ReceivingActivity.class));
        await(() -> {
            FileReceiver r = ReflectionHelpers.getField(receiver, "fileReceiver");
            return r.serverSocket != null && r.serverSocket.isBound();
        });
        return receiver;
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Runs the main looper while real threads and sockets work, for at most 20 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is 20 s of wall time; each round sleeps 10 ms so real threads progress,
        // then advances the main looper by 10 ms so posted UI updates and delayed tasks run.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static Intent awaitStarted(Activity activity) throws InterruptedException {
        // getNextStartedActivity consumes the intent it returns, so the lambda keeps it in a
        // one-element array, since a lambda cannot assign a local.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    List<String> paths(int sessionId) {
        List<String> out = new ArrayList<>();
        // File rows of one session, in the order the data source returns them.
        for (T_File f : new T_FileDataSource(app).get_T_Files_by_sessionId(sessionId)) out.add(f.getPath());
        return out;
    }

    static List<String> paths(File... files) {
        List<String> out = new ArrayList<>();
        for (File f : files) out.add(f.getPath());
        return out;
    }

    static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        // A Random with a fixed seed yields the same bytes each time, so expected content is
        // regenerated instead of stored.
        new java.util.Random(seed).nextBytes(b);
        return b;
    }

    static File write(File f, int n) throws Exception {
        // Parent folders are created first; content is seeded with n, so equal sizes mean equal
        // bytes.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes(n, n));
        return f;
    }

    /** The test plays the new phone: it takes the first file, then says ready but its data port has gone. */
    @Test
    public void senderStopsAtAFileItCouldNotSendAndEndsItsProgress() throws Exception {
        File dir = app.getCacheDir();
        File[] files = {write(new File(dir, "a.jpg"), 1000), write(new File(dir, "b.jpg"), 2000), write(new File(dir, "c.jpg"), 3000)};
        // The selection lists are static, so they are reset to empty and allList is replaced,
        // leaving exactly these three images to send.
        SelectionActivity.imageFiles = SelectionActivity.audioFiles = SelectionActivity.videoFiles = SelectionActivity.docFiles
                = SelectionActivity.appFiles = SelectionActivity.contactsFiles = SelectionActivity.calendarsFiles = new SelectedFiles();
        SelectionActivity.allList = new ArrayList<>();
        for (File f : files) SelectionActivity.allList.add(new FileToBeSent(f.getName(), f.getPath(), FileTypes.ImageType));
        // The test listens on both ports before the sender starts, and the 20 s timeouts make a
        // silent sender fail the test instead of hanging it.
        try (ServerSocket controlPort = new ServerSocket(3232); ServerSocket dataPort = new ServerSocket(3030)) {
            controlPort.setSoTimeout(20000);
            start(SendingActivity.class, new Intent(app, SendingActivity.class).putExtra(Consts.IP, "127.0.0.1"));
            try (Socket control = controlPort.accept()) {
                control.setSoTimeout(20000);
                DataInputStream in = new DataInputStream(control.getInputStream());
                DataOutputStream out = new DataOutputStream(control.getOutputStream());
                out.writeBoolean(true);
                assertNotNull(in.readUTF());
                out.writeUTF("New phone");
                assertEquals(3, in.readInt());
                // 3 files and 1000 + 2000 + 3000 = 6000 bytes.
                assertEquals(6000L, in.readLong());
                assertEquals("a.jpg", in.readUTF());
                // The rest of the header, read and ignored.
                in.readUTF(); in.readInt(); in.readLong();
                out.writeBoolean(true);
                try (Socket data = dataPort.accept()) {
                    assertArrayEquals(Files.readAllBytes(files[0].toPath()), data.getInputStream().readAllBytes());
                }
                // Closing the data port before answering ready for b.jpg makes the sender's next
                // data connection fail; the sender then ends the session, so the control read
                // returns -1.
                dataPort.close();
                assertEquals("b.jpg", in.readUTF());
                in.readUTF(); in.readInt(); in.readLong();
                out.writeBoolean(true);
                assertEquals("the old phone ends the session", -1, in.read());
            }
        }
        // Once the poller has ended, the session row holds its final figures.
        await(() -> !pollerAlive());
        Session session = new SessionDataSource(app).getAllSessions().get(0);
        // Only a.jpg counts: 1 file, 1000 bytes; b.jpg has a row marked not transferred, and
        // c.jpg, never reached, has none.
        assertEquals(1, (int) session.getTransferred_files());
        assertEquals(1000L, (long) session.getTransferredData());
        List<T_File> rows = new T_FileDataSource(app).get_T_Files_by_sessionId(session.getId());
        assertEquals(paths(files[0], files[1]), paths(session.getId()));
        assertEquals(1, (int) rows.get(0).getIsTransferred());
        assertEquals(0, (int) rows.get(1).getIsTransferred());
    }

    /** A file that cannot be written (its chosen folder is on a memory card taken out) is not counted. */
    @Test
    public void receiverCountsOnlyTheFilesItWroteAndEndsItsProgress() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        Preferences prefs = new Preferences(app);
        prefs.setSaveToOriginalPath(false);
        // Documents are pointed at a folder the receiver fails to write, so the document is lost
        // while the image still lands in the media folder.
        prefs.setDocumentsFolderPath(ext + "/removed-card/Documents");
        ReceivingActivity receiver = startReceiver();
        try (Socket control = new Socket("127.0.0.1", 3232)) {
            DataInputStream in = new DataInputStream(control.getInputStream());
            DataOutputStream out = new DataOutputStream(control.getOutputStream());
            handshake(in, out, 2, 500 + 1000);
            sendFile(in, out, "r.pdf", "/x/r.pdf", FileTypes.DocumentType, bytes(500, 1));
            sendFile(in, out, "p.jpg", "/x/p.jpg", FileTypes.ImageType, bytes(1000, 2));
        }
        FileReceiver r = ReflectionHelpers.getField(receiver, "fileReceiver");
        // Both the transfer thread and the progress thread must have ended before the session
        // figures are final.
        await(() -> !r.thread.isAlive() && !r.progThread.isAlive());
        Session session = new SessionDataSource(app).getAllSessions().get(0);
        // Only the image counts, 1 file and its 1000 bytes; the document's row stays at
        // isTransferred 0.
        assertEquals(1, (int) session.getTransferred_files());
        assertEquals(1000L, (long) session.getTransferredData());
        List<T_File> rows = new T_FileDataSource(app).get_T_Files_by_sessionId(session.getId());
        assertEquals(0, (int) rows.get(0).getIsTransferred());
        assertEquals(1, (int) rows.get(1).getIsTransferred());
        assertArrayEquals(bytes(1000, 2), Files.readAllBytes(new File(prefs.getMediaFolderPath(), "p.jpg").toPath()));
    }

    @Test
    public void receiverWhoseControlPortIsTakenShowsWhyAndStops() throws Exception {
        // Holding port 3232 first makes the receiver's bind fail.
        try (ServerSocket taken = new ServerSocket(3232)) {
            ReceivingActivity receiver = start(ReceivingActivity.class, new Intent(app, ReceivingActivity.class));
            FileReceiver r = ReflectionHelpers.getField(receiver, "fileReceiver");
            await(() -> !r.thread.isAlive());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(text(receiver, R.id.waiting_text).startsWith("Data wait failed"));
            // After the failure the status line reports it, and no progress thread was ever
            // created.
            assertNull(r.progThread);
        }
    }
}

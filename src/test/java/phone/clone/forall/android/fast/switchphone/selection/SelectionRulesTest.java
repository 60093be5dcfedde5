/*
 * Tests how SelectedFiles builds the documents category and the contacts and calendar CSV exports,
 * under Robolectric. Files and provider rows come from helpers shared with SelectionActivityTest:
 * file, row and waitFor, plus TableProvider's static rows map, which tearDown empties after each
 * test. Each category is built through load, which waits on isReady before any count or size is
 * read. The assertions then check which files count as documents, how they are grouped, the exact
 * lines written to each export, and how unticking changes the totals.
 */
package phone.clone.forall.android.fast.switchphone.selection;

import static org.junit.Assert.assertEquals;
import static phone.clone.forall.android.fast.switchphone.selection.SelectionActivityTest.file;
import static phone.clone.forall.android.fast.switchphone.selection.SelectionActivityTest.row;
import static phone.clone.forall.android.fast.switchphone.selection.SelectionActivityTest.waitFor;

import android.content.Context;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import phone.clone.forall.android.fast.switchphone.models.SelectedFiles;
import phone.clone.forall.android.fast.switchphone.prefferences.Preferences;
import phone.clone.forall.android.fast.switchphone.selection.SelectionActivityTest.TableProvider;
import phone.clone.forall.android.fast.switchphone.utils.FileTypes;

/** The rules the selection screen rests on: which files are documents, and the CSV exports. */
@RunWith(RobolectricTestRunner.class)
public class SelectionRulesTest {

    final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // TableProvider.rows is static and shared by every test, so rows left here would leak into
        // the next test's queries.
        TableProvider.rows.clear();
    }

    /**
     * Waits on isReady through waitFor, so no assertion reads a category that is still being
     * filled.
     */
    SelectedFiles load(FileTypes type) throws InterruptedException {
        SelectedFiles files = new SelectedFiles(context, type);
        waitFor(type.name(), files::isReady);
        return files;
    }

    @Test
    public void documentsAreFoundUnderStorageAndGroupedByKind() throws Exception {
        // Every file gets a distinct size, so a size sum shows exactly which files were counted.
        file("Documents/Report.PDF", 10);
        file("Documents/letter.docx", 20);
        file("Documents/old/deep/memo.doc", 30);
        file("Download/budget.xls", 40);
        file("Download/slides.pptx", 50);
        file("Download/backup.zip", 60);
        file("notes.txt", 70);
        file("Download/photo.jpg", 80);          // not a document
        file(".hidden/secret.pdf", 90);          // hidden folder
        file("Android/data/app/cache.txt", 100); // app data
        Preferences.csvpath.mkdirs();
        // A 5-byte file in the app's own export folder; had it counted, the totals would read 8
        // files and 285 bytes.
        Files.write(new File(Preferences.csvpath, "calendar.txt").toPath(), new byte[5]); // own export

        SelectedFiles docs = load(FileTypes.DocumentType);

        // Seven documents, including the upper-case Report.PDF and the deeply nested memo.doc,
        // giving 10+20+30+40+50+60+70 = 280; the jpg, the hidden-folder pdf, the Android/data file
        // and the export file add nothing.
        assertEquals(7, docs.getTotalNumOfFile());
        assertEquals(280, docs.getSize());
        // Groups must come in this order, and Word holds two files, letter.docx and memo.doc.
        String[][] groups = {{"Excel Files", "1"}, {"Word Files", "2"}, {"PDF Files", "1"}, {"PPT Files", "1"},
                {"Text Files", "1"}, {"ZIP Files", "1"}};
        for (int i = 0; i < groups.length; i++) {
            assertEquals(groups[i][0], docs.getDirectoryList().get(i).getDirectoryName());
            assertEquals(groups[i][0], Integer.parseInt(groups[i][1]), docs.getDirectoryList().get(i).getTotalNumberOfFile());
        }
        // Unticking a group takes its files out of the category's size.
        docs.getDirWhereName("Word Files").setSelected(false);
        // Word's two files weigh 20+30, so the size drops from 280 to 230.
        assertEquals(230, docs.getSize());
    }

    @Test
    public void contactsAndCalendarAreExportedOneEntryALine() throws Exception {
        // Registering TableProvider under both authorities makes the exports' contact and calendar
        // queries return the rows put in the map below.
        Robolectric.buildContentProvider(TableProvider.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildContentProvider(TableProvider.class).create(CalendarContract.AUTHORITY);
        String id = ContactsContract.Data.CONTACT_ID, kind = ContactsContract.Data.MIMETYPE, data = ContactsContract.Data.DATA1;
        // Contact 1 has name, phone and email rows and contact 2 has only a phone row, so the
        // export should hold two entries.
        TableProvider.rows.put(ContactsContract.AUTHORITY, List.of(
                row(id, 1L, kind, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, data, "Ann Lee"),
                row(id, 1L, kind, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, data, "555-0100"),
                row(id, 1L, kind, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, data, "ann@example.com"),
                row(id, 2L, kind, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, data, "555-0199")));
        TableProvider.rows.put(CalendarContract.AUTHORITY, List.of(
                row(CalendarContract.Events.TITLE, "Dentist", CalendarContract.Events.DESCRIPTION, "bring\ncard (.^)",
                        CalendarContract.Events.DTSTART, "1700000000000"),
                row(CalendarContract.Events.TITLE, "Run")));

        SelectedFiles contacts = load(FileTypes.ContactsCsv);
        SelectedFiles calendar = load(FileTypes.CalendarCsv);

        // One line per contact, with each field written as "Label:)value", fields joined by "-)"
        // and the entry ended by "(.^)"; contact 2 has no name, so only its phone appears.
        assertEquals(List.of("Name:)Ann Lee-)Phone:)555-0100-)Email:)ann@example.com(.^)", "Phone:)555-0199(.^)"),
                Files.readAllLines(new File(Preferences.csvpath, "my_test_contact.csv").toPath()));
        assertEquals(2, contacts.getNumberOfEntries());
        List<String> events = Files.readAllLines(new File(Preferences.csvpath, "calendar.txt").toPath());
        // Still two lines, since the newline in the description was not written through.
        assertEquals(2, events.size());
        // "bring\ncard (.^)" becomes "bring card " (the newline turns into a space and the marker
        // is dropped), and the columns without data are written as empty values.
        assertEquals("title:)Dentist-)description:)bring card -)eventLocation:)-)dtstart:)1700000000000-)dtend:)-)eventTimezone:)(.^)",
                events.get(0));
        assertEquals(2, calendar.getNumberOfEntries());
        // An unticked export counts no entries; an empty address book leaves nothing to send.
        contacts.setSelected(false);
        // Once unticked, the export reports zero entries even though its file was written.
        assertEquals(0, contacts.getNumberOfEntries());
        // With every provider row gone, a fresh contacts export finds neither entries nor a file.
        TableProvider.rows.clear();
        SelectedFiles none = load(FileTypes.ContactsCsv);
        assertEquals(0, none.getTotalNumberOfEntries());
        assertEquals(0, none.getTotalNumOfFile());
    }
}

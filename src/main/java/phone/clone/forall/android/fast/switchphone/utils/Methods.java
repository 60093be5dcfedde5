/*
 * The three MediaStore queries share getMediaFiles, documents come from a recursive walk that
 * AllDocsFilter prunes with the extension tests, and apps come from the PackageManager. Each
 * returns FileToBeSent entries ready for the picker. Contacts and calendar events become one text
 * line per record, passed through clean and handed to writeEntries, which overwrites a file under
 * Preferences.csvpath and returns how many lines it wrote. Failures are logged, not thrown, so
 * callers get a partial or empty list, or a count of 0.
 */
package phone.clone.forall.android.fast.switchphone.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.models.FileToBeSent;
import phone.clone.forall.android.fast.switchphone.models.MainCategory;
import phone.clone.forall.android.fast.switchphone.prefferences.Preferences;

/**
 * Finds what the phone holds (media, documents, apps) and exports contacts and calendar events
 * to files under Preferences.csvpath.
 */
public class Methods {

    /**
     * Images, videos and audio take the same query path; only the collection and the FileTypes tag
     * differ.
     */
    public static List<FileToBeSent> getAllImagePaths(Context context) {
        return getMediaFiles(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FileTypes.ImageType);
    }

    public static List<FileToBeSent> getAllVideoPaths(Context context) {
        return getMediaFiles(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, FileTypes.VideoType);
    }

    public static List<FileToBeSent> getAllAudioPaths(Context context) {
        return getMediaFiles(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, FileTypes.AudioType);
    }

    /**
     * One entry per MediaStore row whose DATA column names an existing file, newest first.
     */
    static List<FileToBeSent> getMediaFiles(Context context, Uri uri, FileTypes type) {
        List<FileToBeSent> files = new ArrayList<>();
        // Only DATA is projected, so column 0 is the path. A null cursor just ends the loop, and
        // try-with-resources closes a non-null one.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose file is gone, are dropped: three rows with one
                // deleted file give two entries.
                if (path != null && new File(path).isFile()) {
                    files.add(new FileToBeSent(new File(path).getName(), path, type));
                }
            }
        } catch (Exception e) {
            // A failed query, such as one made without read permission, is only logged, and
            // whatever was gathered before it is returned.
            e.printStackTrace();
        }
        return files;
    }

    /**
     * The user's installed apps (system apps left out), each as its apk with its label and icon.
     */
    public static List<FileToBeSent> getInstalledAppsToBeSent(Context context) {
        List<FileToBeSent> apps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // System apps, and apps whose sourceDir is not a regular file, are skipped.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || info.sourceDir == null
                    || !new File(info.sourceDir).isFile()) continue;
            // The label becomes the name, and the base apk path is the file to send.
            FileToBeSent app = new FileToBeSent(pm.getApplicationLabel(info).toString(), info.sourceDir, FileTypes.ApplicationType);
            app.setIcon(pm.getApplicationIcon(info));
            apps.add(app);
        }
        // Sorted by label ignoring case, so "camera" comes before "Drive".
        Collections.sort(apps, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return apps;
    }

    /**
     * Walks the tree under root and returns every file the filter takes as a document.
     */
    public static List<FileToBeSent> getAllDocsOfType(Context context, String root, AllDocsFilter filter) {
        List<FileToBeSent> docs = new ArrayList<>();
        // The filter prunes files and folders alike. listFiles gives null when root is not a
        // readable directory, which yields an empty list.
        File[] files = new File(root).listFiles(filter);
        if (files == null) return docs;
        for (File file : files) {
            // The recursion has no depth limit; every accepted folder is walked in turn.
            if (file.isDirectory()) docs.addAll(getAllDocsOfType(context, file.getPath(), filter));
            else docs.add(new FileToBeSent(file.getName(), file.getPath(), FileTypes.DocumentType));
        }
        return docs;
    }

    /**
     * Takes document files and the folders to walk into; hidden folders, Android/ at the storage
     * root and this app's own export folder are skipped.
     */
    public static class AllDocsFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            // A leading dot hides a file, or a whole folder, from the walk.
            if (file.getName().startsWith(".")) return false;
            if (file.isDirectory()) {
                // Folders are kept for descent except two: the export folder, so exported contact
                // and calendar files are not offered as documents, and Android/ directly under the
                // storage root. Both are compared by path with File.equals.
                return !file.equals(Preferences.csvpath)
                        && !file.equals(new File(Environment.getExternalStorageDirectory(), "Android"));
            }
            String path = file.getPath();
            return isExcelFile(path) || isWordFile(path) || isPDFFile(path) || isTXTFile(path)
                    || isZipFile(path) || isPPTFile(path);
        }
    }

    /**
     * A case-insensitive suffix test with the dot included: "Report.PDF" matches pdf,
     * "notes.txt.bak" matches nothing and a null path is false. Locale.ROOT keeps lower-casing the
     * same in every device language.
     */
    static boolean hasExtension(String path, String... extensions) {
        if (path == null) return false;
        String lower = path.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (lower.endsWith("." + extension)) return true;
        }
        return false;
    }

    public static boolean isExcelFile(String path) {
        return hasExtension(path, "xls", "xlsx");
    }

    public static boolean isWordFile(String path) {
        return hasExtension(path, "doc", "docx");
    }

    public static boolean isPDFFile(String path) {
        return hasExtension(path, "pdf");
    }

    public static boolean isTXTFile(String path) {
        return hasExtension(path, "txt");
    }

    public static boolean isZipFile(String path) {
        return hasExtension(path, "zip", "rar");
    }

    public static boolean isPPTFile(String path) {
        return hasExtension(path, "ppt", "pptx");
    }

    /**
     * Writes one line per contact, e.g. "Name:)Ann-)Phone:)123-)Email:)a@b.c(.^)", to
     * csvpath/my_test_contact.csv and returns the number of contacts written.
     */
    public static int writeCoctactsToFile(Context context) {
        // Groups data rows by contact; insertion order follows the query's CONTACT_ID sort.
        Map<Long, List<String>> contacts = new LinkedHashMap<>();
        // kinds serves as both the selection arguments and the index into labels, so the two
        // arrays must stay in the same order.
        String[] kinds = {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};
        String[] labels = {"Name", "Phone", "Email"};
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1},
                ContactsContract.Data.MIMETYPE + " IN (?,?,?)", kinds, ContactsContract.Data.CONTACT_ID)) {
            while (cursor != null && cursor.moveToNext()) {
                // Maps the row's mimetype to its label slot; for example, a phone row gives 1,
                // which is "Phone".
                int kind = Arrays.asList(kinds).indexOf(cursor.getString(1));
                if (kind < 0 || cursor.getString(2) == null) continue;
                List<String> columns = contacts.get(cursor.getLong(0));
                // A contact's first row creates its list, so a contact with two numbers gets two
                // Phone columns, in row order.
                if (columns == null) contacts.put(cursor.getLong(0), columns = new ArrayList<>());
                columns.add(labels[kind] + Consts.Col_DATA_SEPERATOR + clean(cursor.getString(2)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> entries = new ArrayList<>();
        // One line per contact with at least one kept row; the count returned is the number of
        // contacts.
        for (List<String> columns : contacts.values()) entries.add(String.join(Consts.Col_SEPERATOR, columns));
        return writeEntries("my_test_contact.csv", entries);
    }

    /**
     * Writes one line per calendar event, each column as name:)value, to csvpath/calendar.txt and
     * returns the number of events written.
     */
    public static int writeCalenderData(Context context) {
        List<String> entries = new ArrayList<>();
        String[] projection = {CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.EVENT_LOCATION, CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND, CalendarContract.Events.EVENT_TIMEZONE};
        // Rows flagged as deleted are left out, and events come in order of start time.
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, projection,
                CalendarContract.Events.DELETED + "=?", new String[]{"0"}, CalendarContract.Events.DTSTART)) {
            while (cursor != null && cursor.moveToNext()) {
                List<String> columns = new ArrayList<>();
                for (int i = 0; i < projection.length; i++) {
                    // Each column is labelled with its projection name, such as title or dtstart,
                    // and a null value becomes empty. DTSTART and DTEND stay as millisecond
                    // strings.
                    columns.add(projection[i] + Consts.Col_DATA_SEPERATOR + clean(cursor.getString(i)));
                }
                entries.add(String.join(Consts.Col_SEPERATOR, columns));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return writeEntries("calendar.txt", entries);
    }

    /**
     * Keeps a value on one line and free of the entry end mark.
     */
    static String clean(String value) {
        // null becomes empty, EOL marks are stripped so a value cannot end its entry early, and CR
        // and LF become spaces so each entry stays on one line.
        return value == null ? "" : value.replace(Consts.EOL, "").replace('\n', ' ').replace('\r', ' ');
    }

    /**
     * Replaces the file with the given entries, each ended by Consts.EOL and a line break; an
     * empty list leaves an empty file. Returns how many entries were written.
     */
    static int writeEntries(String fileName, Collection<String> entries) {
        // Creates the export folder when it is missing; an existing folder is fine.
        Preferences.csvpath.mkdirs();
        // FileOutputStream truncates any earlier file, and the text is written as UTF-8.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(Preferences.csvpath, fileName)), StandardCharsets.UTF_8)) {
            for (String entry : entries) writer.write(entry + Consts.EOL + "\n");
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error, 0 is returned even if some entries already reached the file.
            return 0;
        }
        // The count is of entries, not of bytes.
        return entries.size();
    }

    /**
     * Seven categories in a fixed order, each paired with its icon.
     */
    public static List<MainCategory> generateMainCategoryList(Context context) {
        List<MainCategory> categories = new ArrayList<>();
        categories.add(new MainCategory(Consts.pictures, ContextCompat.getDrawable(context, R.drawable.photosn)));
        categories.add(new MainCategory(Consts.videos, ContextCompat.getDrawable(context, R.drawable.videosn)));
        categories.add(new MainCategory(Consts.audios, ContextCompat.getDrawable(context, R.drawable.musicn)));
        categories.add(new MainCategory(Consts.documents, ContextCompat.getDrawable(context, R.drawable.documentn)));
        categories.add(new MainCategory(Consts.applications, ContextCompat.getDrawable(context, R.drawable.applicationn)));
        categories.add(new MainCategory(Consts.contacts, ContextCompat.getDrawable(context, R.drawable.contactn)));
        categories.add(new MainCategory(Consts.calendarData, ContextCompat.getDrawable(context, R.drawable.calendarn)));
        return categories;
    }

    public static List<Boolean> getAllValuesTrueList(int count) {
        // Copied into an ArrayList because nCopies is immutable, so callers can set single values.
        // A negative count throws IllegalArgumentException.
        return new ArrayList<>(Collections.nCopies(count, true));
    }
}

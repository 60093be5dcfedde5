/*
 * Stores and reads file-transfer records in one SQLite table, using a single database handle. The
 * constructor opens that handle for writing through DbHelper, and every query, insert, update and
 * delete goes through it. After close, open must be called again before any other call. Writes
 * take their columns from T_File.toValues, and reads copy each column by name into a new T_File.
 * Marking a file completed reads its row, sets the flag and writes all columns back. The session
 * summary counts a session's rows by file type.
 */
package phone.clone.forall.android.fast.switchphone.history.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import phone.clone.forall.android.fast.switchphone.models.SessionMetaData;
import phone.clone.forall.android.fast.switchphone.utils.FileTypes;

public class T_FileDataSource {

    final Context mContext;
    final SQLiteOpenHelper mSqLiteOpenHelper;
    /**
     * Shared handle used by every method; open replaces it and close releases it.
     */
    SQLiteDatabase mSqLiteDatabase;

    public T_FileDataSource(Context context) {
        mContext = context;
        mSqLiteOpenHelper = new DbHelper(mContext);
        mSqLiteDatabase = mSqLiteOpenHelper.getWritableDatabase();
    }

    public void open() {
        // Gets a fresh writable handle, which is needed after close because the other methods use
        // this field directly.
        mSqLiteDatabase = mSqLiteOpenHelper.getWritableDatabase();
    }

    public void close() {
        mSqLiteDatabase.close();
    }

    // Create new T_File record in DB and return its id
    public Integer addT_File(T_File file) {
        // The new id is not taken from insert's return value; it is read back afterwards by
        // getLastEnteredT_FileId.
        ContentValues values = file.toValues();
        mSqLiteDatabase.insert(TransferringFileTable.TABLE_TRANSFERRING_FILE, null, values);
        return getLastEnteredT_FileId();
    }

    public void markT_FileCompletedById(Integer id) {
        // Reads the whole row first so that updateT_File, which writes every column from toValues,
        // changes only the transferred flag.
        T_File myFile = getT_FileById(id);
        myFile.setIsTransferred(1);
        updateT_File(myFile);
    }

    public long getNumberOfT_Files() {
        // Uses queryNumEntries, which counts rows without loading them into T_File objects.
        return DatabaseUtils.queryNumEntries(mSqLiteDatabase, TransferringFileTable.TABLE_TRANSFERRING_FILE);
    }

    public List<T_File> getAllT_Files() {
        List<T_File> mFiles = new ArrayList<>();
        // No selection and no order, so every row is returned in SQLite's default order.
        Cursor cursor = mSqLiteDatabase.query(TransferringFileTable.TABLE_TRANSFERRING_FILE, TransferringFileTable.ALL_COLUMNS, null, null, null, null, null);
        while (cursor.moveToNext()) {
            T_File file = new T_File();
            // Column indexes are looked up by name for each row, so the order of ALL_COLUMNS does
            // not matter here.
            file.setId(cursor.getInt(cursor.getColumnIndex(TransferringFileTable.COLUMN_ID)));
            file.setIsTransferred(cursor.getInt(cursor.getColumnIndex(TransferringFileTable.COLUMN_IS_TRANSFERRED)));
            file.setPath(cursor.getString(cursor.getColumnIndex(TransferringFileTable.COLUMN_FILE_PATH)));
            file.setFileType(cursor.getInt(cursor.getColumnIndex(TransferringFileTable.COLUMN_FILE_TYPE)));
            file.setSessionId(cursor.getInt(cursor.getColumnIndex(TransferringFileTable.COLUMN_FK_SESSION_ID)));

            mFiles.add(file);
        }
        cursor.close();
        return mFiles;
    }

    // Get all T_Files of a single session (with sessionId)
    public List<T_File> get_T_Files_by_sessionId(int sessionId) {
        String[] selectionArgs = {String.valueOf(sessionId)};
        List<T_File> mFiles = new ArrayList<>();
        // The session id is bound as a string argument; the sort is on the filtered column, so
        // every matched row has the same sort key.
        Cursor cursor = mSqLiteDatabase.query(TransferringFileTable.TABLE_TRANSFERRING_FILE, TransferringFileTable.ALL_COLUMNS, TransferringFileTable.COLUMN_FK_SESSION_ID + "=?", selectionArgs, null, null, TransferringFileTable.COLUMN_FK_SESSION_ID + " DESC");
        while (cursor.moveToNext()) {
            T_File file = new T_File();
            file.setId(cursor.getInt(cursor.getColumnIndex(TransferringFileTable.COLUMN_ID)));
            file.setIsTransferred(cursor.getInt(cursor.getColumnIndex(TransferringFileTable.COLUMN_IS_TRANSFERRED)));
            file.setPath(cursor.getString(cursor.getColumnIndex(TransferringFileTable.COLUMN_FILE_PATH)));
            file.setFileType(cursor.getInt(cursor.getColumnIndex(TransferringFileTable.COLUMN_FILE_TYPE)));
            file.setSessionId(cursor.getInt(cursor.getColumnIndex(TransferringFileTable.COLUMN_FK_SESSION_ID)));

            mFiles.add(file);
        }
        cursor.close();
        return mFiles;
    }

    public SessionMetaData getSessionMetaInfo(int sessionId) {
        String[] selectionArgs = {String.valueOf(sessionId)};
        SessionMetaData mSessionMetaData = new SessionMetaData();
        // The stored file type is used as an index into FileTypes.values(), so it must be an enum
        // ordinal; a value outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException.
        FileTypes[] mFileTypes = FileTypes.values();
        Cursor cursor = mSqLiteDatabase.query(TransferringFileTable.TABLE_TRANSFERRING_FILE, TransferringFileTable.ALL_COLUMNS, TransferringFileTable.COLUMN_FK_SESSION_ID + "=?", selectionArgs, null, null, TransferringFileTable.COLUMN_FK_SESSION_ID + " DESC");
        while (cursor.moveToNext()) {
            // Every row adds to the total, whatever its type. For example, rows of types
            // AudioType, ImageType and ImageType give a total of 3, one audio and two images.
            mSessionMetaData.setTotalFiles(mSessionMetaData.getTotalFiles() + 1);
            int type = cursor.getInt(cursor.getColumnIndex(TransferringFileTable.COLUMN_FILE_TYPE));
            // An enum constant that has no case here adds only to the total.
            switch (mFileTypes[type]) {
                case AudioType:
                    mSessionMetaData.setNoOfAudios(mSessionMetaData.getNoOfAudios() + 1);
                    break;
                case VideoType:
                    mSessionMetaData.setNoOfVideos(mSessionMetaData.getNoOfVideos() + 1);
                    break;
                case ImageType:
                    mSessionMetaData.setNoOfImages(mSessionMetaData.getNoOfImages() + 1);
                    break;
                case DocumentType:
                    mSessionMetaData.setNoOfDocs(mSessionMetaData.getNoOfDocs() + 1);
                    break;
                case ApplicationType:
                    mSessionMetaData.setNoOfApps(mSessionMetaData.getNoOfApps() + 1);
                    break;
            }
        }
        cursor.close();
        return mSessionMetaData;
    }

    // Get last entered T_File record id from db
    public Integer getLastEnteredT_FileId() {
        // Reads every row of the table and keeps the last one the cursor yields.
        String query = "SELECT  * FROM " + TransferringFileTable.TABLE_TRANSFERRING_FILE;

        Cursor cursor = mSqLiteDatabase.rawQuery(query, null);

        Integer id = null;
        // moveToLast is false on an empty table, so null is returned.
        if (cursor.moveToLast())
            id = cursor.getInt(cursor.getColumnIndex(TransferringFileTable.COLUMN_ID));

        cursor.close();
        return id;
    }

    // Get T_File record by 'id'
    public T_File getT_FileById(int id) {

        String[] selectionArgs = {String.valueOf(id)};

        Cursor cursor = mSqLiteDatabase.query(TransferringFileTable.TABLE_TRANSFERRING_FILE, TransferringFileTable.ALL_COLUMNS, TransferringFileTable.COLUMN_ID + "=?", selectionArgs, null, null, TransferringFileTable.COLUMN_ID + " DESC");

        // Created before the loop, so an id that matches no row returns a default T_File rather
        // than null; the id is the primary key, so at most one row matches.
        T_File file = new T_File();

        while (cursor.moveToNext()) {
            file.setId(cursor.getInt(cursor.getColumnIndex(TransferringFileTable.COLUMN_ID)));
            file.setIsTransferred(cursor.getInt(cursor.getColumnIndex(TransferringFileTable.COLUMN_IS_TRANSFERRED)));
            file.setPath(cursor.getString(cursor.getColumnIndex(TransferringFileTable.COLUMN_FILE_PATH)));
            file.setFileType(cursor.getInt(cursor.getColumnIndex(TransferringFileTable.COLUMN_FILE_TYPE)));
            file.setSessionId(cursor.getInt(cursor.getColumnIndex(TransferringFileTable.COLUMN_FK_SESSION_ID)));
        }
        cursor.close();
        return file;
    }

    public void deleteT_FileBySessionId(int sessionId) {
        String[] selectionArgs = {String.valueOf(sessionId)};
        // Removes every file row that belongs to the session, in one statement.
        mSqLiteDatabase.delete(TransferringFileTable.TABLE_TRANSFERRING_FILE, TransferringFileTable.COLUMN_FK_SESSION_ID + "=?", selectionArgs);
    }

    public void deleteByT_FileId(int fileId) {
        String[] selectionArgs = {String.valueOf(fileId)};
        mSqLiteDatabase.delete(TransferringFileTable.TABLE_TRANSFERRING_FILE, TransferringFileTable.COLUMN_ID + "=?", selectionArgs);
    }

    // Update Entire File
    public void updateT_File(T_File file) {
        // The row is found by file.getId(), and all columns from toValues are overwritten.
        String[] selectionArgs = {String.valueOf(file.getId())};
        ContentValues values = file.toValues();
        mSqLiteDatabase.update(TransferringFileTable.TABLE_TRANSFERRING_FILE, values, TransferringFileTable.COLUMN_ID + "=?", selectionArgs);
    }

}

/*
 * Reads and writes session_table through one writable database handle opened in the constructor.
 * Rows become Session objects by copying each column through the setters and mapping session_type
 * back to the enum. addSession inserts a row, finds its id and deletes the session five ids older,
 * so history holds at most five sessions. deleteSession also removes that session's rows from the
 * file table, keeping the two tables consistent.
 */
package phone.clone.forall.android.fast.switchphone.history.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SessionDataSource {
    final Context mContext;
    final SQLiteOpenHelper mSqLiteOpenHelper;
    /**
     * Opened once in the constructor; after close, open must be called again before any query.
     */
    SQLiteDatabase mSqLiteDatabase;

    public SessionDataSource(Context context){
        mContext = context;
        mSqLiteOpenHelper = new DbHelper(mContext);
        mSqLiteDatabase = mSqLiteOpenHelper.getWritableDatabase();
    }

    public void open(){
        mSqLiteDatabase = mSqLiteOpenHelper.getWritableDatabase();
    }

    public void close(){
        mSqLiteDatabase.close();
    }

    /**
     * Returns every session, newest first because s_id grows with each insert; an empty table
     * gives an empty list.
     */
    public List<Session> getAllSessions(){
        Cursor cursor =  mSqLiteDatabase.query(
                SessionTable.TABLE_SESSION,
                SessionTable.ALL_COLUMNS,
                null,
                null,
                null,
                null,
                SessionTable.COLUMN_ID + " DESC"
        );

        List<Session> sessions = new ArrayList<>();
        while (cursor.moveToNext()){
            Session session = new Session();

            session.setId(cursor.getInt(cursor.getColumnIndex(SessionTable.COLUMN_ID)));
            session.setReceivingDevice(cursor.getString(cursor.getColumnIndex(SessionTable.COLUMN_SESSION_RECEIVING_DEVICE)));
            session.setSendingDevice(cursor.getString(cursor.getColumnIndex(SessionTable.COLUMN_SESSION_SENDING_DEVICE)));
            session.setDate(cursor.getString(cursor.getColumnIndex(SessionTable.COLUMN_SESSION_DATE)));
            session.setTotal_files(cursor.getInt(cursor.getColumnIndex(SessionTable.COLUMN_TOTAL_FILES)));
            session.setTransferred_files(cursor.getInt(cursor.getColumnIndex(SessionTable.COLUMN_TRANSFERRED_FILES)));
            session.setTransferredData(cursor.getLong(cursor.getColumnIndex(SessionTable.COLUMN_TRANSFERRED_DATA)));
            session.setTotalData(cursor.getLong(cursor.getColumnIndex(SessionTable.COLUMN_TOTAL_DATA)));


            // Only the receiving ordinal maps to RECEIVING_SESSION; any other stored value,
            // including null read as 0, becomes SENDING_SESSION.
            if (cursor.getInt(cursor.getColumnIndex(SessionTable.COLUMN_SESSION_TYPE)) == Session.SessionType.RECEIVING_SESSION.ordinal()){
                session.setSessionTypeEnum(Session.SessionType.RECEIVING_SESSION);
            }else {
                session.setSessionTypeEnum(Session.SessionType.SENDING_SESSION);
            }

            sessions.add(session);
        }
        cursor.close();
        return sessions;
    }

    /**
     * s_id is the primary key, so at most one row matches and the loop copies it into the Session.
     * With no match the returned Session has every field left null.
     */
    public Session getSessionById(int sessionId){
        Session session = new Session();

        String selection = SessionTable.COLUMN_ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(sessionId)};

        Cursor cursor =  mSqLiteDatabase.query(
                SessionTable.TABLE_SESSION,
                SessionTable.ALL_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                SessionTable.COLUMN_ID + " DESC"
        );

        while (cursor.moveToNext()){


            session.setId(cursor.getInt(cursor.getColumnIndex(SessionTable.COLUMN_ID)));
            session.setReceivingDevice(cursor.getString(cursor.getColumnIndex(SessionTable.COLUMN_SESSION_RECEIVING_DEVICE)));
            session.setSendingDevice(cursor.getString(cursor.getColumnIndex(SessionTable.COLUMN_SESSION_SENDING_DEVICE)));
            session.setDate(cursor.getString(cursor.getColumnIndex(SessionTable.COLUMN_SESSION_DATE)));
            session.setTotal_files(cursor.getInt(cursor.getColumnIndex(SessionTable.COLUMN_TOTAL_FILES)));
            session.setTransferred_files(cursor.getInt(cursor.getColumnIndex(SessionTable.COLUMN_TRANSFERRED_FILES)));
            session.setTransferredData(cursor.getLong(cursor.getColumnIndex(SessionTable.COLUMN_TRANSFERRED_DATA)));
            session.setTotalData(cursor.getLong(cursor.getColumnIndex(SessionTable.COLUMN_TOTAL_DATA)));


            if (cursor.getInt(cursor.getColumnIndex(SessionTable.COLUMN_SESSION_TYPE)) == Session.SessionType.RECEIVING_SESSION.ordinal()){
                session.setSessionTypeEnum(Session.SessionType.RECEIVING_SESSION);
            }else {
                session.setSessionTypeEnum(Session.SessionType.SENDING_SESSION);
            }

        }
        cursor.close();
        return session;
    }


    /**
     * Takes the id of the last row returned by an unordered query over the whole table; returns
     * null when the table is empty.
     */
    public Integer getLastEnteredSessionId(){
        Integer session_id = null;
        String query = "SELECT  * FROM " + SessionTable.TABLE_SESSION;

        Cursor cursor =  mSqLiteDatabase.rawQuery(query, null);

        if (cursor.moveToLast()) {
            session_id =cursor.getInt(cursor.getColumnIndex(SessionTable.COLUMN_ID));
        }
        cursor.close();
        return session_id;
    }


    /**
     * Inserts the session, then reads back the latest id and uses it for trimming old history;
     * that id is the return value.
     */
    public Integer addSession(Session session){

        ContentValues values = session.toValues();


        mSqLiteDatabase.insert(SessionTable.TABLE_SESSION, null, values);


        Integer lastSessionId =  getLastEnteredSessionId();

        // keep only the five most recent sessions
        if (lastSessionId != null && lastSessionId > 5){
            // Example: inserting session 8 deletes session 3, leaving 4 to 8 once the inserts of 6
            // and 7 have already deleted 1 and 2.
            deleteSession(lastSessionId - 5);
        }

        return lastSessionId;
    }

    /**
     * Matches the row by the session's id and rewrites all columns from toValues; failures are
     * printed rather than thrown.
     */
    public void updateSession(Session session){

        try {

            String selection = SessionTable.COLUMN_ID + "=?";
            String[] selectionArgs = new String[]{String.valueOf(session.getId())};

            ContentValues values = session.toValues();
            mSqLiteDatabase.update(SessionTable.TABLE_SESSION, values, selection, selectionArgs);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The same "s_id=?" selection works on both tables because s_id is also the file table's link
     * to its session, so the session's file rows go with it.
     */
    public void deleteSession(int session_id){

        String selection = SessionTable.COLUMN_ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(session_id)};

        mSqLiteDatabase.delete(SessionTable.TABLE_SESSION, selection, selectionArgs);
        mSqLiteDatabase.delete("transferring_file_table", selection, selectionArgs);
    }
}

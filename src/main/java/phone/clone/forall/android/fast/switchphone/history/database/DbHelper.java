/*
 * Opens the SQLite history database, creating the session table and a file table whose rows link
 * to a session through s_id. An upgrade drops both tables and recreates them, so all stored
 * history is lost.
 */
package phone.clone.forall.android.fast.switchphone.history.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, which wipes
     * every session and file row.
     */
    public static final int DB_VERSION = 1;
    public static final String DB_FILE_NAME = "Phone Clone History";

    public DbHelper(Context context) {
        super(context, DB_FILE_NAME, null, DB_VERSION);
    }



    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SessionTable.SQL_CREATE);
        // Files link to sessions through s_id, the foreign key to session_table.
        sqLiteDatabase.execSQL("CREATE TABLE transferring_file_table(record_id INTEGER PRIMARY KEY,f_path TEXT,is_transferred TEXT,f_type INTEGER,s_id INTEGER, FOREIGN KEY(s_id) REFERENCES session_table(s_id));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        sqLiteDatabase.execSQL(SessionTable.SQL_DELETE);
        sqLiteDatabase.execSQL("DROP TABLE transferring_file_table");

        onCreate(sqLiteDatabase);
    }
}

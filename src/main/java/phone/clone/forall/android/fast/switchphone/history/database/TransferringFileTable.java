/*
 * Defines the table of transferred-file records: the table name, the column names, and the CREATE
 * and DROP statements. It also holds the column list that T_FileDataSource passes to every query.
 * Each row records a path, a transferred flag, a file type and the id of the session it belongs
 * to.
 */
package phone.clone.forall.android.fast.switchphone.history.database;

public class TransferringFileTable {

    public static final String TABLE_TRANSFERRING_FILE = "transferring_file_table"; // Table name

    // Table Columns
    public static final String COLUMN_ID = "record_id";
    /**
     * The stored path of the file.
     */
    public static final String COLUMN_FILE_PATH = "f_path";
    /**
     * Declared TEXT in SQL_CREATE, so SQLite stores the integer flag as text; cursor.getInt
     * converts it back to a number.
     */
    public static final String COLUMN_IS_TRANSFERRED = "is_transferred";
    /**
     * Holds a FileTypes ordinal; getSessionMetaInfo uses it as an index into FileTypes.values().
     */
    public static final String COLUMN_FILE_TYPE = "f_type";
    /**
     * References the session table's id column; the queries filter and delete by this column.
     */
    public static final String COLUMN_FK_SESSION_ID = "s_id";


    /**
     * In SQLite, an INTEGER PRIMARY KEY column is an alias for the rowid, so an insert that leaves
     * record_id out gets a new id assigned.
     */
    public static final String SQL_CREATE = "CREATE TABLE " +
            TABLE_TRANSFERRING_FILE +
            "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            COLUMN_FILE_PATH + " TEXT," +
            COLUMN_IS_TRANSFERRED + " TEXT," +
            COLUMN_FILE_TYPE + " INTEGER," +
            COLUMN_FK_SESSION_ID + " INTEGER, FOREIGN KEY(" + COLUMN_FK_SESSION_ID + ") REFERENCES " + SessionTable.TABLE_SESSION + "(" + SessionTable.COLUMN_ID + ")" +
            ");";

    /**
     * DELETE Table statement
     */
    public static final String SQL_DELETE = "DROP TABLE " + TABLE_TRANSFERRING_FILE;

    /**
     * ALL columns for select ALL columns query
     */
    public static final String[] ALL_COLUMNS = {
            COLUMN_ID,
            COLUMN_FILE_PATH,
            COLUMN_IS_TRANSFERRED,
            COLUMN_FILE_TYPE,
            COLUMN_FK_SESSION_ID,
    };
}

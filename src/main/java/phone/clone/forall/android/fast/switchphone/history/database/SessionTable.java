/*
 * Names session_table and its columns for the queries in SessionDataSource and the values built by
 * Session, and holds the SQL to create and drop the table.
 */
package phone.clone.forall.android.fast.switchphone.history.database;

public class SessionTable {

    //Session Table
    public static final String TABLE_SESSION = "session_table";
    public static final String COLUMN_ID = "s_id";
    public static final String COLUMN_SESSION_SENDING_DEVICE = "s_device";
    public static final String COLUMN_SESSION_RECEIVING_DEVICE = "r_device";
    public static final String COLUMN_SESSION_DATE = "s_date";
    public static final String COLUMN_TOTAL_FILES = "total_files";
    public static final String COLUMN_TRANSFERRED_FILES = "transferred_files";
    public static final String COLUMN_TOTAL_DATA = "total_data";
    public static final String COLUMN_TRANSFERRED_DATA = "transferred_data";
    public static final String COLUMN_SESSION_TYPE = "session_type";



    /**
     * Projection passed to every session query; getColumnIndex lookups in SessionDataSource depend
     * on each needed column being listed here.
     */
    public static final String[] ALL_COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_SESSION_SENDING_DEVICE,
            COLUMN_SESSION_RECEIVING_DEVICE,
            COLUMN_SESSION_DATE,
            COLUMN_TOTAL_FILES,
            COLUMN_TRANSFERRED_FILES,
            COLUMN_TOTAL_DATA,
            COLUMN_TRANSFERRED_DATA,
            COLUMN_SESSION_TYPE

    };

    /**
     * total_data and transferred_data are declared TEXT, although Session stores longs in them and
     * SessionDataSource reads them back with getLong.
     */
    public static final String SQL_CREATE =
                    "CREATE TABLE "+ TABLE_SESSION + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY," +
                    COLUMN_SESSION_SENDING_DEVICE + " TEXT," +
                    COLUMN_SESSION_RECEIVING_DEVICE + " TEXT" +","+
                    COLUMN_SESSION_DATE + " TEXT" +","+
                    COLUMN_TOTAL_FILES + " INTEGER" +","+
                    COLUMN_TRANSFERRED_FILES + " INTEGER" +","+
                    COLUMN_TOTAL_DATA + " TEXT" +","+
                    COLUMN_SESSION_TYPE + " INTEGER" +","+
                    COLUMN_TRANSFERRED_DATA + " TEXT"
                    + ");";


    /**
     * Run by DbHelper.onUpgrade before the table is recreated.
     */
    public static final String SQL_DELETE =
            "DROP TABLE " + TABLE_SESSION;

}

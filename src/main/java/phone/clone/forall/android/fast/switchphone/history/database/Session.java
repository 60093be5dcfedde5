/*
 * Holds one transfer session as stored in session_table: the two device names, date, file counts,
 * byte totals and whether it was a send or a receive. toValues maps the fields to SessionTable
 * columns for insert or update, and SessionDataSource fills a fresh Session through the setters
 * when reading rows back.
 */
package phone.clone.forall.android.fast.switchphone.history.database;

import android.content.ContentValues;

public class Session {

    /**
     * Stays null until setId is called; toValues then writes a null s_id, and SQLite assigns the
     * next key for an INTEGER PRIMARY KEY column.
     */
    private Integer id;
    private String  sendingDevice;
    private String  receivingDevice;
    private String  date;
    private Integer total_files;
    private Integer transferred_files;
    private Long totalData;
    private Long transferredData;
    /**
     * Stored in the database as the constant's ordinal, so it must be set before toValues is
     * called.
     */
    private Enum<SessionType> sessionType;

    public Session(){}

    /**
     * Note the argument order: transferredData comes before totalData, unlike the field order.
     */
    public Session( String sendingDevice, String receivingDevice, String date, Integer total_files, Integer transferred_files, Long transferredData, Long totalData, Enum<SessionType> sessionType) {
        this.sendingDevice = sendingDevice;
        this.receivingDevice = receivingDevice;
        this.date = date;
        this.total_files = total_files;
        this.transferred_files = transferred_files;
        this.transferredData = transferredData;
        this.totalData = totalData;
        this.sessionType = sessionType;
    }

    public Enum<SessionType> getSessionType() {
        return sessionType;
    }


    public void setSessionTypeEnum(Enum<SessionType> sessionType) {
        this.sessionType = sessionType;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Unboxes id, so it is only usable after setId or after the row was read from the database.
     */
    public int getId() {
        return id;
    }

    public String getSendingDevice() {
        return sendingDevice;
    }

    public void setSendingDevice(String sendingDevice) {
        this.sendingDevice = sendingDevice;
    }

    public String getReceivingDevice() {
        return receivingDevice;
    }

    public void setReceivingDevice(String receivingDevice) {
        this.receivingDevice = receivingDevice;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getTotal_files() {
        return total_files;
    }

    public void setTotal_files(Integer total_files) {
        this.total_files = total_files;
    }

    public Integer getTransferred_files() {
        return transferred_files;
    }

    public void setTransferred_files(Integer transferred_files) {
        this.transferred_files = transferred_files;
    }

    public Long getTransferredData() {
        return transferredData;
    }

    public void setTransferredData(Long transferredData) {
        this.transferredData = transferredData;
    }

    public Long getTotalData() {
        return totalData;
    }

    public void setTotalData(Long totalData) {
        this.totalData = totalData;
    }


    /**
     * Used for both insert and update; every column is included, so an update overwrites the whole
     * row with this object's values.
     */
    public ContentValues toValues() {

        ContentValues values = new ContentValues();
        values.put(SessionTable.COLUMN_ID ,id);
        values.put(SessionTable.COLUMN_SESSION_SENDING_DEVICE, sendingDevice);
        values.put(SessionTable.COLUMN_SESSION_RECEIVING_DEVICE, receivingDevice);
        values.put(SessionTable.COLUMN_SESSION_DATE, date);
        values.put(SessionTable.COLUMN_TOTAL_FILES, total_files);
        values.put(SessionTable.COLUMN_TRANSFERRED_FILES, transferred_files);
        values.put(SessionTable.COLUMN_TOTAL_DATA, totalData);
        // Saving the ordinal ties stored rows to the order of SessionType's constants; reordering
        // them would swap the meaning of existing rows.
        values.put(SessionTable.COLUMN_SESSION_TYPE, sessionType.ordinal());
        values.put(SessionTable.COLUMN_TRANSFERRED_DATA, transferredData);

        return values;
    }

    @Override
    public String toString() {
        return "Session{" +
                "id=" + id +
                ", Sending Device='" + sendingDevice + '\'' +
                ", Receiving Device='" + receivingDevice + '\'' +
                ", Session Date='" + date + '\'' +
                ", Total Files='" + total_files + '\'' +
                ", Transferred Files='" + transferred_files + '\'' +
                ", Total Data=" + totalData +
                ", Transferred Data=" + transferredData +
                '}';
    }

    /**
     * Ordinal 0 is a send and 1 a receive, matching the integers in the session_type column.
     */
    public enum SessionType{
        SENDING_SESSION,
        RECEIVING_SESSION
    }
}

/*
 * One transferred file as stored in transferring_file_table: its path, whether it transferred, its
 * file type and the session it belongs to. toValues writes it for insert, and being an
 * ItemComplete it reports the file row kind. HistorySubActivity filters these by fileType and
 * shows transfer status from isTransferred.
 */
package phone.clone.forall.android.fast.switchphone.history.database;

import android.content.ContentValues;

import phone.clone.forall.android.fast.switchphone.history.ItemComplete;

public class T_File extends ItemComplete {
    private String path;
    private int id;
    private Integer isTransferred;
    private int sessionId;
    /**
     * Compared against FileTypes ordinals to choose the icon and the tap action.
     */
    private int fileType;

    public T_File(){

    }

    public T_File(String path,  Integer isTransferred, String msg, int sessionId, int fileType) {
        this.path = path;
        this.isTransferred = isTransferred;
        this.sessionId = sessionId;
        this.fileType = fileType;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public Integer getIsTransferred() {
        return isTransferred;
    }

    public void setIsTransferred(Integer isTransferred) {
        this.isTransferred = isTransferred;
    }

    /**
     * record_id is left out, so each insert gets a new key; the keys must match the column names
     * in DbHelper's CREATE statement.
     */
    public ContentValues toValues() {

        ContentValues values = new ContentValues();
        values.put("f_path" ,path);
        values.put("is_transferred", isTransferred);
        values.put("f_type" , fileType);
        values.put("s_id", sessionId);
        return values;
    }


    @Override
    public String toString() {
        return "T_File{" +
                "id=" + id +
                ", path='" + path + '\'' +
                ", isTransferred='" + isTransferred + '\'' +
                ", sessionId=" + sessionId +
                '}';
    }

    @Override
    public int getType() {
        return ItemComplete.TYPE_T_FILE;
    }

}

/*
 * Row item reported as the see-more kind, carrying a session id and file type: the same pair
 * HistorySubActivity reads from its sessionid and filetype extras.
 */
package phone.clone.forall.android.fast.switchphone.history.database;

import phone.clone.forall.android.fast.switchphone.history.ItemComplete;

public class SeeMoreText extends ItemComplete {
    int sessionId;
    int fileType;

    public SeeMoreText(int sessionId, int fileType) {
        this.sessionId = sessionId;
        this.fileType = fileType;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    @Override
    public int getType() {
        return ItemComplete.TYPE_SEE_MORE;
    }
}

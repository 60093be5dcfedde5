/*
 * Holds summary facts about one transfer session: when it was created, the names of the sending
 * and receiving devices, and file counts overall and per kind. It only stores values. Nothing here
 * computes totalFiles from the per-kind counts or keeps them consistent, so callers must set each
 * one.
 */
package phone.clone.forall.android.fast.switchphone.models;

import java.util.Date;

public class SessionMetaData {

  Date creationDate;
  String sendingDevName;
  String ReceivingDevName;
  /**
   * All counts start at 0 until set.
   */
  int totalFiles=0;
  int noOfAudios=0;
  int noOfVideos=0;
  int noOfImages=0;
  int noOfDocs=0;
  int noOfApps=0;

    public Date getCreationDate() {
        // Returns the stored Date object itself, so changing it alters this record.
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getSendingDevName() {
        return sendingDevName;
    }

    public void setSendingDevName(String sendingDevName) {
        this.sendingDevName = sendingDevName;
    }

    public String getReceivingDevName() {
        return ReceivingDevName;
    }

    public void setReceivingDevName(String receivingDevName) {
        ReceivingDevName = receivingDevName;
    }

    public int getTotalFiles() {
        return totalFiles;
    }

    public void setTotalFiles(int totalFiles) {
        this.totalFiles = totalFiles;
    }

    public int getNoOfAudios() {
        return noOfAudios;
    }

    public void setNoOfAudios(int noOfAudios) {
        this.noOfAudios = noOfAudios;
    }

    public int getNoOfVideos() {
        return noOfVideos;
    }

    public void setNoOfVideos(int noOfVideos) {
        this.noOfVideos = noOfVideos;
    }

    public int getNoOfImages() {
        return noOfImages;
    }

    public void setNoOfImages(int noOfImages) {
        this.noOfImages = noOfImages;
    }

    public int getNoOfDocs() {
        return noOfDocs;
    }

    public void setNoOfDocs(int noOfDocs) {
        this.noOfDocs = noOfDocs;
    }

    public int getNoOfApps() {
        return noOfApps;
    }

    public void setNoOfApps(int noOfApps) {
        this.noOfApps = noOfApps;
    }
}

/*
 * Tracks transfer progress for one category of files. The selected count and byte total are set at
 * construction, while sentSize grows through addSentData as data goes out. Completion and
 * percentage are both derived by comparing sentSize with totalSizeSelected.
 */
package phone.clone.forall.android.fast.switchphone.models;

import android.graphics.drawable.Drawable;

public class SendingCaregory {
  String categoryName;

  Drawable categoryIcon;
 int numOfFilesSelected;
  int numOfFilesSent;
  long sentSize=0;
long totalSizeSelected;
int type;
int transferedPercentage;

  public int getType() {
      return type;
  }

  public void setType(int type) {
      this.type = type;
  }

  public SendingCaregory(String categoryName, Drawable categoryIcon, int numOfFilesSelected, long totalSizeSelected,int type) {
      this.categoryName = categoryName;
      this.categoryIcon = categoryIcon;
      this.numOfFilesSelected = numOfFilesSelected;
      this.totalSizeSelected = totalSizeSelected;
      this.type = type;
  }

  public String getCategoryName() {
      return categoryName;
  }

  public void setCategoryName(String categoryName) {
      this.categoryName = categoryName;
  }

  public Drawable getCategoryIcon() {
      return categoryIcon;
  }

  public void setCategoryIcon(Drawable categoryIcon) {
      this.categoryIcon = categoryIcon;
  }

  public boolean isTransferComplete() {
      // Exact equality: a sentSize that passes the total without matching it reports false.
      if(totalSizeSelected==sentSize) return true;
      else return false;
  }



  public int getTransferedPercentage() {
      // Float division, then truncation: 250 of 1000 gives 25, and 999 of 1000 gives 99. With a
      // zero total the quotient is NaN (giving 0) when nothing was sent, or Infinity (giving
      // Integer.MAX_VALUE) otherwise.
      Float progress_float = ((float) sentSize / totalSizeSelected) * 100;
              return progress_float.intValue();

  }



  public int getNumOfFilesSelected() {
      return numOfFilesSelected;
  }

  public void setNumOfFilesSelected(int numOfFilesSelected) {
      this.numOfFilesSelected = numOfFilesSelected;
  }

  public int getNumOfFilesSent() {
      return numOfFilesSent;
  }

  public void setNumOfFilesSent(int numOfFilesSent) {
      this.numOfFilesSent = numOfFilesSent;
  }

  public long getSentSize() {
      return sentSize;
  }

  public void setSentSize(long sentSize) {
      this.sentSize = sentSize;
  }

  /**
   * Adds to the running total; numOfFilesSent is not changed here and must be set separately.
   */
  public void addSentData(long size){

this.sentSize=sentSize+size;
  }

    public long getTotalSizeSelected() {
        return totalSizeSelected;
    }

    public void setTotalSizeSelected(long totalSizeSelected) {
        this.totalSizeSelected = totalSizeSelected;
    }
}

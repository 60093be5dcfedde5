/*
 * Holds one header entry of the history list: a name, an icon, and two counters for total and
 * transferred files. The counters start at zero and change through their setters or the increase
 * methods. getType identifies the entry as a header using ItemComplete's constant.
 */
package phone.clone.forall.android.fast.switchphone.history.database;

import android.graphics.drawable.Drawable;

import phone.clone.forall.android.fast.switchphone.history.ItemComplete;

public class T_Header extends ItemComplete {
    /**
     * Both counters are longs that start at zero; the increase methods add one without any upper
     * bound.
     */
    long total_files = 0;
    long transferred_files = 0;
    String headerName;
    Drawable iconDrawable;

    public T_Header(String header, Drawable iconDrawable) {
        this.headerName = header;
        this.iconDrawable = iconDrawable;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public long getTotal_files() {
        return total_files;
    }

    public void setTotal_files(long total_files) {
        this.total_files = total_files;
    }

    public long getTransferred_files() {
        return transferred_files;
    }

    public void setTransferred_files(long transferred_files) {
        this.transferred_files = transferred_files;
    }

    public void increaseTotalFilesByOne(){
        total_files++;
    }
    public void increaseTransferredFilesByOne(){
        transferred_files++;
    }

    /**
     * Returns ItemComplete.TYPE_HEADER so that code working with ItemComplete values can tell a
     * header apart from other item kinds.
     */
    @Override
    public int getType() {
        return ItemComplete.TYPE_HEADER;
    }
}

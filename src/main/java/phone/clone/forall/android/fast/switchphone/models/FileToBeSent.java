package phone.clone.forall.android.fast.switchphone.models;

import android.graphics.drawable.Drawable;

import java.io.File;

import phone.clone.forall.android.fast.switchphone.utils.FileTypes;

/**
 * One file offered for sending: where it is, what kind it is, whether it is ticked (ticked by
 * default) and, for apps, the icon shown in the picker.
 */
public class FileToBeSent {

    String name;
    String path;
    FileTypes type;
    /**
     * Every file starts ticked, so an untouched selection sends everything.
     */
    boolean isSelected = true;
    Drawable icon;

    /**
     * path stays null until setPath is called; until then getSize throws, because new File(null)
     * does.
     */
    public FileToBeSent() {
    }

    public FileToBeSent(String name, String path, FileTypes type) {
        this.name = name;
        this.path = path;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public FileTypes getType() {
        return type;
    }

    public void setType(FileTypes type) {
        this.type = type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Length of the file at path as it is now on disk; 0 when it is missing.
     */
    public long getSize() {
        return new File(path).length();
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}

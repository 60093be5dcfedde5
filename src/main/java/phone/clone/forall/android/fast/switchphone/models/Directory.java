/*
 * Groups FileToBeSent entries under one folder or category, with a name, path and icon. Selection
 * counts and sizes are derived from the selected flags of its files. The files are held by
 * reference, so setSelected changes the same objects that any other list holding them sees.
 */
package phone.clone.forall.android.fast.switchphone.models;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Directory {

    List<FileToBeSent> directoryFiles = new ArrayList<>();
    String directoryName;

    public String getDirectoryPath() {
        return directoryPath;
    }

    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }

    String directoryPath;
Drawable directory_icon;
    public String getDirectoryName() {
        return directoryName;
    }

    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }


    public List<FileToBeSent> getDirectoryFiles() {
        return directoryFiles;
    }
//get maximum 3 files to show
public List<FileToBeSent> get3DirectoryFiles() {
    // Copies at most the first three files into a new list for preview. Example: 5 files give
    // indexes 0–2, one file gives a single entry, and an empty list gives an empty list.
    List<FileToBeSent> imagesList=new ArrayList<>();
    if (directoryFiles.size()>2){
        imagesList.add(directoryFiles.get(0));
        imagesList.add(directoryFiles.get(1));
        imagesList.add(directoryFiles.get(2));
    }
    else if (directoryFiles.size()==2){
        imagesList.add(directoryFiles.get(0));
        imagesList.add(directoryFiles.get(1));
    }
    else if (!directoryFiles.isEmpty()) {

        imagesList.add(directoryFiles.get(0));
    }

    return imagesList;
}

    public void setDirectoryFiles(List<FileToBeSent> directoryFiles) {
        this.directoryFiles = directoryFiles;
    }

    public void addDirectoryFile(FileToBeSent file){
directoryFiles.add(file);
    }


    public Directory() {


    }
    /**
     * Has no null check, so directoryFiles must not have been set to null.
     */
    public int getTotalNumberOfFile(){
        return directoryFiles.size();
    }
    public int getSelectedNumberOfFiles(){
        int num=0;
        if(directoryFiles!=null){
            for(FileToBeSent directoryFile :directoryFiles){
                // Reads the field directly, which works because both classes share a package.
                if (directoryFile.isSelected) num++;
            }
        }
     return num;
    }
    public boolean isDirectorySelected(){
        // An empty directory counts as selected, since 0 selected equals 0 total.
        return  getTotalNumberOfFile()==getSelectedNumberOfFiles();
    }

    public void setSelected(boolean isSelected){

        if(directoryFiles!=null){
            for(FileToBeSent directoryFile :directoryFiles){
                directoryFile.setSelected(isSelected);
            }
        }

    }

    /**
     * Sums the on-disk sizes of selected files only. File.length gives 0 for a path that does not
     * exist, so missing files add nothing.
     */
    public long getDirSize(){
        long size = 0;
        if(directoryFiles!=null){
            for(FileToBeSent directoryFile :directoryFiles){
                if (directoryFile.isSelected) {

                    size+=new File(directoryFile.getPath()).length();
                }
            }
        }
        return size;

    }

    public Drawable getDirectory_icon() {
        return directory_icon;
    }

    public void setDirectory_icon(Drawable directory_icon) {
        this.directory_icon = directory_icon;
    }
}

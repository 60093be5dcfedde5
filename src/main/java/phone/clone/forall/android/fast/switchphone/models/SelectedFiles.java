/*
 * Builds, in the background, the list of files of one kind offered for transfer, groups them into
 * Directory entries, and tracks which are selected. The Context-and-type constructor starts a
 * thread that chooses a list name and source by type, fills filesList (and directoryList for media
 * and documents) and records counts. It then posts to the main thread to set isReady and notify
 * every static ListReadyListener with the list name. Until that post runs, isReady is false and
 * the lists may still be filling. Selection state lives in the shared FileToBeSent objects, which
 * directories reference too.
 */
package phone.clone.forall.android.fast.switchphone.models;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.listeners.ListReadyListener;
import phone.clone.forall.android.fast.switchphone.prefferences.Preferences;
import phone.clone.forall.android.fast.switchphone.utils.Consts;
import phone.clone.forall.android.fast.switchphone.utils.FileTypes;
import phone.clone.forall.android.fast.switchphone.utils.Methods;

public class SelectedFiles {

    String TAG="SelectedFiles";
    String TAG1=getClass().getName();
    List<FileToBeSent> filesList = new ArrayList<>();
    List<FileToBeSent> removedList = new ArrayList<>();
    /**
     * Number of entries in filesList when discovery finished; later add or remove calls do not
     * update it.
     */
    int fullLength;
    /**
     * Record count reported by the contacts or calendar export. It is separate from the file
     * count, which is at most one for those types.
     */
    int fullLength_csv;
    List<Directory> directoryList=new ArrayList<>();
    boolean isSelected=true;
    Context cxt;
    Enum<FileTypes> type;
    /**
     * Set to true only on the main thread, just before listeners are notified.
     */
    boolean isReady=false;
    String listName;

    /**
     * Static, so every registered listener hears about every list; use listName to tell them
     * apart. Listeners stay until removed.
     */
    static List<ListReadyListener> listener_list=new ArrayList<>();

    public static void addReadyListener(ListReadyListener readyListener){
        listener_list.add(readyListener);
    }
    public static void removeReadyListener(ListReadyListener readyListener){
        listener_list.remove(readyListener);
    }
    /**
     * Runs on the main thread from the discovery thread's post. Listeners must not add or remove
     * listeners inside onListReady, because that changes the ArrayList during the for-each loop
     * and makes it throw.
     */
    void notifyReadyListeners(){
        for (ListReadyListener readyListener:listener_list) {
            readyListener.onListReady(listName);
        }
    }

    /**
     * Creates an empty list with no discovery thread; isReady stays false unless setReady is
     * called.
     */
    public SelectedFiles() {

    }

    public boolean isReady() {
        return isReady;
    }

    public void setReady(boolean ready) {
        isReady = ready;
    }




    /**
     * Returns at once; results arrive later through the ready listeners. A type matching none of
     * the branches leaves listName null and filesList empty, and listeners are still notified,
     * with null.
     */
    public SelectedFiles(Context cxt, Enum<FileTypes> type) {
        this.type=type;
        this.cxt=cxt;

        Thread filesDiscoveryThreatd=new Thread(() -> {
                if(type==FileTypes.ContactsCsv){
                    listName= Consts.contacts;
                    FileToBeSent fileToBeSent=new FileToBeSent();
                    fileToBeSent.setName("Contacts");
                    // Writes the contacts to the CSV file and returns the number of records
                    // written, which becomes the entry count.
                    int contacts_fullLength = Methods.writeCoctactsToFile(cxt);
                    fileToBeSent.setPath(Preferences.csvpath +  File.separator+"my_test_contact.csv");
                    fileToBeSent.setType(FileTypes.ContactsCsv);
                    fullLength_csv=contacts_fullLength;
                    // The file is listed only if the export left it non-empty on disk. A device
                    // with no data therefore yields an empty list, while fullLength_csv still
                    // holds the returned count.
                    if(new File(fileToBeSent.path).length()>0){
                        filesList.add(fileToBeSent);
                    }

                }
                else if(type==FileTypes.CalendarCsv){
                    listName= Consts.calendarData;
                    FileToBeSent fileToBeSent=new FileToBeSent();
                    fileToBeSent.setName("Calendar");
                    int events_fullLength = Methods.writeCalenderData(cxt);
                    fileToBeSent.setPath(Preferences.csvpath + File.separator+"calendar.txt");
                    fileToBeSent.setType(FileTypes.CalendarCsv);

                    fullLength_csv=events_fullLength;
                    if(new File(fileToBeSent.path).length()>0){
                        filesList.add(fileToBeSent);
                    }


                }
                else if(type==FileTypes.ImageType){
                    listName= Consts.pictures;
                    // Replaces the initial empty list with the returned one, then groups it by
                    // parent folder.
                    filesList= Methods.getAllImagePaths(cxt);
                    addDirectories();
                }
                else if(type== FileTypes.VideoType){
                    listName= Consts.videos;
                    filesList = Methods.getAllVideoPaths(cxt);
                    addDirectories();
                }
                else if(type== FileTypes.AudioType){
                    listName= Consts.audios;
                    filesList = Methods.getAllAudioPaths(cxt);
                    addDirectories();
                }
                else if(type== FileTypes.ApplicationType){
                    listName= Consts.applications;
                    // Applications get no directory grouping, so directoryList stays empty for
                    // this type.
                    filesList = Methods.getInstalledAppsToBeSent(cxt);
                }
                else if(type== FileTypes.DocumentType) {
                    listName= Consts.documents;
                    // Scans external storage with the document filter, then groups the results by
                    // document category rather than by folder.
                    filesList =  Methods.getAllDocsOfType(cxt, Environment.getExternalStorageDirectory().toString(), new Methods.AllDocsFilter());
                    addDocsDirectories();

                }
            // For contacts and calendar this is 0 or 1.
            fullLength =filesList.size();

            // The ready flag and callbacks go to the main looper so listeners can touch the UI.
            // The flag is set first, so a listener checking isReady sees true.
            new Handler(Looper.getMainLooper()).post(() -> {
                isReady=true;
                notifyReadyListeners();
            });

        });
        filesDiscoveryThreatd.start();

    }




    public List<Directory> getDirectoryList() {
        return directoryList;
    }

    public void setDirectoryList(List<Directory> directoryList) {
        this.directoryList = directoryList;
    }

    public List<FileToBeSent> getFilesList() {
        return filesList;
    }

    public void setFilesList(List<FileToBeSent> filesList) {
        this.filesList = filesList;
    }

    /**
     * Sums the on-disk byte lengths of selected files; missing files add 0 because File.length
     * returns 0 for them.
     */
    public long getSize(){
        long size=0;

        for ( FileToBeSent fileToBeSent: filesList ) {
            if(fileToBeSent.isSelected()){
                size=size+new File(fileToBeSent.getPath()).length();
            }

        }
        return size;
    }
    public int getLength(){

        return filesList.size();
    }

    /**
     * True only when every file is selected; an empty list counts as selected.
     */
    public boolean isSelected(){
        int selected=0;

        for ( FileToBeSent fileToBeSent: filesList ) {
            if(fileToBeSent.isSelected()){
                selected++;
            }

        }
        return filesList.size()==selected;
    }
    public void setSelected(boolean selected){

        for ( FileToBeSent fileToBeSent: filesList ) {
                fileToBeSent.setSelected(selected);
        }


    }
    public void addFile(FileToBeSent file){
        filesList.add(file);
    }
    public void removeFile(FileToBeSent file){
        filesList.remove(file);
    }
    public void addList(List<FileToBeSent> filesList){
        this.filesList.addAll(filesList);
    }
    public void removeList(List<FileToBeSent> filesList){
        this.filesList.removeAll(filesList);
    }

    /**
     * Groups files by parent folder. Example: /a/DCIM/Camera/x.jpg goes to a directory with path
     * /a/DCIM/Camera and name Camera. Directories appear in order of first occurrence. Each lookup
     * scans directoryList, so work grows with files times folders. Every path must have a parent,
     * because the name is cut from it.
     */
    public void addDirectories(){

        for (FileToBeSent file:filesList) {
            String parentPath=new File(file.getPath()).getParent();
            String dirName=parentPath.substring(parentPath.lastIndexOf("/")+1);
            if(!isDirectoryAdded(parentPath)){
                Directory directory=new Directory();
                directory.setDirectoryName(dirName);
                directory.setDirectoryPath(parentPath);
                directory.addDirectoryFile(file);
                directoryList.add(directory);

            }
            else
                getDirWhere(parentPath).addDirectoryFile(file);

        }

    }

    /**
     * Linear scan that matches exact path strings.
     */
    Boolean isDirectoryAdded(String directoryPath){
        Boolean isAdded=false;
        if(directoryList.size()>0){
            for (Directory directory:directoryList) {
                if(directory.getDirectoryPath().equals(directoryPath)){
                    isAdded=true;
                    break;
                }
            }
        }
        return isAdded;
    }

    /**
     * Builds six fixed category directories that have no path. A file goes only to the first
     * category it matches, checked in the order Excel, Word, PDF, text, ZIP, then PowerPoint.
     * Files matching none stay in filesList but belong to no directory. All six are added even
     * when empty, in the order Excel, Word, PDF, PPT, text, ZIP.
     */
    private void addDocsDirectories(){
        Directory xlDirectory=new Directory();
        xlDirectory.setDirectoryName("Excel Files");
        xlDirectory.setDirectory_icon(cxt.getResources().getDrawable(R.drawable.xls));
        Directory docDirectory=new Directory();
        docDirectory.setDirectoryName("Word Files");
        docDirectory.setDirectory_icon(cxt.getResources().getDrawable(R.drawable.doc));
        Directory txtDirectory=new Directory();
        txtDirectory.setDirectoryName("Text Files");
        txtDirectory.setDirectory_icon(cxt.getResources().getDrawable(R.drawable.txt));
        Directory pdfDirectory=new Directory();
        pdfDirectory.setDirectoryName("PDF Files");
        pdfDirectory.setDirectory_icon(cxt.getResources().getDrawable(R.drawable.pdf));
        Directory pptDirectory=new Directory();
        pptDirectory.setDirectoryName("PPT Files");
        pptDirectory.setDirectory_icon(cxt.getResources().getDrawable(R.drawable.ppt));
        Directory zipDirectory=new Directory();
        zipDirectory.setDirectoryName("ZIP Files");
        zipDirectory.setDirectory_icon(cxt.getResources().getDrawable(R.drawable.zip));
        for (FileToBeSent file:filesList) {
            if (Methods.isExcelFile(file.getPath())) {
                xlDirectory.addDirectoryFile(file);
                continue;
            }
            if (Methods.isWordFile(file.getPath())) {
                docDirectory.addDirectoryFile(file);
                continue;
            }
            if (Methods.isPDFFile(file.getPath())) {
                pdfDirectory.addDirectoryFile(file);
                continue;
            }
            if (Methods.isTXTFile(file.getPath())) {
                txtDirectory.addDirectoryFile(file);
                continue;
            }
            if (Methods.isZipFile(file.getPath())) {
                zipDirectory.addDirectoryFile(file);
                continue;
            }
            if (Methods.isPPTFile(file.getPath())) {
                pptDirectory.addDirectoryFile(file);
            }


        }
        directoryList.add(xlDirectory);
        directoryList.add(docDirectory);
        directoryList.add(pdfDirectory);
        directoryList.add(pptDirectory);
        directoryList.add(txtDirectory);
        directoryList.add(zipDirectory);






    }

    /**
     * Returns the first directory with exactly that path, or null. Document categories have a null
     * path, so on document lists look them up by name with getDirWhereName; this method would call
     * equals on a null path there.
     */
    public Directory getDirWhere(String path){
        Directory direct=null;
        for (Directory directory:directoryList) {
            if(directory.getDirectoryPath().equals(path)){
                direct=directory;
                break;
            }

        }
        return direct;
    }
    /**
     * Returns the first directory with exactly that name, or null. Media folders with the same
     * last segment, such as /a/Camera and /b/Camera, share a name, so only the first is found.
     */
    public Directory getDirWhereName(String dirName){
        Directory dir=null;
        for (Directory directory:directoryList) {
            if(directory.getDirectoryName().equals(dirName)){
                dir=directory;
                break;
            }

        }
        return dir;
    }

    /**
     * The directory's files are the same objects as in filesList, so getSize and getNumOfSelecFile
     * change too.
     */
    public void selectDirectory(Directory directory){
       for (FileToBeSent file:directory.getDirectoryFiles()){
           file.setSelected(true);
       }
    }
    public void deselectDirectory(Directory directory){
        for (FileToBeSent file:directory.getDirectoryFiles()){
            file.setSelected(false);
        }
    }
    public int getNumOfSelecFile(){
        int num=0;
        for (FileToBeSent file:filesList){
            if(file.isSelected()){
                num=num+1;
            }
        }
        return num;
    }
    public int getTotalNumOfFile(){

        return filesList.size();
    }

    /**
     * Counts lines by reading the file to its end; a missing file gives 0.
     */
    private int getNumberOfLines(String sourcePath) {
        int lines = 0;
        File filee = new File(sourcePath);
        if(filee.exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(filee));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            while (true) {
                try {
                    if (!(bufferedReader.readLine() != null)) break;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lines++;
            }
        }

        return lines;
    }

    /**
     * Counts only lines that contain Consts.EOL, so each marker line counts as one entry.
     */
    private int getNumberOfLinesCal(String sourcePath) {
        int lines = 0;
        File filee = new File(sourcePath);
        String line = null;
        if(filee.exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(filee));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            while (true) {
                try {
                    if ((line =  bufferedReader.readLine()) == null) break;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(line.contains(Consts.EOL)) {
                    lines++;
                }

            }
        }

        return lines;
    }

    /**
     * Meant for the one-file contacts or calendar lists: returns 0 when that file is deselected,
     * otherwise the record count. Example: 120 exported contacts give 120 when selected and 0 when
     * deselected. An empty list also returns fullLength_csv.
     */
    public int getNumberOfEntries(){

        if(filesList.size()>0){
            if(!filesList.get(0).isSelected()) return 0;
        }
        return fullLength_csv;
    }

/**
 * Record count regardless of selection.
 */
public int getTotalNumberOfEntries(){
        return fullLength_csv;
}


    public List<FileToBeSent> getFilesFromDir(File dir)
    {
        return null;
    }
}

/*
 * Receives a batch of files from another device over TCP, saves them to local storage and records
 * the transfer in the history database. The constructor reads the save-location preferences and
 * starts run() on its own thread. run() listens on port 3232 for one control connection, swaps
 * device models, reads the file count and total byte size, and creates a session row. For each
 * file it reads a header from the control stream, picks a destination with generateFileForType,
 * adds a file row, then receiveFile takes the bytes over a separate connection on port 3030. A
 * second thread posts the shared full_read and totalSize counters to the activity every 1.5
 * seconds, and stopFileReceiver closes the sockets from outside and saves the final counts.
 */
package phone.clone.forall.android.fast.switchphone.transfer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;

import phone.clone.forall.android.fast.switchphone.activities.ReceivingActivity;
import phone.clone.forall.android.fast.switchphone.history.database.Session;
import phone.clone.forall.android.fast.switchphone.history.database.SessionDataSource;
import phone.clone.forall.android.fast.switchphone.history.database.T_File;
import phone.clone.forall.android.fast.switchphone.history.database.T_FileDataSource;
import phone.clone.forall.android.fast.switchphone.prefferences.Preferences;
import phone.clone.forall.android.fast.switchphone.utils.BroadcastActions;
import phone.clone.forall.android.fast.switchphone.utils.Consts;
import phone.clone.forall.android.fast.switchphone.utils.FileTypes;

public class FileReceiver implements Runnable {


    Thread thread;
    private Session session;
    private int sessionId;
    String name = null, fle, docspath, mediapath, appspath;
    ServerSocket serverSocket;
    /**
     * full_read is the running byte count across all files in the session, never reset between
     * files; the progress thread reads it while the receive thread writes it.
     */
    long full_read = 0, docProg, audProg, vidProg, imgProg, conProg, calProg, appProg, totalSize;
    Socket sock;
    DataInputStream dis;
    DataOutputStream dos;
    FileOutputStream fos;
    BufferedInputStream bis;
    Thread progThread;
    int count_prog = 0, port;
    String IP;
    boolean bool = true;
    /**
     * Number of files announced by the sender in the header; run() loops this many times.
     */
    int size;
    private boolean savetooriginal = false;
    String TAG = this.getClass().getName();
    /**
     * Copy buffer size of 1 MiB (1,048,576 bytes), the most receiveFile reads from the data socket
     * per call.
     */
    int flen = 1024 * 1024;
    /**
     * currenttFId holds the database id of the file being received; addT_File sets it and
     * markT_FileCompleted uses it, so the two must be called in that order for each file.
     */
    int no_of_files_sent = 0, currenttFId = 0;
    FirebaseAnalytics firebaseAnalytics;
    SessionDataSource sessionDataSource;
    T_FileDataSource t_fileDataSource;
    ReceivingActivity recieverActivity;
    Preferences preferences;
    Context context;

    public FileReceiver(Context context, int port) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        sessionDataSource = new SessionDataSource((context));
        t_fileDataSource = new T_FileDataSource((context));
        // The context must be a ReceivingActivity, or this cast throws; the activity receives
        // progress and the app-received flag.
        recieverActivity = (ReceivingActivity) context;
        preferences = new Preferences(context);
        savetooriginal = preferences.getSaveToOriginalPath();
        mediapath = preferences.getMediaFolderPath();
        appspath = preferences.getApplicationFolderPath();
        docspath = preferences.getDocumentsFolderPath();
        this.context = context;
        this.port = port;
        // The thread starts only after every field above is set, because run() reads the paths,
        // preferences and context at once.
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        full_read = 0;
        try {
            // Waits one second before opening the listener.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("FileReciever", "" + e.getMessage());
        }

        try {

            serverSocket = new ServerSocket();
            // Address reuse only takes effect when set before bind, which is why the socket is
            // created unbound.
            serverSocket.setReuseAddress(true);
            // The waiting message goes to the screen before bind and accept, since accept blocks
            // until a sender connects.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BroadcastActions.DataReceptionUpdate.name()).putExtra(Consts.MESSAGE, "Waiting for data reception"));
            serverSocket.bind(new InetSocketAddress(3232));

            // Only one control connection is accepted per receiver; its address is kept in IP.
            sock = serverSocket.accept();
            IP = sock.getInetAddress().getHostAddress();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FileReciever", "" + e.getMessage());
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BroadcastActions.DataReceptionUpdate.name()).putExtra(Consts.MESSAGE, "Data wait failed due to following reason: " + e.getMessage()));
            return;
        }

        // If the streams cannot be made, dis and dos stay null and the reads below throw and are
        // caught.
        try {
            dis = new DataInputStream(sock.getInputStream());
            dos = new DataOutputStream(sock.getOutputStream());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FileReciever", "" + e.getMessage());
        }

        String device_model = null;
        try {
            // Handshake order the sender must match: receiver writes true, reads the sender's
            // model, then writes its own model.
            dos.writeBoolean(true);
            device_model = dis.readUTF();
            dos.writeUTF(Build.MODEL);
        } catch (Exception e3) {
            Log.e(TAG, e3.toString());
            e3.printStackTrace();
            Log.e("FileReciever", "" + e3.getMessage());
        }

        try {
            // The header is an int file count followed by a long total byte size; if it fails, no
            // session row is created and sessionId stays 0.
            size = dis.readInt();

            totalSize = dis.readLong();
            createSession(device_model, totalSize, size);

        } catch (Exception e1) {
            Log.e(TAG, e1.toString());
            e1.printStackTrace();
            Log.e("FileReciever", "" + e1.getMessage());
        }

        startSendingUpdates();


        // Each file needs a control header here, then its bytes on a fresh data connection in
        // receiveFile.
        for (int i = 0; i < size; i++) {
            //Read object stream and settings
            String fileName = null, path = null;
            int fileType = -1;
            long filesize = -1;

            try {
                // Header fields arrive in this fixed order: name, sender path, type ordinal, size.
                fileName = dis.readUTF();
                path = dis.readUTF();
                fileType = dis.readInt();
                filesize = dis.readLong();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                updateSession(full_read, no_of_files_sent);
                e.printStackTrace();
                // The control stream is gone or out of step, so no later header can be read.
                break;
            }

            File file;

            //Generate file
            try {
                // The row is added before the bytes arrive and marked done only after receiveFile
                // returns, so a failed file keeps its unfinished flag.
                file = generateFileForType(fileType, path, fileName);
                addT_File(file, fileType);
                //Read file and write to storage
                receiveFile(filesize, file);
                markT_FileCompleted();
                no_of_files_sent++;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("FileReciever", "" + e.getMessage());
                updateSession(full_read, no_of_files_sent);
                String str = e.toString();
                str.substring(str.lastIndexOf(":") + 1);
                stopSendingUpdates();
            }
        }



        // Stores the final byte and file totals once all headers are processed or reading broke
        // off.
        updateSession(full_read, no_of_files_sent);
        stopSendingUpdates();
    }

    /**
     * Creates the session row with zero files and bytes done; the returned id is used by
     * updateSession and addT_File, so this must run before either.
     */
    void createSession(String remote_device_name, long totalSize, long totalFiles) {
        Date currentTime = Calendar.getInstance().getTime();
        DateFormat df = new DateFormat();
        // The pattern gives 12-hour time with an AM/PM marker, for example "2024-01-05 03:07:09
        // PM".
        String date = df.format("yyyy-MM-dd hh:mm:ss a", currentTime).toString();
        session = new Session(remote_device_name, Build.MODEL, date, (int) totalFiles, 0, (long) 0, totalSize, Session.SessionType.RECEIVING_SESSION);
        sessionId = sessionDataSource.addSession(session);
    }


    /**
     * Reloads the row by id and overwrites its counts with the totals passed in, so repeated calls
     * are harmless rather than additive.
     */
    void updateSession(long currentDataTransferred, int currentTransferredFiles) {
        Session session = sessionDataSource.getSessionById(sessionId);
        session.setTransferredData(currentDataTransferred);
        session.setTransferred_files(currentTransferredFiles);
        sessionDataSource.updateSession(session);
    }


    void addT_File(File file, int fileType) {
        T_File tFile = new T_File();
        tFile.setPath(file.getPath());
        tFile.setSessionId(sessionId);
        tFile.setIsTransferred(0);
        tFile.setFileType(fileType);
        currenttFId = t_fileDataSource.addT_File(tFile);
    }

    void markT_FileCompleted() {
        t_fileDataSource.markT_FileCompletedById(currenttFId);
    }


    //Function to generate file to read to
    private File generateFileForType(int type_of_file, String path, String name) {
        File file = null;

        // Contacts and calendar CSVs always go to the PhoneCloneCSVs folder on external storage,
        // named after the last segment of the sender's path.
        if (type_of_file == FileTypes.ContactsCsv.ordinal() || type_of_file == FileTypes.CalendarCsv.ordinal()) {
            fle = path.substring(path.lastIndexOf("/") + 1);

            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "PhoneCloneCSVs");
            if (!folder.exists()) folder.mkdir();
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(folder)));
            String filepath = folder.getPath() + File.separator + fle;
            file = new File(filepath);
            try {
                file.createNewFile();
                // Opening and closing a stream empties a file that already existed under that
                // name.
                new FileOutputStream(file).close();
            } catch (IOException e1) {
                e1.printStackTrace();
                Log.e("FileReciever", "" + e1.getMessage());
            }
        } else if (type_of_file == FileTypes.ApplicationType.ordinal()) {
            // getName drops any directory part of the sent name, so "x/app" becomes "app.apk"
            // inside appspath.
            fle = new File(name + ".apk").getName();

            File folder = new File(appspath);
            if (!folder.exists()) folder.mkdir();
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(folder)));
            String filepath = folder.getPath() + File.separator + fle;
            file = new File(filepath);
            try {
                file.createNewFile();
                new FileOutputStream(file).close();
            } catch (IOException e1) {
                e1.printStackTrace();
                Log.e("FileReciever", "" + e1.getMessage());
            }
            // Tells the activity an app arrived; this is set when the file is created, before its
            // bytes are received.
            recieverActivity.setIsAppRecievedTrue();
        } else if (type_of_file == FileTypes.DocumentType.ordinal() && !savetooriginal) {
            fle = path.substring(path.lastIndexOf("/") + 1);

            File folder = new File(docspath);
            if (!folder.isDirectory())
                folder.mkdir();
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(folder)));
            String filepath = folder.getPath() + File.separator + fle;
            file = new File(filepath);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("FileReciever", "" + e.getMessage());

            }
        } else {
            fle = path.substring(path.lastIndexOf("/") + 1);

            File folder;
            // With original paths on, the sender's directory is used only if the resolved file
            // lies under external storage; anything else goes to PhoneCloneSdCardMedia.
            if (savetooriginal) {
                // Strips the last segment to get the sender's directory, e.g. "/a/b/c.jpg" gives
                // "/a/b".
                String originalDir = path.substring(0, path.lastIndexOf("/"));
                if (isInsideFolder(Environment.getExternalStorageDirectory(), new File(originalDir, fle)))
                    folder = makeDir(originalDir);
                else
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "PhoneCloneSdCardMedia");
            } else
                folder = new File(mediapath);

            if (!folder.isDirectory())
                folder.mkdir();
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(folder)));
            String filepath = folder.getPath() + File.separator + fle;
            file = new File(filepath);
            try {
                // createNewFile does not empty an existing file, but receiveFile opens a new
                // FileOutputStream on it, which does.
                file.createNewFile();
            } catch (IOException e) {
                // Fall back to a fixed media folder on external storage
                Log.e(TAG, e.toString());
                // If the chosen folder cannot hold the file, it is retried in
                // PhoneCloneSdCardMedia; a second failure is only logged and the file is still
                // returned.
                File fallbackFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "PhoneCloneSdCardMedia");
                if (!fallbackFolder.isDirectory())
                    fallbackFolder.mkdir();
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fallbackFolder)));
                String fallbackPath = fallbackFolder.getPath() + File.separator + fle;
                file = new File(fallbackPath);
                try {
                    file.createNewFile();
                } catch (Exception e2) {
                    Log.e(TAG, e2.toString());
                }
                e.printStackTrace();
            }
        }
        return file;
    }

    // Creates the directory and its missing parents, stopping at a segment named "0"
    private File makeDir(String name) {
        File f = new File(name);
        // Recursion ends at an existing directory or a path whose last segment is "0". For
        // "/storage/emulated/0/DCIM/Camera", it recurses to ".../0/DCIM" and then ".../0", which
        // returns, after which DCIM and Camera are created in order.
        if (!f.isDirectory() && !name.substring(name.lastIndexOf("/") + 1).equals("0")) {
            String parentPath = name.substring(0, name.lastIndexOf("/"));
            if (!parentPath.substring(parentPath.lastIndexOf("/")).equals("0"))
                makeDir(parentPath);
            f = new File(name);
            if (!f.isDirectory()) {
                f.mkdir();
                // Each new directory is announced to the media scanner.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
            }
        }
        return f;
    }

    /**
     * Canonical paths resolve "..", so "/storage/emulated/0/../x" is judged by where it really
     * lands.
     */
    private boolean isInsideFolder(File base, File f) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = f.getCanonicalPath();
            // The trailing separator stops a sibling such as "/storage/emulated/0x" from matching
            // the base "/storage/emulated/0".
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, which sends the file to the
            // fallback folder.
            return false;
        }
    }


    public void receiveFile(long filesize, File file) throws Exception {
        //Server socket for the incoming file data
        ServerSocket dataServer = null;
        try {
            // A new listener on port 3030 is opened for each file and closed below, so the next
            // file can bind the port again.
            dataServer = new ServerSocket(3030);
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        Socket dataSocket = null;
        try {
            // The true on the control stream tells the sender the data port is open, and it should
            // connect now.
            dos.writeBoolean(true);
            dataSocket = dataServer.accept();
        } catch (IOException e1) {
            e1.printStackTrace();
        }


        //Setting input to data input stream
        DataInputStream dataIn = null;
        try {
            dataIn = new DataInputStream(dataSocket.getInputStream());
        } catch (Exception e2) {
            Log.e("FileRecieverMethod", "Error making datainput stream stream: " + e2.getMessage());
            e2.printStackTrace();
        }


        //Creating buffered stream
        BufferedInputStream bis = new BufferedInputStream(dataIn);


        //Creating FOS
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e1) {
            Log.e("FileRecieverMethod", "Error making file output stream: " + e1.getMessage());
            e1.printStackTrace();
        }


        //File transfer using file output stream
        int bytesRead;


        // Actual byte array to read initialized
        byte[] mybytearray = new byte[flen];

        //Initializing count prog = 0
        count_prog = 0;

        // A failed read or write is thrown once the sockets are closed, so the file is not counted.
        Exception failure = null;

        try {

            // The copy ends only when the sender closes the data connection, so each connection
            // must carry exactly one file.
            while (true) {
                bytesRead = bis.read(mybytearray, 0, flen);
                if (bytesRead == -1)
                    break;
                bool = true;
                fos.write(mybytearray, 0, bytesRead);

                // Adds to the session-wide counter the progress thread shows, so a 3 MiB file read
                // in three 1 MiB chunks adds 3,145,728.
                full_read += bytesRead;
            }

        } catch (Exception e) {
            Log.e("FileRecieverMethod", "Error in While loop: " + e.getMessage());
            failure = e;
        }


        // Sockets and the file stream are closed before any read error is rethrown, so port 3030
        // is freed even on failure.
        try {
            dataServer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        //Closing streams
        try {
            fos.flush();
            fos.close();

            dataSocket.close();
        } catch (Exception e) {

            e.printStackTrace();
            String str = e.toString();
            str.substring(str.lastIndexOf(":") + 1);
            Log.e("FileRecieverMethod", "Failed at file reciever method: " + e.getMessage());
        }


        Log.e("File Update path = ", file.getPath());
        // Rethrowing makes run() skip markT_FileCompleted and the file count for this file.
        if (failure != null) throw failure;
    }


    /**
     * Called from outside the receive thread; each close sits in its own try so one failure does
     * not skip the rest, and closing the sockets makes blocked reads in run() fail.
     */
    public void stopFileReceiver() {

        if (progThread != null)
            progThread.interrupt();

        try {
            serverSocket.close();
        } catch (Exception e3) {
            e3.printStackTrace();
            Log.e("FileReciever", "" + e3.getMessage());
        }
        try {
            sock.close();
        } catch (Exception e3) {
            e3.printStackTrace();
            Log.e("FileReciever", "" + e3.getMessage());
        }

        try {
            dis.close();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        try {
            dos.close();
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        try {
            // Saves whatever counts were reached when the receiver was stopped.
            updateSession(full_read, no_of_files_sent);
        } catch (Exception e3) {
            e3.printStackTrace();
            Log.e("FileReciever", "" + e3.getMessage());
        }


    }


    void startSendingUpdates() {
        // Polls every 1.5 seconds and posts the counters to the main thread, since the activity's
        // views can only be changed there.
        progThread = new Thread(() -> {
            while (!progThread.isInterrupted()) {
                try {
                    Thread.sleep(1500);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("FileReciever", "" + e.getMessage());
                    // Catching the interrupt cleared it; set it again so the loop ends.
                    progThread.interrupt();
                }
                // When all announced bytes have arrived the thread interrupts itself, and this
                // last pass still posts the final total before the loop exits.
                if (full_read == totalSize)
                    stopSendingUpdates();

                new Handler(Looper.getMainLooper()).post(
                        () -> {
                            recieverActivity.updateProg(full_read,totalSize);
                        }
                );
            }
        });
        progThread.start();
    }


    /**
     * progThread is only set in startSendingUpdates, so this must not run before it.
     */
    void stopSendingUpdates() {
        progThread.interrupt();
    }
}

/*
 * Sends the files selected in SelectionActivity.allList to a receiver over two TCP connections.
 * The constructor resolves the address and starts a thread running run(), which connects the
 * control socket and hands it to a FileSenderHandler on a cached pool. The handler does a
 * handshake, sends the file count and total size, then for each selected file writes a header on
 * the control stream and copies the bytes over a second connection to port 3030. The handler
 * writes all_read, currentSent and no_of_files_sent while a poller thread posts progress to
 * SendingActivity, and session and per-file history rows record what was sent. stopFileSender can
 * end the transfer from another thread by closing the pool and socket and saving the counts so
 * far.
 */
package phone.clone.forall.android.fast.switchphone.transfer;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import phone.clone.forall.android.fast.switchphone.activities.SelectionActivity;
import phone.clone.forall.android.fast.switchphone.activities.SendingActivity;
import phone.clone.forall.android.fast.switchphone.history.database.Session;
import phone.clone.forall.android.fast.switchphone.history.database.SessionDataSource;
import phone.clone.forall.android.fast.switchphone.history.database.T_File;
import phone.clone.forall.android.fast.switchphone.history.database.T_FileDataSource;
import phone.clone.forall.android.fast.switchphone.models.FileToBeSent;
import phone.clone.forall.android.fast.switchphone.utils.FileTypes;

public class FileSender implements Runnable {
    FirebaseAnalytics firebaseAnalytics;
    String TAG = "FileSender";
    Session session;
    SessionDataSource sessionDataSource;
    T_FileDataSource t_fileDataSource;
    InetAddress IP;
    /**
     * Replaced by the constructor's port argument; it applies only to the control connection,
     * since sendFile always dials port 3030.
     */
    int port = 3232;
    /**
     * Set by run() and again, to the same socket, by the FileSenderHandler constructor; closed
     * either at the end of the handler's run or by stopFileSender.
     */
    Socket sock;
    ExecutorService executor;
    Thread thread;
    /**
     * Stays null until createSession stores the new row id; updateSession does nothing while it is
     * null.
     */
    Integer sessionId;
    AtomicBoolean running;
    /**
     * Running byte count across all files. It is written by the handler thread and read by the
     * progress thread, so it is volatile.
     */
    volatile long all_read = 0;
    /**
     * Bytes of the file now being sent; reset to 0 before each file and passed to the per-category
     * update after it.
     */
    long currentSent = 0;
    SendingActivity senderActivity;
    /**
     * Counts only files whose sendFile returned normally.
     */
    int no_of_files_sent = 0;

    /**
     * The context is cast to SendingActivity, so any other Context throws ClassCastException. The
     * thread is started last, so run() sees IP, port and executor already set.
     */
    public FileSender(Context context, String ip, int port) {

        Log.d(TAG,"Ip received in file sender is : "+ip +" and port:"+port);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        sessionDataSource = new SessionDataSource(context);
        t_fileDataSource = new T_FileDataSource(context);
        running = new AtomicBoolean(true);
        senderActivity = (SendingActivity) context;
        try {
            IP = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        this.port = port;
        executor = Executors.newCachedThreadPool();
        try {
            thread = new Thread(this);
            thread.start();

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Interrupting the pool does not unblock a socket read, but closing sock does: the handler's
     * pending read throws, and its catch stops the poller and saves the counts again.
     */
    public synchronized void stopFileSender() {

        executor.shutdownNow();
        running.set(false);
        try {
            updateSession(all_read, no_of_files_sent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // sock is null if run() has not created it yet.
            if (sock != null) sock.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            Log.d(TAG, "Going to try connecting to " + IP + " with port " + port);
            // connect has no timeout here, so an unreachable receiver blocks this thread until the
            // platform gives up.
            sock = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(IP, port);
            sock.connect(socketAddress);
            executor.execute(new FileSenderHandler(sock));
        } catch (Exception e) {
            Log.e(TAG, e.toString() + " Run 1");
        }
    }

    /**
     * Keeps selected entries, except that contacts and calendar CSV entries also need a size above
     * 0. Every slot of the input list is set to null once read, so the caller's list keeps its
     * size but holds only nulls afterwards. Example: [contacts CSV selected with size 0, video
     * selected] gives [video].
     */
    List<FileToBeSent> getSelectedList(List<FileToBeSent> all) {
        List<FileToBeSent> selected = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getType().equals(FileTypes.ContactsCsv) || all.get(i).getType().equals(FileTypes.CalendarCsv)) {
                if (all.get(i).isSelected() && all.get(i).getSize() > 0) {
                    selected.add(all.get(i));
                }
                all.set(i, null);
            } else {
                if (all.get(i).isSelected()) {
                    selected.add(all.get(i));
                }
                all.set(i, null);
            }
        }
        return selected;
    }

    /**
     * Unlike getSelectedList this ignores size, so a selected empty CSV entry is still counted and
     * sent.
     */
    int getSelectedNoFiles(List<FileToBeSent> all) {
        int cnt = 0;

        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).isSelected()) {
                cnt++;
            }
        }
        return cnt;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    void createSession(String name, long size, long nos) {
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        DateFormat df = new DateFormat();
        // "hh" is the 12-hour clock with "a" as the AM/PM marker, so 14:05:09 is stored as
        // 02:05:09 PM.
        String formattedDate = df.format("yyyy-MM-dd hh:mm:ss a", date).toString();
        session = new Session(
                android.os.Build.MODEL,
                name,
                formattedDate,
                (int) nos,
                0,
                0L,
                size, Session.SessionType.SENDING_SESSION);
        // sessionId must be set here before addT_File and updateSession, which both rely on it.
        sessionId = sessionDataSource.addSession(session);
    }

    /**
     * Synchronized because stopFileSender and the handler can both call it from different threads;
     * it reloads the row by id, sets the byte and file counts and writes the row back.
     */
    synchronized void updateSession(long tranferredSize, int no_files_transfered) {
        if (sessionDataSource != null && sessionId != null) {
            Session curr = sessionDataSource.getSessionById(sessionId);
            curr.setTransferredData(tranferredSize);
            curr.setTransferred_files(no_files_transfered);
            sessionDataSource.updateSession(curr);
        }

    }

    class FileSenderHandler implements Runnable {
        Thread thread;
        BufferedOutputStream bos;
        DataInputStream dis;
        DataOutputStream dos;
        FileInputStream fis;
        /**
         * Id of the most recent history row; markT_FileCompleted marks this id, so addT_File must
         * run before it for each file.
         */
        int currenttFId = 0;
        long total_Size = 0;
        /**
         * 1 MiB copy buffer.
         */
        final int flen = 1024 * 1024;
        int c = 0;
        int currentSessionId = 0;

        /**
         * If opening the streams fails, dis and dos stay null; run() then throws at its first read
         * and goes to its catch.
         */
        FileSenderHandler(Socket sock) {
            FileSender.this.sock = sock;
            try {
                dis = new DataInputStream(FileSender.this.sock.getInputStream());
                dos = new DataOutputStream(FileSender.this.sock.getOutputStream());
            } catch (Exception e) {
                Log.e("FILE_SENDER_HANDLER", e.getMessage() + "\n" + e.getStackTrace());
            }
        }

        void addT_File(FileToBeSent file) {
            T_File tFile = new T_File();
            tFile.setPath(file.getPath());
            tFile.setSessionId(sessionId);
            tFile.setIsTransferred(0);
            tFile.setFileType(file.getType().ordinal());
            currenttFId = t_fileDataSource.addT_File(tFile);
        }

        void markT_FileCompleted() {
            t_fileDataSource.markT_FileCompletedById(currenttFId);
        }

        @Override
        public void run() {
            List<FileToBeSent> allFile = SelectionActivity.allList;
            String deviceModel = Build.MODEL;
            try {

                // The receiver answers first; a false ends the transfer without sending anything,
                // and the connection is closed below.
                boolean isItPossible = dis.readBoolean();
                if (isItPossible) {
                    dos.writeUTF(deviceModel);
                    String receiversDevice = dis.readUTF();
                    // The total counts the current file lengths. If a file changes size before it
                    // is sent, all_read never equals total_Size and the progress thread polls
                    // until the handler stops it.
                    total_Size = getTotalSize(allFile);
                    int fileNos = getSelectedNoFiles(allFile);
                    createSession(receiversDevice, total_Size, fileNos);
                    // Count and total go out before any file, so the receiver knows how much to
                    // expect.
                    dos.writeInt(fileNos);
                    dos.writeLong(total_Size);
                    // Started only after total_Size is set, because the poller's stop test
                    // compares all_read against it.
                    startSendingProgressUpdates();
                    for (FileToBeSent f : allFile) {
                        if (f.isSelected()) {
                            String path = f.getPath();
                            File file = new File(path);
                            String nameofFile = f.getName();
                            // The header order is name, path, type ordinal, length; the receiver
                            // must read the fields in this same order.
                            dos.writeUTF(nameofFile);
                            dos.writeUTF(path);
                            dos.writeInt(f.getType().ordinal());


                            dos.writeLong(file.length());
                            try {
                                Thread.sleep(0, 1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            currentSent = 0;
                            // The history row is inserted as not transferred and marked complete
                            // after sendFile. A failed copy throws out of sendFile, so its row stays
                            // not transferred and the session ends in the catch below.
                            addT_File(f);
                            sendFile(file);
                            no_of_files_sent++;
                            markT_FileCompleted();


                            // currentSent now holds the whole file's bytes, so the category update
                            // reports this file's full size.
                            sendSendingCatUpdate(currentSent, f.getType().ordinal());
                        }
                    }
                    // Normal end: stop the poller and save the final byte and file counts.
                    stopSendingProgressUpdates();
                    updateSession(all_read, no_of_files_sent);
                }
            } catch (Exception e) {
                stopSendingProgressUpdates();
                updateSession(all_read, no_of_files_sent);
                Log.e("FILE_SENDER_HANDLER", e.toString());
            }
            try {
                dis.close();
                dos.close();
                if (fis != null) fis.close();
                FileSender.this.sock.close();
            } catch (Exception e) {
                Log.e("FILE_SENDER_HANDLER", e.toString());
            }
            try {
                // Stops the pool from taking new tasks; this handler is the only task it was
                // given.
                FileSender.this.executor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Waits for the receiver's boolean on the control stream (its value is ignored), then
         * opens a separate data connection to IP:3030 with a 10-second connect timeout and copies
         * the file through it. A timeout or read error closes the data socket and is rethrown to
         * run().
         */
        void sendFile(File file) throws IOException {
            Log.e("FileSender", " file to sent update path = " + file.getPath());

            Socket socket = null;
            try {
                // wait for the receiver to be ready for the file data
                dis.readBoolean();
                socket = new Socket();

                SocketAddress socketAddress = new InetSocketAddress(IP, 3030);
                socket.connect(socketAddress, 10000);

                DataOutputStream dos2 = new DataOutputStream(socket.getOutputStream());

                // Kept in the field fis, so the close in run() also covers a copy that failed
                // midway; the catch below closes the data socket.
                fis = new FileInputStream(file);
                byte[] buffer = new byte[flen];
                int read = 0;
                // Each chunk is counted right after it is written. Example: a 2.5 MiB file
                // typically reads 1048576, 1048576 and 524288 bytes, raising all_read by 2621440
                // in total.
                while ((read = fis.read(buffer, 0, buffer.length)) != -1) {
                    dos2.write(buffer, 0, read);
                    // Only this handler thread writes all_read, so the non-atomic += has a single
                    // writer; the poller only reads it.
                    all_read += read;
                    currentSent += read;
                    try {
                        Thread.sleep(0, 1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                fis.close();
                // Closing the socket's output stream closes the data socket, which gives the
                // receiver end of stream for this file.
                dos2.close();

            } catch (Exception ee) {
                ee.printStackTrace();
                Log.e("FileSender", "" + ee.getMessage());
                if (socket != null) socket.close();
                throw ee;
            }
            Log.e("FileSender", " file sent update path = " + file.getPath());
        }

        /**
         * Reads lengths from disk at call time; a path that does not exist adds 0, because
         * File.length returns 0 for it.
         */
        long getTotalSize(List<FileToBeSent> fileToBesents) {
            long tSize = 0;
            for (FileToBeSent fs : fileToBesents) {
                if (!fs.isSelected()) continue;
                tSize += new File(fs.getPath()).length();

            }
            return tSize;
        }

        /**
         * Polls every 2 seconds and posts progress to the main thread. It stops when all_read
         * equals total_Size or when interrupted. An interrupt during sleep is caught and set again,
         * so the loop posts once more and ends.
         */
        void startSendingProgressUpdates() {
            // The lambda reads the thread field, which is assigned before start(), so it checks
            // and interrupts this poller.
            thread = new Thread(() -> {
                while (!thread.isInterrupted()) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        thread.interrupt();
                    }
                    // The test is exact equality: with total_Size 5000000 the poller stops only
                    // once all_read is exactly 5000000, after posting that final value.
                    if (all_read == total_Size) {
                        thread.interrupt();
                    }
                    // Posting to the main looper runs updateProg on the main thread instead of
                    // this poller thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        senderActivity.updateProg(all_read, total_Size);
                    });
                }
            });
            thread.start();
        }

        /**
         * Calls run() on the new thread object, not start(), so the body runs on the handler
         * thread. The object is a local, so the thread field keeps the poller for
         * stopSendingProgressUpdates.
         */
        synchronized void sendSendingCatUpdate(long currentSent, int fileType) {
            Thread thread = new Thread(() -> {

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    senderActivity.updateCatPog(currentSent, fileType);
                });

            });
            thread.run();
        }

        /**
         * The poller sees the interrupt at its next sleep or loop check and ends after at most one
         * more post.
         */
        void stopSendingProgressUpdates() {
            if (thread != null) thread.interrupt();
        }
    }
}

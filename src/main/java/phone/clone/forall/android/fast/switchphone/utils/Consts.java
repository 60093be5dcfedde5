/*
 * Holds shared static values: text separators, keys for SSID, IP, port and message, category
 * labels, storage locations, a registration URL and Android permission names. Most fields are
 * public and not final, so any code can reassign them at runtime.
 */
package phone.clone.forall.android.fast.switchphone.utils;

import android.Manifest;
import android.os.Environment;

import java.io.File;

public class Consts {

    public static final String BASE64_ENCODED_PUBLIC_KEY = null;
    public static int SYSTEM_SETTINGS_REQUEST_CODE = 5555;
    public static String Col_SEPERATOR = "-)";
    public static String Col_DATA_SEPERATOR = ":)";
    public static String EOL = "(.^)";
    public static String SSID = "ssid_name";
    public static String IP = "ip_address";
    public static String PORT = "port";
    public static String MESSAGE = "message";


    /**
     * A fixed path, unlike contactsCSVpath, which asks Environment for the external storage
     * directory.
     */
    public static String ROOT = "/storage/emulated/0/";
    public static String calendarData = "Calender Data";
    public static String contacts = "Contacts";
    public static String callLogs = "Call Logs";
    public static String messages = "Messages";
    public static String applications = "Applications";
    public static String audios = "Audio";
    public static String videos = "Videos";
    public static String pictures = "Pictures";
    public static String documents = "Documents";


    /**
     * Evaluated once when the class loads, giving a "CSV" folder under external storage.
     */
    public static File contactsCSVpath = new File(Environment.getExternalStorageDirectory() + "/" + "CSV");

    public static String url = "http://pushnotification.example/v1/registerToken.php";
  public static String permCamera = Manifest.permission.CAMERA;
      public static String permCalenderRead= Manifest.permission.READ_CALENDAR;
        public static String permCalenderWrite = Manifest.permission.WRITE_CALENDAR;
    public static String permReadContact= Manifest.permission.READ_CONTACTS;
    public static String permWriteContact = Manifest.permission.WRITE_CONTACTS;
    public static String permReadStorage = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static String permWriteStorage= Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static String permFineLocation = Manifest.permission.ACCESS_FINE_LOCATION;
    public static String permCoarseLocation = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Permission names are copied into plain strings so callers can pass them to permission checks
     * and requests.
     */
    public static String permNearByDevice = Manifest.permission.NEARBY_WIFI_DEVICES;
    public static String permReadImages = Manifest.permission.READ_MEDIA_IMAGES;
    public static String permReadVideo= Manifest.permission.READ_MEDIA_VIDEO;
    public static String permReadAudio = Manifest.permission.READ_MEDIA_AUDIO;

}

/*
 * Lets the user pick what to send, then starts SendingActivity with the receiver's IP taken from
 * the launching intent. A background thread builds seven static SelectedFiles lists, one per
 * category, plus an empty allList, sets isListInitialized and broadcasts All_Lists_are_ready.
 * Category screens are swapped into my_placeholder as fragments. Before sending, buttonClickOne
 * works out each category's share of the selected bytes for a circular chart dialog; Proceed
 * merges every list into allList and opens SendingActivity only if some file is selected.
 * onDestroy nulls the static lists, after which areAllListsraedy returns false.
 */
package phone.clone.forall.android.fast.switchphone.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.futuredrama.jomaceld.circularpblib.CircularProgressBarView;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.fragments.Applications;
import phone.clone.forall.android.fast.switchphone.fragments.FilesDocFrag;
import phone.clone.forall.android.fast.switchphone.fragments.FilesImageFrag;
import phone.clone.forall.android.fast.switchphone.fragments.FilesMusicFrag;
import phone.clone.forall.android.fast.switchphone.fragments.FilesVideoFrag;
import phone.clone.forall.android.fast.switchphone.fragments.MainFragment;
import phone.clone.forall.android.fast.switchphone.models.FileToBeSent;
import phone.clone.forall.android.fast.switchphone.models.SelectedFiles;
import phone.clone.forall.android.fast.switchphone.utils.BroadcastActions;
import phone.clone.forall.android.fast.switchphone.utils.Consts;
import phone.clone.forall.android.fast.switchphone.utils.FileTypes;
import phone.clone.forall.android.fast.switchphone.utils.Methods;

public class SelectionActivity extends BaseActivity {

    /**
     * Public static so other classes can reach the category lists without a reference to this
     * activity; they are null until the loader thread assigns them and again after onDestroy.
     */
    public static SelectedFiles imageFiles, audioFiles, docFiles, videoFiles, appFiles, contactsFiles,calendarsFiles;
    public static List<FileToBeSent> allList;

    public static List<Boolean> selMainFoldBoolList;
    FrameLayout fragPlaceHolder;
    List<Boolean> booleanList;
    RelativeLayout buttonRelLayout;
    AlertDialog dialog;
    FirebaseAnalytics firebaseAnalytics;
    Thread thread;
    public String receiversIpAddress;
    /**
     * Volatile because the loader thread writes it and other threads read it; it is set only after
     * all seven lists and allList have been assigned.
     */
    volatile boolean isListInitialized = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_selection);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        buttonRelLayout = findViewById(R.id.rl_button);
        rl_progress = findViewById(R.id.data_loading_layout);
        receiversIpAddress = getIntent().getStringExtra(Consts.IP);

        Log.d("IPTrack", "ip received in Selection Activity: " + receiversIpAddress);

        initViews();

        thread = new Thread(() -> {
            imageFiles = new SelectedFiles(this, FileTypes.ImageType);
            contactsFiles = new SelectedFiles(this, FileTypes.ContactsCsv);
            calendarsFiles = new SelectedFiles(this, FileTypes.CalendarCsv);
            videoFiles = new SelectedFiles(this, FileTypes.VideoType);
            audioFiles = new SelectedFiles(this, FileTypes.AudioType);
            docFiles = new SelectedFiles(this, FileTypes.DocumentType);
            appFiles = new SelectedFiles(this, FileTypes.ApplicationType);
            allList = new ArrayList<>();

            // Set before the broadcast, so any receiver of All_Lists_are_ready already sees the
            // flag as true.
            isListInitialized = true;
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent().setAction(BroadcastActions.All_Lists_are_ready.name()));

        });
        thread.start();

        // Runs right after the thread starts, so the main fragment can appear before the lists are
        // built.
        createMainFrag();
    }


    public void createMainFrag() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        MainFragment fragment = new MainFragment();
        ft.replace(R.id.my_placeholder, fragment);
        ft.commit();
    }


    public void createVideoFrag() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        FilesVideoFrag fragment = new FilesVideoFrag();
        ft.replace(R.id.my_placeholder, fragment);
        ft.commit();
    }


    public void createMusicFrag() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        FilesMusicFrag fragment = new FilesMusicFrag();
        ft.replace(R.id.my_placeholder, fragment);
        ft.commit();
    }


    public void createPicturesFrag() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        FilesImageFrag fragment = new FilesImageFrag();
        ft.replace(R.id.my_placeholder, fragment);
        ft.commit();
    }


    public void createDocumentsFrag() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        FilesDocFrag fragment = new FilesDocFrag();
        ft.replace(R.id.my_placeholder, fragment);
        ft.commit();
    }


    public void createApplicationsFrag() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Applications fragment = new Applications();
        ft.replace(R.id.my_placeholder, fragment);
        ft.commit();

    }

    /**
     * Same replace-and-commit as the typed helpers, for a fragment instance built by the caller.
     */
    public void createFrag(Fragment fragment) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.my_placeholder, fragment);
        ft.commit();
    }


    void initViews() {

        selMainFoldBoolList = null;

        fragPlaceHolder = findViewById(R.id.my_placeholder);

        // One true value for each main category, sized from the category list generated for this
        // context.
        booleanList = Methods.getAllValuesTrueList(Methods.generateMainCategoryList(this).size());

    }


    /**
     * Each press builds allList anew, so a file is queued once however often Send is pressed.
     */
    public void mergeAllLists() {

        // Order matters to the sender: images, videos, audio, documents, apps, then contacts and
        // calendars, which are added only when they have entries. All the lists must have been
        // built by the loader thread first.
        allList.clear();
        allList.addAll(imageFiles.getFilesList());
        allList.addAll(videoFiles.getFilesList());
        allList.addAll(audioFiles.getFilesList());
        allList.addAll(docFiles.getFilesList());
        allList.addAll(appFiles.getFilesList());

        if(contactsFiles.getNumberOfEntries()>0)
            allList.addAll(contactsFiles.getFilesList());
        if(calendarsFiles.getNumberOfEntries()>0)
            allList.addAll(calendarsFiles.getFilesList());
    }

    public long getTotalSelectedSize() {
        if (isListInitialized)
            return imageFiles.getSize() + videoFiles.getSize() + audioFiles.getSize() + docFiles.getSize()
                    + appFiles.getSize() + contactsFiles.getSize()+calendarsFiles.getSize();
        else
            return 0;
    }
    /**
     * Returns at the first selected entry; an empty allList gives false.
     */
    boolean isAnyFileSelected(){
        for(FileToBeSent file: allList)
            if(file.isSelected())
                return true;
        return false;
    }

    public void buttonOnClick(View view) {
        mergeAllLists();
        Thread t = new Thread() {

            @Override
            public void run() {
                // The worker thread only hands the check and the activity start back to the UI
                // thread, so both run there; the view argument is not read.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent(SelectionActivity.this, SendingActivity.class);
                        intent.putExtra(Consts.IP, receiversIpAddress);
                        if(isAnyFileSelected())
                            startActivity(intent);
                        else{
                            // The merged list is emptied again so nothing stays queued while the
                            // user goes back to selecting.
                            allList.clear();
                            Toast.makeText(SelectionActivity.this, "Nothing selected, please select something first", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        };
        t.start();
    }

    public void setButtonVisible() {
        buttonRelLayout.setVisibility(View.VISIBLE);
    }

    static public boolean areAllListsraedy() {
        // The null checks come first and short-circuit, so isReady is only called once all seven
        // lists exist.
        return !(contactsFiles == null || calendarsFiles == null ||  videoFiles == null || imageFiles == null || audioFiles == null || docFiles == null || appFiles == null)
                && (contactsFiles.isReady() && calendarsFiles.isReady() && videoFiles.isReady() && imageFiles.isReady() && audioFiles.isReady() && docFiles.isReady() && appFiles.isReady());
    }


    /**
     * Stops at the first non-true value; an empty list leaves cnt at 0, which equals size 0, so
     * the result is true.
     */
    public static Boolean isAllTrue(List<Boolean> list) {
        int cnt = 0;
        for (Boolean b : list) {
            if (b.booleanValue() != true) {
                return false;
            }
            cnt++;
        }
        if (cnt == list.size())
            return true;
        else
            return false;
    }

    @Override
    public void onBackPressed() {
        exit_panel();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog window does not outlive the activity.
        if(dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
        // Clearing the statics drops the file lists with this instance; a later instance builds
        // them again in onCreate.
        contactsFiles = null;
        calendarsFiles = null;
        videoFiles = null;
        audioFiles = null;
        imageFiles = null;
        docFiles = null;
        appFiles = null;
        // Only drops the reference; a loader thread that is still running keeps going.
        if(thread!=null)
            thread = null;
        super.onDestroy();
        try {
            Runtime.getRuntime().gc();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void exit_panel() {

        AlertDialog.Builder builder = new AlertDialog.Builder(SelectionActivity.this);
        View v = getLayoutInflater().inflate(R.layout.exit_layout, null);
        builder.setView(v);
        Button no = v.findViewById(R.id.no);
        Button yes = v.findViewById(R.id.yes);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        yes.setOnClickListener(view -> {

            dialog.dismiss();

            Intent intent = new Intent(SelectionActivity.this, RoleSelectionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });

        try {
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //all the code for the selected data dailog for redirecting to sending activity

    RelativeLayout rl_progress;
    /**
     * One share per chart bar, in the same order as colorsArray below: documents, contacts,
     * calendars, videos, audio, images, apps.
     */
    float[] progress = new float[7];


    public void showSelectedDataDialog(String selectedData) {
        View progressDialog = getLayoutInflater().inflate(R.layout.selected_data_dialog_xml, null);
        Button cancel, proceed;
        TextView data_text;
        CircularProgressBarView cpb;
        cancel = progressDialog.findViewById(R.id.btn_cancel);
        proceed = progressDialog.findViewById(R.id.btn_proceed);
        data_text = progressDialog.findViewById(R.id.data_text);
        cpb = progressDialog.findViewById(R.id.cpb_selectedData);
        int colorsArray[] = new int[]{
                getResources().getColor(R.color.documents),
                getResources().getColor(R.color.contacts),
                getResources().getColor(R.color.calendar),
                getResources().getColor(R.color.videos),
                getResources().getColor(R.color.audios),
                getResources().getColor(R.color.photos),
                getResources().getColor(R.color.apps)
        };
        // Seven bars, matching the seven slots of progress and colorsArray.
        cpb.setNumberOfBars(7);
        cpb.setBarsColors(colorsArray);
        cpb.setPbBackgroundColor(getResources().getColor(R.color.white));

        AlertDialog.Builder builder = new AlertDialog.Builder(SelectionActivity.this);
        builder.setView(progressDialog);
        // The buttons close this dialog; the field keeps it too, so onDestroy dismisses it.
        AlertDialog dialog = builder.create();
        this.dialog = dialog;
        // Reads the shares that buttonClickOne has just written to progress.
        cpb.setProgressWithAnimation(progress);
        data_text.setText(selectedData);


        cancel.setOnClickListener(view -> {
            dialog.dismiss();
            dialog.cancel();

        });
        proceed.setOnClickListener(view -> {

            dialog.dismiss();
            dialog.cancel();

            // Proceed uses the same merge-and-send path as the send button.
            buttonOnClick(null);

        });

        dialog.show();

    }


    public void buttonClickOne(View view) {

        // The loading layout stays visible while sizes are summed off the UI thread, and it is
        // hidden again on the UI thread just before the dialog opens.
        rl_progress.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Each share is a category size divided by this total. For example, 300 of 1200
                // bytes gives 0.25. A total of 0 (nothing selected) leaves every share at 0.
                long total = getTotalSelectedSize();

                long imageSize = imageFiles.getSize();
                long audioSize = audioFiles.getSize();
                long videoSize = videoFiles.getSize();
                long documentSize = docFiles.getSize();
                long appSize = appFiles.getSize();
                long contactSize = contactsFiles.getSize();
                long calendarsSize = calendarsFiles.getSize();


                progress[0] = ((float) documentSize / (float) total);
                progress[1] = ((float) contactSize / (float) total);
                progress[2] = ((float) calendarsSize / (float) total);
                progress[3] = ((float) videoSize / (float) total);
                progress[4] = ((float) audioSize / (float) total);
                progress[5] = ((float) imageSize / (float) total);
                progress[6] = ((float) appSize / (float) total);
                // With a total of 0, each division above gives NaN, so every share is reset to 0
                // here.
                if (total == 0) Arrays.fill(progress, 0);


                runOnUiThread(() -> {
                    rl_progress.setVisibility(View.GONE);
                    // The dialog text is the total, formatted as a readable file size for this
                    // context.
                    showSelectedDataDialog(Formatter.formatFileSize(SelectionActivity.this, total));
                });


            }
        }).start();

    }
}

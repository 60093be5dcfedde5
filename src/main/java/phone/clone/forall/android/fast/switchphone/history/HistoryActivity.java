/*
 * Shows past transfer sessions as cards, each with its device, date, file count and data total,
 * above a list of that session's files sorted under type headers. onCreate loads either only the
 * latest session, when the launching intent carries "isDone", or every session from
 * SessionDataSource. It then inflates one session_layout per session into the container inside the
 * scroll view. For each card, prepListComplete turns the session's T_File rows from
 * T_FileDataSource into a flat list of headers, up to three files per type and one "see more"
 * entry, which HistoryRecyclerAdapter renders. With no sessions, an animated placeholder takes the
 * scroll view's place.
 */
package phone.clone.forall.android.fast.switchphone.history;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.activities.BaseActivity;
import phone.clone.forall.android.fast.switchphone.activities.RoleSelectionActivity;
import phone.clone.forall.android.fast.switchphone.history.database.SeeMoreText;
import phone.clone.forall.android.fast.switchphone.history.database.Session;
import phone.clone.forall.android.fast.switchphone.history.database.SessionDataSource;
import phone.clone.forall.android.fast.switchphone.history.database.T_File;
import phone.clone.forall.android.fast.switchphone.history.database.T_FileDataSource;
import phone.clone.forall.android.fast.switchphone.history.database.T_Header;
import phone.clone.forall.android.fast.switchphone.utils.FileTypes;
import phone.clone.forall.android.fast.switchphone.utils.Formating;

public class HistoryActivity extends BaseActivity {

    /**
     * Receives one inflated session_layout per session, in the order of sessionList.
     */
    LinearLayout sessionInflationLayout;
    /**
     * Hidden by default in the layout as used here; made visible only when there are no sessions
     * to show.
     */
    LinearLayout data_info_layout;
    ImageView sad_image_view;

    /**
     * Outer scroller for all session cards; the inner lists do not scroll themselves, so this view
     * scrolls everything.
     */
    NestedScrollView sv;



    T_FileDataSource t_fileDataSource;
    SessionDataSource sessionDataSource;
    /**
     * Holds either a single session, the latest one, or all stored sessions, depending on the
     * "isDone" extra.
     */
    List<Session> sessionList;
    /**
     * Kept as a field so the OK button's lambda can dismiss the same dialog it belongs to.
     */
    Dialog dialog;
    /**
     * Stays null unless both "isDone" and "isapprecieved" are true; onDestroy checks for null
     * before cancelling.
     */
    Handler handler;


    FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default title for the full history; the "isDone" branch below replaces it with "Last
        // Session".
        getSupportActionBar().setTitle("History");
        setContentView(R.layout.activity_history);
        firebaseAnalytics=FirebaseAnalytics.getInstance(this);
        sessionInflationLayout=findViewById(R.id.session_inflation_layout);
        data_info_layout=findViewById(R.id.data_info_history);
        sad_image_view=findViewById(R.id.sad_image_view);

        sv = findViewById(R.id.history_scrollview);
        sv.fullScroll(View.FOCUS_DOWN);
        sv.setSmoothScrollingEnabled(false);
        t_fileDataSource=new T_FileDataSource(this);
        sessionDataSource=new SessionDataSource(this);

        FrameLayout frameLayout=findViewById(R.id.ad_native);
        NativeAdd(this,frameLayout);
        Intent intent = getIntent();
        // Both extras default to false, so a plain launch with no extras lists every stored
        // session.
        boolean isDone = intent.getBooleanExtra("isDone", false);
        boolean isApprecieved = intent.getBooleanExtra("isapprecieved", false);
        if (isDone)
        {
            getSupportActionBar().setTitle("Last Session");
            // The id of the most recently entered session is looked up first and then used to load
            // that one Session.
            int last_session_id= sessionDataSource.getLastEnteredSessionId();
            Session session=sessionDataSource.getSessionById(last_session_id);
            sessionList= new ArrayList<>();
            for (int i=0;i<sessionList.size();i++)
            {
                sessionList.remove(i);
            }
            // After this the list holds exactly one entry, so only one card is built.
            sessionList.add(session);
            // The installation notice is posted 1500 ms later so the dialog opens after the screen
            // has been built; onDestroy drops it if the screen goes first. It only appears
            // together with "isDone".
            if (isApprecieved)
            {
                handler = new Handler();
                handler.postDelayed(() -> appInstallationMessage(), 1500);
            }
        }
        else
        {
            // Full history path: every stored session gets its own card.
            sessionList=sessionDataSource.getAllSessions();

        }

        // Empty case: the placeholder is shown and the scroll view is hidden, and the loop below
        // then adds nothing.
        if (sessionList.size()<1)
        {

            try {
                // Glide shows the app icon until the animation resource has loaded; any exception
                // is only printed, so onCreate goes on.
                Glide.with(this)
                        .load(R.drawable.sad_history_animation)
                        .placeholder(R.drawable.icon)
                        .centerCrop()
                        .into(sad_image_view);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            data_info_layout.setVisibility(View.VISIBLE);
            sv.setVisibility(View.GONE);

        }
        for (Session session :sessionList)
        {
          // Inflated without a parent, so the layout_ attributes on session_layout's root are not
          // applied; addView below gives it the container's default parameters.
          View view=getLayoutInflater().inflate(R.layout.session_layout,null);
          TextView date_tv=view.findViewById(R.id.date_tv);
          TextView session_info=view.findViewById(R.id.dev_info_session);
          TextView total_files_session=view.findViewById(R.id.tv_total_files_session);
          TextView total_data_session=view.findViewById(R.id.total_data_session);
          RecyclerView rv=view.findViewById(R.id.history_item_recycler);

          // Types are compared by ordinal. A sending session names the receiving device, and any
          // other type names the sending device.
          if (session.getSessionType().ordinal()==Session.SessionType.SENDING_SESSION.ordinal())
          {
              session_info.setText("Data sent to "+session.getReceivingDevice());
          }
          else
          {
              session_info.setText("Data received from "+session.getSendingDevice());
          }

          total_files_session.setText("Total "+session.getTransferred_files()+" files sent");
          // The session's transferred data amount is turned into display text by Formating with
          // this activity as context.
          total_data_session.setText("Total "+ Formating.getFileSizeIntoProperString(this,session.getTransferredData())+" data sent");
          date_tv.setText(session.getDate()+"");
            sessionInflationLayout.addView(view);
            // Vertical scrolling is turned off, so each inner list lays out all its rows and the
            // outer NestedScrollView does the scrolling.
            rv.setLayoutManager(new LinearLayoutManager(this) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // The session id is used twice: once to fetch its files, and again so that every "see
            // more" entry can reopen this session.
            List<ItemComplete> itemCompletes = prepListComplete(t_fileDataSource.get_T_Files_by_sessionId(session.getId()),session.getId());
            rv.setAdapter(new HistoryRecyclerAdapter(this,itemCompletes));



        }

    }

    /**
     * Walks t_files once in their given order and appends items as they come. The first file of a
     * type appends that type's header, the first three files of the type follow, and the fourth
     * appends one SeeMoreText. Files with none of the handled types add nothing. Because items
     * follow input order, photo, video, photo yields Photos header, photo, Videos header, video,
     * photo. A type's items sit together only when its files are adjacent in the input.
     */
    public List<ItemComplete> prepListComplete(List<T_File> t_files,int sessionId)
    {

        // Headers are created fresh on each call, so each session card starts its counts at zero.
        T_Header photos=new T_Header("Photos", ContextCompat.getDrawable(this,R.drawable.photosn));
        T_Header videos=new T_Header("Videos",ContextCompat.getDrawable(this,R.drawable.videosn));
        T_Header audios=new T_Header("Audios",ContextCompat.getDrawable(this,R.drawable.musicn));
        T_Header documents=new T_Header("Documents",ContextCompat.getDrawable(this,R.drawable.documentn));
        T_Header apps=new T_Header("Applications",ContextCompat.getDrawable(this,R.drawable.applicationn));
        T_Header calendar = new T_Header("Calendars", ContextCompat.getDrawable(this,R.drawable.calendarn));
        T_Header contacts = new T_Header("Contacts",ContextCompat.getDrawable(this,R.drawable.contactn));

        // Headers are added to this list at once but keep counting afterwards. Since the list
        // holds the same objects, the adapter reads the final totals.
        List<ItemComplete> itemCompleteList= new ArrayList<>();
        // Each "AlreadyEntered", "Added" or "Needed" flag only goes from 0 to 1, and each "shown"
        // counter stops at 3.
        int isPhotosAlreadyEntered=0,total_photos_shown_in_history=0,isAudieosAlreadyEntered=0,total_audios_shown_in_history=0;
        int isDocumentAlreadyEntered=0,total_docs_shown_in_history=0,isVideosAlreadyEntered=0,total_videos_shown_in_history=0;
        int total_apps_shown_in_history=0;
        int isAppsAlreadyEntered=0,isSeeMoreNeededToshow=0,isSeeMoreVideosNeededToshow=0,isCalendarHeaderAlreadyAdded=0;
        int Calshown=0,isCalSeeMoreAlreadyNeeded=0,isAudioSeeMoreNeeded=0,isDocSeeMoreNeeded=0,isAppSeeMoreNeeded=0;
        int isContactsAlreadyAdded = 0, totalContactsShown = 0,isContactsSeeMoreNeeded=0;


        for (T_File t_file :t_files)
        {
            // The stored file type is an int that is compared with the ordinal of each FileTypes
            // constant.
            if (t_file.getFileType()==FileTypes.ImageType.ordinal())
            {
                if (isPhotosAlreadyEntered==0)
                {
                    itemCompleteList.add(photos);
                    isPhotosAlreadyEntered++;
                }
               // Up to three photos get their own rows; e.g. five photos give rows for the first
               // three only.
               if (total_photos_shown_in_history<3)
               {
                   itemCompleteList.add(t_file);
                   total_photos_shown_in_history++;
               }
               else
               {
                   // The fourth photo adds a single SeeMoreText with this session and type; the
                   // fifth and any later ones add no row.
                   if (isSeeMoreNeededToshow==0)
                   {
                       SeeMoreText seeMoreText=new SeeMoreText(sessionId,t_file.getFileType());
                       itemCompleteList.add(seeMoreText);
                       isSeeMoreNeededToshow++;
                   }
               }
                // Totals count every file of the type, shown or not. For five photos with four
                // marked transferred, the header ends up as 4 of 5.
                photos.increaseTotalFilesByOne();
                // Only the value 1 counts as transferred; any other value counts as failed.
                if (t_file.getIsTransferred()==1) {
                    photos.increaseTransferredFilesByOne();
                }
            }
            else if (t_file.getFileType()==FileTypes.VideoType.ordinal()) {
                // Videos follow the same header, three-row limit and single "see more" rule as
                // photos, with their own counters.
                if (isVideosAlreadyEntered == 0) {
                    itemCompleteList.add(videos);
                    isVideosAlreadyEntered++;

                }
                if (total_videos_shown_in_history<3)
                {
                    itemCompleteList.add(t_file);
                    total_videos_shown_in_history++;
                }
                else
                {
                    if (isSeeMoreVideosNeededToshow==0)
                    {
                        SeeMoreText seeMoreText=new SeeMoreText(sessionId,t_file.getFileType());
                        itemCompleteList.add(seeMoreText);
                        isSeeMoreVideosNeededToshow++;
                    }
                }
                videos.increaseTotalFilesByOne();
                if (t_file.getIsTransferred()==1) {
                    videos.increaseTransferredFilesByOne();
                }
            }
            else if (t_file.getFileType()==FileTypes.AudioType.ordinal())
            {
                    // Audio uses the same header, three-row and one "see more" pattern, with its
                    // own flags.
                    if (isAudieosAlreadyEntered==0)
                    {
                        itemCompleteList.add(audios);
                        isAudieosAlreadyEntered++;
                    }
                    if (total_audios_shown_in_history<3)
                    {
                        itemCompleteList.add(t_file);
                        total_audios_shown_in_history++;
                    }
                    else
                    {
                        if (isAudioSeeMoreNeeded==0)
                        {
                            SeeMoreText seeMoreText=new SeeMoreText(sessionId,t_file.getFileType());
                            itemCompleteList.add(seeMoreText);
                            isAudioSeeMoreNeeded++;
                        }
                    }

                    audios.increaseTotalFilesByOne();
                if (t_file.getIsTransferred()==1) {
                    audios.increaseTransferredFilesByOne();
                }
            }
            else if (t_file.getFileType()==FileTypes.DocumentType.ordinal())
            {

                // Documents follow the same pattern, tracked by the doc counters.
                if (isDocumentAlreadyEntered==0)
                {
                    itemCompleteList.add(documents);
                    isDocumentAlreadyEntered++;
                }
                if (total_docs_shown_in_history<3)
                {
                    itemCompleteList.add(t_file);
                    total_docs_shown_in_history++;
                }
                else
                {
                    if (isDocSeeMoreNeeded==0)
                    {
                        SeeMoreText seeMoreText=new SeeMoreText(sessionId,t_file.getFileType());
                        itemCompleteList.add(seeMoreText);
                        isDocSeeMoreNeeded++;
                    }
                }

                documents.increaseTotalFilesByOne();
                if (t_file.getIsTransferred()==1) {
                    documents.increaseTransferredFilesByOne();
                }
            }
            else if (t_file.getFileType()==FileTypes.ApplicationType.ordinal())
            {
                if (isAppsAlreadyEntered==0)
                {
                    itemCompleteList.add(apps);
                    isAppsAlreadyEntered++;
                }
                // For applications, total_apps_shown_in_history plays the role of the shown counter and follows the same
                // limit of three.
                if (total_apps_shown_in_history<3)
                {
                    itemCompleteList.add(t_file);
                    total_apps_shown_in_history++;
                }
                else
                {
                    if (isAppSeeMoreNeeded==0)
                    {
                        SeeMoreText seeMoreText=new SeeMoreText(sessionId,t_file.getFileType());
                        itemCompleteList.add(seeMoreText);
                        isAppSeeMoreNeeded++;
                    }
                }

                apps.increaseTotalFilesByOne();
                if (t_file.getIsTransferred()==1) {
                    apps.increaseTransferredFilesByOne();
                }
            }
            else if (t_file.getFileType()==FileTypes.CalendarCsv.ordinal())
            {
                // Calendar files use Calshown as their shown counter, with the same limit of
                // three.
                if (isCalendarHeaderAlreadyAdded==0)
                {
                    itemCompleteList.add(calendar);
                    isCalendarHeaderAlreadyAdded++;
                }
                if (Calshown<3)
                {
                    itemCompleteList.add(t_file);
                    Calshown++;
                }
                else
                {
                    if (isCalSeeMoreAlreadyNeeded==0)
                    {
                        SeeMoreText seeMoreText=new SeeMoreText(sessionId,t_file.getFileType());
                        itemCompleteList.add(seeMoreText);
                        isCalSeeMoreAlreadyNeeded++;
                    }
                }
                calendar.increaseTotalFilesByOne();
                if (t_file.getIsTransferred()==1) {
                    calendar.increaseTransferredFilesByOne();
                }
            }
            // Contacts are checked with their own if rather than else-if. A file has a single type
            // value, so at most one branch adds items for it.
            if (t_file.getFileType()==FileTypes.ContactsCsv.ordinal())
            {
                if (isContactsAlreadyAdded==0)
                {
                    itemCompleteList.add(contacts);
                    isContactsAlreadyAdded++;
                }
                if (totalContactsShown<3)
                {
                    itemCompleteList.add(t_file);
                    totalContactsShown++;
                }
                else
                {
                    if (isContactsSeeMoreNeeded==0)
                    {
                        SeeMoreText seeMoreText=new SeeMoreText(sessionId,t_file.getFileType());
                        itemCompleteList.add(seeMoreText);
                        isContactsSeeMoreNeeded++;
                    }
                }
                contacts.increaseTotalFilesByOne();
                if (t_file.getIsTransferred()==1) {
                    contacts.increaseTransferredFilesByOne();
                }
            }

        }



        // Empty when the session has no files of the handled types, which leaves that card's list
        // with no rows.
        return itemCompleteList;
    }
    /**
     * Builds the notice from the app_intallation_alert layout. It runs on the main thread because
     * the Handler built in onCreate uses that thread's looper.
     */
    public void appInstallationMessage()
    {

            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.app_intallation_alert, null);
            dialogBuilder.setView(dialogView);
            Button successButton = dialogView.findViewById(R.id.ok);
            dialog = dialogBuilder.create();
            successButton.setOnClickListener(view -> dialog.dismiss());
            dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending post, so the delayed notice cannot open on a
        // destroyed activity.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Back starts the role selection screen rather than running the default back handling.
        startActivity(new Intent(HistoryActivity.this,RoleSelectionActivity.class));
    }
}

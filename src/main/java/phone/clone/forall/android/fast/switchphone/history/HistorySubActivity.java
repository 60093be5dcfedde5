/*
 * Shows one past transfer session: a header with the session's device, totals and date, and below
 * it that session's files of a single file type. onCreate reads the session id and file type from
 * the launching intent and loads the session and all its file rows through the two data sources.
 * It filters the rows by type and stores the result in t_files before building the inner adapter,
 * which reads that field directly. Tapping a row starts the package installer for an APK or opens
 * any other file in an external viewer.
 */
package phone.clone.forall.android.fast.switchphone.history;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.history.database.Session;
import phone.clone.forall.android.fast.switchphone.history.database.SessionDataSource;
import phone.clone.forall.android.fast.switchphone.history.database.T_File;
import phone.clone.forall.android.fast.switchphone.history.database.T_FileDataSource;
import phone.clone.forall.android.fast.switchphone.utils.FileTypes;
import phone.clone.forall.android.fast.switchphone.utils.Formating;

public class HistorySubActivity extends AppCompatActivity {
    FirebaseAnalytics firebaseAnalytics;

    SessionDataSource sessionDataSource;
    T_FileDataSource t_fileDataSource;
    /**
     * Holds every file row of the session until onCreate replaces it with the type-filtered list;
     * the adapter's binding and item count read this field.
     */
    List<T_File> t_files;
    Session session;
    int sessionId, fileType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_sub);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //get Data Source
        t_fileDataSource = new T_FileDataSource(this);
        sessionDataSource = new SessionDataSource(this);

        sessionId = getIntent().getIntExtra("sessionid", -1);
        fileType = getIntent().getIntExtra("filetype", -1);
        session = sessionDataSource.getSessionById(sessionId);
        // All of the session's file rows are loaded here, whatever their type; prepTypeList
        // narrows them afterwards.
        t_files = t_fileDataSource.get_T_Files_by_sessionId(sessionId);

        // Inflated with no parent, so it is only attached to the screen when added to
        // sub_main_LLayout further down.
        View layout = getLayoutInflater().inflate(R.layout.session_layout, null);

        TextView dateTv = layout.findViewById(R.id.date_tv);
        TextView devInfoTv = layout.findViewById(R.id.dev_info_session);
        TextView totalFilesTv = layout.findViewById(R.id.tv_total_files_session);
        TextView totalDataTv = layout.findViewById(R.id.total_data_session);
        RecyclerView historyRecycler = layout.findViewById(R.id.history_item_recycler);

        // Type is checked by ordinal: for a sending session the header names the receiving device,
        // otherwise it names the sending device.
        if (session.getSessionType().ordinal() == Session.SessionType.SENDING_SESSION.ordinal()) {
            devInfoTv.setText("Data sent to " + session.getReceivingDevice());
            getWindow().setTitle("");
        } else {
            devInfoTv.setText("Data received from " + session.getSendingDevice());
        }
        totalFilesTv.setText("Total " + session.getTransferred_files() + " files sent");
        totalDataTv.setText("Total " + Formating.getFileSizeIntoProperString(this, session.getTransferredData()) + " data sent");
        dateTv.setText(session.getDate() + "");

        ViewGroup viewGroup = findViewById(R.id.sub_main_LLayout);
        viewGroup.addView(layout);

        historyRecycler.setLayoutManager(new LinearLayoutManager(this));

        // Must run before the adapter is created, because the adapter takes its rows and count
        // from this field.
        this.t_files = prepTypeList(this.t_files, fileType);

        HistoryRecyclerAdapter historyRecyclerAdapter = new HistoryRecyclerAdapter(this, this.t_files);
        historyRecycler.setAdapter(historyRecyclerAdapter);


    }

    /**
     * Builds a new list of the files whose stored type equals fileType, in their original order,
     * leaving the input untouched. Example: files with types 0, 2, 0 and fileType 0 give a
     * two-item list; an empty input, or a fileType no file has, such as the -1 default for a
     * missing extra, gives an empty list.
     */
    private List<T_File> prepTypeList(List<T_File> t_files, int fileType) {

        List<T_File> list = new ArrayList<>();


        for (T_File file : t_files) {
            if (file.getFileType() == fileType)
                list.add(file);
        }

        return list;
    }


    /**
     * Binds each entry of the activity's t_files to a history_f_item_layout row.
     */
    public class HistoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        public HistoryRecyclerAdapter(Context context, List<T_File> t_files) {

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the returned view to the parent
            // itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_f_item_layout, parent, false);
            return new ItemViewHolder(view);

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int pos) {

            T_File t_f = t_files.get(pos);
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;

            String path = t_f.getPath();
            // Takes the text after the last '/'; for "/storage/a/b.jpg" that is "b.jpg", and a
            // path with no '/' gives lastIndexOf -1, so the whole path is kept.
            String FileName = path.substring(path.lastIndexOf('/') + 1);
            itemViewHolder.itemName.setText(FileName);

            File file = new File(t_f.getPath());

            // File.length() is 0 for a missing or empty file, so the size is shown only for files
            // still present on disk; INVISIBLE keeps the row's spacing unchanged.
            if (file.length() > 0) {
                itemViewHolder.itemSize.setVisibility(View.VISIBLE);
                itemViewHolder.itemSize.setText(Formating.getFileSizeIntoProperString(HistorySubActivity.this, file.length()));

            } else {
                itemViewHolder.itemSize.setVisibility(View.INVISIBLE);
            }

            // A stored value of 1 marks a completed transfer; any other value shows the failed
            // indicator.
            if (t_f.getIsTransferred() == 1) {
                itemViewHolder.isTransferredImage.setImageDrawable(getResources().getDrawable(R.drawable.selectn));
            } else {
                itemViewHolder.isTransferredImage.setImageDrawable(getResources().getDrawable(R.drawable.sendfailed));
            }
            itemViewHolder.itemIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // Runs after the name is set because for an APK it replaces the file name with the
            // app's label.
            setIcon(itemViewHolder, t_f);


            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Chooses by stored type: application files go to the installer, everything
                    // else to a viewer chosen by MIME type.
                    if (t_f.getFileType() == FileTypes.ApplicationType.ordinal()) {
                        File file = new File(t_f.getPath());
                        install_apk(file, viewHolder.itemView.getContext());
                    } else {
                        File file = new File(t_f.getPath());

                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));

                        if (mimeType == null)
                            mimeType = "*/*";
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // FileProvider turns the path into a content URI; the authority must match
                        // a provider declared in the manifest and the file must lie under one of
                        // its configured paths, or this call throws.
                        Uri uri = FileProvider.getUriForFile(HistorySubActivity.this, "phone.clone.forall.android.fast.switchphone.provider", file);
                        // Lets the receiving app read the content URI without holding storage
                        // permission itself.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, mimeType);
                        viewHolder.itemView.getContext().startActivity(intent);
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            return t_files.size();
        }

        /**
         * Looks up the row's four views once so rebinding a recycled row does not search the
         * layout again.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            ImageView itemIcon;
            TextView itemName;
            TextView itemSize;
            ImageView isTransferredImage;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                itemIcon = itemView.findViewById(R.id.file_thumb);
                itemName = itemView.findViewById(R.id.file_name);
                itemSize = itemView.findViewById(R.id.file_size);
                isTransferredImage = itemView.findViewById(R.id.is_transferred_indicator);
            }
        }

        /**
         * Starts installation of the APK at file; a missing file does nothing, and any exception
         * is printed rather than thrown. From API 24 a file URI handed to another app is rejected,
         * so that branch passes a FileProvider content URI with read permission and
         * ACTION_INSTALL_PACKAGE; older versions use a plain file URI with ACTION_VIEW and the APK
         * MIME type.
         */
        private void install_apk(File file, Context context) {
            try {
                if (file.exists()) {
                    try {

                        File absoluteFile = new File(file.getAbsolutePath());

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            Uri apkUri = FileProvider.getUriForFile(context.getApplicationContext(), "phone.clone.forall.android.fast.switchphone.provider", absoluteFile);
                            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                            intent.setData(apkUri);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(intent);
                        } else {
                            Uri apkUri = Uri.fromFile(absoluteFile);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            // Starts the viewer in a new task, which allows startActivity from a
                            // context that is not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Images and videos load their own file as a thumbnail; audio gets a fixed icon; APKs show
         * their embedded icon and label; the row's earlier image or pending load is cleared first,
         * so other types show the placeholder.
         */
        private void setIcon(ItemViewHolder itemViewHolder, T_File t_f) {

            Glide.with(HistorySubActivity.this).clear(itemViewHolder.itemIcon);
            if (t_f.getFileType() == FileTypes.ImageType.ordinal() || t_f.getFileType() == FileTypes.VideoType.ordinal()) {
                try {
                    Glide.with(HistorySubActivity.this)
                            .load(t_f.getPath())
                            .placeholder(R.drawable.alln)
                            .fitCenter()
                            .into(itemViewHolder.itemIcon);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (t_f.getFileType() == FileTypes.AudioType.ordinal()) {

                try {
                    Glide.with(HistorySubActivity.this)
                            .load(getResources().getDrawable(R.drawable.musicn))

                            .placeholder(R.drawable.alln)
                            .fitCenter()
                            .into(itemViewHolder.itemIcon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (t_f.getFileType() == FileTypes.ApplicationType.ordinal()) {

                try {
                    PackageManager pm = HistorySubActivity.this.getPackageManager();

                    // getPackageArchiveInfo parses the APK without installing it; if the archive
                    // cannot be parsed the result is null, the next line throws, and the catch
                    // below leaves the cleared icon and file name in place.
                    PackageInfo pi = pm.getPackageArchiveInfo(t_f.getPath(),
                            0);
                    // Pointing both source paths at the archive lets loadIcon and loadLabel read
                    // resources out of the uninstalled APK.
                    pi.applicationInfo.sourceDir = t_f.getPath();
                    pi.applicationInfo.publicSourceDir = t_f.getPath();
                    Drawable icon = pi.applicationInfo.loadIcon(pm);
                    String app_name = (String) pi.applicationInfo.loadLabel(pm);

                    try {
                        Glide.with(HistorySubActivity.this)
                                .load(icon)
                                .placeholder(R.drawable.alln)
                                .fitCenter()
                                .into(itemViewHolder.itemIcon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Replaces the file name that onBindViewHolder just set with the app's label.
                    itemViewHolder.itemName.setText(app_name);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }
}

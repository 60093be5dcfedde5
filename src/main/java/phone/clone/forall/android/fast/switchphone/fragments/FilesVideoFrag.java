/*
 * Presents the video folders from SelectionActivity.videoFiles as a two-column grid whose cards
 * can select a whole folder at once. The adapter is created and attached on the main thread in
 * onCreateView. Each card gets thumbnails from file paths looked up again by folder path in
 * videoFiles. For each bound row, a pool-thread task gathers the selected and total counts and the
 * size, and onPostExecute applies them only if the holder still shows that position. The checkbox
 * listener stores selection in the Directory entries of the shared list. Done and back swap in
 * MainFragment, and a tap opens Videos with the folder path.
 */
package phone.clone.forall.android.fast.switchphone.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Objects;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.activities.SelectionActivity;
import phone.clone.forall.android.fast.switchphone.models.Directory;
import phone.clone.forall.android.fast.switchphone.models.FileToBeSent;
import phone.clone.forall.android.fast.switchphone.utils.Consts;
import phone.clone.forall.android.fast.switchphone.utils.Formating;
import phone.clone.forall.android.fast.switchphone.views.LayeredImageView;

public class FilesVideoFrag extends Fragment {

    RecyclerView fileRecycler;
    TextView titleText;
    FirebaseAnalytics firebaseAnalytics;

    FileRecyclerAdapter mFileAdapter;
    /**
     * Taken from SelectionActivity.videoFiles; the adapter reads its Directory entries for counts
     * and sets their selection flag.
     */
    List<Directory> directoryList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_files, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity());
        fileRecycler = view.findViewById(R.id.file_recycler);
        titleText = view.findViewById(R.id.title_text);
        titleText.setText(Consts.videos);


        view.findViewById(R.id.done_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                donePressed(null);
            }
        });

        fileRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        directoryList = SelectionActivity.videoFiles.getDirectoryList();

        // Attached right away, so rows appear at once; only the counts and sizes fill in later
        // from each bind's task.
        mFileAdapter = new FileRecyclerAdapter(directoryList);
        fileRecycler.setAdapter(mFileAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must hold focus for its OnKeyListener to see the back key, so focus is
        // requested again on each resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Only ACTION_UP of back navigates, avoiding a double swap per press. The listener returns
        // true unconditionally, consuming every key event this view receives.
        getView().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((SelectionActivity) getActivity()).createFrag(new MainFragment());
                }
            }
            return true;
        });
    }

    /**
     * The view argument is ignored, so null is passed by the Done listener. Throws if the fragment
     * is no longer attached or the host is not a SelectionActivity.
     */
    public void donePressed(View view) {
        SelectionActivity selectionActivity = (SelectionActivity) getActivity();
        MainFragment mainFragment = new MainFragment();
        Objects.requireNonNull(selectionActivity).createFrag(mainFragment);
    }


    /**
     * Row positions index straight into the constructor's list, which also sizes the grid through
     * getItemCount.
     */
    public class FileRecyclerAdapter extends RecyclerView.Adapter<FileRecyclerAdapter.MyViewHolder> {

        private List<Directory> directoryList;
        public FileRecyclerAdapter(List<Directory> directoryList) {
            this.directoryList = directoryList;

        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_explorer_list_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

            // Captured at bind so the listener can show n/n or 0/n without waiting. For example,
            // 20 videos show 20/20 or 0/20.
            int fileNumber = directoryList.get(position).getTotalNumberOfFile();

            CheckBox.OnCheckedChangeListener checkedChangeListener;
            // Holds this bind's position and holder. It is attached only in the task's
            // onPostExecute, once the stored state has been applied to the box.
            checkedChangeListener = (compoundButton, isChecked) -> {

                if (isChecked){

                    directoryList.get(position).setSelected(true);
                    holder.selectedtv.setText(fileNumber+"/"+fileNumber);
                    holder.folderSize.setText(Formating.getFileSizeIntoProperString(getActivity(),directoryList.get(position).getDirSize()));
                }else {

                    directoryList.get(position).setSelected(false);
                    holder.selectedtv.setText(0+"/"+fileNumber);
                    holder.folderSize.setText(Formating.getFileSizeIntoProperString(getActivity(),directoryList.get(position).getDirSize()));
                }
            };

            // Counts and size are computed on a pool thread; a result that arrives after the
            // holder has been rebound to another position is dropped.
            AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
                boolean isSelected;
                int selectedNumberOfFiles;
                String size;
                int totalNumberOfFiles;
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                }

                @Override
                protected Void doInBackground(Void... voids) {

                    selectedNumberOfFiles = directoryList.get(position).getSelectedNumberOfFiles();
                    totalNumberOfFiles = directoryList.get(position).getTotalNumberOfFile();

                    size = Formating.getFileSizeIntoProperString(getActivity(), directoryList.get(position).getDirSize());
                    // Fully selected only when the counts match. For example, 4 of 10 shows "4/10"
                    // unticked, and 0 of 0 counts as ticked.
                    isSelected = selectedNumberOfFiles == totalNumberOfFiles;
                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    super.onPostExecute(unused);
                    if (holder.getAdapterPosition() != position) return;

                    // Removing the listener around setChecked keeps the restore from writing back
                    // through setSelected; the listener for this bind is attached afterwards.
                    holder.m_cbCheck.setOnCheckedChangeListener(null);
                    holder.m_cbCheck.setChecked(isSelected);
                    holder.m_cbCheck.setOnCheckedChangeListener(checkedChangeListener);
                    holder.selectedtv.setText(selectedNumberOfFiles+"/"+totalNumberOfFiles);

                    holder.folderSize.setText(size);
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            holder.m_tvFileName.setText(directoryList.get(position).getDirectoryName());

            // Re-fetches the folder from SelectionActivity.videoFiles by its path and adds each
            // returned file path to the layered icon in order.
            for (FileToBeSent fileToBeSent : SelectionActivity.videoFiles.getDirWhere(directoryList.get(position).getDirectoryPath()).get3DirectoryFiles())
            {
                holder.m_ivIcon.addImage(fileToBeSent.getPath());
            }

            // Reads the folder's modification time from disk on the main thread during each bind.
            holder.m_tvDate.setText(getLastDate(position));

            // The tap opens Videos with this folder's path under "path", using the position
            // captured at bind time.
            holder.itemView.setOnClickListener(view -> {
                SelectionActivity selectionActivity = (SelectionActivity) getActivity();
                Bundle bundle = new Bundle();
                bundle.putString("path",directoryList.get(position).getDirectoryPath());
                Videos videos = new Videos();
                videos.setArguments(bundle);
                selectionActivity.createFrag(videos);
            });
        }

        @Override
        public int getItemCount() {
            return directoryList.size();
        }

        /**
         * Caches the row's child views from file_explorer_list_item once per inflated item.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView m_tvFileName;
            TextView m_tvDate;
            LayeredImageView m_ivIcon;
            CheckBox m_cbCheck;

            TextView selectedtv;
            TextView folderSize;
            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                m_tvFileName = itemView.findViewById(R.id.lr_tvFileName);
                m_tvDate = itemView.findViewById(R.id.lr_tvdate);
                m_ivIcon =  itemView.findViewById(R.id.lr_ivFileIcon);
                m_cbCheck = itemView.findViewById(R.id.lr_cbCheck);
                selectedtv = itemView.findViewById(R.id.selected_number);
                folderSize = itemView.findViewById(R.id.folder_size);
            }
        }

        /**
         * File.lastModified gives 0 for a missing or unreadable folder, which formats as the epoch
         * start in the default time zone. A new SimpleDateFormat per call keeps instances
         * unshared.
         */
        String getLastDate(int position) {

            File file = new File(directoryList.get(position).getDirectoryPath());
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            return sdf.format(file.lastModified());
        }
    }
}

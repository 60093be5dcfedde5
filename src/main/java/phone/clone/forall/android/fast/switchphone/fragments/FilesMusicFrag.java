/*
 * Lists the audio folders from SelectionActivity.audioFiles in a two-column grid where each card
 * can mark its whole folder selected. Unlike the image and video screens, the adapter is built and
 * attached directly on the main thread in onCreateView, and every card uses the same folder
 * drawable instead of file thumbnails. Per bind, a pool-thread task reads the selected and total
 * counts and the formatted size, then fills the checkbox and labels on the main thread. Ticking a
 * box writes selection into the Directory entries of the shared list. Done and the back key
 * replace this screen with MainFragment, and a tap opens Musics for that folder's path.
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
import phone.clone.forall.android.fast.switchphone.utils.Consts;
import phone.clone.forall.android.fast.switchphone.utils.Formating;
import phone.clone.forall.android.fast.switchphone.views.LayeredImageView;

public class FilesMusicFrag extends Fragment {

    RecyclerView fileRecycler;
    private TextView titleText;
    FirebaseAnalytics firebaseAnalytics;

    FileRecyclerAdapter mFileAdapter;
    /**
     * Taken from SelectionActivity.audioFiles; the adapter reads counts from these Directory
     * entries and stores selection changes in them.
     */
    List<Directory> directoryList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_files, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity());
        fileRecycler = view.findViewById(R.id.file_recycler);

        titleText = view.findViewById(R.id.title_text);
        titleText.setText(Consts.audios);

        view.findViewById(R.id.done_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                donePressed(null);
            }
        });

        fileRecycler.setLayoutManager(new GridLayoutManager(getContext(),2));
        directoryList = SelectionActivity.audioFiles.getDirectoryList();

        // Built synchronously, so the grid has its rows as soon as the view is returned; only
        // per-row counts and sizes arrive later.
        mFileAdapter = new FileRecyclerAdapter(directoryList);
        fileRecycler.setAdapter(mFileAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Taking focus on every resume is what lets this root view receive the back key through
        // its OnKeyListener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Acts on ACTION_UP of back only, so one press navigates once. The listener returns true
        // for every key, so all key events reaching this view are consumed.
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
     * The parameter is unused and the Done listener passes null. The fragment must still be
     * attached to a SelectionActivity, or requireNonNull or the cast throws.
     */
    public void donePressed(View view) {
        SelectionActivity selectionActivity = (SelectionActivity) getActivity();
        MainFragment mainFragment = new MainFragment();
        Objects.requireNonNull(selectionActivity).createFrag(mainFragment);
    }



    /**
     * One row per Directory; position i always maps to directoryList.get(i) in the constructor's
     * list.
     */
    public class FileRecyclerAdapter extends RecyclerView.Adapter<FilesMusicFrag.FileRecyclerAdapter.MyViewHolder> {

        private List<Directory> directoryList;
        public FileRecyclerAdapter(List<Directory> directoryList) {
            this.directoryList = directoryList;

        }

        @NonNull
        @Override
        public FilesMusicFrag.FileRecyclerAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_explorer_list_item, parent, false);
            return new FilesMusicFrag.FileRecyclerAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull FilesMusicFrag.FileRecyclerAdapter.MyViewHolder holder, int position) {

            // Read at bind time so the checkbox listener can write n/n or 0/n at once. For
            // example, a 7-file folder shows 7/7 or 0/7.
            int fileNumber = directoryList.get(position).getTotalNumberOfFile();

            CheckBox.OnCheckedChangeListener checkedChangeListener;
            // Captures this bind's position and holder. Setting the box flips the folder's
            // selection and refreshes the count and size labels.
            checkedChangeListener = (compoundButton, isChecked) -> {

                if (isChecked){

                    directoryList.get(position).setSelected(true);
                    holder.selectedtv.setText(fileNumber+"/"+fileNumber);
                    holder.folder_size.setText(Formating.getFileSizeIntoProperString(getActivity(),directoryList.get(position).getDirSize()));
                }else {

                    directoryList.get(position).setSelected(false);
                    holder.selectedtv.setText(0+"/"+fileNumber);
                    holder.folder_size.setText(Formating.getFileSizeIntoProperString(getActivity(),directoryList.get(position).getDirSize()));
                }
            };

            // The row's counts are fetched off the UI thread; a quickly recycled holder drops
            // results from an earlier position.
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
                    // Ticked only when selected equals total. For example, 2 of 9 shows "2/9"
                    // unticked, and an empty folder at 0 of 0 is treated as fully selected.
                    isSelected = selectedNumberOfFiles == totalNumberOfFiles;
                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    super.onPostExecute(unused);
                    if (holder.getAdapterPosition() != position) return;

                    // Detaching first keeps the programmatic setChecked from reaching a listener
                    // and calling setSelected on a folder; the fresh listener goes on only
                    // afterwards.
                    holder.m_cbCheck.setOnCheckedChangeListener(null);
                    holder.m_cbCheck.setChecked(isSelected);
                    holder.m_cbCheck.setOnCheckedChangeListener(checkedChangeListener);
                    holder.selectedtv.setText(selectedNumberOfFiles+"/"+totalNumberOfFiles);

                    holder.folder_size.setText(size);
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // The name, icon and date are filled synchronously; only the counts and size wait for
            // the task above.
            holder.m_tvFileName.setText(directoryList.get(position).getDirectoryName());

            // Every audio folder gets the same drawable rather than per-file images.
            holder.m_ivIcon.addImage(R.drawable.ic_folder);

            // Reads the folder's modification time from disk on the main thread for each bind.
            holder.m_tvDate.setText(getLastDate(position));

            // The tap opens Musics with this folder's path under "path", using the position
            // captured at bind time.
            holder.itemView.setOnClickListener(view -> {
                SelectionActivity selectionActivity = (SelectionActivity) getActivity();
                Bundle bundle = new Bundle();
                bundle.putString("path",directoryList.get(position).getDirectoryPath());
                Musics musics = new Musics();
                musics.setArguments(bundle);
                selectionActivity.createFrag(musics);
            });
        }

        @Override
        public int getItemCount() {
            return directoryList.size();
        }

        /**
         * Finds the six child views of file_explorer_list_item once when a row is inflated.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView m_tvFileName;
            TextView m_tvDate;
            LayeredImageView m_ivIcon;
            CheckBox m_cbCheck;

            TextView selectedtv;
            TextView folder_size;
            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                m_tvFileName = itemView.findViewById(R.id.lr_tvFileName);
                m_tvDate = itemView.findViewById(R.id.lr_tvdate);
                m_ivIcon =  itemView.findViewById(R.id.lr_ivFileIcon);
                m_cbCheck = itemView.findViewById(R.id.lr_cbCheck);
                selectedtv = itemView.findViewById(R.id.selected_number);
                folder_size = itemView.findViewById(R.id.folder_size);
            }
        }

        /**
         * A missing path gives lastModified 0, shown as the epoch start in the default time zone.
         * A new formatter is created per call, so no instance is shared.
         */
        String getLastDate(int position) {

            File file = new File(directoryList.get(position).getDirectoryPath());
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            return sdf.format(file.lastModified());
        }
    }
}

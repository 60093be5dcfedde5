/*
 * Shows the image folders from SelectionActivity.imageFiles as a two-column grid of cards, and
 * lets the user tick whole folders for selection. Each card shows the folder name, thumbnails from
 * the folder's file paths, a last-modified time, a "selected/total" count and a size. onCreateView
 * builds the adapter on a pool thread and attaches it when that task finishes, so the grid is
 * empty until then. Each bind starts its own task to read counts and size. The checkbox listener
 * writes selection into the Directory entries of the shared list. Done and the back key both swap
 * in a new MainFragment, and tapping a card opens Photos for that folder.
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

public class FilesImageFrag extends Fragment {

    RecyclerView fileRecycler;
    TextView doneText;
    FirebaseAnalytics firebaseAnalytics;
    /**
     * Written by the background task in onCreateView and read in its onPostExecute on the main
     * thread; it is null until that task has run.
     */
    FileRecyclerAdapter mFileAdapter;
    /**
     * Taken from SelectionActivity.imageFiles and handed to the adapter, which both reads counts
     * from these Directory entries and writes selection into them.
     */
    List<Directory> directoryList;
    private TextView titleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_files, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity());
        fileRecycler = view.findViewById(R.id.file_recycler);
        titleText = view.findViewById(R.id.title_text);
        view.findViewById(R.id.done_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                donePressed(null);
            }
        });
        titleText.setText(Consts.pictures);
        fileRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        directoryList = SelectionActivity.imageFiles.getDirectoryList();
        // Only the adapter object is built off the main thread; setAdapter is left to
        // onPostExecute because that runs on the main thread, where the RecyclerView must be
        // touched.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                mFileAdapter = new FileRecyclerAdapter(directoryList);
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                fileRecycler.setAdapter(mFileAdapter);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus is requested on each resume so that this view gets the hardware key events; an
        // unfocused view's OnKeyListener is not called.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Only the release of the back key navigates, so one press swaps the fragment once rather
        // than on both down and up. Returning true consumes every key event sent to this view,
        // other keys included.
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
     * The view argument is ignored, which is why the Done listener passes null. requireNonNull
     * throws NullPointerException once the fragment is detached, and the cast requires a
     * SelectionActivity host.
     */
    public void donePressed(View view) {
        SelectionActivity selectionActivity = (SelectionActivity) getActivity();
        MainFragment mainFragment = new MainFragment();
        Objects.requireNonNull(selectionActivity).createFrag(mainFragment);
    }


    /**
     * Row i is directoryList.get(i), so getItemCount and every lookup in a bind go through the
     * same list passed to the constructor.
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

            // The total is captured at bind time and reused by the checkbox listener. For example,
            // a 12-file folder shows 12/12 when ticked and 0/12 when cleared, without waiting for
            // the background count.
            int fileNumber = directoryList.get(position).getTotalNumberOfFile();

            CheckBox.OnCheckedChangeListener checkedChangeListener;
            // Created fresh per bind and capturing this bind's position and holder. It is attached
            // only after the task below has finished for this same position.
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

            // Counts and the formatted size are read on a pool thread and applied in
            // onPostExecute. A recycled holder can therefore briefly show the previous folder's
            // values; a late result from an older bind is dropped once the holder shows another
            // position.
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
                    // The box is ticked only when the two counts are equal. For example, 3 of 5
                    // leaves it unticked with "3/5", and a folder reporting 0 of 0 counts as fully
                    // selected.
                    isSelected = selectedNumberOfFiles == totalNumberOfFiles;
                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    super.onPostExecute(unused);
                    if (holder.getAdapterPosition() != position) return;

                    // The listener is detached before setChecked so that restoring the state from
                    // the data does not fire a listener and rewrite a folder's selection through
                    // setSelected.
                    holder.m_cbCheck.setOnCheckedChangeListener(null);
                    holder.m_cbCheck.setChecked(isSelected);
                    holder.m_cbCheck.setOnCheckedChangeListener(checkedChangeListener);
                    holder.selectedtv.setText(selectedNumberOfFiles+"/"+totalNumberOfFiles);

                    holder.folderSize.setText(size);
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // The name, thumbnails and date are set synchronously, so unlike the counts they are
            // correct as soon as the bind returns.
            holder.m_tvFileName.setText(directoryList.get(position).getDirectoryName());

            // The folder is looked up again by path in SelectionActivity.imageFiles rather than
            // taken from directoryList, and each returned file path is added to the layered icon
            // in order.
            for (FileToBeSent fileToBeSent : SelectionActivity.imageFiles.getDirWhere(directoryList.get(position).getDirectoryPath()).get3DirectoryFiles())
            {
                holder.m_ivIcon.addImage(fileToBeSent.getPath());
            }

            // Runs on the main thread during bind and reads the folder's modification time from
            // disk each time the row is bound.
            holder.m_tvDate.setText(getLastDate(position));

            // The tap opens Photos with this folder's path in its arguments under "path", using
            // the position captured at bind time.
            holder.itemView.setOnClickListener(view -> {
                SelectionActivity selectionActivity = (SelectionActivity) getActivity();
                Bundle bundle = new Bundle();
                bundle.putString("path",directoryList.get(position).getDirectoryPath());
                Photos photos = new Photos();
                photos.setArguments(bundle);
                selectionActivity.createFrag(photos);
            });
        }

        @Override
        public int getItemCount() {
            return directoryList.size();
        }

        /**
         * Looks up every child view of file_explorer_list_item once per inflated row, so later
         * binds reuse the references.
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
         * File.lastModified returns 0 for a missing or unreadable path, so such a folder shows the
         * start of the epoch in the default time zone. A new SimpleDateFormat per call means no
         * instance is shared between calls.
         */
        String getLastDate(int position) {

            File file = new File(directoryList.get(position).getDirectoryPath());
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            return sdf.format(file.lastModified());
        }
    }

}

/*
 * Lets the user pick audio files from one directory. The "path" argument selects a Directory from
 * SelectionActivity.audioFiles, and that directory's file list is shown in a RecyclerView whose
 * checkboxes write each FileToBeSent's selected flag. The list is attached in an AsyncTask's
 * onPostExecute: onPreExecute hides the list, and onPostExecute sets the adapter, shows the list
 * and hides the loading panel. The Done text and the back key both replace this fragment with a
 * new FilesMusicFrag through SelectionActivity.createFrag.
 */
package phone.clone.forall.android.fast.switchphone.fragments;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.activities.SelectionActivity;
import phone.clone.forall.android.fast.switchphone.models.Directory;
import phone.clone.forall.android.fast.switchphone.models.FileToBeSent;
import phone.clone.forall.android.fast.switchphone.utils.Formating;

public class Musics extends Fragment {

    /**
     * Replaced in onCreateView by the directory's list. The adapter's getItemCount reads this
     * field rather than its own list, so both must refer to the same list.
     */
    List<FileToBeSent> mAudioList = new ArrayList<>();
    RecyclerView recyclerView;
    RelativeLayout progress, containerLayout;
    String path;
    Directory dir;
    /**
     * Created with the fragment and released in onDestroy.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    private TextView titleText;
    FirebaseAnalytics firebaseAnalytics;
    AsyncTaskRunner asyn;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments() must be non-null and hold "path", or this line throws. The result of
        // getDirWhere is used without a null check when the title is set.
        this.path = getArguments().getString("path");
        this.dir = SelectionActivity.audioFiles.getDirWhere(path);

        View rootView = inflater.inflate(R.layout.fragment_music, container, false);
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity());

        rootView.findViewById(R.id.done_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                donePressed(null);
            }
        });

        titleText = rootView.findViewById(R.id.title_text);
        titleText.setText(dir.getDirectoryName());

        progress = rootView.findViewById(R.id.music_loadingPanel);
        recyclerView = rootView.findViewById(R.id.music_recyclerview);
        containerLayout = rootView.findViewById(R.id.container);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAudioList = dir.getDirectoryFiles();
        asyn = new AsyncTaskRunner();
        // Running on THREAD_POOL_EXECUTOR keeps the task from waiting behind other AsyncTasks on
        // the default serial executor.
        asyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view is made focusable and given focus so that key events reach its listener.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener((v, keyCode, event) -> {

            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                ((SelectionActivity) getActivity()).createFrag(new FilesMusicFrag());
            }


            // Returning true consumes every key event that reaches this view, both down and up.
            // Only the ACTION_UP of the back key navigates.
            return true;
        });
    }

    /**
     * The view parameter is not read. The Done click passes null.
     */
    public void donePressed(View view) {
        ((SelectionActivity) getActivity()).createFrag(new FilesMusicFrag());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, size, length;
        public CheckBox musicCheckbox;
        public ImageView musicIcon;


        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.track_title);
            size = view.findViewById(R.id.track_size);
            musicCheckbox = view.findViewById(R.id.music_checkbox);

        }
    }

    public class RecyclerViewAdapter extends
            RecyclerView.Adapter<MyViewHolder> {

        private List<FileToBeSent> musicsList;
        private Activity context;


        public RecyclerViewAdapter(Activity context, List<FileToBeSent> musics) {
            this.context = context;
            this.musicsList = musics;

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.music_item, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(itemView);
            // Holders are not returned to the pool, so a created row is not reused for another
            // file while it still carries the listener for its own position.
            myViewHolder.setIsRecyclable(false);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            String title = this.musicsList.get(position).getName();
            // The size is read from disk on each bind through File.length, which returns 0 for a
            // missing file.
            String size_properString = Formating.getFileSizeIntoProperString
                    (getActivity(), new File(this.musicsList.get(position).getPath()).length());

            holder.title.setText(title);
            holder.size.setText(size_properString);


            // Runs before the listener is set. On a fresh holder there is no listener yet, so
            // restoring the state does not write back.
            holder.musicCheckbox.setChecked(this.musicsList.get(position).isSelected());

            // Writes the selected flag of the entry at this position in the list passed to the
            // adapter.
            holder.musicCheckbox
                    .setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {

                            musicsList.get(position).setSelected(true);

                        } else {

                            musicsList.get(position).setSelected(false);

                        }


                    });

        }

        @Override
        public int getItemCount() {
            return Musics.this.mAudioList.size();
        }
    }

    private class AsyncTaskRunner extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            try {

                // Any exception while attaching the list, such as a null activity after the
                // fragment is gone, is printed and leaves the loading panel as it was.
                Musics.this.recyclerView.setAdapter(new
                        RecyclerViewAdapter(Musics.this.getActivity(),
                                Musics.this.mAudioList));
                Musics.this.recyclerView.setVisibility(View.VISIBLE);
                Musics.this.progress.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        protected void onPreExecute() {

            Musics.this.recyclerView.setVisibility(View.GONE);

        }


        @Override
        protected Void doInBackground(Void... params) {
            // Does no work and returns null. The task only defers attaching the list to
            // onPostExecute.
            return null;
        }
    }

}

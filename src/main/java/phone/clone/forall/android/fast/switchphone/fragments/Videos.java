package phone.clone.forall.android.fast.switchphone.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.activities.SelectionActivity;
import phone.clone.forall.android.fast.switchphone.models.Directory;
import phone.clone.forall.android.fast.switchphone.models.FileToBeSent;
import phone.clone.forall.android.fast.switchphone.utils.Formating;

/**
 * Grid of the videos of one folder (Glide shows a frame of each), taken from the shared video
 * selection by the "path" argument; each tick writes straight into the shared FileToBeSent objects.
 */
public class Videos extends Fragment {

    List<FileToBeSent> mVideoList;
    RecyclerView recyclerView;
    Directory dir;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dir = SelectionActivity.videoFiles.getDirWhere(getArguments().getString("path"));
        View rootView = inflater.inflate(R.layout.fragment_videos, container, false);
        rootView.findViewById(R.id.done_text).setOnClickListener(v -> donePressed(null));
        ((TextView) rootView.findViewById(R.id.title_text)).setText(dir.getDirectoryName());
        recyclerView = rootView.findViewById(R.id.videos_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mVideoList = dir.getDirectoryFiles();
        recyclerView.setAdapter(new VideoAdapter());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Back returns to the video folders, like done; every key event is consumed.
        getView().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                donePressed(null);
            }
            return true;
        });
    }

    public void donePressed(View view) {
        ((SelectionActivity) getActivity()).createFrag(new FilesVideoFrag());
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        CheckBox checkBox;
        TextView size;

        VideoHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.video_thumb);
            checkBox = view.findViewById(R.id.video_checkbox);
            size = view.findViewById(R.id.video_info);
        }
    }

    class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {

        @NonNull
        @Override
        public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_video_grid, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
            FileToBeSent video = mVideoList.get(position);
            Glide.with(Videos.this).load(video.getPath()).placeholder(R.drawable.videosn)
                    .centerCrop().into(holder.thumb);
            holder.size.setText(Formating.getFileSizeIntoProperString(getActivity(), video.getSize()));
            // The old listener goes first, or setChecked would write into the holder's last file.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(video.isSelected());
            holder.checkBox.setOnCheckedChangeListener((button, isChecked) -> video.setSelected(isChecked));
            holder.itemView.setOnClickListener(v -> holder.checkBox.toggle());
        }

        @Override
        public int getItemCount() {
            return mVideoList.size();
        }
    }
}

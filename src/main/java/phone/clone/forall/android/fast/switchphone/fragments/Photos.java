/*
 * onCreateView finds one folder through folder(path) and gives its file list to an inner adapter
 * that fills a three-column grid. Done and back both go to donePressed, which swaps
 * SelectionActivity back to the fragment from folderList(). folder, folderList and placeholder are
 * the hooks a subclass overrides to show another kind of media, as Videos does. Selection state is
 * kept in the FileToBeSent objects, not in the adapter.
 */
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
 * Grid of the pictures of one folder, taken from the shared picture selection by the "path"
 * argument; each tick writes straight into the shared FileToBeSent objects. Videos shows a video
 * folder the same way.
 */
public class Photos extends Fragment {

    List<FileToBeSent> mPhotoList;
    RecyclerView recyclerView;
    Directory dir;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs arguments holding "path". dir is set first because the title and the grid's list
        // both come from it.
        dir = folder(getArguments().getString("path"));
        View rootView = inflater.inflate(R.layout.fragment_photos, container, false);
        rootView.findViewById(R.id.done_text).setOnClickListener(v -> donePressed(null));
        ((TextView) rootView.findViewById(R.id.title_text)).setText(dir.getDirectoryName());
        recyclerView = rootView.findViewById(R.id.photos_recycler);
        // Three columns: a folder of 10 pictures lays out as four rows, the last holding one.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mPhotoList = dir.getDirectoryFiles();
        recyclerView.setAdapter(new PhotoAdapter());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Key events reach only a focused view, so focus is taken again on each resume, for
        // example after coming back from another screen.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Back returns to the folder list, like done; every key event is consumed.
        getView().setOnKeyListener((v, keyCode, event) -> {
            // Acting only on ACTION_UP runs donePressed once per press; the key-down of the same
            // press is swallowed by the return below.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                donePressed(null);
            }
            return true;
        });
    }

    /**
     * The host must be SelectionActivity. A new folder-list fragment is built on each call.
     */
    public void donePressed(View view) {
        ((SelectionActivity) getActivity()).createFrag(folderList());
    }

    /**
     * Hook: the picture selection here, the video selection in Videos.
     */
    Directory folder(String path) {
        return SelectionActivity.imageFiles.getDirWhere(path);
    }

    Fragment folderList() {
        return new FilesImageFrag();
    }

    int placeholder() {
        return R.drawable.photosn;
    }

    /**
     * Looks up the three views once per inflated cell, so binding does no searching.
     */
    class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        CheckBox checkBox;
        TextView size;

        PhotoHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.photo_thumb);
            checkBox = view.findViewById(R.id.photo_checkbox);
            size = view.findViewById(R.id.photo_size_tv);
        }
    }

    class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {

        @NonNull
        @Override
        public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PhotoHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_photo_grid, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
            FileToBeSent photo = mPhotoList.get(position);
            // Loads through the fragment's lifecycle and shows placeholder() until the thumbnail
            // is ready.
            Glide.with(Photos.this).load(photo.getPath()).placeholder(placeholder())
                    .centerCrop().into(holder.thumb);
            // The size is read from disk on each bind, through FileToBeSent.getSize.
            holder.size.setText(Formating.getFileSizeIntoProperString(getActivity(), photo.getSize()));
            // The old listener goes first, or setChecked would write into the holder's last file.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(photo.isSelected());
            // Captures this position's photo, so a tick lands on the file now shown.
            holder.checkBox.setOnCheckedChangeListener((button, isChecked) -> photo.setSelected(isChecked));
            // Tapping anywhere in the cell toggles the box, which fires the listener above and
            // updates the photo.
            holder.itemView.setOnClickListener(v -> holder.checkBox.toggle());
        }

        @Override
        public int getItemCount() {
            return mPhotoList.size();
        }
    }
}

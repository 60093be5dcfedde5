package phone.clone.forall.android.fast.switchphone.fragments;

import androidx.fragment.app.Fragment;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.activities.SelectionActivity;
import phone.clone.forall.android.fast.switchphone.models.Directory;

/**
 * Grid of the videos of one folder (Glide shows a frame of each), taken from the shared video
 * selection by the "path" argument, laid out as Photos lays out pictures.
 */
public class Videos extends Photos {

    @Override
    Directory folder(String path) {
        // The path is looked up among the videos; the picture selection is never used here.
        return SelectionActivity.videoFiles.getDirWhere(path);
    }

    @Override
    Fragment folderList() {
        // Done and Back return to the video folder list.
        return new FilesVideoFrag();
    }

    @Override
    int placeholder() {
        return R.drawable.videosn;
    }
}

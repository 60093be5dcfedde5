/*
 * Lists the files of one document directory, found through
 * SelectionActivity.docFiles.getDirWhereName by the name passed in the fragment arguments. Each
 * row shows the file name, an icon picked from the path, the last-modified time and the size read
 * from disk. It also has a checkbox that writes straight into the file's FileToBeSent selected
 * flag. Leaving by the done text or the back key shows a new FilesDocFrag, the directory list this
 * fragment is opened from.
 */
package phone.clone.forall.android.fast.switchphone.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.activities.SelectionActivity;
import phone.clone.forall.android.fast.switchphone.models.FileToBeSent;
import phone.clone.forall.android.fast.switchphone.utils.Formating;
import phone.clone.forall.android.fast.switchphone.utils.Methods;

public class Docs extends Fragment {

    String name;
    private TextView titleText;
    List<FileToBeSent> docsList;
    RecyclerView fileRecycler;
    FileRecyclerAdapter mFileAdapter;
    private String m_root = Environment.getExternalStorageDirectory().toString();
    private final SimpleArrayMap<Integer, Boolean> poscheck = new SimpleArrayMap<>();
    FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments holding the directory name under "name", as DocFoldersRecyclerAdapter
        // supplies. With no arguments, getArguments() returns null and this line throws.
        name = getArguments().getString("name");
        View view = inflater.inflate(R.layout.fragment_files, container, false);
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity());
        fileRecycler = view.findViewById(R.id.file_recycler);
        titleText = view.findViewById(R.id.title_text);
        titleText.setText(name);
        view.findViewById(R.id.done_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                donePressed(null);
            }
        });
        fileRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Ticks made in this list set the selected flag on the FileToBeSent objects that
        // getDirectoryFiles returns here.
        docsList = SelectionActivity.docFiles.getDirWhereName(name).getDirectoryFiles();
        mFileAdapter = new FileRecyclerAdapter(docsList);
        fileRecycler.setAdapter(mFileAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // All key events are consumed. Back on release returns to FilesDocFrag, one level up,
        // rather than to MainFragment.
        getView().setOnKeyListener((view, keyCode, event) -> {

            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                ((SelectionActivity) getActivity()).createFrag(new FilesDocFrag());

                return true;
            }

            return true;
        });
    }

    public void donePressed(View view) {
        SelectionActivity mSelectionActivity = (SelectionActivity) getActivity();
        FilesDocFrag filesDocFrag = new FilesDocFrag();
        // Unlike the other fragments' donePressed, this has no null check, so calling it when
        // detached throws NullPointerException on createFrag.
        mSelectionActivity.createFrag(filesDocFrag);
    }

    public class FileRecyclerAdapter extends RecyclerView.Adapter<FileRecyclerAdapter.MyViewHolder> {

        private List<FileToBeSent> mList;

        public FileRecyclerAdapter(List<FileToBeSent> list) {
            super();
            this.mList = list;

        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView m_tvFileName, m_tvDate;
            ImageView m_ivIcon;
            CheckBox m_cbCheck;
            TextView selectedtv;
            TextView folder_size;

            public MyViewHolder(View view) {
                super(view);
                m_tvFileName = view.findViewById(R.id.lr_tvFileName);
                m_tvDate = view.findViewById(R.id.lr_tvdate);
                m_ivIcon = view.findViewById(R.id.lr_ivFileIcon);
                m_cbCheck = view.findViewById(R.id.lr_cbCheck);
                selectedtv = view.findViewById(R.id.selected_number);
                folder_size = view.findViewById(R.id.folder_size);

            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.file_doc_list_item, parent, false);

            MyViewHolder viewHolder = new MyViewHolder(itemView);
            // Holders are not recycled, so a holder is never handed to another position. Its
            // checkbox listener therefore only ever points at its own item, which is why the
            // listener is not cleared before setChecked below.
            viewHolder.setIsRecyclable(false);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            holder.m_tvFileName.setText(mList.get(position).getName());
            holder.m_ivIcon.
                    setImageResource(setFileImageType(new File(mList.get(position).getPath())));

            holder.m_tvDate.setText(getLastDate(position));
            holder.selectedtv.setVisibility(View.GONE);
            // File.length() returns 0 for a missing file, so such a row shows a zero size.
            // Formating turns the byte count into readable text.
            holder.folder_size.setText(Formating.getFileSizeIntoProperString(getActivity(), new File(mList.get(position).getPath()).length()) + "");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // The box is set before the listener is attached, so restoring the saved state does
            // not call setSelected again.
            holder.m_cbCheck.setChecked(mList.get(position).isSelected());

            holder.m_cbCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    mList.get(position).setSelected(true);
                } else {
                    mList.get(position).setSelected(false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * The tests run in the order Excel, PDF, PPT, TXT, Word, Zip, and the first match wins. A
         * path matching none gets the folder icon.
         */
        public int setFileImageType(File file) {
            String path = file.getAbsolutePath();
            Methods.isExcelFile(file.getPath());
            if (Methods.isExcelFile(path)) {
                return R.drawable.xls;
            }
            if (Methods.isPDFFile(path)) {
                return R.drawable.pdf;
            }
            if (Methods.isPPTFile(path)) {
                return R.drawable.ppt;
            }
            if (Methods.isTXTFile(path)) {
                return R.drawable.txt;
            }
            if (Methods.isWordFile(path)) {
                return R.drawable.docu;
            }
            if (Methods.isZipFile(path)) {
                return R.drawable.zip;
            } else {
                return R.drawable.ic_folder;
            }
        }

        /**
         * Formats the file's modification time as day/month/year and 24-hour time in the device's
         * default locale and time zone. A missing file has lastModified 0, so it shows the start
         * of the Unix epoch in local time.
         */
        String getLastDate(int position) {
            File file = new File(mList.get(position).getPath());
            Date lastModDate = new Date(file.lastModified());
            SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            return fmt.format(lastModDate);
        }
    }

}

/*
 * Shows the apps held in SelectionActivity.appFiles as a four-column grid where each app can be
 * ticked for sending. AsyncTaskRunner reads the list on a pool thread. Its onPreExecute hides the
 * grid, and its onPostExecute attaches an AppsAdapter and swaps the loading panel for the grid.
 * Each checkbox writes straight into the selected flag of its FileToBeSent, so the selection lives
 * in those list items and not in this fragment. Both the done text and the back key leave by
 * asking SelectionActivity to show a new MainFragment.
 */
package phone.clone.forall.android.fast.switchphone.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Objects;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.activities.SelectionActivity;
import phone.clone.forall.android.fast.switchphone.models.FileToBeSent;

public class Applications extends Fragment {

    RecyclerView mRecyclerView;
    ProgressBar progressBar;
    AsyncTaskRunner asyn;
    RelativeLayout loadingPanel;
    FirebaseAnalytics firebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apps, container, false);
        mRecyclerView = view.findViewById(R.id.apps_recyclerview);
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity());
        view.findViewById(R.id.done_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                donePressed(null);
            }
        });
        // Four apps per row; AppsAdapter inflates each cell from recycler_apps_layout.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        loadingPanel = view.findViewById(R.id.loadingPanel);
        progressBar = view.findViewById(R.id.progressBar);
        asyn = new AsyncTaskRunner();
        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor. A new task starts each time the view is
        // created.
        asyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused, or it never receives the key events the
        // listener below handles.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Every key event is reported as consumed. Only the release of back also swaps in
        // MainFragment, so one press of back causes one switch.
        getView().setOnKeyListener((view, keyCode, event) -> {

            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                ((SelectionActivity) getActivity()).createFrag(new MainFragment());

                return true;
            }

            return true;
        });
    }

    public void donePressed(View view) {
        SelectionActivity mSelectionActivity = (SelectionActivity) getActivity();
        MainFragment mainFragment = new MainFragment();
        // Throws NullPointerException if the fragment is no longer attached, since getActivity()
        // then returns null.
        Objects.requireNonNull(mSelectionActivity).createFrag(mainFragment);
    }

    private class AsyncTaskRunner extends AsyncTask<Void, Void, Void> {

        List<FileToBeSent> appList;

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // If reading the list throws, appList stays null. The size check in onPostExecute
                // then throws into its catch, so the grid stays hidden and the loading panel stays
                // up.
                appList = SelectionActivity.appFiles.getFilesList();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void mVoid) {
            try {
                // With an empty list no adapter is set, yet the grid is still shown and the panel
                // hidden, leaving an empty grid.
                if (appList.size() > 0) {
                    AppsAdapter mAppsAdapter = new AppsAdapter(getActivity(), appList);
                    mRecyclerView.setAdapter(mAppsAdapter);
                }
                mRecyclerView.setVisibility(View.VISIBLE);
                loadingPanel.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        protected void onPreExecute() {
            try {
                mRecyclerView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    private class AppsAdapter extends RecyclerView.Adapter<MyViewHolder> {

        private List<FileToBeSent> appList;
        private Activity context;

        public AppsAdapter(Activity context, List<FileToBeSent> appList) {
            this.context = context;
            this.appList = appList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_apps_layout, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Removing the old listener first keeps setChecked on a reused holder from writing
            // this item's state into the item it showed before.
            holder.appCheckBox.setOnCheckedChangeListener(null);
            holder.appCheckBox.setChecked(appList.get(position).isSelected());

            //listener
            holder.appCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> appList.get(position).setSelected(isChecked));
            holder.appIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Glide loads the icon asynchronously, shows R.drawable.icon until it arrives and
            // crops it to fill the view.
            Glide.
                    with(context)
                    .load(appList.get(position).getIcon())
                    .placeholder(R.drawable.icon)
                    .centerCrop()
                    .into(holder.appIcon);

            holder.appName.setText(appList.get(position).getName());
        }


        @Override
        public int getItemCount() {
            return appList.size();
        }
    }

    /**
     * Holds the three views of one grid cell so that binding does not repeat findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;
        CheckBox appCheckBox;

        public MyViewHolder(View view) {
            super(view);
            appIcon = view.findViewById(R.id.imageview_app_icon);
            appName = view.findViewById(R.id.textview_app_name);
            appCheckBox = view.findViewById(R.id.apps_checkbox);
        }
    }
}

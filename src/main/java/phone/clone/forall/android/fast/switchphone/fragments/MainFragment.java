/*
 * Builds the category selection screen: it inflates the layout, gets the category list from
 * Methods, binds it to a MainRecyclerAdapter together with a select-all checkbox, and shows the
 * total selected size with an estimated transfer time. Selection state is shared through static
 * fields on SelectionActivity, which this fragment reads and overwrites. The order is
 * onCreateView, then initViews, then setFragmentData, which registers a local broadcast receiver
 * and a SelectedFiles ready listener; onDestroyView unregisters both. Size totals are worked out
 * on a background thread, and the text is posted back to the main looper.
 */
package phone.clone.forall.android.fast.switchphone.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.activities.SelectionActivity;
import phone.clone.forall.android.fast.switchphone.listeners.ListReadyListener;
import phone.clone.forall.android.fast.switchphone.models.MainCategory;
import phone.clone.forall.android.fast.switchphone.models.SelectedFiles;
import phone.clone.forall.android.fast.switchphone.utils.BroadcastActions;
import phone.clone.forall.android.fast.switchphone.utils.Methods;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MainFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * While true, the select-all listener returns at once, so code that changes the checkbox
     * itself can set this first to keep every category selection as it is.
     */
    public static Boolean isByProgram = false;
    FirebaseAnalytics firebaseAnalytics;
    View view;
    RecyclerView mainRecycler;
    MainRecyclerAdapter adapter;
    FrameLayout fragPlaceHolder;
    TextView detailText;
    LinearLayout loading_items_pb;
    RelativeLayout ll_bottom;
    Button btn_send;
    List<MainCategory> mainCatList;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    RelativeLayout main_Rlayout;
    SelectionActivity selectionActivity;
    CheckBox selectAll;
    ListReadyListener readyListener;
    /**
     * Handles the All_Lists_are_ready broadcast by hiding the progress view, showing the main
     * layout and asking the activity to show its button; the work is posted to the main looper
     * because views may only be changed on the UI thread.
     */
    BroadcastReceiver listReadyListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            Handler h = new Handler(Looper.getMainLooper());
            h.post(() -> {
                loading_items_pb.setVisibility(View.GONE);
                main_Rlayout.setVisibility(View.VISIBLE);
                selectionActivity.setButtonVisible();


            });
        }
    };

    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MainFragment.
     */
    public static MainFragment newInstance(String param1, String param2) {
        // The parameters go into the arguments bundle rather than fields so they survive the
        // framework recreating the fragment; onCreate reads them back.
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is assumed to be a SelectionActivity; any other activity makes this cast throw
        // ClassCastException.
        this.selectionActivity = (SelectionActivity) getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.selectionActivity = (SelectionActivity) getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_main, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity());

        // This must be found before initViews, which sets the visibility of this layout.
        main_Rlayout = view.findViewById(R.id.main_Rlayout);

        initViews();
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Registers the receiver, the per-category ready listener and the initial size text. Each call
     * registers them again; onDestroyView unregisters them.
     */
    public void setFragmentData() {

        totaDataChanged();
        btn_send.setClickable(true);

        // refresh the matching category row once its list is ready
        readyListener = categoryName -> {


            // mainCatList is the same list handed to the adapter, so a count over it gives the
            // adapter position; only the first row whose name matches is refreshed.
            int positionIdx = 0;
            for (MainCategory mainCategory : mainCatList
            ) {
                if (mainCategory.getCategoryName().equals(categoryName)) {
                    adapter.notifyItemChanged(positionIdx);
                    totaDataChanged();
                    break;
                }
                positionIdx++;

            }

        };
        // Each call adds another listener, so setFragmentData should run only once per view;
        // onDestroyView removes the current one.
        SelectedFiles.addReadyListener(readyListener);

        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(listReadyListener,
                        new IntentFilter(BroadcastActions.All_Lists_are_ready.name()));

        // This checks readiness after the receiver is registered, which covers a ready broadcast
        // sent before registration; if the lists are not ready yet, the receiver does the same UI
        // work later.
        new Thread(() -> {
            if (SelectionActivity.areAllListsraedy()) {
                Handler h = new Handler(Looper.getMainLooper());
                h.post(() -> {
                    loading_items_pb.setVisibility(View.GONE);
                    main_Rlayout.setVisibility(View.VISIBLE);
                    selectionActivity.setButtonVisible();


                });
            }
        }).start();


    }


    @SuppressLint("SetTextI18n")
    void initViews() {


        fragPlaceHolder = view.findViewById(R.id.my_placeholder);
        mainRecycler = view.findViewById(R.id.main_recycler);
        detailText = view.findViewById(R.id.detail_text);
        selectAll = view.findViewById(R.id.selection_checkbox_all);
        loading_items_pb = view.findViewById(R.id.loading_items_pb);
        btn_send = view.findViewById(R.id.proceed_button1);
        mainRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mainCatList = Methods.generateMainCategoryList(requireActivity());
        // The flag list is created only when none exists, so selections made earlier outlast a
        // recreated view.
        if (SelectionActivity.selMainFoldBoolList == null) {
            SelectionActivity.selMainFoldBoolList = getAllValuesTrueList(mainCatList.size());
        }

        // This is checked before the change listener is attached further down, so it does not
        // trigger a select-all pass.
        selectAll.setChecked(true);
        loading_items_pb.setVisibility(View.GONE);
        main_Rlayout.setVisibility(View.VISIBLE);
        selectionActivity.setButtonVisible();


        // The adapter gets the checkbox and this fragment so that row changes can update the
        // checkbox and the size text.
        adapter = new MainRecyclerAdapter(getContext(), mainCatList, selectAll, this);
        mainRecycler.setAdapter(adapter);

        btn_send.setOnClickListener(this::buttonClick1);

        // Checking or unchecking applies to every category object on SelectionActivity and
        // replaces the per-row flag list, so all rows show the same state.
        selectAll.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isByProgram) {
                return;
            }
            if (isChecked) {
                SelectionActivity.contactsFiles.setSelected(true);
                SelectionActivity.calendarsFiles.setSelected(true);
                SelectionActivity.videoFiles.setSelected(true);
                SelectionActivity.audioFiles.setSelected(true);
                SelectionActivity.imageFiles.setSelected(true);
                SelectionActivity.docFiles.setSelected(true);
                SelectionActivity.appFiles.setSelected(true);


                SelectionActivity.selMainFoldBoolList = getAllValuesTrueList(mainCatList.size());
            } else {
                SelectionActivity.contactsFiles.setSelected(false);
                SelectionActivity.calendarsFiles.setSelected(false);
                SelectionActivity.videoFiles.setSelected(false);
                SelectionActivity.audioFiles.setSelected(false);
                SelectionActivity.imageFiles.setSelected(false);
                SelectionActivity.docFiles.setSelected(false);
                SelectionActivity.appFiles.setSelected(false);

                SelectionActivity.selMainFoldBoolList = getAllValuesFalseList(mainCatList.size());
            }
            // Refresh the category list.
            adapter.notifyDataSetChanged();
            // The total is recalculated because the selection sizes changed together.
            totaDataChanged();
        });

        setFragmentData();

    }

    /**
     * Arrays.asList returns a fixed-size list backed by the array: set works, but add and remove
     * throw. For example, 3 gives [true, true, true]; a null count throws while unboxing, and a
     * negative count throws NegativeArraySizeException.
     */
    public List<Boolean> getAllValuesTrueList(Integer positionCount) {
        Boolean[] selCheckNumList = new Boolean[positionCount];
        Arrays.fill(selCheckNumList, true);
        return Arrays.asList(selCheckNumList);
    }

    /**
     * This works the same way as getAllValuesTrueList but fills with false; for example, 2 gives
     * [false, false].
     */
    public List<Boolean> getAllValuesFalseList(Integer positionCount) {
        Boolean[] selCheckNumList = new Boolean[positionCount];
        Arrays.fill(selCheckNumList, false);
        return Arrays.asList(selCheckNumList);
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This undoes both registrations made in setFragmentData, so no callback touches views
        // after they are gone.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(listReadyListener);
        SelectedFiles.removeReadyListener(readyListener);
    }

    @SuppressLint("SetTextI18n")
    void totaDataChanged() {
        // If the fragment is detached there is no activity, and the text is not updated.
        SelectionActivity activity = (SelectionActivity) getActivity();
        if (activity != null) {
            new Thread(() -> {
                // The estimate below uses long division before wrapping in BigDecimal, so
                // fractions of a second are dropped: 9,500,000 bytes gives 2 seconds and anything
                // under 4,000,000 bytes gives 0.
                long totalSelectedData = activity.getTotalSelectedSize();


                // estimated transfer time in seconds at 4,000,000 bytes per second
                BigDecimal requiredSeconds = BigDecimal.valueOf(totalSelectedData / 4000000);
                String formatedFileSize = Formatter.formatFileSize(getContext(), totalSelectedData);

                // The text is set on the main looper because this code runs on the worker thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    detailText.setText("Total Data Selected is " + formatedFileSize
                            + "\nrequired time is " + splitToComponentTimes(requiredSeconds));

                });


            }).start();
        }
    }

    /**
     * The seconds are split into hours, minutes and seconds by whole division. For example, 3725
     * gives 1 hour, a remainder of 125, then 2 minutes and 5 seconds, so "01:02:05". Hours do not
     * wrap at 24, so 90000 gives "25:00:00"; %02d only pads to a minimum of two digits.
     */
    public String splitToComponentTimes(BigDecimal seconds) {
        long longVal = seconds.longValue();
        int hours = (int) longVal / 3600;
        int remainder = (int) longVal - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int secs = remainder;

        return String.format("%02d:%02d:%02d", hours, mins, secs);
    }

    /**
     * The click goes to the activity's buttonOnClick with the clicked view, so the send behavior
     * lives in SelectionActivity.
     */
    public void buttonClick1(View view) {
        SelectionActivity selectionActivity = (SelectionActivity) getActivity();
        selectionActivity.buttonOnClick(view);
    }


    /**
     * onButtonPressed passes a Uri to whatever object implements this and is stored in mListener.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Shows the document directories from SelectionActivity.docFiles as a vertical list bound through
 * DocFoldersRecyclerAdapter, and tapping a row opens Docs for that directory. A host activity
 * implementing OnFragmentInteractionListener is remembered between onAttach and onDetach and
 * receives the URIs passed to onButtonPressed. The done text and the back key both return to a new
 * MainFragment.
 */
package phone.clone.forall.android.fast.switchphone.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.activities.SelectionActivity;
import phone.clone.forall.android.fast.switchphone.models.Directory;

public class FilesDocFrag extends Fragment {

    FrameLayout fragPlaceHolder;
    RecyclerView mainRecycler;
    View view;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    FirebaseAnalytics firebaseAnalytics;

    public FilesDocFrag() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the arguments Bundle, which the fragment keeps across recreation.
     * onCreate reads them back into mParam1 and mParam2.
     */
    public static FilesDocFrag newInstance(String param1, String param2) {
        FilesDocFrag fragment = new FilesDocFrag();
        android.os.Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments built with the plain constructor have no arguments, so both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initViews looks its views up from it, so initViews must run
        // after this inflate.
        view = inflater.inflate(R.layout.fragment_docx, container, false);
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity());
        view.findViewById(R.id.done_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                donePressed(null);
            }
        });
        initViews();
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the interface leave mListener null, and onButtonPressed then
        // does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    void initViews() {

        mainRecycler = view.findViewById(R.id.main_recycler);
        mainRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        List<Directory> list = SelectionActivity.docFiles.getDirectoryList();
        // Here getContext() is the host activity, which the adapter casts to SelectionActivity.
        DocFoldersRecyclerAdapter adapter = new DocFoldersRecyclerAdapter(getContext(), list);
        mainRecycler.setAdapter(adapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep the detached activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Returns a fixed-size list backed by the array, so add and remove throw; for 3 it gives
     * [true, true, true]. A null count throws NullPointerException on unboxing, and a negative one
     * throws NegativeArraySizeException.
     */
    public List<Boolean> getAllValuesTrueList(Integer countAllValues) {
        Boolean[] emptyFilledList = new Boolean[countAllValues];
        Arrays.fill(emptyFilledList, true);
        return Arrays.asList(emptyFilledList);
    }

    /**
     * Same as getAllValuesTrueList but filled with false, so 2 gives [false, false].
     */
    public List<Boolean> getAllValuesFalseList(Integer countAllValues) {
        Boolean[] emptyFilledList = new Boolean[countAllValues];
        Arrays.fill(emptyFilledList, false);
        return Arrays.asList(emptyFilledList);
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Back on release returns to MainFragment, and every key event is consumed either way.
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
        Objects.requireNonNull(mSelectionActivity).createFrag(mainFragment);
    }
}

/*
 * Binds each category row of the selection screen. The name and icon come from the category list,
 * while the checkbox, item count and size come from static per-category holders on
 * SelectionActivity. Each bind starts a worker thread that reads those holders and posts three
 * updates, in order, to the main looper: hide the summary, apply the selection state and wire the
 * checkbox, then mark an empty category as "Not available". Ticking a row writes
 * SelectionActivity.selMainFoldBoolList at that position and the holder's selected flag, keeps the
 * shared master checkbox in step, and calls the fragment's totaDataChanged.
 */
package phone.clone.forall.android.fast.switchphone.fragments;

import static phone.clone.forall.android.fast.switchphone.utils.Formating.getFileSizeIntoProperString;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.activities.SelectionActivity;
import phone.clone.forall.android.fast.switchphone.models.MainCategory;
import phone.clone.forall.android.fast.switchphone.utils.Consts;

/**
 * Tapping a row opens a detail fragment for the video, audio, picture, document and application
 * categories, or shows a toast when that category has no files.
 */
public class MainRecyclerAdapter extends RecyclerView.Adapter<MainRecyclerAdapter.MyViewHolder> {

    /**
     * Read by position in every bind, listener and click, and getItemCount returns its size. The
     * same positions index SelectionActivity.selMainFoldBoolList, so both lists must have the same
     * order and at least the same length, or set(position, ...) throws IndexOutOfBoundsException.
     */
    List<MainCategory> categories;
    /**
     * The shared select-all checkbox. The adapter checks and unchecks it itself, always with
     * MainFragment.isByProgram set to true for the length of the call.
     */
    CheckBox mainCheckBox;
    SelectionActivity selectionActivity;
    MainFragment frag;

    public MainRecyclerAdapter(Context context, List<MainCategory> categories,
                               CheckBox mainCheckBox, MainFragment frag) {
        this.categories = categories;
        this.mainCheckBox = mainCheckBox;
        // The cast throws ClassCastException unless the context passed in is a SelectionActivity.
        // That reference supplies resources and size formatting, and opens the detail fragments.
        this.selectionActivity = (SelectionActivity) context;
        this.frag = frag;

    }

    @NonNull
    @Override
    public MainRecyclerAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        // Passing attachToRoot false lets RecyclerView add the row itself, while parent still
        // supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_recycler_item, parent,
                        false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MainRecyclerAdapter.MyViewHolder holder,
                                 final int position) {
        // Rows are recycled, so visibility and colours are reset first to clear the "Not
        // available" look a previous category may have left on this holder.
        holder.checkBox.setVisibility(View.VISIBLE);

        holder.colorSelectionLinearLayout.setBackgroundColor(Color.TRANSPARENT);
        holder.items_selc.setTextColor(Color.parseColor("#616161"));

        // Set item views based on your views and data model
        holder.itemName.setText(categories.get(position).getCategoryName());
        holder.icon.setImageDrawable(categories.get(position).getCategoryIcon());

        // One-element arrays let the lambdas assign values: the worker thread writes them and the
        // main-thread posts read them. The defaults of false, 0 and 0 are what is shown when the
        // category's holder is not ready yet, which gives "0 items" and an unticked box.
        final String[] categoryName = {categories.get(position).getCategoryName()};
        final boolean[] isSelected = {false};
        final int[] numberOfItems = {0};
        final long[] size = {0};

        // A new thread is started for every bind. The holder reads run off the main thread, and
        // every view change goes through a Handler post on the main looper, so the posts run in
        // the order they were made.
        new Thread(() -> {

            // Hides the summary while the values are gathered. The selection post further down
            // makes it visible again.
            new Handler(Looper.getMainLooper()).post(() -> holder.items_selc.setVisibility(View.GONE));

            // The category is chosen by comparing its name with the Consts strings. A name that
            // matches none of them keeps the defaults. Contacts and calendar take their count from
            // getNumberOfEntries.
            if (categoryName[0].equals(Consts.contacts)) {
                if (SelectionActivity.contactsFiles.isReady()) {
                    isSelected[0] = SelectionActivity.contactsFiles
                            .isSelected();
                    numberOfItems[0] = SelectionActivity.contactsFiles
                            .getNumberOfEntries();
                    size[0] = SelectionActivity.contactsFiles.getSize();

                }
            } else if (categoryName[0].equals(Consts.calendarData)) {
                if (SelectionActivity.calendarsFiles.isReady()) {
                    isSelected[0] = SelectionActivity.calendarsFiles
                            .isSelected();
                    numberOfItems[0] = SelectionActivity.calendarsFiles
                            .getNumberOfEntries();
                    size[0] = SelectionActivity.calendarsFiles.getSize();

                }
            } else if (categoryName[0].equals(Consts.videos)) {
                if (SelectionActivity.videoFiles.isReady()) {
                    isSelected[0] = SelectionActivity.videoFiles.isSelected();
                    // File-based categories take their count from getNumOfSelecFile rather than
                    // getNumberOfEntries.
                    numberOfItems[0] = SelectionActivity.videoFiles
                            .getNumOfSelecFile();
                    size[0] = SelectionActivity.videoFiles.getSize();
                }
            } else if (categoryName[0].equals(Consts.audios)) {
                if (SelectionActivity.audioFiles.isReady()) {
                    isSelected[0] = SelectionActivity.audioFiles
                            .isSelected();
                    numberOfItems[0] = SelectionActivity.audioFiles
                            .getNumOfSelecFile();
                    size[0] = SelectionActivity.audioFiles.getSize();

                }
            } else if (categoryName[0].equals(Consts.pictures)) {
                if (SelectionActivity.imageFiles.isReady()) {
                    isSelected[0] = SelectionActivity.imageFiles
                            .isSelected();
                    numberOfItems[0] = SelectionActivity.imageFiles
                            .getNumOfSelecFile();
                    size[0] = SelectionActivity
                            .imageFiles.getSize();
                }
            } else if (categoryName[0].equals(Consts.documents)) {
                if (SelectionActivity.docFiles.isReady()) {
                    isSelected[0] = SelectionActivity.docFiles
                            .isSelected();
                    numberOfItems[0] = SelectionActivity.docFiles
                            .getNumOfSelecFile();
                    size[0] = SelectionActivity.docFiles.getSize();

                }
            } else if (categoryName[0].equals(Consts.applications)) {
                if (SelectionActivity.appFiles.isReady()) {
                    isSelected[0] = SelectionActivity.appFiles.isSelected();
                    numberOfItems[0] = SelectionActivity.appFiles.getNumOfSelecFile();
                    size[0] = SelectionActivity.appFiles.getSize();
                }
            }


            // This post is queued after the one that hides the text, so the row text becomes
            // visible only once the values are set. Posts of a bind whose holder has since been
            // rebound to another position are dropped.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (holder.getAdapterPosition() != position) return;

                // The old listener is removed before setChecked. Restoring the stored state would
                // otherwise fire a listener from an earlier bind, which writes selection flags and
                // calls totaDataChanged.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(isSelected[0]);

                // A selected row gets the colorPrimary background. An unselected one is cleared to
                // transparent.
                if (isSelected[0]) {

                    holder.colorSelectionLinearLayout.setBackgroundColor(selectionActivity
                            .getResources()
                            .getColor(R.color.colorPrimary));
                    holder.items_selc.setText(numberOfItems[0] + "");

                    holder.items_selc.setText(numberOfItems[0] + " items, " +
                            getFileSizeIntoProperString(selectionActivity, size[0]));
                } else {
                    holder.colorSelectionLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                    holder.items_selc.setText("Please wait getting files...");

                }

                // Whichever branch ran above, the summary ends up as the count plus the formatted
                // size. For example, 12 files totalling a few megabytes show as "12 items, "
                // followed by the formatted size.
                holder.items_selc.setText(numberOfItems[0] + "");

                holder.items_selc.setText(numberOfItems[0] + " items, " +
                        getFileSizeIntoProperString(selectionActivity, size[0]));
                holder.items_selc.setVisibility(View.VISIBLE);
                // Records this row's state in the shared list, so isAllTrue sees every row bound
                // so far.
                SelectionActivity.selMainFoldBoolList.set(position, isSelected[0]);

                // isByProgram is true only while setChecked runs, which marks the master checkbox
                // change as made by code for any handler that reads the flag. For example, if six
                // rows are true and one is false, the master box is unchecked.
                if (SelectionActivity.isAllTrue(SelectionActivity.selMainFoldBoolList)) {
                    MainFragment.isByProgram = true;
                    mainCheckBox.setChecked(true);
                    MainFragment.isByProgram = false;
                } else {
                    MainFragment.isByProgram = true;
                    mainCheckBox.setChecked(false);
                    MainFragment.isByProgram = false;

                }


                // Attached only after the stored state has been applied, so only user taps, or
                // later setChecked calls on this holder, reach it. It captures this bind's
                // position and holder.
                holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        holder.colorSelectionLinearLayout.setBackgroundColor(selectionActivity
                                .getResources()
                                .getColor(R.color.colorPrimary));

                        // On this path, ticking a row can only check the master box. Unchecking
                        // the master box is handled on the untick path below.
                        SelectionActivity.selMainFoldBoolList.set(position, true);

                        if (SelectionActivity.isAllTrue(SelectionActivity.selMainFoldBoolList)) {
                            MainFragment.isByProgram = true;
                            mainCheckBox.setChecked(true);
                            MainFragment.isByProgram = false;
                        }

                        // Contacts, calendar and videos update the summary at once on the main
                        // thread. Audio, pictures, documents and applications call setSelected and
                        // read the count and size on a new thread, then post the text back.
                        if (categories.get(position).getCategoryName().equals(Consts.contacts)) {
                            SelectionActivity.contactsFiles.setSelected(true);
                            holder.items_selc.setText(SelectionActivity.contactsFiles
                                    .getNumberOfEntries() + " items, " +
                                    getFileSizeIntoProperString(selectionActivity,
                                            SelectionActivity.contactsFiles.getSize()));
                        } else if (categories.get(position).getCategoryName().equals(Consts.calendarData)) {
                            SelectionActivity.calendarsFiles.setSelected(true);
                            holder.items_selc.setText(SelectionActivity.calendarsFiles
                                    .getNumberOfEntries() + " items, " +
                                    getFileSizeIntoProperString(selectionActivity,
                                            SelectionActivity.calendarsFiles.getSize()));
                        } else if (categories.get(position).getCategoryName().equals(Consts.videos)) {
                            SelectionActivity.videoFiles.setSelected(true);
                            // At tick time the count comes from getLength, whereas the bind shows
                            // getNumOfSelecFile.
                            int count = SelectionActivity.videoFiles.getLength();
                            long totalSize = SelectionActivity.videoFiles.getSize();
                            holder.items_selc.setText(count + " items, " + getFileSizeIntoProperString(selectionActivity, totalSize));

                        } else if (categories.get(position).getCategoryName().equals(Consts.audios)) {
                            // The text post captures only the computed strings, so the main thread
                            // does no reads from the holder.
                            new Thread(() -> {
                                SelectionActivity.audioFiles.setSelected(true);
                                int count = SelectionActivity.audioFiles.getLength();
                                long totalSize = SelectionActivity.audioFiles.getSize();
                                String formattedSize = getFileSizeIntoProperString(selectionActivity, totalSize);
                                new Handler(Looper.getMainLooper()).post(() ->
                                        holder.items_selc.setText(count + " items, " + formattedSize));

                            }).start();

                        } else if (categories.get(position).getCategoryName().equals(Consts.pictures)) {
                            new Thread(() -> {
                                SelectionActivity.imageFiles.setSelected(true);
                                int count = SelectionActivity.imageFiles.getLength();
                                long totalSize = SelectionActivity.imageFiles.getSize();
                                String formattedSize = getFileSizeIntoProperString(selectionActivity
                                        , totalSize);
                                new Handler(Looper.getMainLooper()).post(() ->
                                        holder.items_selc.setText(count + " items, " + formattedSize));

                            }).start();
                        } else if (categories.get(position).getCategoryName().equals(Consts.documents)) {
                                new Thread(() -> {
                                    SelectionActivity.docFiles.setSelected(true);
                                    int count = SelectionActivity.docFiles.getLength();
                                    long totalSize = SelectionActivity.docFiles.getSize();
                                    String formattedSize = getFileSizeIntoProperString
                                            (selectionActivity, totalSize);
                                    new Handler(Looper.getMainLooper()).post(() ->
                                            holder.items_selc.setText(count + " items, " + formattedSize));

                                }).start();
                        } else if (categories.get(position).getCategoryName().equals(Consts.applications)) {
                                new Thread(() -> {
                                    SelectionActivity.appFiles.setSelected(true);
                                    int count = SelectionActivity.appFiles.getLength();
                                    long totalSize = SelectionActivity.appFiles.getSize();
                                    String formattedSize = getFileSizeIntoProperString
                                            (selectionActivity, totalSize);
                                    new Handler(Looper.getMainLooper()).post(() ->
                                            holder.items_selc.setText(count + " items, " + formattedSize));

                                }).start();
                        }

                    } else {
                        // Unticking clears the colour and this row's flag. Because the list now
                        // holds at least one false, the master box is unchecked whenever isAllTrue
                        // returns false.
                        holder.colorSelectionLinearLayout.setBackgroundColor(Color.TRANSPARENT);

                        SelectionActivity.selMainFoldBoolList.set(position, false);
                        if (!SelectionActivity.isAllTrue(SelectionActivity.selMainFoldBoolList)) {
                            MainFragment.isByProgram = true;
                            mainCheckBox.setChecked(false);
                            MainFragment.isByProgram = false;
                        }

                        if (categories.get(position).getCategoryName().equals(Consts.contacts)) {
                            SelectionActivity.contactsFiles.setSelected(false);
                            // The summary is set to a fixed text here, not to a formatted size.
                            holder.items_selc.setText("0 items, 0");

                        } else if (categories.get(position).getCategoryName().equals(Consts.calendarData)) {
                            SelectionActivity.calendarsFiles.setSelected(false);
                            holder.items_selc.setText("0 items, 0");

                        } else if (categories.get(position).getCategoryName().equals(Consts.videos)) {
                            SelectionActivity.videoFiles.setSelected(false);
                            holder.items_selc.setText("0 items, 0");
                        } else if (categories.get(position).getCategoryName().equals(Consts.audios)) {
                            SelectionActivity.audioFiles.setSelected(false);
                            holder.items_selc.setText("0 items, 0");

                        } else if (categories.get(position).getCategoryName().equals(Consts.pictures)) {
                            SelectionActivity.imageFiles.setSelected(false);
                            holder.items_selc.setText("0 items, 0");

                        } else if (categories.get(position).getCategoryName().equals(Consts.documents)) {
                            SelectionActivity.docFiles.setSelected(false);
                            holder.items_selc.setText("0 items, 0");
                        } else if (categories.get(position).getCategoryName().equals(Consts.applications)) {
                            SelectionActivity.appFiles.setSelected(false);
                            holder.items_selc.setText("0 items, 0");
                        }

                    }

                    // Runs after every checkbox change in either direction, so the fragment can
                    // recompute its totals.
                    frag.totaDataChanged();
                });
            });


            // Queued after the selection post, so for a category whose holder is ready but empty
            // it overrides the selection look: the checkbox is hidden, and the background and "Not
            // available" text turn red. It checks the total counts, not the selected counts. For
            // example, a ready video holder whose getTotalNumOfFile is 0 shows "Not available".
            new Handler(Looper.getMainLooper()).post(() -> {
                // The same stale-holder guard as the selection post, so a recycled row is never
                // marked for another category.
                if (holder.getAdapterPosition() != position) return;
                if (categoryName[0].equals(Consts.contacts)) {
                    if (SelectionActivity.contactsFiles.isReady()) {

                        if (SelectionActivity.contactsFiles.getTotalNumberOfEntries() < 1) {

                            holder.checkBox.setVisibility(View.INVISIBLE);
                            holder.colorSelectionLinearLayout.setBackgroundColor
                                    (selectionActivity.getResources().getColor(R.color.red));
                            holder.items_selc.setText("Not available");
                            holder.items_selc.setTextColor(selectionActivity.getResources()
                                    .getColor(R.color.red));

                        }
                    }


                } else if (categoryName[0].equals(Consts.calendarData)) {
                    if (SelectionActivity.calendarsFiles.isReady()) {

                        if (SelectionActivity.calendarsFiles.getTotalNumberOfEntries() < 1) {

                            holder.checkBox.setVisibility(View.INVISIBLE);
                            holder.colorSelectionLinearLayout.setBackgroundColor(selectionActivity
                                    .getResources().getColor(R.color.red));
                            holder.items_selc.setText("Not available");
                            holder.items_selc.setTextColor(selectionActivity.getResources().getColor
                                    (R.color.red));

                        }
                    }


                } else if (categoryName[0]
                        .equals(Consts.videos)) {
                    if (SelectionActivity.videoFiles.isReady()) {

                        if (SelectionActivity.videoFiles.getTotalNumOfFile() < 1) {

                            holder.checkBox.setVisibility(View.INVISIBLE);
                            holder.colorSelectionLinearLayout.setBackgroundColor(selectionActivity
                                    .getResources().getColor(R.color.red));
                            holder.items_selc.setText("Not available");
                            holder.items_selc.setTextColor(selectionActivity.getResources().
                                    getColor(R.color.red));
                        }
                    }


                } else if (categoryName[0].equals(Consts.audios)) {
                    if (SelectionActivity.audioFiles.isReady()) {

                        if (SelectionActivity.audioFiles.getTotalNumOfFile() < 1) {

                            holder.checkBox.setVisibility(View.INVISIBLE);
                            holder.colorSelectionLinearLayout.setBackgroundColor(selectionActivity
                                    .getResources().getColor(R.color.red));
                            holder.items_selc.setText("Not available");
                            holder.items_selc.setTextColor(selectionActivity.getResources()
                                    .getColor(R.color.red));

                        }
                    }


                } else if (categoryName[0].equals(Consts.pictures)) {
                    if (SelectionActivity.imageFiles.isReady()) {

                        if (SelectionActivity.imageFiles.getTotalNumOfFile() < 1) {

                            holder.checkBox.setVisibility(View.INVISIBLE);
                            holder.colorSelectionLinearLayout.setBackgroundColor(selectionActivity
                                    .getResources().getColor(R.color.red));
                            holder.items_selc.setText("Not available");
                            holder.items_selc.setTextColor(selectionActivity.getResources()
                                    .getColor(R.color.red));

                        }
                    }


                } else if (categoryName[0].equals(Consts.documents)) {
                    if (SelectionActivity.docFiles.isReady()) {

                        if (SelectionActivity.docFiles.getTotalNumOfFile() < 1) {

                            holder.checkBox.setVisibility(View.INVISIBLE);
                            holder.colorSelectionLinearLayout.setBackgroundColor(selectionActivity
                                    .getResources().getColor(R.color.red));
                            holder.items_selc.setText("Not available");
                            holder.items_selc.setTextColor(selectionActivity.getResources()
                                    .getColor(R.color.red));

                        }
                    }


                } else if (categoryName[0].equals(Consts.applications)) {
                    if (SelectionActivity.appFiles.isReady()) {

                        if (SelectionActivity.appFiles.getTotalNumOfFile() < 1) {

                            holder.checkBox.setVisibility(View.INVISIBLE);
                            holder.colorSelectionLinearLayout.setBackgroundColor(selectionActivity
                                    .getResources().getColor(R.color.red));
                            holder.items_selc.setText("Not available");
                            holder.items_selc.setTextColor(selectionActivity.getResources()
                                    .getColor(R.color.red));

                        }
                    }


                }
            });

        }).start();

        // Set on the main thread at bind time, independent of the worker. Contacts has an empty
        // branch and calendar has no branch, so tapping those rows does nothing. The other
        // categories open their detail fragment only when the total file count is above 0;
        // otherwise a long "Category Empty" toast is shown.
        holder.itemView.setOnClickListener(view -> {

            if (categories.get(position).getCategoryName().equals(Consts.contacts)) {

            } else if (categories.get(position).getCategoryName().equals(Consts.videos)) {
                if (SelectionActivity.videoFiles.getTotalNumOfFile() > 0) {
                    selectionActivity.createVideoFrag();
                } else {
                    Toast.makeText(selectionActivity, "Category Empty", Toast.LENGTH_LONG).show();
                }

            } else if (categories.get(position).getCategoryName().equals(Consts.audios)) {
                if (SelectionActivity.audioFiles.getTotalNumOfFile() > 0) {
                    selectionActivity.createMusicFrag();
                } else {
                    Toast.makeText(selectionActivity, "Category Empty", Toast.LENGTH_LONG).show();
                }

            } else if (categories.get(position).getCategoryName().equals(Consts.pictures)) {
                if (SelectionActivity.imageFiles.getTotalNumOfFile() > 0) {
                    selectionActivity.createPicturesFrag();
                } else {
                    Toast.makeText(selectionActivity, "Category Empty", Toast.LENGTH_LONG).show();
                }

            } else if (categories.get(position).getCategoryName().equals(Consts.documents)) {
                if (SelectionActivity.docFiles.getTotalNumOfFile() > 0) {
                    selectionActivity.createDocumentsFrag();
                } else {
                    Toast.makeText(selectionActivity, "Category Empty", Toast.LENGTH_LONG).show();
                }

            } else if (categories.get(position).getCategoryName().equals(Consts.applications)) {
                if (SelectionActivity.appFiles.getTotalNumOfFile() > 0) {
                    selectionActivity.createApplicationsFrag();
                } else {
                    Toast.makeText(selectionActivity, "Category Empty", Toast.LENGTH_LONG).show();
                }

            }


        });

    }


    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Looks up the row's views once per holder. items_selc is the summary line that shows the
     * count and size, or "Not available".
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        // Your holder should contain and initialize a member variable
        // for any view that will be set as you render a row
        public TextView itemName;
        ImageView icon;
        CheckBox checkBox;
        LinearLayout colorSelectionLinearLayout;
        TextView items_selc;

        public MyViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            // The ids come from main_recycler_item. findViewById returns null for an id that is
            // not in that layout.
            itemName = itemView.findViewById(R.id.item_name);
            icon = itemView.findViewById(R.id.item_icon);
            checkBox = itemView.findViewById(R.id.selection_checkbox);
            colorSelectionLinearLayout = itemView.findViewById(R.id.color_selection_ll);
            items_selc = itemView.findViewById(R.id.selected_items);


        }

    }

}

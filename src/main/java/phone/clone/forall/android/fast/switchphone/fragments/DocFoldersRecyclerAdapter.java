/*
 * Binds the list of document directories to rows showing each directory's name, icon and a file
 * count, with a checkbox for selecting the whole directory. Ticking or unticking calls setSelected
 * on the Directory and switches the count between the total and the selected number of files.
 * Tapping a row opens a Docs fragment through SelectionActivity. It passes the directory name
 * under the key "name", which Docs uses to look the directory up again.
 */
package phone.clone.forall.android.fast.switchphone.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.activities.SelectionActivity;
import phone.clone.forall.android.fast.switchphone.models.Directory;

public class DocFoldersRecyclerAdapter extends RecyclerView.Adapter<DocFoldersRecyclerAdapter.MyViewHolder> {


    List<Directory> docDirectories;
    SelectionActivity selectionActivity;
    MainFragment frag;

    public DocFoldersRecyclerAdapter(Context context, List<Directory> mediaList) {
        docDirectories = mediaList;
        // The context is cast straight to SelectionActivity, so passing any other context throws
        // ClassCastException here.
        selectionActivity = (SelectionActivity) context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView itemName;
        ImageView icon;
        CheckBox checkBox;
        TextView selected_items;


        public MyViewHolder(View view) {
            super(view);

            itemName = view.findViewById(R.id.item_name);
            icon = view.findViewById(R.id.item_icon);
            checkBox = view.findViewById(R.id.selection_checkbox);
            selected_items = view.findViewById(R.id.selected_items);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View aItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_recycler_item, parent, false);
        return new MyViewHolder(aItemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.itemName.setText(docDirectories.get(position).getDirectoryName());
        holder.icon.setImageDrawable(docDirectories.get(position).
                getDirectory_icon());
        // Appending an empty string turns the count into text for setText.
        holder.selected_items.setText(docDirectories.get(position).
                getSelectedNumberOfFiles()+"");
        // The listener from an earlier bind is cleared first, so on a reused holder this
        // setChecked cannot write into the item previously shown.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(docDirectories.get(position).isDirectorySelected());

        // For a directory with 12 files of which 3 are selected, ticking shows 12 and unticking
        // shows 3 again. What setSelected does to the files themselves is left to Directory.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                docDirectories.get(position).setSelected(true);
                holder.selected_items.setText(docDirectories.get(position).getTotalNumberOfFile()+"");
            } else {
                docDirectories.get(position).setSelected(false);
                holder.selected_items.setText(docDirectories.get(position).getSelectedNumberOfFiles()+"");
            }
        });

        holder.itemView.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            // The key "name" must match the one Docs reads in onCreateView, or Docs receives a
            // null name.
            bundle.putString("name", docDirectories.get(position).getDirectoryName());
            Fragment fragment = new Docs();
            fragment.setArguments(bundle);
            selectionActivity.createFrag(fragment);
        });
    }

    @Override
    public int getItemCount() {
        return docDirectories.size();
    }
}

/*
 * Renders one session's flat ItemComplete list with three row kinds, chosen by each item's
 * getType(): type headers with transferred/total counts, file rows and a "view more" button. A
 * file row shows the name, the file's current size on disk, a transferred-or-failed mark and a
 * thumbnail. Tapping a file row opens the file through the app's FileProvider, or starts package
 * installation for application files. The view-more row opens HistorySubActivity for that session
 * and file type. getItemViewType returns the same codes onCreateViewHolder branches on, so each
 * cast in onBindViewHolder matches the holder built for that code.
 */
package phone.clone.forall.android.fast.switchphone.history;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.history.database.SeeMoreText;
import phone.clone.forall.android.fast.switchphone.history.database.T_File;
import phone.clone.forall.android.fast.switchphone.history.database.T_Header;
import phone.clone.forall.android.fast.switchphone.utils.FileTypes;
import phone.clone.forall.android.fast.switchphone.utils.Formating;

public class HistoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored as passed in by the constructor; positions index straight into it.
     */
    private List<ItemComplete> itemCompletes;

    public HistoryRecyclerAdapter(Context context, List<ItemComplete> itemCompletes) {
        this.itemCompletes = itemCompletes;
        this.context  = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        // Any code other than the file and see-more codes gets the header layout, so header rows
        // are the fallback.
        if (viewType == ItemComplete.TYPE_T_FILE) {
            View view = layoutInflater.inflate(R.layout.history_f_item_layout, parent, false);
            viewHolder = new ItemViewHolder(view);
        } else if (viewType==ItemComplete.TYPE_SEE_MORE)
        {
            View view = layoutInflater.inflate(R.layout.history_more_item_layout, parent, false);
            viewHolder = new viewMoreViewHolder(view);
        }
        else {
            View view = layoutInflater.inflate(R.layout.history_header_item, parent, false);
            viewHolder = new HeaderViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder myViewHolder, int position) {

        // The item type is read again here and decides which cast is made, so it must agree with
        // the holder built for this position.
        if (itemCompletes.get(position).getType() == ItemComplete.TYPE_HEADER) {

            HeaderViewHolder headerViewHolder = (HeaderViewHolder) myViewHolder;
            String name = ((T_Header) itemCompletes.get(position)).getHeaderName();
            long total_files = ((T_Header) itemCompletes.get(position)).getTotal_files();
            long transferred_files = ((T_Header) itemCompletes.get(position)).getTransferred_files();
            // Shown as transferred over total, e.g. "Photos(4/5)" when four of five photos
            // arrived.
            headerViewHolder.headerTitle.setText(name+"("+transferred_files+"/"+total_files+")");
            headerViewHolder.headerIcon.setImageDrawable(((T_Header) itemCompletes.get(position)).getIconDrawable());
        } else if (itemCompletes.get(position).getType() == ItemComplete.TYPE_T_FILE) {

            T_File t_file=(T_File) itemCompletes.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) myViewHolder;
            String path = t_file.getPath();

            // Takes the text after the last '/'. A path with no slash gives lastIndexOf -1, so
            // substring(0) keeps the whole path.
            String name = path.substring(path.lastIndexOf('/')+1);
            itemViewHolder.itemName.setText(name);

            File f = new File(t_file.getPath());

            // File.length() returns 0 for a missing file as well as an empty one, so in both cases
            // the size is hidden. INVISIBLE keeps its space in the row.
            if (f.length() > 0)
            {
                itemViewHolder.itemSize.setVisibility(View.VISIBLE);

                itemViewHolder.itemSize.setText(Formating.getFileSizeIntoProperString(context,f.length()));
            }
            else
            {
                itemViewHolder.itemSize.setVisibility(View.INVISIBLE);
            }

            if (t_file.getIsTransferred()==1)
            {
                itemViewHolder.isTransferredImage.setImageDrawable(context.getResources().getDrawable(R.drawable.selectn));
            }
            else
            {
                itemViewHolder.isTransferredImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sendfailed));
            }
            // Scale type is reset on every bind because rows are recycled between items.
            itemViewHolder.itemIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // For application files this may also replace the name set above with the app's label.
            setIcon(itemViewHolder,t_file);

            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Application files go to package installation; every other type is opened
                    // with a viewer app.
                    if (t_file.getFileType()==FileTypes.ApplicationType.ordinal())
                    {
                        File f = new File(t_file.getPath());
                       install_apk(f,myViewHolder.itemView.getContext());
                    }
                    else
                    {
                        File file = new File(t_file.getPath());

                        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        if (mimetype == null) {
                            mimetype = "*/*";
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The content URI comes from FileProvider under this authority, and the
                        // read-grant flag lets the receiving app open it.
                        Uri uri = FileProvider.getUriForFile(context, "phone.clone.forall.android.fast.switchphone.provider", file);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, mimetype);
                        // If no app handles the intent, the exception is printed and the tap does
                        // nothing.
                        try {
                            context.startActivity(intent);
                        }catch (Exception e) {
                           e.printStackTrace();
                        }
                    }

                }
            });




        } else {

            // Any row that is neither a header nor a file is treated as a SeeMoreText.
            SeeMoreText seeMoreText=(SeeMoreText) itemCompletes.get(position);

            viewMoreViewHolder viewMoreHolder=(viewMoreViewHolder)myViewHolder;
            viewMoreHolder.viewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myintent=new Intent(context, HistorySubActivity.class);
                    // The session id and file type go under the keys "sessionid" and "filetype",
                    // so the next screen can list every file of that type in the session.
                    myintent.putExtra("sessionid",seeMoreText.getSessionId());
                    myintent.putExtra("filetype",seeMoreText.getFileType());
                    try {
                        context.startActivity(myintent);
                    }catch (Exception e)
                    {
                       e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the file is missing; any failure while building or starting the intent is
     * only printed.
     */
    private void install_apk(File file, Context context)
    {

        try {
            if (file.exists()) {
                try {
                    File absoluteFile = new File(file.getAbsolutePath());

                    if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.N) {
                        Uri apkUri = FileProvider.getUriForFile(context.getApplicationContext(),
                                    "phone.clone.forall.android.fast.switchphone.provider", absoluteFile);
                            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                            intent.setData(apkUri);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(intent);
                        } else {
                            Uri apkUri = Uri.fromFile(absoluteFile);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            // NEW_TASK is set because the context passed in may not be an
                            // Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }

                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }

    }
    /**
     * Picks the thumbnail for a file row. Images and videos load from their own path, and audio
     * uses a fixed icon. The row's earlier image or pending load is cleared first, so other types
     * show the placeholder.
     */
    private void setIcon(ItemViewHolder viewHolder,T_File t_file)
    {
        Glide.with(context).clear(viewHolder.itemIcon);
        if (t_file.getFileType()==FileTypes.ImageType.ordinal() || t_file.getFileType()==FileTypes.VideoType.ordinal())
        {
            try {
                Glide.with(context).load(t_file.getPath()).placeholder(R.drawable.alln).fitCenter().into(viewHolder.itemIcon);

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (t_file.getFileType()==FileTypes.AudioType.ordinal())
        {
            try {
                Glide.with(context).load(context.getResources().getDrawable(R.drawable.musicn)).placeholder(R.drawable.alln).fitCenter().into(viewHolder.itemIcon);

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (t_file.getFileType()==FileTypes.ApplicationType.ordinal())
        {
            try
            {
                PackageManager packageManager = context.getPackageManager();
                // Reads the archive's package data without installing it; for an unreadable
                // archive the null result fails at the next line and the outer catch leaves the
                // placeholder and file name.
                PackageInfo info = packageManager.getPackageArchiveInfo(t_file.getPath(), 0);
                // Pointing both source paths at the archive lets loadIcon and loadLabel read
                // resources from the file itself.
                info.applicationInfo.sourceDir       = t_file.getPath();
                info.applicationInfo.publicSourceDir = t_file.getPath();
                Drawable icon = info.applicationInfo.loadIcon(packageManager);
                String name_app=(String)info.applicationInfo.loadLabel(packageManager);

                try {
                    Glide.with(context).load(icon).placeholder(R.drawable.alln).fitCenter().into(viewHolder.itemIcon);

                }catch (Exception e)
                {
                   e.printStackTrace();
                }
                // The row shows the app's label in place of the archive's file name.
                viewHolder.itemName.setText(name_app);

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the ItemComplete type code, which onCreateViewHolder maps to a layout.
        return itemCompletes.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return itemCompletes.size();
    }

    /**
     * Used for resources, Glide loads, FileProvider URIs and starting activities from row taps.
     */
    Context context;
    /**
     * Holds the views of a file row: thumbnail, name, size and transferred indicator.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView itemIcon;
        TextView itemName,itemSize;
        ImageView isTransferredImage;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            itemIcon = itemView.findViewById(R.id.file_thumb);
            itemName = itemView.findViewById(R.id.file_name);
            itemSize=itemView.findViewById(R.id.file_size);
            isTransferredImage=itemView.findViewById(R.id.is_transferred_indicator);
        }
    }public class viewMoreViewHolder extends RecyclerView.ViewHolder {

        Button viewMore;
        public viewMoreViewHolder(@NonNull View itemView) {
            super(itemView);
            viewMore=itemView.findViewById(R.id.view_more_button);
        }
    }

    /**
     * Holds a type header's icon and its name-with-counts title.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView headerIcon;
        TextView headerTitle;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            headerIcon = itemView.findViewById(R.id.header_icon);
            headerTitle = itemView.findViewById(R.id.header_title);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
    }
}

// Stand-in for the unserved obsez android-file-chooser library: a dialog listing the real
// folders (and, unless dirOnly, the matching files) of a folder. A folder entry opens that folder,
// ".." its parent, "Choose this folder" (dirOnly) or a file hands the path to the listener.
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ChooserDialog {
    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private final Context context;
    private boolean dirOnly;
    private boolean allowHidden;
    private String[] suffixes = new String[0];
    private File startFile = Environment.getExternalStorageDirectory();
    private Result result;

    public ChooserDialog(Context context) {
        this.context = context;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden, String... suffixes) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        this.suffixes = suffixes;
        return this;
    }

    public ChooserDialog withStartFile(String startFile) {
        if (startFile != null) this.startFile = new File(startFile);
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    /**
     * Nothing is built here; show() makes a new AlertDialog each time a folder is opened, whereas
     * the library's build() creates the dialog that show() then displays.
     */
    public ChooserDialog build() {
        return this;
    }

    public ChooserDialog show() {
        showFolder(startFile.isDirectory() ? startFile : startFile.getParentFile());
        return this;
    }

    private void showFolder(File folder) {
        List<File> entries = new ArrayList<>();
        File[] children = folder.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (!allowHidden && child.isHidden()) continue;
                if (child.isDirectory() || (!dirOnly && matches(child))) entries.add(child);
            }
        }
        List<String> labels = new ArrayList<>();
        if (dirOnly) labels.add("Choose this folder");
        boolean up = !folder.equals(startFile) && folder.getParentFile() != null;
        if (up) labels.add("..");
        int first = labels.size();
        for (File entry : entries) labels.add(entry.isDirectory() ? entry.getName() + "/" : entry.getName());
        new AlertDialog.Builder(context)
                .setTitle(folder.getAbsolutePath())
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    if (dirOnly && which == 0) choose(folder);
                    else if (up && which == first - 1) showFolder(folder.getParentFile());
                    else if (entries.get(which - first).isDirectory()) showFolder(entries.get(which - first));
                    else choose(entries.get(which - first));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private boolean matches(File file) {
        if (suffixes == null || suffixes.length == 0) return true;
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            if (name.endsWith("." + suffix.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    private void choose(File file) {
        if (result != null) result.onChoosePath(file.getAbsolutePath(), file);
    }
}

/*
 * Browsing runs through a chain of dialogs. The Builder collects the activity, callback and start
 * path, and its show creates the chooser and opens the first dialog. Each tap on a row changes the
 * current folder and opens a fresh dialog for it. The current folder is the only state that
 * changes; OK hands it to the callback, and Cancel just closes.
 */
package pl.torvitec.core.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dialog for choosing a folder: it lists the folders inside the current one (and ".." for its
 * parent); a tap opens a folder, and the positive button chooses the folder shown in the title.
 */
public class TorvitecFolderChooserDialog {

    private static final String PARENT_FOLDER = "..";

    /**
     * Receives the chosen folder
     */
    public interface FolderCallback {
        void onFolderSelection(TorvitecFolderChooserDialog dialog, File folder);
    }

    private final Activity activity;
    private final FolderCallback callback;
    private File folder;

    private TorvitecFolderChooserDialog(Builder builder) {
        this.activity = builder.activity;
        this.callback = builder.callback;
        // With the default initialPath "/", browsing starts at the root, which has no parent and
        // therefore no ".." row.
        this.folder = new File(builder.initialPath);
    }

    private void show() {
        final List<String> names = new ArrayList<>();
        // The ".." row, when present, takes index 0, and names.get(which) below relies on this
        // order.
        if (folder.getParentFile() != null) {
            names.add(PARENT_FOLDER);
        }
        File[] folders = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        // listFiles returns null when the folder cannot be listed, and the dialog then shows only
        // "..", if there is one.
        if (folders != null) {
            // File ordering compares path names, case-sensitively on Android, so "Zeta" sorts
            // before "alpha".
            Arrays.sort(folders);
            for (File child : folders) {
                names.add(child.getName());
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(folder.getAbsolutePath())
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = names.get(which);
                        // Each list index matches names because the items were built from it in
                        // the same order; for example, which 0 in a folder with a parent means
                        // "..". The tapped list dialog closes, and show opens one for the new
                        // folder.
                        folder = PARENT_FOLDER.equals(name) ? folder.getParentFile() : new File(folder, name);
                        show();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFolderSelection(TorvitecFolderChooserDialog.this, folder);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Activity activity;
        private FolderCallback callback;
        private String initialPath = "/";

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder callback(FolderCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * @param initialPath folder shown first
         */
        public Builder initialPath(String initialPath) {
            this.initialPath = initialPath;
            return this;
        }

        public TorvitecFolderChooserDialog show() {
            TorvitecFolderChooserDialog dialog = new TorvitecFolderChooserDialog(this);
            // The dialog is created and shown in one call; the returned object is the same one
            // later passed to onFolderSelection.
            dialog.show();
            return dialog;
        }
    }
}

/*
 * Shows when the single backup kept by BackupService was made and lets the user create, restore or
 * delete it, or pick a new backup folder. onResume calls refreshView, which hides the main panel
 * when external storage is unavailable and otherwise calls setupView. setupView caches whether a
 * backup exists in backupExists and wires the buttons. backup, restore and clean each run an
 * AsyncTask, after a confirmation dialog that backup skips when no backup exists. Backup and Clean
 * call setupView again on success, so the shown date and the enabled buttons follow the stored
 * files.
 */
package pl.torvitec.databasetools.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.ocpsoft.prettytime.PrettyTime;

import pl.torvitec.R;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.ui.TorvitecFragment;
import pl.torvitec.core.ui.dialogs.TorvitecFolderChooserDialog;
import pl.torvitec.databasetools.exceptions.ExportException;
import pl.torvitec.databasetools.exceptions.ImportException;
import pl.torvitec.databasetools.services.BackupService;
import pl.torvitec.media.utils.LocalMediaHelper;

public class BackupSingleFragment extends TorvitecFragment implements View.OnClickListener, TorvitecFolderChooserDialog.FolderCallback, BackupFragment {

    /**
     * Filled in through the Inject annotation; every backup query and operation in this class goes
     * through it, the slow ones from the AsyncTask doInBackground methods.
     */
    @Inject("backupService")
    private BackupService backupService;

    /**
     * Read only in onCreateOptionsMenu, for the "backup.path.allow_change" switch.
     */
    @Inject("configuration")
    private Configuration configuration;

    /**
     * Cached result of backupService.backupExists() from the last setupView call; backup() uses it
     * to decide whether to ask for confirmation, and the clean menu item does nothing while it is
     * false.
     */
    private boolean backupExists;

    /**
     * Root layout kept from onCreateView so refreshView and setupView can look up child views; it
     * is null until onCreateView has run.
     */
    private View view;

    public BackupSingleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.backup_fragment_single_layout, container, false);
        this.view = view;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecking on every resume picks up storage that was mounted or removed, and backup
        // state that changed, while the fragment was paused.
        refreshView();
    }

    @Override
    public void onClick(View view) {
        // Only the backup and restore buttons register this listener, in setupView; other ids are
        // ignored.
        int id = view.getId();
        if (id == R.id.backup_button) {
            backup();
        } else if (id == R.id.restore_button) {
            restore();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // With no external storage no menu is added at all, so neither the clean item nor the
        // location item is reachable.
        if (LocalMediaHelper.isExternalStorageAvailable(getContext())) {
            inflater.inflate(R.menu.menu_backup_activity, menu);
            // The setting defaults to true, so the location item is hidden only when the
            // configuration sets it to false.
            if (!configuration.getBoolean("backup.path.allow_change", true)) {
                menu.findItem(R.id.action_choose_backup_location).setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_clean_backup_files) {
            // The item is consumed even when there is nothing to delete, so the event never
            // reaches the superclass.
            if (backupExists) clean();
            return true;
        }
        if (itemId == R.id.action_choose_backup_location) {
            // The chooser opens at the current backup folder and reports the pick to
            // onFolderSelection through the callback.
            new TorvitecFolderChooserDialog.Builder(getActivity())
                    .callback(this)
                    .initialPath(backupService.getBackupFolder().getAbsolutePath())
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFolderSelection(TorvitecFolderChooserDialog dialog, File path) {
        // Every occurrence of the external storage root is removed, so the stored preference is
        // relative to that root; for example, root "/storage/emulated/0" and pick
        // "/storage/emulated/0/Backups" give "/Backups".
        String newBackupPath = path.getAbsolutePath()
                .replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putString("backup.dir", newBackupPath).apply();
        // Passing null makes setupView look a backup file up again through backupService instead
        // of reusing one.
        setupView(null);
    }

    @Override
    public void refreshView() {
        // The two panels are toggled together, so exactly one of the unavailable notice and the
        // main content is visible.
        if (LocalMediaHelper.isExternalStorageAvailable(getContext())) {
            view.findViewById(R.id.external_storage_not_available).setVisibility(View.GONE);
            view.findViewById(R.id.main).setVisibility(View.VISIBLE);
            setupView(null);
        } else {
            view.findViewById(R.id.external_storage_not_available).setVisibility(View.VISIBLE);
            view.findViewById(R.id.main).setVisibility(View.GONE);
        }
    }

    /**
     * Updates the last-backup label and the restore button from backupService and refreshes
     * backupExists as a side effect. When backupFile is given it supplies the date directly, as
     * Backup does with the file it has just written; when it is null, the first entry of
     * getAllBackupFiles is used.
     */
    protected void setupView(File backupFile) {
        this.view.findViewById(R.id.backup_button).setOnClickListener(this);
        TextView lastBackupDateTextView = (TextView) this.view.findViewById(R.id.last_backup_text);
        backupExists = backupService.backupExists();
        if (backupFile == null && backupExists) {
            File[] backupFiles = backupService.getAllBackupFiles();
            if (backupFiles != null && backupFiles.length > 0) {
                backupFile = backupFiles[0];
            }
        }
        if (!backupExists) {
            // With no backup, the restore button is disabled and the label shows the never text;
            // its click listener is attached only in the other branch.
            getView().findViewById(R.id.restore_button).setEnabled(false);
            lastBackupDateTextView.setText(getText(R.string.never_text));
        } else {
            getView().findViewById(R.id.restore_button).setEnabled(true);
            // PrettyTime formats the file's modification time relative to now, as text such as "3
            // minutes ago".
            PrettyTime prettyTime = new PrettyTime();
            Calendar backupDate = Calendar.getInstance();
            backupDate.setTimeInMillis(backupFile.lastModified());
            lastBackupDateTextView.setText(prettyTime.format(backupDate));
            getView().findViewById(R.id.restore_button).setOnClickListener(this);
        }
    }

    /**
     * The warning dialog appears only when a backup already exists; otherwise the Backup task
     * starts at once. Either way the task runs asynchronously and reports back in its
     * onPostExecute.
     */
    protected void backup() {
        if (backupExists) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title(R.string.backup_dialog_title);
            builder.content(R.string.backup_warning_message);
            builder.positiveText(android.R.string.ok);
            builder.negativeText(android.R.string.cancel);
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    new Backup().execute();
                }
            });
            builder.show();
        } else {
            new Backup().execute();
        }
    }

    /**
     * Always asks for confirmation first; Restore is started only from the positive button, so
     * cancelling starts nothing.
     */
    protected void restore() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.restore_dialog_title);
        builder.content(R.string.restore_warning_message);
        builder.positiveText(android.R.string.ok);
        builder.negativeText(android.R.string.cancel);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                new Restore().execute();
            }
        });
        builder.show();
    }

    /**
     * Reached only while backupExists is true; confirming runs the Clean task, which does the
     * removal off the main thread.
     */
    protected void clean() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.remove_dialog_title);
        builder.content(R.string.remove_warning_message);
        builder.positiveText(android.R.string.yes);
        builder.negativeText(android.R.string.no);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                new Clean().execute();
            }
        });
        builder.show();

    }

    /**
     * Deletes the backup through removeBackup in the background and reports the outcome in a
     * dialog; on success the view is rebuilt, so the restore button becomes disabled.
     */
    public class Clean extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return backupService.removeBackup();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                // Set here as well as inside setupView, which rereads it from backupService right
                // after.
                backupExists = false;
                setupView(null);
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(R.string.remove_dialog_title);
                builder.content(R.string.clean_success_message);
                builder.positiveText(android.R.string.ok);
                builder.show();
            } else {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(R.string.remove_dialog_title);
                builder.content(R.string.something_went_wrong_text);
                builder.positiveText(android.R.string.ok);
                builder.show();
            }
        }
    }

    /**
     * Runs backupService.restore in the background behind a progress dialog. Any File arguments
     * given to execute are ignored, and an IOException or ImportException becomes false, so
     * onPostExecute shows the generic error.
     */
    public class Restore extends AsyncTask<File, Void, Boolean> {

        MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An indeterminate dialog with cancelable(false), so neither back nor an outside touch
            // closes it while the restore runs; onPostExecute dismisses it.
            progressDialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.restore_dialog_title)
                    .content(R.string.restore_progress_message)
                    .cancelable(false)
                    .progress(true, 0).build();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(File... params) {
            try {
                return backupService.restore();
            } catch (IOException e) {
                return false;
            } catch (ImportException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Dismissed before the result dialog is shown, on both success and failure.
            progressDialog.dismiss();
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title(R.string.restore_dialog_title);
            if (success) {
                builder.content(R.string.restore_success_text);
            } else {
                builder.content(R.string.something_went_wrong_text);
            }
            builder.positiveText(android.R.string.ok);
            builder.show();
        }
    }

    /**
     * Creates a backup in the background and yields the written file, or null when
     * backupService.backup threw an IOException or ExportException.
     */
    public class Backup extends AsyncTask<Void, Void, File> {

        MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.backup_dialog_title)
                    .content(R.string.backup_progress_message)
                    .cancelable(false)
                    .progress(true, 0).build();
            progressDialog.show();
        }

        @Override
        protected File doInBackground(Void... params) {
            try {
                return backupService.backup();
            } catch (IOException e) {
                return null;
            } catch (ExportException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            progressDialog.dismiss();
            if (file != null) {
                // Handing the new file to setupView makes the label show that file's own
                // modification time. Success shows no dialog; only failure does.
                setupView(file);
            } else {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(R.string.backup_dialog_title);
                builder.content(R.string.something_went_wrong_text);
                builder.positiveText(android.R.string.ok);
                builder.show();
            }
        }
    }

}

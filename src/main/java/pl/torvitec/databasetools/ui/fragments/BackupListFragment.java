/*
 * Shows the backup files that BackupService reports and lets the user create, restore, remove and
 * clean them, or pick another backup folder. refreshView and onFolderSelection load the files in
 * the background through loadInBackground, and onFinishedLoading stores them in
 * availableBackupFiles before building the header with setupView and the list with
 * setupBackupList. The AsyncTask inner classes Backup, Restore, Remove and Clean call the service
 * off the main thread. Their onPostExecute methods edit availableBackupFiles in place and notify
 * listAdapter. That adapter wraps the same list, so a finished load must come before these tasks
 * report back.
 */
package pl.torvitec.databasetools.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.software.shell.fab.ActionButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

import pl.torvitec.R;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.ui.LoadingScreen;
import pl.torvitec.core.ui.TorvitecFragment;
import pl.torvitec.core.ui.dialogs.TorvitecFolderChooserDialog;
import pl.torvitec.databasetools.exceptions.ExportException;
import pl.torvitec.databasetools.exceptions.ImportException;
import pl.torvitec.databasetools.services.BackupService;
import pl.torvitec.media.utils.LocalMediaHelper;

/**
 * The type argument List<File> is the result type that the LoadingScreen tasks return and that
 * onFinishedLoading receives.
 */
public class BackupListFragment extends TorvitecFragment<List<File>> implements View.OnClickListener, TorvitecFolderChooserDialog.FolderCallback,BackupFragment {
	@Inject("backupService")
	private BackupService      backupService;
	@Inject("configuration")
	private Configuration      configuration;

	/**
	 * Null until setupBackupList runs, and replaced on every finished load; Backup, Remove and
	 * Clean call notifyDataSetChanged on it.
	 */
	private ArrayAdapter<File> listAdapter;
	/**
	 * Index 0 is treated as the newest backup: setupView reads it for the last-backup text and
	 * Backup inserts there. It is wrapped in an ArrayList on load because the fixed-size list from
	 * Arrays.asList would reject the later add, remove and clear calls.
	 */
	private List<File>         availableBackupFiles;
	/**
	 * Root view kept from onCreateView; refreshView and the loading callbacks look their widgets
	 * up through it, so they need onCreateView to have run first.
	 */
	private View               view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this flag onCreateOptionsMenu is never called for the fragment.
		setHasOptionsMenu(true);
		view = inflater.inflate(R.layout.backup_fragment_list_layout, container, false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up files that changed while the fragment was in the
		// background.
		refreshView();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.backup_button) {
			backup();
		}
		else if (id == R.id.restore_button) {
			restore();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// With no external storage, no menu is inflated, so neither the clean item nor the folder
		// item is offered.
		if (LocalMediaHelper.isExternalStorageAvailable(getContext())) {
			inflater.inflate(R.menu.menu_backup_activity, menu);
			// The folder item stays visible unless the configuration sets this key to false.
			boolean allowChangeBackupLocation = configuration.getBoolean("backup.path.allow_change", true);
			if (!allowChangeBackupLocation) {
				menu.findItem(R.id.action_choose_backup_location).setVisible(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_clean_backup_files) {
			// An empty or not-yet-loaded list skips the confirmation dialog, but the event still
			// counts as handled.
			if (availableBackupFiles != null && !availableBackupFiles.isEmpty()) {
				clean();
			}
			return true;
		}
		else if (id == R.id.action_choose_backup_location) {
			// The chooser opens at the current backup folder and reports the choice to
			// onFolderSelection.
			new TorvitecFolderChooserDialog.Builder(getActivity()).callback(this)
					.initialPath(backupService.getBackupFolder().getAbsolutePath()).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onFolderSelection(TorvitecFolderChooserDialog torvitecFolderChooserDialog, File folder) {
		// stored relative to the external storage root
		String folderPath = folder.getAbsolutePath()
				.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
		// apply() updates the in-memory preferences at once and writes them to disk later.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
				.putString("backup.dir", folderPath).apply();
		// Unlike refreshView, this reload does not check that external storage is available first.
		loadInBackground(new LoadingScreen.Task<List<File>>() {
			@Override
			public List<File> doTask() {
				return new ArrayList<>(Arrays.asList(backupService.getAllBackupFiles()));
			}
		});
	}

	@Override
	public void onStartLoading() {
		// Hides the content while the background load runs; onFinishedLoading reverses both
		// changes.
		view.findViewById(R.id.load_screen).setVisibility(View.VISIBLE);
		view.findViewById(R.id.main).setVisibility(View.GONE);
	}

	@Override
	public void onFinishedLoading(List<File> result) {
		view.findViewById(R.id.load_screen).setVisibility(View.GONE);
		view.findViewById(R.id.main).setVisibility(View.VISIBLE);
		this.availableBackupFiles = result;
		// setupView runs first so the header and buttons reflect the new list; setupBackupList
		// then builds a fresh adapter over it.
		setupView();
		setupBackupList();
		((ActionButton) view.findViewById(R.id.backup_button)).playShowAnimation();
	}

	@Override
	public void refreshView() {
		if (LocalMediaHelper.isExternalStorageAvailable(getContext())) {
			view.findViewById(R.id.external_storage_not_available).setVisibility(View.GONE);
			loadInBackground(new LoadingScreen.Task<List<File>>() {
				@Override
				public List<File> doTask() {
					return new ArrayList<>(Arrays.asList(backupService.getAllBackupFiles()));
				}
			});
		}
		else {
			// No load is started in this branch, so availableBackupFiles and listAdapter keep
			// their earlier values.
			view.findViewById(R.id.external_storage_not_available).setVisibility(View.VISIBLE);
			view.findViewById(R.id.main).setVisibility(View.GONE);
			view.findViewById(R.id.load_screen).setVisibility(View.GONE);
		}
	}

	protected void setupView() {
		view.findViewById(R.id.backup_button).setOnClickListener(this);
		TextView lastBackup = (TextView) view.findViewById(R.id.last_backup_text);
		// An empty or null list disables restore and shows the empty-state view instead of the
		// list.
		if (availableBackupFiles == null || availableBackupFiles.size() == 0) {
			view.findViewById(R.id.restore_button).setEnabled(false);
			view.findViewById(R.id.available_backup_files).setVisibility(View.GONE);
			view.findViewById(R.id.no_backup_files).setVisibility(View.VISIBLE);
			lastBackup.setText(getText(R.string.never_text));
		}
		else {
			view.findViewById(R.id.restore_button).setEnabled(true);
			view.findViewById(R.id.available_backup_files).setVisibility(View.VISIBLE);
			view.findViewById(R.id.no_backup_files).setVisibility(View.GONE);
			// PrettyTime turns the file's modification time into a relative phrase such as "3
			// hours ago".
			File lastBackupFile = availableBackupFiles.get(0);
			PrettyTime p = new PrettyTime();
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(lastBackupFile.lastModified());
			lastBackup.setText(p.format(c));

			// The restore button gets its listener only when files exist.
			view.findViewById(R.id.restore_button).setOnClickListener(this);
		}
	}

	protected void setupBackupList() {
		// The ListView is found through the activity's view hierarchy, not through the fragment's
		// own view.
		ListView list = (ListView) getActivity().findViewById(R.id.available_backup_files_list);
		listAdapter = new ArrayAdapter<File>(getActivity(), R.layout.backup_timeline_item_layout, availableBackupFiles) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused and only fresh ones are inflated.
				View view = convertView;
				if (view == null) {
					view = LayoutInflater.from(getContext())
							.inflate(R.layout.backup_timeline_item_layout, parent, false);
				}

				// Reads the shared list directly, so in-place edits show up after
				// notifyDataSetChanged.
				final File item = availableBackupFiles.get(position);

				TextView title = (TextView) view.findViewById(R.id.title);
				TextView subtitle = (TextView) view.findViewById(R.id.subtitle);

				title.setText(getModificationDateString(item));
				subtitle.setText(item.getName());

				return view;
			}
		};
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, final View itemView, final int position, long l) {
				// The clicked position indexes the same list that the adapter displays.
				final File item = availableBackupFiles.get(position);

				final CharSequence[] restoreButtonText = {
						getActivity().getResources().getString(R.string.action_restore_backup_text),
						getActivity().getResources().getString(R.string.action_remove_backup_text)
				};
				MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
				builder.title(getModificationDateString(item));
				builder.items(restoreButtonText);
				builder.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View view, int i, CharSequence text) {
						// Choice 0 restores this file and choice 1 removes it, matching the order
						// of restoreButtonText.
						switch (i) {
							case 0:
								restore(item);
								break;
							case 1:
								// The tapped row view is passed on so Remove can fade that row
								// out.
								remove(itemView, item);
								break;
						}
					}
				});
				builder.show();
			}
		});
	}

	protected void backup() {
		new Backup().execute();
	}

	/**
	 * An empty vararg, as from the restore button, makes Restore call the service's no-argument
	 * restore; a single file restores that file.
	 */
	protected void restore(final File... vararg) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
		builder.title(R.string.restore_dialog_title);
		builder.content(R.string.restore_warning_message);
		builder.positiveText(android.R.string.ok);
		builder.negativeText(android.R.string.cancel);
		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				// Only the positive button starts the task; cancelling leaves everything as it
				// was.
				new Restore().execute(vararg);
			}
		});
		builder.show();
	}

	protected void remove(final View item, final File file) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
		builder.title(R.string.remove_dialog_title);
		builder.content(R.string.remove_warning_message);
		builder.positiveText(android.R.string.yes);
		builder.negativeText(android.R.string.no);
		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				// The row view goes to the constructor for the animation, and the file is the
				// task's only argument.
				new Remove(item).execute(file);
			}
		});
		builder.show();
	}

	protected void clean() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
		builder.title(R.string.clean_dialog_title);
		builder.content(R.string.clean_warning_message);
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

	protected String getModificationDateString(File file) {
		// Joins the locale's long date format and time format of the file's modification time with
		// a space; the list rows and the item dialog title both use it.
		return DateFormat.getLongDateFormat(getActivity()).format(file.lastModified()) + " " + DateFormat
				.getTimeFormat(getActivity()).format(file.lastModified());
	}

	private void animateNewItem() {
		final ListView backupFiles = (ListView) getActivity().findViewById(R.id.available_backup_files_list);
		// Scrolling to the top makes position 0 the first child; the post waits for layout so
		// getChildAt(0) returns that row.
		backupFiles.setSelection(0);
		backupFiles.post(new Runnable() {
			@Override
			public void run() {
				View item = backupFiles.getChildAt(0);
				// The row's background view flashes as a highlight: the row fades in, then the
				// background fades out and is hidden.
				final View background = item.findViewById(R.id.item_background);
				final Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
				fadeIn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						final Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
						background.startAnimation(fadeOut);
						fadeOut.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// Hiding the background after the fade-out keeps the highlight
								// from reappearing.
								background.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				item.setVisibility(View.VISIBLE);
				background.setVisibility(View.VISIBLE);
				item.startAnimation(fadeIn);
			}
		});
	}

	private void animateRemoveItem(final int position, final View item) {
		item.post(new Runnable() {
			@Override
			public void run() {
				Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
				// A 100 ms duration replaces the duration from the animation resource.
				fadeOut.setDuration(100);
				fadeOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The entry is removed only when the fade ends, so the row stays visible
						// during the animation; setupView then switches to the empty state if this
						// was the last file.
						availableBackupFiles.remove(position);
						listAdapter.notifyDataSetChanged();
						setupView();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				item.startAnimation(fadeOut);
			}
		});
	}

	/**
	 * Returns the file's index in availableBackupFiles after a successful removal, or -1 when the
	 * service reports failure.
	 */
	public class Remove extends AsyncTask<File, Void, Integer> {
		private View item;

		public Remove(View item) {
			this.item = item;
		}

		@Override
		protected Integer doInBackground(File... vararg) {
			if (backupService.removeBackup(vararg[0])) {
				// indexOf also gives -1 when the file is no longer in the list, and that case also
				// shows the error dialog.
				return availableBackupFiles.indexOf(vararg[0]);
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer positionToRemove) {
			super.onPostExecute(positionToRemove);
			// Any non-negative position is animated out; -1 shows a generic error dialog instead.
			if (positionToRemove > -1) {
				animateRemoveItem(positionToRemove, item);
			}
			else {
				MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
				builder.title(R.string.remove_dialog_title);
				builder.content(R.string.something_went_wrong_text);
				builder.positiveText(android.R.string.ok);
				builder.show();
			}
		}
	}

	public class Restore extends AsyncTask<File, Void, Boolean> {
		MaterialDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// progress(true, 0) gives an indeterminate spinner, and cancelable(false) keeps the
			// dialog up until onPostExecute dismisses it.
			progressDialog = new MaterialDialog.Builder(getActivity()).title(R.string.restore_dialog_title)
					.content(R.string.restore_progress_message).cancelable(false).progress(true, 0).build();
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(File... f) {
			try {
				// A null or empty argument array falls back to the service's restore with no file
				// chosen.
				if (f == null || f.length <= 0) {
					return backupService.restore();
				}
				else {
					return backupService.restore(f[0], true, true);
				}
			}
			catch (IOException e) {
				return false;
			}
			catch (ImportException e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
			builder.title(R.string.restore_dialog_title);
			if (result) {
				builder.content(R.string.restore_success_text);
			}
			else {
				builder.content(R.string.something_went_wrong_text);
			}
			builder.positiveText(android.R.string.ok);
			builder.show();
		}
	}

	/**
	 * Runs the export in the background and returns the new file, or null on IOException or
	 * ExportException.
	 */
	public class Backup extends AsyncTask<Void, Void, File> {
		MaterialDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new MaterialDialog.Builder(getActivity()).title(R.string.backup_dialog_title)
					.content(R.string.backup_progress_message).cancelable(false).progress(true, 0).build();
			progressDialog.show();
		}

		@Override
		protected File doInBackground(Void... voids) {
			try {
				return backupService.backup();
			}
			catch (IOException e) {
				return null;
			}
			catch (ExportException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(File file) {
			super.onPostExecute(file);
			progressDialog.dismiss();
			if (file != null) {
				// The file is inserted only if the list is empty or its newest entry has a
				// different name, so the same name never appears twice in a row at the top.
				if (availableBackupFiles.isEmpty() || !availableBackupFiles.get(0).getName().equals(file.getName())) {
					availableBackupFiles.add(0, file);
					listAdapter.notifyDataSetChanged();
					// setupView refreshes the last-backup text from the new head before
					// animateNewItem highlights the top row.
					setupView();
					animateNewItem();
				}
			}
			else {
				MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
				builder.title(R.string.backup_dialog_title);
				builder.content(R.string.something_went_wrong_text);
				builder.positiveText(android.R.string.ok);
				builder.show();
			}
		}
	}

	public class Clean extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... vararg) {
			// Stops at the first file that cannot be removed. Files deleted before it stay
			// deleted. The list is cleared when every removal succeeds, and reloaded otherwise.
			for (File file : availableBackupFiles) {
				// Runs on the background thread over the same list the adapter displays.
				if (!backupService.removeBackup(file)) {
					return false;
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// Clearing in place empties the adapter's list too; setupView then shows the empty
				// state.
				availableBackupFiles.clear();
				listAdapter.notifyDataSetChanged();
				setupView();
				MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
				builder.title(R.string.clean_dialog_title);
				builder.content(R.string.clean_success_message);
				builder.positiveText(android.R.string.ok);
				builder.show();
			}
			else {
				// After a partial clean, reloading from the service makes the list match the files
				// that remain.
				refreshView();
				MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
				builder.title(R.string.clean_dialog_title);
				builder.content(R.string.something_went_wrong_text);
				builder.positiveText(android.R.string.ok);
				builder.show();
			}
		}
	}
}

/*
 * Declares one no-argument callback, refreshView, which BackupListFragment implements.
 */
package pl.torvitec.databasetools.ui.fragments;

public interface BackupFragment {
	public void refreshView();
}

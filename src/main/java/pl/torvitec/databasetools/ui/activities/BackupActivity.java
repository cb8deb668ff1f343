/*
 * Shows the backup screen: sets the layout, asks for storage write permission, then places one of
 * two backup fragments in the container according to a configuration flag. When that permission is
 * later granted, the chosen fragment is refreshed and the options menu is rebuilt.
 */
package pl.torvitec.databasetools.ui.activities;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;

import pl.torvitec.R;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.ui.TorvitecActivity;
import pl.torvitec.core.ui.TorvitecFragment;
import pl.torvitec.core.utils.Utilities;
import pl.torvitec.databasetools.ui.fragments.BackupFragment;
import pl.torvitec.databasetools.ui.fragments.BackupListFragment;
import pl.torvitec.databasetools.ui.fragments.BackupSingleFragment;

public class BackupActivity extends TorvitecActivity {

    /**
     * backup request code
     */
    public static final int BACKUP_REQUEST_CODE = 9;

    /**
     * Read in onCreate to pick the fragment, so it must be injected before then.
     */
    @Inject("configuration")
    private Configuration configuration;

    /**
     * Keeps the fragment chosen in onCreate so the permission callback can refresh it.
     */
    private BackupFragment backupFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_activity_layout);

        // The answer arrives asynchronously in onRequestPermissionsResult, matched by
        // BACKUP_REQUEST_CODE.
        Utilities.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, BACKUP_REQUEST_CODE, R.string.permission_storage_explanation);

        TorvitecFragment fragment;
        // When "backup.single" is true, the single-backup screen is shown; otherwise, the backup
        // list.
        if (configuration.getBoolean("backup.single")) {
            fragment = new BackupSingleFragment();
        } else {
            fragment = new BackupListFragment();
        }
        backupFragment = (BackupFragment) fragment;
        replaceFragment(fragment, R.id.container);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on this activity's own request and only when the permission was granted.
        if(requestCode == BACKUP_REQUEST_CODE && Utilities.isPermissionGranted(grantResults)){
            backupFragment.refreshView();
            invalidateOptionsMenu();
        }
    }
}

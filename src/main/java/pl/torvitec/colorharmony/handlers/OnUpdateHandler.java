/*
 * Runs after an app update. It picks at most one tutorial screen from the version updated from,
 * launches it as a fresh task, then always runs the backup-relocation patch. The patch, also
 * called from OnInstallHandler, moves a colors.zip backup from an older external-storage folder
 * into CORRECT_BACKUP_PATH, keeping the newer copy, and then deletes the old folder tree. moveFile
 * copies through file channels and deletes the source afterwards.
 */
package pl.torvitec.colorharmony.handlers;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;

import org.apache.commons.io.FileUtils;

import pl.torvitec.colorharmony.Update39TutorialActivity;
import pl.torvitec.colorharmony.Update48TutorialActivity;
import pl.torvitec.colorharmony.Update59TutorialActivity;
import pl.torvitec.colorharmony.Update61TutorialActivity;
import pl.torvitec.colorharmony.Update69TutorialActivity;
import pl.torvitec.core.utils.Utilities;

public class OnUpdateHandler implements pl.torvitec.core.handlers.OnUpdateHandler {
    /**
     * Relative to the external storage root.
     */
    private static final String CORRECT_BACKUP_PATH = "torvitec/colorharmony/backup";

    @Override
    public void handle(Context context, int previousVersion, int currentVersion) {
        Crashlytics.log(Log.DEBUG,"On_update_handler", "handle");
        Intent intent = null;
        // Bounds are checked from lowest to highest, so only the first match wins. For example,
        // previousVersion 45 fails the 39 check, matches the 48 check, and shows only the
        // version-48 tutorial. From 69 upward, intent stays null.
        if (previousVersion < 39)
        {
            intent = new Intent(context, Update39TutorialActivity.class);
        }
        else if (previousVersion < 48)
        {
            intent = new Intent(context, Update48TutorialActivity.class);
        }
        else if (previousVersion < 59)
        {
            intent = new Intent(context, Update59TutorialActivity.class);
        }
        else if (previousVersion < 61)
        {
            intent = new Intent(context, Update61TutorialActivity.class);
        }
        else if (previousVersion < 69)
        {
            intent = new Intent(context, Update69TutorialActivity.class);
        }

        if (intent != null)
        {
            // Starts the tutorial in a new, cleared task, as the install handler does.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        // Runs whether or not a tutorial started; the patch itself does nothing unless
        // previousVersion is below 37.
        patch35_37(context, previousVersion, currentVersion);
    }

    public void patch35_37(Context context, int previousVersion, int currentVersion) {
        // Acts only for updates from below 37, and only when external-storage write permission is
        // granted.
        if(previousVersion < 37 && Utilities.isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // MEDIA_MOUNTED means external storage is present with read and write access.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File storageDirectory = Environment.getExternalStorageDirectory();
                // считываем нужный файл с ошибочной локации
                File oldBackupDirectory = new File(storageDirectory, "@{user(string)}(powsty");
                File oldBackupDirectory2 = new File(oldBackupDirectory, "colorharmony");
                File oldBackupDirectory3 = new File(oldBackupDirectory2, "backup)");
                File oldBackupFile = new File(oldBackupDirectory3, "colors.zip");
                if (oldBackupFile.exists()) {
                    // получаем файл назначения корректной локации
                    File newBackupDirectory = new File(storageDirectory, CORRECT_BACKUP_PATH);
                    File newBackupFile = new File(newBackupDirectory, "colors.zip");
                    // Moves when there is no new file yet, or when the new file's modification
                    // time is earlier than the old one's. If the new file is newer, nothing is
                    // moved, and the old file goes away with its folder below.
                    if (!newBackupFile.exists() || (new Date(newBackupFile.lastModified()).before(new Date(oldBackupFile.lastModified())))) {
                        try {
                            moveFile(oldBackupFile, newBackupFile);
                        } catch (IOException e) {
                            // Leaves the patch at once, skipping the folder deletion that follows.
                            return;
                        }
                    }
                    // The whole old tree is removed unless the move failed with an error.
                    try {
                        // удаляем все старые файлы
                        FileUtils.deleteDirectory(oldBackupDirectory);
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Copies sourceFile into destinationFile, then deletes the source. An existing destination is
     * overwritten because FileOutputStream truncates it on open.
     */
    private void moveFile(File sourceFile, File destinationFile) throws IOException {
        FileChannel fromChannel = null;
        FileChannel toChannel = null;
        // Creates the missing parent folders and an empty target before opening the output stream.
        if (!destinationFile.exists()) {
            destinationFile.getParentFile().mkdirs();
            destinationFile.createNewFile();
        }

        try {
            toChannel = new FileOutputStream(destinationFile).getChannel();
            fromChannel = new FileInputStream(sourceFile).getChannel();

            // Transfers from offset 0 up to the source size in a single transferTo call.
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
            fromChannel.close();
            // Reached only if the transfer did not throw; the source channel is closed before the
            // file is deleted.
            sourceFile.delete();
        } finally {
            // Closes whichever channels were opened, including when opening or transferring
            // throws.
            if (fromChannel != null) {
                fromChannel.close();
            }
            if (toChannel != null) {
                toChannel.close();
            }
        }
    }
}

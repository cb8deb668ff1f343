/*
 * Static Android helpers: Java object serialization packed into Base64 text and back, runtime
 * permission checks and requests with an optional explanation dialog, a resource's
 * android.resource URI, the device's ANDROID_ID, memory and CPU core counts, and closing a stream
 * while ignoring errors. The total RAM and core count are read once and kept in static fields, and
 * the memory figures are in kilobytes.
 */
package pl.torvitec.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.torvitec.R;

public final class Utilities {

    private Utilities() {
    }

    /**
     * Undoes serialize: decodes the Base64 text and reads one object from the bytes; a null string
     * returns null, and bad Base64 or stream data makes the decode or read throw.
     */
    public static Object deserialize(String str) throws IOException, ClassNotFoundException {
        if (str != null) {
            byte[] data = Base64.decode(str, Base64.DEFAULT);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            Object object = ois.readObject();
            ois.close();
            return object;
        }

        return null;
    }

    /**
     * The object stream is closed before the bytes are taken so that all buffered data is flushed
     * into them; Base64.DEFAULT output can contain line breaks.
     */
    public static String serialize(Serializable obj) throws IOException {
        if (obj != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            oos.close();
            return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }

        return null;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when the array is not empty and every entry is granted; {GRANTED, DENIED} gives
     * false, and an empty array gives false.
     */
    public static boolean isPermissionGranted(@NonNull int[] grantResults) {
        if (grantResults.length > 0) {
            boolean granted = true;
            for (int result : grantResults) {
                granted = granted && result == PackageManager.PERMISSION_GRANTED;
            }
            return granted;
        }
        return false;
    }

    public static boolean requestPermission(final Activity activity, final String permission, final int requestCode, @StringRes int explanationResId) {
        return requestPermission(activity, new String[]{permission}, requestCode, explanationResId);
    }

    /**
     * Returns true at once when every permission is already held. Otherwise it asks for all of
     * them, either at once or from the dialog's OK button, and returns false; the answer arrives
     * later in the activity's permission result callback with requestCode.
     */
    public static boolean requestPermission(final Activity activity, final String[] permissions, final int requestCode, @StringRes int explanationResId) {

        boolean granted = true;
        for (String permission : permissions)
            granted = granted && isPermissionGranted(activity, permission);

        if (!granted) {
            boolean shouldShowExplanation = false;
            for (String permission : permissions)
                shouldShowExplanation = shouldShowExplanation || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);

            // The dialog is shown when at least one permission needs a rationale and a text
            // resource is given, with 0 meaning none; pressing Cancel sends no request.
            if (shouldShowExplanation && explanationResId != 0) {
                new MaterialDialog.Builder(activity)
                        .title(R.string.permission_explanation_title)
                        .content(explanationResId)
                        .positiveText(android.R.string.ok)
                        .negativeText(android.R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
            return false;
        }
        return true;
    }

    public static Uri resourceToUri(Context context, int resID) {
        return Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                        context.getResources().getResourcePackageName(resID) + "/" +
                        context.getResources().getResourceTypeName(resID) + "/" +
                        context.getResources().getResourceEntryName(resID));
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Zero means not read yet; a failed read leaves it at zero, so the file is read again on the
     * next call.
     */
    private static long ramTotal;

    /**
     * The first line of /proc/meminfo is the MemTotal line in kB; for "MemTotal: 2048000 kB" the
     * result is 2048000. An I/O error or a line without digits returns -1.
     */
    public static long getTotalRam(Context context) {
        if (ramTotal > 0) {
            return ramTotal;
        }

        RandomAccessFile reader = null;
        String load;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            // Keeps the last run of digits on the line, not the first.
            while (m.find()) {
                value = m.group(1);
            }

            // An empty value, when no digits were found, throws NumberFormatException and leads to
            // the -1 return.
            ramTotal = Long.parseLong(value);

            return ramTotal;
        } catch (IOException | NumberFormatException ignored) {
            return -1;
        } finally {
            closeStream(reader);
        }
    }

    public static long getAvailableRam(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes, so dividing by 1024 gives kB, the same unit that getTotalRam
        // returns.
        return memoryInfo.availMem / 1024l;
    }

    public static long getUsedRam(Context context) {
        // Both values are in kB; when the total cannot be read, the -1 makes this negative.
        return getTotalRam(context) - getAvailableRam(context);
    }

    private static int cores;

    /**
     * The count is kept after the first positive result; a result of zero is worked out again on
     * the next call.
     */
    public static int getNumberOfCores() {
        if (cores > 0) {
            return cores;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            cores = Runtime.getRuntime().availableProcessors();
            return cores;
        } else {
            //Older versions: get data from /sys/.
            try {
                // On older releases the cores are counted as the cpu0, cpu1 and so on entries in
                // /sys/devices/system/cpu.
                class CpuFilter implements FileFilter {
                    @Override
                    public boolean accept(File pathname) {
                        //Check if filename is "cpu", followed by a number
                        return Pattern.matches("cpu[0-9]+", pathname.getName());
                    }
                }

                //Get directory containing CPU info
                File dir = new File("/sys/devices/system/cpu/");
                //Filter to only list the devices we care about
                File[] files = dir.listFiles(new CpuFilter());

                //Return the number of cores (virtual CPU devices)
                cores = files.length;
                return cores;

            } catch (Exception ignored) { //Default to return 1 core
                // Any failure, such as listFiles returning null and causing the
                // NullPointerException on files.length, reports a single core without storing it.
                return 1;
            }
        }
    }

    /**
     * A null argument and any IOException from close are ignored, so this can be called from a
     * finally block without an extra check.
     */
    public static void closeStream(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException ignored) {
            // Ignore.
        }
    }

}

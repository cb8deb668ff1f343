/*
 * Packs a given set of files into one zip archive, and extracts an archive into a folder. zip
 * names each entry by its path relative to a source folder. unzip refuses any entry whose resolved
 * path leaves the target folder and returns the files it wrote. Both copy data through a 2048-byte
 * buffer and close their streams in finally blocks.
 */
package pl.torvitec.databasetools.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    private static final int BUFFER = 2048;

    private ZipUtils() {
    }

    /**
     * Each element of files must be a regular file, since it is opened with FileInputStream;
     * folders are not walked. Closing out also closes the underlying FileOutputStream and finishes
     * the archive, and target itself is returned.
     */
    public static File zip(File target, File sourceDir, File... files) throws IOException {
        FileOutputStream fos = new FileOutputStream(target);
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(fos));
        try {
            byte data[] = new byte[BUFFER];
            for (int i = 0; i < files.length; i++) {
                FileInputStream fi = new FileInputStream(files[i]);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
                try {
                    // entry name is the path relative to sourceDir
                    String entryPath = files[i].getPath();
                    // Example: sourceDir "/data/db" and file "/data/db/x/a.db" give "/x/a.db",
                    // which becomes "x/a.db" once the separator is stripped; a file outside
                    // sourceDir keeps its full path minus any leading separator.
                    if (entryPath.startsWith(sourceDir.getPath())) {
                        entryPath = entryPath.substring(sourceDir.getPath().length());
                    }
                    if (entryPath.startsWith(File.separator)) {
                        entryPath = entryPath.substring(1);
                    }
                    ZipEntry entry = new ZipEntry(entryPath);
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
        } finally {
            out.close();
        }
        return target;
    }

    /**
     * Returns only the regular files written, in archive order; directory entries are created but
     * not listed. A file that already exists under an entry's name is overwritten.
     */
    public static List<File> unzip(File targetDir, File zipFile) throws IOException {
        FileInputStream fis = new FileInputStream(zipFile);
        ZipInputStream zi = new ZipInputStream(new BufferedInputStream(fis));
        try {
            byte data[] = new byte[BUFFER];
            String targetPath = targetDir.getCanonicalPath();

            ZipEntry ze = null;
            List<File> result = new LinkedList<File>();
            while ((ze = zi.getNextEntry()) != null) {
                File newFile = new File(targetDir, ze.getName());
                // reject entries that would be extracted outside targetDir
                String newPath = newFile.getCanonicalPath();
                // Canonical paths resolve ".." and links. With targetDir "/t", entry "../x"
                // resolves to "/x" and is rejected, and the separator suffix keeps "/tx" from
                // passing as inside "/t".
                if (!newPath.equals(targetPath) && !newPath.startsWith(targetPath + File.separator)) {
                    zi.close();
                    throw new IOException("Zip entry outside target directory: " + ze.getName());
                }
                if (ze.isDirectory()) {
                    newFile.mkdirs();
                    continue;
                } else {
                    // Creates missing parent folders for file entries whose directory entry comes
                    // later or is absent from the archive.
                    newFile.getParentFile().mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(newFile);
                try {
                    int count = 0;
                    while ((count = zi.read(data)) != -1) {
                        fos.write(data, 0, count);
                    }
                } finally {
                    fos.close();
                }
                zi.closeEntry();
                result.add(newFile);
            }
            return result;
        } finally {
            zi.close();
        }
    }

}

/*
 * Writes a list of files into one zip archive and extracts an archive into a folder. Zip stores
 * each entry under its path relative to a given base folder. Unzip recreates directory entries,
 * writes file entries, and returns the extracted files. Unzip rejects any entry whose canonical
 * path lands outside the output folder. All copying streams through a fixed 2048-byte buffer.
 */
package pl.torvitec.colorharmony.backup.utils;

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

    private ZipUtils() {}

    /**
     * Entry names are computed per file. With inputFolder /data/app, the file /data/app/db/x.db
     * gives /db/x.db, then db/x.db once the leading separator is dropped. A file outside the
     * folder keeps its full path minus the leading separator. An empty filesToZip yields an
     * archive with no entries.
     */
    public static File zip(final File destinationFile, final File inputFolder, final File... filesToZip) throws IOException {
        FileOutputStream fos = new FileOutputStream(destinationFile);
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
        BufferedInputStream origin;

        byte data[] = new byte[BUFFER];

        try {
        for (int i = 0; i < filesToZip.length; i++) {
            FileInputStream fi = new FileInputStream(filesToZip[i]);
            origin = new BufferedInputStream(fi, BUFFER);
            try {

            String path = filesToZip[i].getPath();
            String zipRelativePath = path.startsWith(inputFolder.getPath())
                    ? path.substring(inputFolder.getPath().length()) : path;

            if (zipRelativePath.startsWith(File.separator)) {
                zipRelativePath = zipRelativePath.substring(1);
            }

            ZipEntry entry = new ZipEntry(zipRelativePath);
            zos.putNextEntry(entry);
            int count;

            while ((count = origin.read(data, 0, BUFFER)) != -1) {
                zos.write(data, 0, count);
            }

            } finally {
                origin.close();
            }
        }
        } finally {
            // Closing the ZipOutputStream writes the archive's central directory; without it the
            // destination file is not a readable zip.
            zos.close();
        }

        return destinationFile;
    }

    /**
     * Returns extracted regular files in archive order; directory entries are created but not
     * listed.
     */
    public static List<File> unzip(File outputFolder, File file) throws IOException {
        FileInputStream is;
        ZipInputStream zis;
        FileOutputStream fos;

        is = new FileInputStream(file);
        zis = new ZipInputStream(new BufferedInputStream(is));

        // Byte Buffer
        byte[] buffer = new byte[BUFFER];
        ZipEntry ze;

        List<File> unzippedFiles = new LinkedList<>();
        // The trailing separator makes the prefix check strict. A sibling such as /out2/x does not
        // pass as inside /out.
        String outputPath = outputFolder.getCanonicalPath() + File.separator;

        try {
        while ((ze = zis.getNextEntry()) != null) {
            File newFile = new File(outputFolder, ze.getName());

            // reject entries that would resolve outside the output folder
            if (!newFile.getCanonicalPath().startsWith(outputPath)) {
                zis.close();
                throw new IOException("Zip entry outside of target folder: " + ze.getName());
            }

            if (ze.isDirectory()) {
                newFile.mkdirs();
            } else {
                // Parent directories are created here because an archive need not contain explicit
                // directory entries before its files.
                newFile.getParentFile().mkdirs();

                fos = new FileOutputStream(newFile);
                int length;

                try {
                while ((length = zis.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
                } finally {
                    fos.close();
                }
                // closeEntry is needed before getNextEntry can move on.
                zis.closeEntry();
                unzippedFiles.add(newFile);
            }

        }
        } finally {
            zis.close();
        }

        return unzippedFiles;
    }

}

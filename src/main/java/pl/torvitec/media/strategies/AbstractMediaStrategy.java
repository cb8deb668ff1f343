/*
 * Holds the Context shared by every strategy and routes all stream access through its content
 * resolver. Reading, writing and the generic copy therefore work for any URI the resolver can
 * open.
 */
package pl.torvitec.media.strategies;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public abstract class AbstractMediaStrategy
        implements MediaStrategy
{
    @NonNull
    protected final Context context;

    public AbstractMediaStrategy(@NonNull Context context)
    {
        this.context = context;
    }

    @Override
    public void copyMedia(@NonNull Uri source,
                          @NonNull Uri dest) throws IOException
    {
        // The nested try-with-resources closes the output before the input, and still closes the
        // input if opening the destination fails. IOUtils.copy reads the source to its end.
        try (InputStream input = getInputStream(source))
        {
            try (OutputStream output = getOutputStream(dest))
            {
                IOUtils.copy(input, output);
                output.flush();
            }
        }
    }

    //<editor-fold desc="Protected Methods">
    protected BufferedReader getReader(@NonNull Uri source) throws FileNotFoundException
    {
        // No charset is passed, so text is read in the platform default. Closing the reader also
        // closes the underlying stream.
        return new BufferedReader(new InputStreamReader(getInputStream(source)));
    }

    protected InputStream getInputStream(@NonNull Uri source)
            throws FileNotFoundException
    {
        return context.getContentResolver().openInputStream(source);
    }

    protected OutputStream getOutputStream(@NonNull Uri dest) throws FileNotFoundException
    {
        return context.getContentResolver().openOutputStream(dest);
    }
    //</editor-fold>
}

/*
 * Base for document strategies, fixing what they share: the documents directory, the MediaStore
 * files collection, no relative path, and an always-true request for the user to pick a location.
 * Subclasses add type support, the MIME type, reading and writing.
 */
package pl.torvitec.media.strategies;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;

public abstract class AbstractDocumentMediaStrategy
        extends AbstractMediaStrategy
        implements MediaStrategy
{
    public AbstractDocumentMediaStrategy(@NonNull Context context)
    {
        super(context);
    }

    @NonNull
    @Override
    public String getStorageType()
    {
        return Environment.DIRECTORY_DOCUMENTS;
    }

    @NonNull
    @Override
    public Uri getSharedStorageUri()
    {
        // VOLUME_EXTERNAL_PRIMARY exists only from API 29, so earlier systems name the "external"
        // volume directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            return MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        }

        return MediaStore.Files.getContentUri("external");
    }

    @Override
    public void removeMedia(@NonNull Uri uri) throws IOException
    {
        // A plain file whose delete fails raises IOException. Otherwise a URI the resolver can
        // give a type for is removed through DocumentsContract, and one it cannot type is left
        // alone without error.
        File file = new File(uri.getPath());
        if (file.exists())
        {
            if (!file.delete())
            {
                throw new IOException("Could not delete file: " + file.getPath());
            }
        }
        else if (context.getContentResolver().getType(uri) != null)
        {
            DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        }
    }

    @NonNull
    @Override
    public String getPrivateStorageName()
    {
        return "documents";
    }

    @Override
    public String getSharedStorageRelativePath()
    {
        return null;
    }

    @Override
    public <T> boolean shouldAskForLocation(@NonNull T media)
    {
        return true;
    }
}

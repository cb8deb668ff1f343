package pl.torvitec.media.internal.index;

import android.net.Uri;

import java.util.Date;

import pl.torvitec.media.enumerations.MediaStorageType;

/**
 * One entry of the media index: where the media of an id is stored and of which class it is.
 * Kept by the index store as JSON through the media Gson, which writes the Uri and the Class as
 * plain strings.
 */
public class MediaIndex
{
    private String id;
    private Uri uri;
    private MediaStorageType location;
    /**
     * Raw Class, so that the Gson adapter registered for Class.class applies to this field.
     */
    private Class type;
    private Date creationDate;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public Uri getUri()
    {
        return uri;
    }

    public void setUri(Uri uri)
    {
        this.uri = uri;
    }

    public MediaStorageType getLocation()
    {
        return location;
    }

    public void setLocation(MediaStorageType location)
    {
        this.location = location;
    }

    public Class<?> getType()
    {
        return type;
    }

    public void setType(Class<?> type)
    {
        this.type = type;
    }

    public Date getCreationDate()
    {
        return creationDate;
    }

    public void setCreationDate(Date creationDate)
    {
        this.creationDate = creationDate;
    }
}

/*
 * Media accessors: data is read as T but written as a Bitmap, plus code and media type.
 */
package pl.torvitec.database.models;

import android.graphics.Bitmap;

public interface MediaModelInterface<T> {

	public T getData();

	public void setData(Bitmap data);

	public String getCode();

	public void setCode(String code);

	public String getMediaType();

	public void setMediaType(String mediaType);

}

/*
 * Abstract base joining Model state with the media accessor contract.
 */
package pl.torvitec.database.models;

import pl.torvitec.database.annotations.Name;

@Name("media")
public abstract class MediaModel<T> extends Model implements MediaModelInterface<T> {
}

/*
 * Adds to the basic media contract the operations that take an explicit directory or file path, so
 * callers can work outside the default media directory.
 */
package pl.torvitec.media.services;

import java.io.File;
import java.io.IOException;

public interface LocalMediaService<T> extends MediaService<T> {

    String getPath(String id, File directory);

    String save(T object, File directory) throws IOException;

    String save(T object, String id) throws IOException;

    String save(String id, T object, File directory) throws IOException;

    T get(String id, File directory) throws IOException;

    T getFromPath(String path) throws IOException;

}

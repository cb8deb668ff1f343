/*
 * Declares the terminal operations on the models of one class: counting, reading the first,
 * collecting into a list, a set or a caller-supplied collection, iterating, and removing.
 */
package pl.torvitec.database.managers.actions;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import pl.torvitec.database.models.Model;

public interface ModelActions<M extends Model> {

    long count() throws IOException;

    M first() throws IOException;

    List<M> toList() throws IOException;

    Iterator<M> iterator() throws IOException;

    <C extends Collection<M>> C to(C collection) throws IOException;

    Set<M> toSet() throws IOException;

    int remove() throws IOException;
}

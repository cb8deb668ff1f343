/*
 * Combines searching and sorting over one model class and redeclares the inherited operations
 * without IOException, so callers need not catch it; it adds removal by id, an interrupt flag for
 * removal, a Cursor view and lookup by id.
 */
package pl.torvitec.database.managers.actions;

import android.database.Cursor;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import pl.torvitec.database.models.Model;

public interface SQLiteModelActions<M extends Model> extends SearchModelActions<M>, SortModelActions<M> {

    @Override
    long count();

    @Override
    M first();

    @Override
    List<M> toList();

    @Override
    Iterator<M> iterator();

    @Override
    <C extends Collection<M>> C to(C collection);

    @Override
    Set<M> toSet();

    @Override
    int remove();

    int remove(boolean interrupt);

    int remove(long id);

    int remove(long id, boolean interrupt);

    Cursor toCursor();

    M id(long id);
}

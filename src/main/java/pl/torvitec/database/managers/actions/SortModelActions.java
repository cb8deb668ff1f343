/*
 * Sorts either by one field with an explicit order or by several fields, then continues with
 * conditions.
 */
package pl.torvitec.database.managers.actions;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.Order;

public interface SortModelActions<M extends Model> {

    SearchModelActions<M> sort(String field, Order order);

    SearchModelActions<M> sort(String... fields);
}

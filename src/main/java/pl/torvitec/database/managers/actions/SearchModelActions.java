/*
 * Adds a where step that starts a condition on the named field, opening the inline condition
 * chain.
 */
package pl.torvitec.database.managers.actions;

import pl.torvitec.database.managers.actions.where.InlineConditionOperator;
import pl.torvitec.database.models.Model;

public interface SearchModelActions<M extends Model> extends ModelActions<M> {

    InlineConditionOperator<M> where(String name);
}

/*
 * After a completed condition, and or or starts the next field condition; the inherited operations
 * end the chain.
 */
package pl.torvitec.database.managers.actions.where;

import pl.torvitec.database.managers.actions.SearchModelActions;
import pl.torvitec.database.models.Model;

public interface InlineConditionModelActions<M extends Model> extends SearchModelActions<M> {

    InlineConditionOperator<M> and(String name);

    InlineConditionOperator<M> or(String name);
}

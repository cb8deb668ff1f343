/*
 * Second half of a field condition: given the field named by where, and or or, each method
 * compares that field with a value and returns to the chain, where another condition or a terminal
 * operation can follow.
 */
package pl.torvitec.database.managers.actions.where;

import android.support.annotation.NonNull;

import java.util.Date;

import pl.torvitec.database.models.Model;

public interface InlineConditionOperator<M extends Model> {

    InlineConditionModelActions<M> equalTo(@NonNull String value);

    InlineConditionModelActions<M> equalTo(@NonNull Number value);

    InlineConditionModelActions<M> equalTo(@NonNull Date value);

    /**
     * The char and boolean overloads take primitives, so unlike the annotated object overloads
     * they cannot receive null.
     */
    InlineConditionModelActions<M> equalTo(char value);

    InlineConditionModelActions<M> equalTo(boolean value);

    InlineConditionModelActions<M> notEqualTo(@NonNull String value);

    InlineConditionModelActions<M> notEqualTo(@NonNull Number value);

    InlineConditionModelActions<M> notEqualTo(@NonNull Date value);

    InlineConditionModelActions<M> notEqualTo(char value);

    InlineConditionModelActions<M> notEqualTo(boolean value);

}

/*
 * A self-typed contract in which C is the implementing type, so every useVariable overload returns
 * C and placeholder bindings chain without casts.
 */
package pl.torvitec.database.queries;

import android.support.annotation.NonNull;

import java.util.Collection;

import pl.torvitec.database.models.Model;

public interface GenericCompiledQuery<T extends Model, C extends GenericCompiledQuery<T, C>> {

    Query<T> getQuery();

    C useVariable(Placeholder placeholder, char value);
    C useVariable(Placeholder placeholder, @NonNull Number value);
    C useVariable(Placeholder placeholder, @NonNull String value);
    C useVariable(Placeholder placeholder, @NonNull Collection value);

}

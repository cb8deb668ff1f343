/*
 * Declares a prepared query for model M that exposes its Query and binds named placeholders to
 * char, Number, String or Collection values.
 */
package pl.torvitec.database.queries;

import android.support.annotation.NonNull;

import java.util.Collection;

import pl.torvitec.database.models.Model;

/**
 * Simple wrapper for prepared query. Contains methods for replacing
 * placeholders.
 */

public interface CompiledQuery<M extends Model> extends GenericCompiledQuery<M, CompiledQuery<M>> {

    Query<M> getQuery();

    /**
     * These overloads repeat the parent's signatures with C fixed to CompiledQuery<M>, so each
     * binding returns a chainable compiled query.
     */
    CompiledQuery<M> useVariable(Placeholder placeholder, char value);
    CompiledQuery<M> useVariable(Placeholder placeholder, @NonNull Number value);
    CompiledQuery<M> useVariable(Placeholder placeholder, @NonNull String value);
    CompiledQuery<M> useVariable(Placeholder placeholder, @NonNull Collection value);

}

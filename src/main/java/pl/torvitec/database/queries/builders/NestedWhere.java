/*
 * The second half of a nested condition. After NestedWhereQuery's and/or methods name a column,
 * one call here completes the term and returns the NestedWhereQuery so the chain can go on. The
 * right-hand side comes in three forms: a literal value, a ModelQueryBuilder subquery, or a
 * Placeholder whose value is bound later through CompiledQuery.useVariable. A term is complete
 * only after one of these calls; stopping at the NestedWhere leaves the column without an
 * operator.
 */
package pl.torvitec.database.queries.builders;

import android.support.annotation.NonNull;

import java.util.Collection;

import pl.torvitec.database.queries.Placeholder;

public interface NestedWhere {

    /**
     * Boolean and char operands only allow equality tests; ordering comparisons exist only for
     * Number, subquery and Placeholder operands.
     */
    NestedWhereQuery equalTo(boolean other);

    NestedWhereQuery notEqualTo(boolean other);

    NestedWhereQuery equalTo(char other);

    NestedWhereQuery notEqualTo(char other);

    /**
     * isNull and notNull take no operand and finish the term on the column alone.
     */
    NestedWhereQuery isNull();

    NestedWhereQuery notNull();

    NestedWhereQuery greaterThan(@NonNull Number other);

    NestedWhereQuery notGreaterThan(@NonNull Number other);

    NestedWhereQuery lessThan(@NonNull Number other);

    NestedWhereQuery notLessThan(@NonNull Number other);

    NestedWhereQuery equalTo(@NonNull Number other);

    NestedWhereQuery notEqualTo(@NonNull Number other);

    NestedWhereQuery equalTo(@NonNull String other);

    NestedWhereQuery notEqualTo(@NonNull String other);

    /**
     * Both bounds are literal numbers here; the placeholder overloads below let either bound, or
     * both, be bound later.
     */
    NestedWhereQuery between(@NonNull Number min, @NonNull Number max);

    /**
     * Takes a collection of literal values; the subquery and Placeholder overloads further down
     * supply the set instead.
     */
    NestedWhereQuery in(Collection other);

    NestedWhereQuery notIn(Collection other);

    /**
     * Takes the pattern as a literal string; there is also a subquery form and a Placeholder form.
     */
    NestedWhereQuery like(String other);

    NestedWhereQuery equalTo(ModelQueryBuilder subquery);

    NestedWhereQuery equalTo(@NonNull Placeholder placeholder);

    NestedWhereQuery notEqualTo(ModelQueryBuilder subquery);

    NestedWhereQuery notEqualTo(@NonNull Placeholder placeholder);

    NestedWhereQuery greaterThan(@NonNull ModelQueryBuilder subquery);

    NestedWhereQuery greaterThan(@NonNull Placeholder placeholder);

    NestedWhereQuery notGreaterThan(@NonNull ModelQueryBuilder subquery);

    NestedWhereQuery notGreaterThan(@NonNull Placeholder placeholder);

    NestedWhereQuery lessThan(@NonNull ModelQueryBuilder subquery);

    NestedWhereQuery lessThan(@NonNull Placeholder placeholder);

    NestedWhereQuery notLessThan(@NonNull ModelQueryBuilder subquery);

    NestedWhereQuery notLessThan(@NonNull Placeholder placeholder);

    /**
     * The first operand is the lower bound, so this form binds the minimum later and fixes the
     * maximum.
     */
    NestedWhereQuery between(@NonNull Placeholder placeholder, @NonNull Number upper);

    NestedWhereQuery between(@NonNull Number min, @NonNull Placeholder placeholder);

    /**
     * Both bounds are bound later, so two Placeholders must each receive a value before the query
     * runs.
     */
    NestedWhereQuery between(@NonNull Placeholder placeholder, @NonNull Placeholder placeholder2);

    NestedWhereQuery in(ModelQueryBuilder subquery);

    NestedWhereQuery in(@NonNull Placeholder placeholder);

    NestedWhereQuery notIn(ModelQueryBuilder subquery);

    NestedWhereQuery notIn(@NonNull Placeholder placeholder);

    NestedWhereQuery like(ModelQueryBuilder subquery);

    NestedWhereQuery like(@NonNull Placeholder placeholder);

}

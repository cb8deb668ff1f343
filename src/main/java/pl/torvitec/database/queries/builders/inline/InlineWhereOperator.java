package pl.torvitec.database.queries.builders.inline;

import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.Date;

import pl.torvitec.database.managers.actions.where.InlineConditionOperator;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.Placeholder;
import pl.torvitec.database.queries.builders.ModelQueryBuilder;

/**
 * Second step of a condition: InlineWhereQueryBuilder.and, or and their NOT forms take a column
 * name and return this type. Each method here supplies the operator and operand for that column,
 * then returns the builder so that further conditions or sorting can follow. Most operators have
 * several overloads. A literal overload takes the value directly. A Placeholder overload leaves
 * the value open until the compiled query binds it by the placeholder's name through useVariable.
 * That method only takes String, Number, char or Collection, so a placeholder that stands for a
 * date or boolean needs one of those forms. A ModelQueryBuilder overload compares against a nested
 * query. The between overloads allow mixing a Number with a Placeholder in either position, but
 * dates can only be given as two Date literals. The char and boolean forms of equalTo and
 * notEqualTo take primitives, so they cannot receive null. isNull and notNull take no operand.
 */
public interface InlineWhereOperator<M extends Model> extends InlineConditionOperator<M> {
    /**
     * A <code>LIKE</code> operator in WHERE clause
     *
     * @param pattern Pattern to match
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> like(@NonNull String pattern);

    /**
     * A <code>LIKE</code> operator in WHERE clause
     *
     * @param pattern Pattern to match
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> like(@NonNull Placeholder pattern);

    /**
     * A <code>LIKE</code> operator in WHERE clause
     *
     * @param nested Nested query to execute
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> like(@NonNull ModelQueryBuilder nested);

    /**
     * A <code>IN</code> operator in WHERE clause
     *
     * @param values Values to look for
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> in(@NonNull Collection values);

    /**
     * A <code>IN</code> operator in WHERE clause
     *
     * @param placeholder A placeholder
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> in(@NonNull Placeholder placeholder);

    /**
     * A <code>IN</code> operator in WHERE clause
     *
     * @param nested Nested query to execute
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> in(@NonNull ModelQueryBuilder nested);

    /**
     * A <code>NOT IN</code> operator in WHERE clause
     *
     * @param values Values to look for
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> notIn(@NonNull Collection values);

    /**
     * A <code>NOT IN</code> operator in WHERE clause
     *
     * @param placeholder A placeholder
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> notIn(@NonNull Placeholder placeholder);

    /**
     * A <code>NOT IN</code> operator in WHERE clause
     *
     * @param nested Nested query to execute
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> notIn(@NonNull ModelQueryBuilder nested);

    /**
     * A <code>LT</code> operator in WHERE clause
     *
     * @param number Number to compare
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> lessThan(@NonNull Number number);

    /**
     * A <code>LT</code> operator in WHERE clause
     *
     * @param date Date to compare
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> lessThan(@NonNull Date date);

    /**
     * A <code>LT</code> operator in WHERE clause
     *
     * @param placeholder A placeholder
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> lessThan(@NonNull Placeholder placeholder);

    /**
     * A <code>LT</code> operator in WHERE clause
     *
     * @param nested Nested query to execute
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> lessThan(@NonNull ModelQueryBuilder nested);

    /**
     * A <code>GT</code> operator in WHERE clause
     *
     * @param number Number to compare
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> greaterThan(@NonNull Number number);

    /**
     * A <code>GT</code> operator in WHERE clause
     *
     * @param date Date to compare
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> greaterThan(@NonNull Date date);

    /**
     * A <code>GT</code> operator in WHERE clause
     *
     * @param placeholder A placeholder
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> greaterThan(@NonNull Placeholder placeholder);

    /**
     * A <code>GT</code> operator in WHERE clause
     *
     * @param nested Nested query to execute
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> greaterThan(@NonNull ModelQueryBuilder nested);

    /**
     * A <code>NOT LT</code> operator in WHERE clause
     *
     * @param number Number to compare
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> notLessThan(@NonNull Number number);

    /**
     * A <code>NOT LT</code> operator in WHERE clause
     *
     * @param date Date to compare
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> notLessThan(@NonNull Date date);

    /**
     * A <code>NOT LT</code> operator in WHERE clause
     *
     * @param placeholder A placeholder
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> notLessThan(@NonNull Placeholder placeholder);

    /**
     * A <code>NOT LT</code> operator in WHERE clause
     *
     * @param nested Nested query to execute
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> notLessThan(@NonNull ModelQueryBuilder nested);

    /**
     * A <code>NOT GT</code> operator in WHERE clause
     *
     * @param number Number to compare
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> notGreaterThan(@NonNull Number number);

    /**
     * A <code>NOT GT</code> operator in WHERE clause
     *
     * @param date Date to compare
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> notGreaterThan(@NonNull Date date);

    /**
     * A <code>NOT GT</code> operator in WHERE clause
     *
     * @param placeholder A placeholder
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> notGreaterThan(@NonNull Placeholder placeholder);

    /**
     * A <code>NOT GT</code> operator in WHERE clause
     *
     * @param nested Nested query to execute
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> notGreaterThan(@NonNull ModelQueryBuilder nested);

    /**
     * A <code>BETWEEN</code> operator in WHERE clause
     *
     * @param from Left bracket object
     * @param to   Right bracket object
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> between(@NonNull Number from, @NonNull Number to);

    /**
     * A <code>BETWEEN</code> operator in WHERE clause
     *
     * @param from Left bracket object
     * @param to   Right bracket object
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> between(@NonNull Placeholder from, @NonNull Number to);

    /**
     * A <code>BETWEEN</code> operator in WHERE clause
     *
     * @param from Left bracket object
     * @param to   Right bracket object
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> between(@NonNull Number from, @NonNull Placeholder to);

    /**
     * A <code>BETWEEN</code> operator in WHERE clause
     *
     * @param from Left bracket object
     * @param to   Right bracket object
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> between(@NonNull Placeholder from, @NonNull Placeholder to);

    /**
     * A <code>BETWEEN</code> operator in WHERE clause
     *
     * @param from Left bracket object
     * @param to   Right bracket object
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> between(@NonNull Date from, @NonNull Date to);

    /**
     * A <code>=</code> operator in WHERE clause
     *
     * @param value Character to compare
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> equalTo(char value);

    /**
     * A <code>=</code> operator in WHERE clause
     *
     * @param number Number to compare
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> equalTo(@NonNull Number number);

    /**
     * A <code>=</code> operator in WHERE clause
     *
     * @param value String to compare
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> equalTo(@NonNull String value);

    /**
     * A <code>=</code> operator in WHERE clause
     *
     * @param date Date to compare
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> equalTo(@NonNull Date date);

    /**
     * A <code>=</code> operator in WHERE clause
     *
     * @param placeholder A placeholder
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> equalTo(@NonNull Placeholder placeholder);

    /**
     * A <code>=</code> operator in WHERE clause
     *
     * @param nested Nested query to execute
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> equalTo(@NonNull ModelQueryBuilder nested);

    /**
     * A <code>=</code> operator in WHERE clause
     *
     * @param value Boolean to compare
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> equalTo(boolean value);

    /**
     * A <code>!=</code> operator in WHERE clause
     *
     * @param value Character to compare
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> notEqualTo(char value);

    /**
     * A <code>!=</code> operator in WHERE clause
     *
     * @param number Number to compare
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> notEqualTo(@NonNull Number number);

    /**
     * A <code>!=</code> operator in WHERE clause
     *
     * @param value String to compare
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> notEqualTo(@NonNull String value);

    /**
     * A <code>!=</code> operator in WHERE clause
     *
     * @param date Date to compare
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> notEqualTo(@NonNull Date date);

    /**
     * A <code>!=</code> operator in WHERE clause
     *
     * @param placeholder A placeholder
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> notEqualTo(@NonNull Placeholder placeholder);

    /**
     * A <code>!=</code> operator in WHERE clause
     *
     * @param nested Nested query to execute
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> notEqualTo(@NonNull ModelQueryBuilder nested);

    /**
     * A <code>!=</code> operator in WHERE clause
     *
     * @param value Boolean to compare
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> notEqualTo(boolean value);

    /**
     * A <code>IS NULL</code> operator in WHERE clause
     *
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> isNull();

    /**
     * A <code>NOT NULL</code> operator in WHERE clause
     *
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> notNull();
}

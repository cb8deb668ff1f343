/*
 * Builds the text of a SQL condition step by step. A Where holds a column or expression; each
 * operator method appends a comparison and returns a WhereQuery, whose connectors either start
 * another Where or append a parenthesised nested condition. Every Where and WhereQuery in one
 * chain shares one StringBuilder and one list of placeholder names, so each call changes that
 * shared state and toString reads the result. Numbers and booleans are written as bare literals,
 * strings and chars as single-quoted literals with quotes doubled, and Placeholder arguments as
 * '?' with the name appended to the list, so the n-th name matches the n-th '?'.
 */
package pl.torvitec.database.queries.builders.impl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;

import pl.torvitec.database.queries.Placeholder;
import pl.torvitec.database.queries.builders.ModelQueryBuilder;
import pl.torvitec.database.queries.builders.NestedWhere;
import pl.torvitec.database.queries.builders.NestedWhereQuery;

public class Where implements NestedWhere {
    /**
     * Condition text for the whole chain; each object in the chain appends to this one instance,
     * so the text follows the order in which calls are made.
     */
    private StringBuilder whereBuilder;
    /**
     * Placeholder names in the same order as the '?' markers in whereBuilder, including names
     * taken from subqueries and nested conditions.
     */
    private ArrayList<String> placeholders;

    /**
     * Starts a new chain, so the text always begins with a space, e.g. selector "age" gives "
     * age".
     */
    public Where(String selector) {
        this.whereBuilder = new StringBuilder();
        this.placeholders = new ArrayList<>();
        whereBuilder.append(' ');
        whereBuilder.append(selector);
    }

    /**
     * Continues an existing chain whose connector is already part of selector, e.g.
     * WhereQuery.and("age") passes " AND age" and the buffer gains "  AND age".
     */
    private Where(StringBuilder whereBuilder, ArrayList<String> placeholders, String selector) {
        this.whereBuilder = whereBuilder;
        this.placeholders = placeholders;
        whereBuilder.append(' ');
        whereBuilder.append(selector);
    }

    /**
     * Unary tests append no value and add no placeholder; the returned WhereQuery wraps the same
     * builder and list.
     */
    @Override
    public NestedWhereQuery isNull() {
        whereBuilder.append(" IS NULL ");

        return new WhereQuery(whereBuilder, placeholders);
    }

    @Override
    public NestedWhereQuery notNull() {
        whereBuilder.append(" IS NOT NULL ");

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * Numbers are appended through their toString without quotes, e.g. 5 gives " > 5"; every
     * Number overload in this class follows this rule.
     */
    @Override
    public NestedWhereQuery greaterThan(@NonNull Number number) {
        whereBuilder.append(" > ");
        whereBuilder.append(number);

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * The subquery's names are added before its text is appended, but every earlier '?' is already
     * in the buffer, so the subquery's markers still come after them and the list stays aligned.
     * If the subquery returns a null list, no names are added.
     */
    @Override
    public NestedWhereQuery greaterThan(@NonNull ModelQueryBuilder queryBuilder) {
        if (queryBuilder.getPlaceholders() != null) {
            placeholders.addAll(queryBuilder.getPlaceholders());
        }
        whereBuilder.append(" > ");
        whereBuilder.append("(");
        whereBuilder.append(queryBuilder);
        whereBuilder.append(")");

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * Writes '?' and records the name, e.g. a Placeholder named "min" gives " > ? " and appends
     * "min" to the list.
     */
    @Override
    public NestedWhereQuery greaterThan(@NonNull Placeholder placeholder) {
        placeholders.add(placeholder.getName());
        whereBuilder.append(" > ? ");

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * The negated comparisons are written as the opposite operator: notGreaterThan emits <= and
     * notLessThan emits >=.
     */
    @Override
    public NestedWhereQuery notGreaterThan(@NonNull Number number) {
        whereBuilder.append(" <= ");
        whereBuilder.append(number);

        return new WhereQuery(whereBuilder, placeholders);
    }

    @Override
    public NestedWhereQuery notGreaterThan(@NonNull ModelQueryBuilder queryBuilder) {
        if (queryBuilder.getPlaceholders() != null) {
            placeholders.addAll(queryBuilder.getPlaceholders());
        }
        whereBuilder.append(" <= ");
        whereBuilder.append("(");
        whereBuilder.append(queryBuilder);
        whereBuilder.append(")");

        return new WhereQuery(whereBuilder, placeholders);
    }

    @Override
    public NestedWhereQuery notGreaterThan(@NonNull Placeholder placeholder) {
        placeholders.add(placeholder.getName());
        whereBuilder.append(" <= ? ");

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * Same as greaterThan except for the operator, e.g. 3 gives " < 3".
     */
    @Override
    public NestedWhereQuery lessThan(@NonNull Number number) {
        whereBuilder.append(" < ");
        whereBuilder.append(number);

        return new WhereQuery(whereBuilder, placeholders);
    }

    @Override
    public NestedWhereQuery lessThan(@NonNull ModelQueryBuilder queryBuilder) {
        if (queryBuilder.getPlaceholders() != null) {
            placeholders.addAll(queryBuilder.getPlaceholders());
        }
        whereBuilder.append(" < ");
        whereBuilder.append("(");
        whereBuilder.append(queryBuilder);
        whereBuilder.append(")");

        return new WhereQuery(whereBuilder, placeholders);
    }

    @Override
    public NestedWhereQuery lessThan(@NonNull Placeholder placeholder) {
        placeholders.add(placeholder.getName());
        whereBuilder.append(" < ? ");

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * Emits >= with the same literal, subquery and placeholder handling as the other comparisons.
     */
    @Override
    public NestedWhereQuery notLessThan(@NonNull Number number) {
        whereBuilder.append(" >= ");
        whereBuilder.append(number);

        return new WhereQuery(whereBuilder, placeholders);
    }

    @Override
    public NestedWhereQuery notLessThan(@NonNull ModelQueryBuilder queryBuilder) {
        if (queryBuilder.getPlaceholders() != null) {
            placeholders.addAll(queryBuilder.getPlaceholders());
        }
        whereBuilder.append(" >= ");
        whereBuilder.append("(");
        whereBuilder.append(queryBuilder);
        whereBuilder.append(")");

        return new WhereQuery(whereBuilder, placeholders);
    }

    @Override
    public NestedWhereQuery notLessThan(@NonNull Placeholder placeholder) {
        placeholders.add(placeholder.getName());
        whereBuilder.append(" >= ? ");

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * Example: "O'Brien" gives " = 'O''Brien'".
     */
    @Override
    public NestedWhereQuery equalTo(@NonNull String value) {
        whereBuilder.append(" = ");
        whereBuilder.append("'");
        // single quotes are doubled so the literal cannot be closed early
        whereBuilder.append(value.replace("'", "''"));
        whereBuilder.append("'");

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * Example: 2.5 gives " = 2.5".
     */
    @Override
    public NestedWhereQuery equalTo(@NonNull Number number) {
        whereBuilder.append(" = ");
        whereBuilder.append(number);

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * A char is quoted like a one-character string, and only the quote character needs doubling,
     * so '\'' gives " = ''''".
     */
    @Override
    public NestedWhereQuery equalTo(char value) {
        whereBuilder.append(" = ");
        whereBuilder.append("'");
        whereBuilder.append(value == '\'' ? "''" : String.valueOf(value));
        whereBuilder.append("'");

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * Booleans are compared as integers, so true gives " = 1" and false gives " = 0".
     */
    @Override
    public NestedWhereQuery equalTo(boolean value) {
        whereBuilder.append(" = ");
        whereBuilder.append(value ? 1 : 0);

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * Calls toString() explicitly, whereas the other subquery overloads pass the builder to
     * StringBuilder.append(Object); for a non-null builder both append the same text.
     */
    @Override
    public NestedWhereQuery equalTo(ModelQueryBuilder queryBuilder) {
        if (queryBuilder.getPlaceholders() != null) {
            placeholders.addAll(queryBuilder.getPlaceholders());
        }
        whereBuilder.append(" = ");
        whereBuilder.append("(");
        whereBuilder.append(queryBuilder.toString());
        whereBuilder.append(")");

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * Emits != with the same quoting as equalTo(String), e.g. "a'b" gives " != 'a''b'".
     */
    @Override
    public NestedWhereQuery notEqualTo(@NonNull String value) {
        whereBuilder.append(" != ");
        whereBuilder.append("'");
        whereBuilder.append(value.replace("'", "''"));
        whereBuilder.append("'");

        return new WhereQuery(whereBuilder, placeholders);
    }

    @Override
    public NestedWhereQuery notEqualTo(@NonNull Number number) {
        whereBuilder.append(" != ");
        whereBuilder.append(number);

        return new WhereQuery(whereBuilder, placeholders);
    }

    @Override
    public NestedWhereQuery notEqualTo(char value) {
        whereBuilder.append(" != ");
        whereBuilder.append("'");
        whereBuilder.append(value == '\'' ? "''" : String.valueOf(value));
        whereBuilder.append("'");

        return new WhereQuery(whereBuilder, placeholders);
    }

    @Override
    public NestedWhereQuery notEqualTo(boolean value) {
        whereBuilder.append(" != ");
        whereBuilder.append(value ? 1 : 0);

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * Emits the subquery as " != (...)" and merges its placeholder names first, as equalTo does.
     */
    @Override
    public NestedWhereQuery notEqualTo(ModelQueryBuilder queryBuilder) {
        if (queryBuilder.getPlaceholders() != null) {
            placeholders.addAll(queryBuilder.getPlaceholders());
        }
        whereBuilder.append(" != ");
        whereBuilder.append("(");
        whereBuilder.append(queryBuilder);
        whereBuilder.append(")");

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * Both bounds are written in the order given, e.g. (1, 10) gives " BETWEEN 1 AND 10"; the
     * bounds are not swapped if from is larger than to.
     */
    @Override
    public NestedWhereQuery between(@NonNull Number from, @NonNull Number to) {
        whereBuilder.append(" BETWEEN ");
        whereBuilder.append(from);
        whereBuilder.append(" AND ");
        whereBuilder.append(to);

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * The collection must not be empty, because iterator().next() throws NoSuchElementException on
     * an empty one. The first element alone picks the format: if it is a String, every element is
     * quoted with quotes doubled, e.g. ["a", "b'c"] gives " IN ('a', 'b''c')"; otherwise elements
     * are joined bare, e.g. [1, 2] gives " IN (1, 2)".
     */
    @Override
    public NestedWhereQuery in(Collection values) {
        whereBuilder.append(" IN ");
        whereBuilder.append("(");
        if (values.iterator().next() instanceof String) {
            ArrayList<String> escaped = new ArrayList<>();
            for (Object value : values) {
                escaped.add(String.valueOf(value).replace("'", "''"));
            }
            whereBuilder.append('\'');
            whereBuilder.append(TextUtils.join("', '", escaped));
            whereBuilder.append('\'');
        } else {
            whereBuilder.append(TextUtils.join(", ", values));
        }
        whereBuilder.append(")");

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * Wraps the subquery text in the IN parentheses and adds its placeholder names before the
     * text.
     */
    @Override
    public NestedWhereQuery in(ModelQueryBuilder queryBuilder) {
        if (queryBuilder.getPlaceholders() != null) {
            placeholders.addAll(queryBuilder.getPlaceholders());
        }
        whereBuilder.append(" IN ");
        whereBuilder.append("(");
        whereBuilder.append(queryBuilder.toString());
        whereBuilder.append(")");

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * Uses the same first-element format choice and the same non-empty requirement as
     * in(Collection), but emits NOT IN.
     */
    @Override
    public NestedWhereQuery notIn(Collection values) {
        whereBuilder.append(" NOT IN ");
        whereBuilder.append("(");
        if (values.iterator().next() instanceof String) {
            ArrayList<String> escaped = new ArrayList<>();
            for (Object value : values) {
                escaped.add(String.valueOf(value).replace("'", "''"));
            }
            whereBuilder.append('\'');
            whereBuilder.append(TextUtils.join("', '", escaped));
            whereBuilder.append('\'');
        } else {
            whereBuilder.append(TextUtils.join(", ", values));
        }
        whereBuilder.append(")");

        return new WhereQuery(whereBuilder, placeholders);
    }

    @Override
    public NestedWhereQuery notIn(ModelQueryBuilder queryBuilder) {
        if (queryBuilder.getPlaceholders() != null) {
            placeholders.addAll(queryBuilder.getPlaceholders());
        }
        whereBuilder.append(" NOT IN ");
        whereBuilder.append("(");
        whereBuilder.append(queryBuilder.toString());
        whereBuilder.append(")");

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * The pattern is quoted with quotes doubled; % and _ are passed through, so they still act as
     * LIKE wildcards, e.g. "50%" gives " LIKE '50%'".
     */
    @Override
    public NestedWhereQuery like(String pattern) {
        whereBuilder.append(" LIKE ");
        whereBuilder.append('\'');
        whereBuilder.append(pattern.replace("'", "''"));
        whereBuilder.append('\'');

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * Compares against the subquery's result in parentheses instead of a literal pattern.
     */
    @Override
    public NestedWhereQuery like(ModelQueryBuilder queryBuilder) {
        if (queryBuilder.getPlaceholders() != null) {
            placeholders.addAll(queryBuilder.getPlaceholders());
        }
        whereBuilder.append(" LIKE ");
        whereBuilder.append("(");
        whereBuilder.append(queryBuilder.toString());
        whereBuilder.append(")");

        return new WhereQuery(whereBuilder, placeholders);
    }

    @Override
    public NestedWhereQuery equalTo(@NonNull Placeholder placeholder) {
        placeholders.add(placeholder.getName());
        whereBuilder.append(" = ? ");

        return new WhereQuery(whereBuilder, placeholders);
    }

    @Override
    public NestedWhereQuery notEqualTo(@NonNull Placeholder placeholder) {
        placeholders.add(placeholder.getName());
        whereBuilder.append(" != ? ");

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * Only the placeholder bound adds a name, e.g. (min, 100) gives " BETWEEN ? AND 100" and adds
     * one name to the list.
     */
    @Override
    public NestedWhereQuery between(@NonNull Placeholder from, @NonNull Number to) {
        placeholders.add(from.getName());
        whereBuilder.append(" BETWEEN ");
        whereBuilder.append("? AND ");
        whereBuilder.append(to);

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * The literal lower bound comes first and the single '?' is the upper bound.
     */
    @Override
    public NestedWhereQuery between(@NonNull Number from, @NonNull Placeholder to) {
        placeholders.add(to.getName());
        whereBuilder.append(" BETWEEN ");
        whereBuilder.append(from);
        whereBuilder.append(" AND ? ");

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * Adds from's name before to's name, matching the order of the two '?' markers.
     */
    @Override
    public NestedWhereQuery between(@NonNull Placeholder from, @NonNull Placeholder to) {
        placeholders.add(from.getName());
        placeholders.add(to.getName());
        whereBuilder.append(" BETWEEN ? AND ");
        whereBuilder.append("? ");

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * Writes a single '?' inside the parentheses, so this placeholder stands for exactly one
     * value.
     */
    @Override
    public NestedWhereQuery in(@NonNull Placeholder placeholder) {
        placeholders.add(placeholder.getName());
        whereBuilder.append(" IN (?) ");

        return new WhereQuery(whereBuilder, placeholders);
    }

    @Override
    public NestedWhereQuery notIn(@NonNull Placeholder placeholder) {
        placeholders.add(placeholder.getName());
        whereBuilder.append(" NOT IN (?) ");

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * The bound value is used as the pattern, so any wildcards must be in that value.
     */
    @Override
    public NestedWhereQuery like(@NonNull Placeholder placeholder) {
        placeholders.add(placeholder.getName());
        whereBuilder.append(" LIKE ? ");

        return new WhereQuery(whereBuilder, placeholders);
    }

    /**
     * Returned by every operator method; it holds the same builder and list as the Where that
     * created it and provides the connectors that extend the chain.
     */
    private static class WhereQuery implements NestedWhereQuery {
        private StringBuilder whereBuilder;
        private ArrayList<String> placeholders;

        public WhereQuery(StringBuilder whereBuilder, ArrayList<String> placeholders) {
            this.whereBuilder = whereBuilder;
            this.placeholders = placeholders;
        }

        /**
         * Appends another chain's full text in parentheses and copies its names into this list,
         * e.g. a nested " b = 2" gives " AND ( b = 2) ". Returns this so more connectors can
         * follow.
         */
        @Override
        public NestedWhereQuery and(NestedWhereQuery query) {
            if (query.getPlaceholders() != null) {
                placeholders.addAll(query.getPlaceholders());
            }
            whereBuilder.append(" AND (");
            whereBuilder.append(query.toString());
            whereBuilder.append(") ");

            return this;
        }

        /**
         * Returns a new Where on the shared state with the connector folded into the selector; an
         * operator must be called on it next, otherwise the text ends in a bare selector.
         */
        @Override
        public NestedWhere and(String selector) {
            return new Where(whereBuilder, placeholders, " AND " + selector);
        }

        /**
         * The NOT variants differ only in the connector text; the same pairing holds for or and
         * orNot below.
         */
        @Override
        public NestedWhereQuery andNot(NestedWhereQuery query) {
            if (query.getPlaceholders() != null) {
                placeholders.addAll(query.getPlaceholders());
            }
            whereBuilder.append(" AND NOT (");
            whereBuilder.append(query.toString());
            whereBuilder.append(") ");

            return this;
        }

        @Override
        public NestedWhere andNot(String selector) {
            return new Where(whereBuilder, placeholders, " AND NOT " + selector);
        }

        /**
         * OR has lower precedence than AND in SQL, so the parentheses keep the nested chain
         * grouped, but conditions already in this buffer are not regrouped.
         */
        @Override
        public NestedWhereQuery or(NestedWhereQuery query) {
            if (query.getPlaceholders() != null) {
                placeholders.addAll(query.getPlaceholders());
            }
            whereBuilder.append(" OR (");
            whereBuilder.append(query.toString());
            whereBuilder.append(") ");

            return this;
        }

        @Override
        public NestedWhere or(String selector) {
            // Like and(String), but the selector is prefixed with " OR ".
            return new Where(whereBuilder, placeholders, " OR " + selector);
        }

        @Override
        public NestedWhereQuery orNot(NestedWhereQuery query) {
            if (query.getPlaceholders() != null) {
                placeholders.addAll(query.getPlaceholders());
            }
            whereBuilder.append(" OR NOT (");
            whereBuilder.append(query.toString());
            whereBuilder.append(") ");

            return this;
        }

        @Override
        public NestedWhere orNot(String selector) {
            return new Where(whereBuilder, placeholders, " OR NOT " + selector);
        }

        /**
         * EXISTS tests take a whole subquery and no left-hand selector, e.g. " AND EXISTS
         * (subquery text) ", and merge its placeholder names just as the Where comparisons do.
         */
        @Override
        public NestedWhereQuery andExists(ModelQueryBuilder queryBuilder) {
            if (queryBuilder.getPlaceholders() != null) {
                placeholders.addAll(queryBuilder.getPlaceholders());
            }
            whereBuilder.append(" AND EXISTS (");
            whereBuilder.append(queryBuilder);
            whereBuilder.append(") ");

            return this;
        }

        /**
         * Same as andExists but with AND NOT EXISTS.
         */
        @Override
        public NestedWhereQuery andNotExists(ModelQueryBuilder queryBuilder) {
            if (queryBuilder.getPlaceholders() != null) {
                placeholders.addAll(queryBuilder.getPlaceholders());
            }
            whereBuilder.append(" AND NOT EXISTS (");
            whereBuilder.append(queryBuilder);
            whereBuilder.append(") ");

            return this;
        }

        /**
         * Joins with OR instead of AND, with the same placeholder merging.
         */
        @Override
        public NestedWhereQuery orExists(ModelQueryBuilder queryBuilder) {
            if (queryBuilder.getPlaceholders() != null) {
                placeholders.addAll(queryBuilder.getPlaceholders());
            }
            whereBuilder.append(" OR EXISTS (");
            whereBuilder.append(queryBuilder);
            whereBuilder.append(") ");

            return this;
        }

        /**
         * Same as orExists but with OR NOT EXISTS.
         */
        @Override
        public NestedWhereQuery orNotExists(ModelQueryBuilder queryBuilder) {
            if (queryBuilder.getPlaceholders() != null) {
                placeholders.addAll(queryBuilder.getPlaceholders());
            }
            whereBuilder.append(" OR NOT EXISTS (");
            whereBuilder.append(queryBuilder);
            whereBuilder.append(") ");

            return this;
        }

        /**
         * Returns all text the chain has built so far, including the leading space from the first
         * Where.
         */
        @Override
        public String toString() {
            return whereBuilder.toString();
        }

        /**
         * Returns the shared list itself rather than a copy, so later calls on the chain keep
         * changing a list the caller already holds.
         */
        @Override
        public ArrayList<String> getPlaceholders() {
            return placeholders;
        }
    }
}

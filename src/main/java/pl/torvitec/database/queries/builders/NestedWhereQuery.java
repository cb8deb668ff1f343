/*
 * A condition chain that is still being built. Passing a column name to and, andNot, or or orNot
 * returns a NestedWhere to finish that term. Passing another NestedWhereQuery combines that whole
 * query in, and the Exists variants add tests on a subquery.
 */
package pl.torvitec.database.queries.builders;

import java.util.ArrayList;

public interface NestedWhereQuery {

    ArrayList<String> getPlaceholders();

    String toString();

    NestedWhereQuery andExists(ModelQueryBuilder subquery);

    NestedWhere and(String column);

    NestedWhereQuery and(NestedWhereQuery nestedQuery);

    NestedWhereQuery andNotExists(ModelQueryBuilder subquery);

    NestedWhere andNot(String column);

    NestedWhereQuery andNot(NestedWhereQuery nestedQuery);

    NestedWhereQuery orExists(ModelQueryBuilder subquery);

    NestedWhere or(String column);

    NestedWhereQuery or(NestedWhereQuery nestedQuery);

    NestedWhereQuery orNotExists(ModelQueryBuilder subquery);

    NestedWhere orNot(String column);

    NestedWhereQuery orNot(NestedWhereQuery nestedQuery);

}

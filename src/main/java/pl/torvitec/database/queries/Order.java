/*
 * The sort direction passed with a field name to the builders' sort methods.
 */
package pl.torvitec.database.queries;

public enum Order {
    ASC,
    DESC
}

/*
 * Gives a minimal view of a schema attribute: its name, its Java type and whether it is the
 * identifier.
 */
package pl.torvitec.database.schema.attribute;

public interface Attribute {
	public boolean isId();

	public String getName();

	public Class getType();
}

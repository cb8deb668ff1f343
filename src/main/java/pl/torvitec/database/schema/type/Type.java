/*
 * Generic view of a named type that owns attributes of kind T, which getColumn looks up by
 * attribute name.
 */
package pl.torvitec.database.schema.type;

import java.util.Collection;

import pl.torvitec.database.schema.attribute.Attribute;

public interface Type<T extends Attribute> {

    public String getName();

    public void setName(String name);

    public Collection<T> getAttributes();

    public void addAttribute(T attribute);

    public T getColumn(String attributeName);

}

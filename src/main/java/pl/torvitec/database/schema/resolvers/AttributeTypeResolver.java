/*
 * Base link in a chain of resolvers that find the Java class of a model attribute from its field
 * or accessor method. Each resolveType overload asks this link's doResolveType and returns the
 * first non-null answer, otherwise it forwards the same arguments to nextInChain. The end of the
 * chain yields null, which callers must handle.
 */
package pl.torvitec.database.schema.resolvers;

import android.support.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import pl.torvitec.database.schema.attribute.impl.ModelAttributeImpl;
import pl.torvitec.database.schema.type.impl.ModelTypeImpl;

/**
 * Chain of Responsibility pattern for attribute type resolution Abstract class.
 */
public abstract class AttributeTypeResolver {

    /**
     * Null marks the last link; links must not form a cycle, or an attribute that no link resolves
     * would recurse without end.
     */
    protected AttributeTypeResolver nextInChain;

    @Nullable
    public Class resolveType(ModelTypeImpl owner, ModelAttributeImpl attribute, Field field) {
        Class result = doResolveType(owner, attribute, field);
        if (result != null) {
            return result;
        } else {
            if (nextInChain != null) {
                return nextInChain.resolveType(owner, attribute, field);
            }
        }
        return null;
    }

    @Nullable
    public Class resolveType(ModelTypeImpl owner, ModelAttributeImpl attribute, Method method) {
        Class result = doResolveType(owner, attribute, method);
        if (result != null) {
            return result;
        } else {
            if (nextInChain != null) {
                return nextInChain.resolveType(owner, attribute, method);
            }
        }
        return null;
    }

    /**
     * Return null to pass the attribute to the next link instead of failing.
     */
    @Nullable
    protected abstract Class doResolveType(ModelTypeImpl owner, ModelAttributeImpl attribute, Field field);

    @Nullable
    protected abstract Class doResolveType(ModelTypeImpl owner, ModelAttributeImpl attribute, Method method);

    protected AttributeTypeResolver getNextInChain() {
        return nextInChain;
    }

    public void setNextInChain(AttributeTypeResolver nextInChain) {
        this.nextInChain = nextInChain;
    }
}

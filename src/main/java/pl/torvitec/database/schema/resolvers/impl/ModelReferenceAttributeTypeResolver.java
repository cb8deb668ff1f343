/*
 * Resolves attributes that point at other models. A field or getter typed as a Model subtype, or
 * as a List of one, is recorded as a reference and stored with the column type Integer.
 * setReference guards against two models referencing each other through typeDependenciesManager,
 * then links the attribute to the referenced table using modelTypeResolver. Both collaborators
 * must be set before resolving, and the empty init hooks let subclasses add setup for single and
 * collection references.
 */
package pl.torvitec.database.schema.resolvers.impl;

import android.support.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.TypeDependenciesManager;
import pl.torvitec.database.schema.attribute.impl.ModelAttributeImpl;
import pl.torvitec.database.schema.resolvers.AttributeTypeResolver;
import pl.torvitec.database.schema.resolvers.ModelTypeResolver;
import pl.torvitec.database.schema.type.impl.ModelTypeImpl;

public class ModelReferenceAttributeTypeResolver extends AttributeTypeResolver {
  protected TypeDependenciesManager typeDependenciesManager;
  protected ModelTypeResolver modelTypeResolver;

  @Override
  @Nullable
  protected Class doResolveType(
      ModelTypeImpl type, ModelAttributeImpl attribute, Field modelField) {
    return doResolveType(type, attribute, attribute.getExplicitType(), modelField.getGenericType());
  }

  @Override
  @Nullable
  protected Class doResolveType(
      ModelTypeImpl type, ModelAttributeImpl attribute, Method modelMethod) {
    return doResolveType(
        type, attribute, attribute.getExplicitType(), modelMethod.getGenericReturnType());
  }

  @Nullable
  private Class doResolveType(
      ModelTypeImpl type, ModelAttributeImpl attribute, Class explicitType, Type genericType) {
    if (List.class.isAssignableFrom(explicitType)) {
      // Only the first type argument is read. For List<Note> the reference is Note, and a list of
      // a non-model type returns null.
      Type[] genericTypeParams = ((ParameterizedType) genericType).getActualTypeArguments();
      Class reference = (Class) genericTypeParams[0];
      if (Model.class.isAssignableFrom(reference)) {
        setReference(type, attribute, reference);
        attribute.setCollection(true);
        initCollectionReferenceAttribute(attribute);
        // Collection and single references alike report Integer.class as the resolved column type.
        return Integer.class;
      }
    } else if (Model.class.isAssignableFrom(explicitType)) {
      setReference(type, attribute, explicitType);
      attribute.setCollection(false);
      initModelReferenceAttribute(attribute);
      return Integer.class;
    }
    // Types that are neither a model nor a list of models are left for other resolvers by
    // returning null.
    return null;
  }

  protected void initModelReferenceAttribute(ModelAttributeImpl attribute) {
    // No default implementation
  }

  protected void initCollectionReferenceAttribute(ModelAttributeImpl attribute) {
    // No default implementation
  }

  protected void setReference(
      ModelTypeImpl type,
      ModelAttributeImpl attribute,
      Class<? extends Model> reference) {
    // Throws when the manager already lists the owning model among the referenced model's
    // dependencies, so a pair of models referencing each other is rejected at schema build time.
    if (typeDependenciesManager.getAllDependencies(reference).contains(type.getModelClass())) {
      throw new InvalidConfigurationException("Cross referencing between " + type
          .getModelClass() + " and " + reference);
    }
    // A self-reference adds no dependency, so a model is never recorded as depending on itself.
    if (!type.getModelClass().equals(reference)) {
      typeDependenciesManager.addDependency(reference, type.getModelClass());
    }
    // A self-reference points at the type under construction instead of asking modelTypeResolver
    // for it again.
    attribute.setReferenceTable(
        !type.getModelClass().equals(reference)
            ? modelTypeResolver.getType(reference)
            : type);
  }

  public void setTypeDependenciesManager(TypeDependenciesManager typeDependenciesManager) {
    this.typeDependenciesManager = typeDependenciesManager;
  }

  public void setModelTypeResolver(ModelTypeResolver modelTypeResolver) {
    this.modelTypeResolver = modelTypeResolver;
  }
}

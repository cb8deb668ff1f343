/*
 * Sends int and Integer attributes annotated as drawable, string, color or interpolator resource
 * ids to ResourceIdConverter through the inherited setConverter, so the inherited mediaTypes must
 * be set. Any other attribute, including an integer without one of these four annotations, yields
 * null.
 */
package pl.torvitec.database.schema.resolvers.impl;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.InterpolatorRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import pl.torvitec.database.converters.impl.ResourceIdConverter;
import pl.torvitec.database.schema.attribute.impl.ModelAttributeImpl;
import pl.torvitec.database.schema.type.impl.ModelTypeImpl;

public class ResourceIdAttributeTypeResolver extends ConvertableAttributeTypeResolver {
  /**
   * Instance name stored on the attribute with the converter. Because it is non-empty,
   * setConverter always records it.
   */
  private static final String RESOURCE_ID_CONVERTER_INSTANCE_NAME = "resourceIdConverter";

  @Override
  @Nullable
  protected Class doResolveType(
      ModelTypeImpl type, ModelAttributeImpl attribute, Field modelField) {
    Class explicitType = attribute.getExplicitType();
    // Both primitive int and boxed Integer are accepted. Resource annotations other than these
    // four are not checked, so such fields are not converted here.
    if ((explicitType.equals(Integer.TYPE) || explicitType.equals(Integer.class))
        && (modelField.isAnnotationPresent(DrawableRes.class)
            || modelField.isAnnotationPresent(StringRes.class)
            || modelField.isAnnotationPresent(ColorRes.class)
            || modelField.isAnnotationPresent(InterpolatorRes.class))) {
      return setConverter(attribute, ResourceIdConverter.class, RESOURCE_ID_CONVERTER_INSTANCE_NAME);
    }
    return null;
  }

  @Override
  @Nullable
  protected Class doResolveType(
      ModelTypeImpl type, ModelAttributeImpl attribute, Method modelMethod) {
    Class explicitType = attribute.getExplicitType();
    // Same test as the field variant, applied to annotations on the method itself.
    if ((explicitType.equals(Integer.TYPE) || explicitType.equals(Integer.class))
        && (modelMethod.isAnnotationPresent(DrawableRes.class)
            || modelMethod.isAnnotationPresent(StringRes.class)
            || modelMethod.isAnnotationPresent(ColorRes.class)
            || modelMethod.isAnnotationPresent(InterpolatorRes.class))) {
      return setConverter(attribute, ResourceIdConverter.class, RESOURCE_ID_CONVERTER_INSTANCE_NAME);
    }
    return null;
  }
}

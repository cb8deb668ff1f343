/*
 * Gives an attribute a converter when its model field or getter carries a Convert annotation
 * naming a concrete Converter subtype, and returns the converter's output type as the attribute's
 * resolved type. setConverter stores the converter class, an optional instance name and the output
 * type on the attribute, and marks the attribute as media when its explicit type is in mediaTypes.
 * getConvertedType finds the output type by walking the converter's class hierarchy to a
 * parameterized Converter declaration and taking its last type argument. Subclasses reuse
 * setConverter with converters chosen by other rules.
 */
package pl.torvitec.database.schema.resolvers.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.torvitec.core.converters.Converter;
import pl.torvitec.database.annotations.Convert;
import pl.torvitec.database.schema.attribute.impl.ModelAttributeImpl;
import pl.torvitec.database.schema.resolvers.AttributeTypeResolver;
import pl.torvitec.database.schema.type.impl.ModelTypeImpl;

public class ConvertableAttributeTypeResolver extends AttributeTypeResolver {
  /**
   * Explicit attribute types that make an attribute media. setConverter reads it on every call, so
   * setMediaTypes must run before any resolution.
   */
  protected List<Class> mediaTypes;

  @Override
  @Nullable
  protected Class doResolveType(
      ModelTypeImpl type, ModelAttributeImpl attribute, Field modelField) {
    if (modelField.isAnnotationPresent(Convert.class)) {
      Convert convert = modelField.getAnnotation(Convert.class);
      Class converter = convert.value();
      // Converter.class itself is rejected, so only a real subtype gets through. Otherwise the
      // method returns null and leaves the attribute unchanged.
      if (converter != Converter.class && Converter.class.isAssignableFrom(converter)) {
        return setConverter(attribute, converter, convert.instance());
      }
    }
    return null;
  }

  @Override
  @Nullable
  protected Class doResolveType(
        ModelTypeImpl type, ModelAttributeImpl attribute, Method modelMethod) {
    if (modelMethod.isAnnotationPresent(Convert.class)) {
      Convert convert = modelMethod.getAnnotation(Convert.class);
      Class converter = convert.value();
      // Same rule as the field variant, applied to annotations on the model method.
      if (converter != Converter.class && Converter.class.isAssignableFrom(converter)) {
        return setConverter(attribute, converter, convert.instance());
      }
    }
    return null;
  }

  protected Class setConverter(ModelAttributeImpl attribute, Class converter, String instance) {
    attribute.setConverter(converter);
    // TextUtils.isEmpty covers both null and empty strings, so a blank instance name leaves any
    // name already on the attribute.
    if (!TextUtils.isEmpty(instance)) {
      attribute.setConverterInstanceName(instance);
    }
    // The output type is set and returned even when it is null, which happens if the converter's
    // generic declaration cannot be read.
    Class type = getConvertedType(converter);
    attribute.setOutputType(type);
    // The media check uses the declared explicit type, not the converted output type.
    if (mediaTypes.contains(attribute.getExplicitType())) {
      attribute.setMedia(true);
      initMediaModelReferenceField(attribute.getModelField(), attribute);
    }
    return type;
  }

  protected void initMediaModelReferenceField(Field modelField, ModelAttributeImpl attribute) {
    // No default implementation
  }

  protected Class getConvertedType(Class converter) {
    Type converterType = null;
    Class<?> converterClass = converter;
    // For FooConverter implements Converter<Bar, String>, the first pass finds Converter<Bar,
    // String> and yields String.class. A subclass of FooConverter declares nothing generic itself,
    // so the loop climbs to FooConverter and finds it there.
    while (converterType == null && !converterClass.equals(Object.class)) {
      List<Type> genericTypes = new ArrayList<>();
      genericTypes.addAll(Arrays.asList(converterClass.getGenericInterfaces()));
      // A null generic superclass becomes a single null entry, which fails the instanceof test
      // below and is skipped.
      genericTypes.addAll(Arrays.asList(converterClass.getGenericSuperclass()));
      for (Type type : genericTypes) {
        if (type instanceof ParameterizedType
            && Converter.class.isAssignableFrom(
                ((Class) ((ParameterizedType) type).getRawType()))) {
          Type[] genericTypeParams = ((ParameterizedType) type).getActualTypeArguments();
          // The last type argument is taken as the converted type, whatever the number of
          // arguments.
          converterType = genericTypeParams[genericTypeParams.length - 1];
          break;
        }
      }
      if (converterType == null) {
        converterClass = converterClass.getSuperclass();
      }
    }
    if (converterType != null) {
      // Only a generic array of byte is mapped, to byte[]. Any other array component falls through
      // to null.
      if (GenericArrayType.class.isAssignableFrom(converterType.getClass())) {
        Type componentType = ((GenericArrayType) converterType).getGenericComponentType();
        if (componentType.equals(byte.class)) {
          return byte[].class;
        }
      } else if (Class.class.isAssignableFrom(converterType.getClass())) {
        return (Class) converterType;
      }
    }
    return null;
  }

  public void setMediaTypes(List<Class> mediaTypes) {
    this.mediaTypes = mediaTypes;
  }
}

/*
 * Stores an Android resource id as "package.type.entry" text and looks the numeric id up again
 * from that text through the context's Resources.
 */
package pl.torvitec.database.converters.impl;

import java.util.Map;

import pl.torvitec.core.exceptions.ConversionException;

public class ResourceIdConverter extends CustomModelFieldConverter<Integer, String> {

    @Override
    public String convertTo(Class<? extends Integer> type, Integer source, Map<String, Object> arguments) throws ConversionException {
        final String entryName = getContext(arguments).getResources().getResourceEntryName(source);
        final String typeName = getContext(arguments).getResources().getResourceTypeName(source);
        final String packageName = getContext(arguments).getResources().getResourcePackageName(source);
        return packageName + "." + typeName + "." + entryName;
    }

    @Override
    public Integer convertFrom(Class<? extends Integer> type, String source, Map<String, Object> arguments) throws ConversionException {
        // The text is split from the right: the last segment is the entry, the next is the type,
        // and the rest is the package, so dots inside the package survive. For example,
        // "a.b.drawable.icon" gives entry "icon", type "drawable" and package "a.b". getIdentifier
        // returns 0 if no such resource exists.
        final String entryName = source.substring(source.lastIndexOf('.') + 1, source.length());
        source = source.substring(0, source.lastIndexOf('.'));
        final String typeName = source.substring(source.lastIndexOf('.') + 1, source.length());
        source = source.substring(0, source.lastIndexOf('.'));
        return getContext(arguments).getResources().getIdentifier(entryName, typeName, source);
    }
}

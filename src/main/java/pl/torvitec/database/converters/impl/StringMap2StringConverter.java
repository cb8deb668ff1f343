/*
 * Stores a string-to-string map as JSON object text and parses it back key by key.
 */
package pl.torvitec.database.converters.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.torvitec.core.converters.Converter;
import pl.torvitec.core.exceptions.ConversionException;

public class StringMap2StringConverter implements Converter<Map<String, String>, String> {

    @Override
    public String convertTo(Class<? extends Map<String, String>> type, Map<String, String> source, Map<String, Object> arguments) throws ConversionException {
        if (source != null) {
            // A null map becomes null here, while convertFrom turns null text into an empty map,
            // so a null value does not survive a round trip.
            JSONObject jsonObject = new JSONObject(source);
            return jsonObject.toString();
        }
        return null;
    }

    @Override
    public Map<String, String> convertFrom(Class<? extends Map<String, String>> type, String source, Map<String, Object> arguments) throws ConversionException {
        Map<String, String> result;
        if (source != null) {
            try {
                // The requested map class is tried first, so a TreeMap field gets a TreeMap back;
                // interfaces, and classes without an accessible no-argument constructor, fall back
                // to HashMap.
                result = type.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                result = new HashMap<>();
            }
            try {
                final JSONObject jsonObject = new JSONObject(source);
                String name;
                for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
                    name = keys.next();
                    // Invalid JSON aborts the whole conversion with ConversionException instead of
                    // returning a partly filled map.
                    result.put(name, jsonObject.getString(name));
                }
            } catch (JSONException e) {
                throw new ConversionException("Cannot convert JSON to MAP", e);
            }
        } else {
            result = new HashMap<>();
        }
        return result;
    }
}

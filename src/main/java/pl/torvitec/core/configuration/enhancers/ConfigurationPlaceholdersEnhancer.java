/*
 * Replaces each ${key} placeholder in every configuration value with the value of the named key,
 * resolving placeholders inside that value first. enhance walks the live entry set from asMap and
 * writes each resolved string back through the entry; getEnhancedValueForKey is the overridable
 * lookup.
 */
package pl.torvitec.core.configuration.enhancers;

import java.io.Serializable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.enhancers.Enhancer;

/**
 * Configuration enhancer, that replaces all placeholders in option values
 *
 * @see Configuration
 */
public class ConfigurationPlaceholdersEnhancer implements Enhancer<Void, Configuration> {

    /**
     * Group 1 is the key between the braces. It may not contain '}' or '$', so in "${a${b}}" only
     * the inner "${b}" matches.
     */
    public static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\$\\{([^\\}\\$]*)\\}");

    @Override
    public Void enhance(Configuration configuration) {
        for (Map.Entry<String, Serializable> entry : configuration.asMap().entrySet()) {
            Object value = entry.getValue();
            String stringValue = value instanceof String ? (String)value : value.toString();
            entry.setValue(getEnhancedValue(configuration, stringValue));
        }
        return null;
    }

    private String getEnhancedValue(Configuration configuration, String value) {
        if (value != null) {
            Matcher matcher = PLACEHOLDER_PATTERN.matcher(value);
            while (matcher.find()) {
                String replacement = getEnhancedValueForKey(configuration, matcher.group(1));
                if (replacement != null) {
                    // The matcher keeps scanning the original string, so earlier replacements do
                    // not shift its offsets. String.replace swaps every literal copy of the
                    // placeholder at once, and a key that resolves to null leaves its placeholder
                    // unchanged.
                    value = value.replace(matcher.group(), replacement);
                }
            }
        }

        return value;
    }

    protected String getEnhancedValueForKey(Configuration configuration, String key) {
        return getEnhancedValue(configuration, configuration.getString(key));
    }
}

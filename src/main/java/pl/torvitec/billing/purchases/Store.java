/*
 * Store a purchase comes from, with UNKNOWN as Jackson's fallback for unrecognised values.
 */
package pl.torvitec.billing.purchases;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

public enum Store {

    APPSTORE, GOOGLEPLAY, INTERNAL, @JsonEnumDefaultValue UNKNOWN

}

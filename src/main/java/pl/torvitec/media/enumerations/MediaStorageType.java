package pl.torvitec.media.enumerations;

/**
 * The builder stores these constants as name() strings, so their names act as configuration
 * values.
 */
public enum MediaStorageType {
    INTERNAL,   // Device internal storage
    EXTERNAL,   // Removable storage devices (SD-Cards etc).
    SHARED,     // Media storage shared between applications
    CLOUD,
    CUSTOM
}

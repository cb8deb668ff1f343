/*
 * Holds two static lookup tables filled once when the class loads: one maps Java field types to
 * SQLite storage classes, the other lists the types whose values Value2StringConverter writes with
 * toString. Both are public mutable collections, so any code can add entries, and the class itself
 * cannot be instantiated.
 */
package pl.torvitec.database.utils;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pl.torvitec.database.schema.sqlite.SQLiteType;

public class Config {

    /**
     * Keys the primitive class and its wrapper separately, because a field declared int and one
     * declared Integer have different Class objects; a type absent here yields null from get.
     */
    public static final Map<Class, SQLiteType> SQLITE_TYPE_MAP = new HashMap<>();
    /**
     * Holds the eight primitives, their eight wrappers and String; byte[] and Date are left out
     * because the value converter formats those separately.
     */
    public static final Set<Class> PRIMITIVE_TYPE = new HashSet<>();

    static {
        SQLITE_TYPE_MAP.put(short.class, SQLiteType.INTEGER);
        SQLITE_TYPE_MAP.put(Short.class, SQLiteType.INTEGER);
        SQLITE_TYPE_MAP.put(char.class, SQLiteType.TEXT);
        SQLITE_TYPE_MAP.put(Character.class, SQLiteType.TEXT);
        SQLITE_TYPE_MAP.put(byte.class, SQLiteType.INTEGER);
        SQLITE_TYPE_MAP.put(Byte.class, SQLiteType.INTEGER);
        SQLITE_TYPE_MAP.put(int.class, SQLiteType.INTEGER);
        SQLITE_TYPE_MAP.put(Integer.class, SQLiteType.INTEGER);
        SQLITE_TYPE_MAP.put(long.class, SQLiteType.INTEGER);
        SQLITE_TYPE_MAP.put(Long.class, SQLiteType.INTEGER);
        SQLITE_TYPE_MAP.put(float.class, SQLiteType.REAL);
        SQLITE_TYPE_MAP.put(Float.class, SQLiteType.REAL);
        SQLITE_TYPE_MAP.put(double.class, SQLiteType.REAL);
        SQLITE_TYPE_MAP.put(Double.class, SQLiteType.REAL);
        // Booleans map to INTEGER because SQLite has no boolean storage class.
        SQLITE_TYPE_MAP.put(boolean.class, SQLiteType.INTEGER);
        SQLITE_TYPE_MAP.put(Boolean.class, SQLiteType.INTEGER);
        SQLITE_TYPE_MAP.put(String.class, SQLiteType.TEXT);
        SQLITE_TYPE_MAP.put(byte[].class, SQLiteType.BLOB);
        SQLITE_TYPE_MAP.put(Date.class, SQLiteType.DATETIME);

        PRIMITIVE_TYPE.add(Boolean.class);
        PRIMITIVE_TYPE.add(boolean.class);
        PRIMITIVE_TYPE.add(Character.class);
        PRIMITIVE_TYPE.add(char.class);
        PRIMITIVE_TYPE.add(Byte.class);
        PRIMITIVE_TYPE.add(byte.class);
        PRIMITIVE_TYPE.add(Short.class);
        PRIMITIVE_TYPE.add(short.class);
        PRIMITIVE_TYPE.add(Integer.class);
        PRIMITIVE_TYPE.add(int.class);
        PRIMITIVE_TYPE.add(Long.class);
        PRIMITIVE_TYPE.add(long.class);
        PRIMITIVE_TYPE.add(Float.class);
        PRIMITIVE_TYPE.add(float.class);
        PRIMITIVE_TYPE.add(Double.class);
        PRIMITIVE_TYPE.add(double.class);
        PRIMITIVE_TYPE.add(String.class);
    }

    /**
     * Throws even when reached through reflection, so the class only serves as a holder of static
     * data.
     */
    private Config() {
        throw new UnsupportedOperationException("Constructor not supported");
    }
}

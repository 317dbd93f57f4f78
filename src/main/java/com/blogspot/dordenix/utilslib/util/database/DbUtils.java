package com.blogspot.dordenix.utilslib.util.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.utilslib.util.reflection.ReflectionUtils;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;

import java.lang.reflect.Method;

/**
 * Static helpers that map between cursor columns, DTO getters and ContentValues by reflection.
 */
public final class DbUtils {

    /**
     * Looked up by class name in isSqlLiteCompatibleType, so both the boxed and primitive form of
     * each type must be listed.
     */
    public static final Class<?>[] SQL_LITE_SUPPORTED_DATA_TYPES = {
            Long.class, long.class,
            Double.class, double.class,
            Integer.class, int.class,
            Short.class, short.class,
            Float.class, float.class,
            Boolean.class, boolean.class,
            byte[].class,
            String.class
    };

    private DbUtils() {
        //no instances
    }

    /**
     * Retrieves columnName value from cursor and convert it to columnType
     */
    public static Object getCursorColumnValue(@NonNull Cursor cursor,
                                              @NonNull String columnName,
                                              @NonNull Class columnType) {

        Object value = null;
        // A NULL column yields null for every columnType, including primitive ones, so callers
        // unboxing the result must handle null.
        if (!isNull(cursor, columnName)) {

            int columnIndex = cursor.getColumnIndexOrThrow(columnName);
            int dbType = cursor.getType(columnIndex);

            // The requested Java type must match the stored SQLite type exactly; an INTEGER column
            // asked for as Double, or a FLOAT as Long, falls through to the exception.
            if (columnType.equals(byte[].class) && dbType == Cursor.FIELD_TYPE_BLOB) {
                value = cursor.getBlob(columnIndex);
            } else if (columnType.equals(String.class) && dbType == Cursor.FIELD_TYPE_STRING) {
                value = cursor.getString(columnIndex);
            } else if ((columnType.equals(Float.class) || columnType.equals(float.class))
                    && dbType == Cursor.FIELD_TYPE_FLOAT) {
                value = cursor.getFloat(columnIndex);
            } else if ((columnType.equals(Short.class) || columnType.equals(short.class))
                    && dbType == Cursor.FIELD_TYPE_INTEGER) {
                // Short and Integer read an INTEGER column with the cursor's narrowing getters, so
                // values outside their range are not rejected here.
                value = cursor.getShort(columnIndex);
            } else if ((columnType.equals(Integer.class) || columnType.equals(int.class))
                    && dbType == Cursor.FIELD_TYPE_INTEGER) {
                value = cursor.getInt(columnIndex);
            } else if ((columnType.equals(Double.class) || columnType.equals(double.class))
                    && dbType == Cursor.FIELD_TYPE_FLOAT) {
                value = cursor.getDouble(columnIndex);
            } else if ((columnType.equals(Long.class) || columnType.equals(long.class))
                    && dbType == Cursor.FIELD_TYPE_INTEGER) {
                value = cursor.getLong(columnIndex);
            } else if ((columnType.equals(Boolean.class) || columnType.equals(boolean.class))
                    && dbType == Cursor.FIELD_TYPE_INTEGER) {
                // Any nonzero stored integer reads as true; only 0 reads as false.
                value = cursor.getShort(columnIndex) == 0 ? false : true;
            } else {
                // Also reached for a supported Java type whose stored SQLite type does not match,
                // not only for unsupported types.
                throw new IllegalStateException("Wrong column type in database");
            }
        }
        return value;
    }

    /**
     * Checks whether cursor value for provided columnName is null
     */
    public static boolean isNull(@NonNull Cursor cursor,
                                 @NonNull String columnName) {
        int columnIndex = cursor.getColumnIndexOrThrow(columnName);
        return cursor.isNull(columnIndex);
    }

    /**
     * Checks whether provided DTO may be passed to SQLite engine directly. Method returns {@code true}
     * if following conditions are met:
     * <li>DTO has same number of getters & setters matched by Java naming convention</li>
     * <li>Each DTO getter return type matches one of supported SQLite data types</li>
     * <li> See {@link DbUtils#SQL_LITE_SUPPORTED_DATA_TYPES} for supported data types that DTO can include</li>
     * <p/>
     * <b>IMPORTANT: </b>  DTO must have public getters and setters matched by Java Beans naming convention.
     */
    public static boolean isSqlLiteCompatibleDto(Object dto) {
        boolean rv = false;
        Method[] getters = ReflectionUtils.getGetters(dto.getClass());
        Method[] setters = ReflectionUtils.getSetters(dto.getClass());

        // A DTO with no getters is rejected, and getter and setter counts must be equal; names are
        // not paired, only counted.
        if (getters.length != 0 && getters.length == setters.length) {

            for (Method getter : getters) {
                Class<?> returnType = getter.getReturnType();

                // One unsupported getter return type rejects the whole DTO.
                if (!isSqlLiteCompatibleType(returnType)) {
                    return rv;
                }
            }
            rv = true;
        }
        return rv;
    }

    /**
     * Returns {@code true} if dataType is one of supported types
     *
     * @param dataType type to be tested
     * @return {@code true} if dataType is one of supported types
     * @see DbUtils#SQL_LITE_SUPPORTED_DATA_TYPES
     */
    public static boolean isSqlLiteCompatibleType(Class<?> dataType) {
        boolean rv = false;

        for (Class<?> supportedType : SQL_LITE_SUPPORTED_DATA_TYPES) {
            // Comparing by name makes int and Integer distinct entries, which is why the supported
            // list carries both.
            if (dataType.getName().equals(supportedType.getName())) {
                rv = true;
                break;
            }
        }
        return rv;
    }

    /**
     * Prepares {@link ContentValues} that may be directly used in SQLite operations from provided DTO.
     * DTO must adhere to Java bean naming convention and only use data types that are supported
     * by SQLite operations.
     * <p/>
     * <b>NOTE:</b>Fields names in DTO should match table column names
     * (i.e. private String businessPlaceId should match column business_place_id)
     *
     * @param excludeColumns column names(spelled as they are in database) that need to be excluded from {@link ContentValues}
     */
    public static @NonNull
    ContentValues dtoToContentValues(@NonNull Object dto, @Nullable String[] excludeColumns) {
        // Validation runs first so an incompatible DTO fails before any getter is invoked.
        if (!isSqlLiteCompatibleDto(dto)) {
            throw new IllegalArgumentException("This DTO is not compatible with SQLite data types, fields should only have one of following data types: String, Long(long), Double(double), byte[], Float(float), Boolean(boolean), Short(short), Integer(int). DTO should have public getters and setters matched Java naming convention.");
        }

        Method[] getters = ReflectionUtils.getGetters(dto.getClass());
        ContentValues rv = new ContentValues();

        for (Method getter : getters) {

            // Column names come from the getter's field name converted from camel case, e.g.
            // businessPlaceId becomes business_place_id; exclusions must use that converted
            // spelling.
            String dbColumnName = StringUtils.camelCaseToUnderscore(ReflectionUtils.getFieldName(getter));

            //check if we need to exclude from content values
            if (excludeColumns != null && excludeColumns.length > 0) {
                boolean excluded = false;
                for (String ex : excludeColumns) {
                    if (dbColumnName.equals(ex)) {
                        excluded = true;
                        break;
                    }
                }
                if (excluded) {//yes this is field to be excluded!
                    continue;
                }
            }


            Object dbColumnValue = ReflectionUtils.getGetterValue(getter, dto);

            // A null getter value is stored as an explicit SQL NULL rather than omitted, so
            // updates will clear that column.
            if (dbColumnValue == null) {
                rv.putNull(dbColumnName);

            } else if (Integer.class.isAssignableFrom(dbColumnValue.getClass())) {
                // Dispatch is on the runtime class of the value, so primitive getters arrive here
                // already boxed.
                rv.put(dbColumnName, (Integer) dbColumnValue);

            } else if (Byte.class.isAssignableFrom(dbColumnValue.getClass())) {
                rv.put(dbColumnName, (Byte) dbColumnValue);

            } else if (Long.class.isAssignableFrom(dbColumnValue.getClass())) {
                rv.put(dbColumnName, (Long) dbColumnValue);

            } else if (Short.class.isAssignableFrom(dbColumnValue.getClass())) {
                rv.put(dbColumnName, (Short) dbColumnValue);

            } else if (Float.class.isAssignableFrom(dbColumnValue.getClass())) {
                rv.put(dbColumnName, (Float) dbColumnValue);

            } else if (Double.class.isAssignableFrom(dbColumnValue.getClass())) {
                rv.put(dbColumnName, (Double) dbColumnValue);

            } else if (Boolean.class.isAssignableFrom(dbColumnValue.getClass())) {
                rv.put(dbColumnName, (Boolean) dbColumnValue);

            } else if (byte[].class.isAssignableFrom(dbColumnValue.getClass())) {
                rv.put(dbColumnName, (byte[]) dbColumnValue);

            } else if (String.class.isAssignableFrom(dbColumnValue.getClass())) {
                rv.put(dbColumnName, (String) dbColumnValue);

            } else {
                // Reached only for a value whose runtime class is none of the listed types.
                throw new IllegalArgumentException("Unsupported data type in DTO: " + dbColumnValue.getClass());
            }
        }
        return rv;
    }
}

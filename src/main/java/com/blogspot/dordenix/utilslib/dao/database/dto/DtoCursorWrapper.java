package com.blogspot.dordenix.utilslib.dao.database.dto;

import android.database.Cursor;

import com.blogspot.dordenix.utilslib.util.database.DbUtils;
import com.blogspot.dordenix.utilslib.util.reflection.ReflectionUtils;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;

import java.lang.reflect.Method;

/**
 * This class is a wrapper for Cursor object which will populate DTO's fields with Cursor's data.
 * Use this class to eliminate some copy-paste.
 *
 * @param <T> Dto which will be returned in each turn of cursor iteration.
 */
public class DtoCursorWrapper<T> {

    private final Cursor cursor;

    /**
     * The cursor may be null; isValid reports that, and the other methods then fail.
     */
    public DtoCursorWrapper(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Takes current Cursor's position and selects all the data for current position into provided DTO.
     * <p/>
     * Every setter of the DTO is filled from the column named after its field in underscore notation.
     */
    public void populateFromCurrentRow(T dto) {
        // Expensive initial check: here we need to reflect into DTO and check it's fields
        if (!DbUtils.isSqlLiteCompatibleDto(dto)) {
            throw new IllegalArgumentException("This DTO is not compatible with SQLite data types, fields should " +
                    "only have one of following data types: String, Long(long), Double(double), byte[], " +
                    "Float(float), Boolean(boolean), Short(short), Integer(int). DTO should have public getters and setters matched Java naming convention.");
        }

        // Each setter maps to a column, e.g. setCreatedAt fills "created_at".
        Method[] setters = ReflectionUtils.getSetters(dto.getClass());
        for (Method setter : setters) {
            String dbColumnName = StringUtils.camelCaseToUnderscore(ReflectionUtils.getFieldName(setter));
            // The setter's parameter type decides how the column value is read.
            Object dbColumnValue = DbUtils.getCursorColumnValue(cursor, dbColumnName, ReflectionUtils.getSetterType(setter));
            ReflectionUtils.setSetterValue(setter, dto, dbColumnValue);
        }
    }

    /**
     * Same as {@link #populateFromCurrentRow(Object)}, but also moves Cursor into next position.
     *
     * @see #populateFromCurrentRow(Object)
     */
    public boolean populateAndMoveNext(T dto) {
        populateFromCurrentRow(dto);
        // Returns false once the row just filled was the last one.
        return cursor.moveToNext();
    }

    public boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    /**
     * Leaves the cursor past the last row, so moveToPrev then lands on the last row; on an empty
     * cursor it does nothing.
     */
    public void moveAfterLast() {
        if (cursor.moveToLast()) {
            cursor.moveToNext();
        }
    }

    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    public boolean moveToPrev() {
        return cursor.moveToPrevious();
    }

    public void close() {
        cursor.close();
    }

    public boolean isValid() {
        return cursor != null;
    }

    public Cursor getCursor() {
        return cursor;
    }
}

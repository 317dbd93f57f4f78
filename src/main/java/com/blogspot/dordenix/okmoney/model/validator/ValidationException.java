package com.blogspot.dordenix.okmoney.model.validator;

import android.support.annotation.NonNull;

/**
 * Thrown by the data validators when user input is invalid; carries a message for the user and
 * the name of the field that failed, so the screen can mark that field.
 */
public class ValidationException extends Exception {

    /**
     * Serialized forms made under another value of this constant fail to deserialize, so change it
     * only when the fields change incompatibly.
     */
    private static final long serialVersionUID = 2861479386211390540L;
    /**
     * Field identifier, one of the FIELD_* constants of the validator that threw.
     */
    private final String fieldName;

    /**
     * @param message   localised message to show to the user
     * @param fieldName identifier of the invalid field
     */
    public ValidationException(@NonNull String message, @NonNull String fieldName) {
        // getMessage() returns this text, and the screen shows it beside the field named by
        // fieldName.
        super(message);
        this.fieldName = fieldName;
    }

    @NonNull
    public String getFieldName() {
        return fieldName;
    }
}

/*
 * Shows a DatePickerDialog inside a DialogFragment, starting from the Calendar given to
 * setInitTime or restored from the saved bundle, and passes the picked date to
 * dateSelectedListener. onSaveInstanceState stores initTime so that a recreated fragment, whose
 * fields start empty, can rebuild the dialog. On Lollipop and later the negative button is set so
 * that it calls cancelListener before dismissing. On Samsung devices running API 21 or 22 the
 * dialog is built on a wrapped context whose resources retry string formatting that fails.
 */
package com.blogspot.dordenix.utilslib.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;
import java.util.IllegalFormatConversionException;

/**
 * Dialog fragment that creates and shows new instance of {@link DatePickerDialog}
 * initialized to the specified date.
 */
public class DatePickerFragment extends DialogFragment {

    /**
     * Bundle key under which initTime is saved and read back.
     */
    private static final String STATE_INIT_TIME = "initTime";

    Calendar initTime;
    DatePickerDialog.OnDateSetListener dateSelectedListener;
    DialogInterface.OnCancelListener cancelListener;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context context = getActivity();
        if (isBrokenSamsungDevice()) {
            context = getBrokenSamsungContext();
        }

        // A value from setInitTime wins over the saved copy. Either one must exist before the
        // dialog is created, since initTime is read below without a null check.
        if (initTime == null && savedInstanceState != null) {
            initTime = (Calendar) savedInstanceState.getSerializable(STATE_INIT_TIME);
        }

        // Calendar.MONTH is zero-based, which is the month form DatePickerDialog takes.
        final DatePickerDialog rv = new DatePickerDialog(context, dateSelectedListener,
                initTime.get(Calendar.YEAR), initTime.get(Calendar.MONTH), initTime.get(Calendar.DAY_OF_MONTH));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rv.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener is optional and receives the same dialog that is
                            // dismissed next.
                            if (cancelListener != null) {
                                cancelListener.onCancel(dialog);
                            }
                            dialog.dismiss();
                        }
                    });
        }

        return rv;
    }

    public void setInitTime(@NonNull Calendar initTime) {
        this.initTime = initTime;
    }

    public void setDateSelectedListener(@NonNull DatePickerDialog.OnDateSetListener listener) {
        this.dateSelectedListener = listener;
    }

    public void setCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_INIT_TIME, initTime);
    }

    /**
     * True only on API 21 or 22 with a manufacturer of "samsung", compared ignoring case.
     */
    boolean isBrokenSamsungDevice() {
        return isBetweenAndroidVersions(
                Build.VERSION_CODES.LOLLIPOP,
                Build.VERSION_CODES.LOLLIPOP_MR1)
                && "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Both bounds are inclusive, so min 21 and max 22 accept exactly 21 and 22.
     */
    boolean isBetweenAndroidVersions(int min, int max) {
        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }

    // Wraps the resources so that a formatted string whose conversion doesn't match
    // its argument is formatted again with that conversion replaced by "%s".
    Context getBrokenSamsungContext() {
        return new ContextWrapper(getActivity()) {
            Resources wrappedResources = null;

            @Override
            public Resources getResources() {
                // Built on first use, then reused for every later call on this wrapper.
                if (wrappedResources == null) {
                    final Resources r = super.getResources();
                    wrappedResources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                        @NonNull
                        @Override
                        public String getString(int id, Object... formatArgs) throws NotFoundException {
                            String string;
                            try {
                                string = super.getString(id, formatArgs);
                            } catch (IllegalFormatConversionException ifce) {
                                String template = super.getString(id);
                                // Example: the template holds "%d" and the argument is a String,
                                // so getConversion gives 'd'. Each "%d" becomes "%s", and the
                                // format is tried again with the same arguments.
                                template = template.replaceAll("%" + ifce.getConversion(), "%s");
                                // Formats with the locale of the current configuration.
                                string = String.format(getConfiguration().locale, template, formatArgs);
                            }
                            return string;
                        }
                    };
                }

                return wrappedResources;
            }
        };
    }
}

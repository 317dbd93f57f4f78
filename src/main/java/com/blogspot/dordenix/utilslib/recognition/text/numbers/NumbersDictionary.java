/*
 * Supplies the ordered list of number-word patterns an extractor replaces with digits.
 */
package com.blogspot.dordenix.utilslib.recognition.text.numbers;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public interface NumbersDictionary extends Serializable
{
    @NonNull List<NumberFormat> getNumbers();
}

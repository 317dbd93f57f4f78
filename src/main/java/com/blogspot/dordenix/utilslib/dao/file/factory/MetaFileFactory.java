/*
 * Hands out MetaFile instances behind two interfaces. Each call builds a new MetaFile from the
 * given context, so separate callers never share open state, and the factory itself cannot be
 * instantiated.
 */
package com.blogspot.dordenix.utilslib.dao.file.factory;

import android.content.Context;
import android.support.annotation.NonNull;

import com.blogspot.dordenix.utilslib.dao.file.api.MetaFileReader;
import com.blogspot.dordenix.utilslib.dao.file.api.MetaFileWriter;
import com.blogspot.dordenix.utilslib.dao.file.impl.MetaFile;

public final class MetaFileFactory {

    private MetaFileFactory() {
    }

    public static MetaFileReader buildReadOnly(@NonNull final Context ctx) {
        return new MetaFile(ctx);
    }

    public static MetaFileWriter buildWritable(@NonNull final Context ctx) {
        return new MetaFile(ctx);
    }
}

/*
 * Loads and saves a whole Properties set in a file in the app's files directory. An IOException
 * from reading or writing is passed to the caller.
 */
package com.evlara.android;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** A properties file in the app's files directory. */
public class PropertiesStore {
    /** The stored properties; empty when the file is missing. */
    public static Properties loadProperties(Context ctx, String fileName) throws IOException {
        Properties p = new Properties();
        File f = new File(ctx.getFilesDir(), fileName);
        if (f.exists()) {
            // The finally block closes the stream even when load throws on a malformed file.
            InputStream in = new FileInputStream(f);
            try {
                p.load(in);
            } finally {
                in.close();
            }
        }
        return p;
    }

    public static void saveProperties(Context ctx, Properties properties, String fileName) throws IOException {
        // FileOutputStream truncates the file, so each save replaces every previously stored
        // property.
        OutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), fileName));
        try {
            properties.store(out, null);
        } finally {
            out.close();
        }
    }
}

package com.evlara.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Two-level image cache keyed by URL: bitmaps in memory (bounded by their byte count) and PNG
 * files in a directory. put keeps a bitmap in memory; flush writes the new ones to disk.
 */
public class BitmapCache {
    private final LruCache<String, Bitmap> memory;
    private final File dir;
    private final long diskCacheSize;
    private final Map<String, Bitmap> unsaved = new LinkedHashMap<String, Bitmap>();

    public BitmapCache(File dir, int memoryCacheSize, long diskCacheSize) {
        this.dir = dir;
        this.diskCacheSize = diskCacheSize;
        this.memory = new LruCache<String, Bitmap>(memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * Memory first, then the disk file (which is then kept in memory); null when neither has it.
     */
    public Bitmap get(String url) {
        Bitmap bitmap = memory.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        File file = fileFor(url);
        if (!file.isFile()) {
            return null;
        }
        bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null) {
            memory.put(url, bitmap);
        }
        return bitmap;
    }

    public synchronized void put(String url, Bitmap bitmap) {
        memory.put(url, bitmap);
        unsaved.put(url, bitmap);
    }

    /**
     * Writes the bitmaps put since the last flush, then deletes the oldest files while the
     * directory holds more than the disk cache size.
     */
    public synchronized void flush() {
        dir.mkdirs();
        for (Map.Entry<String, Bitmap> entry : unsaved.entrySet()) {
            try (OutputStream out = new FileOutputStream(fileFor(entry.getKey()))) {
                entry.getValue().compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                AdLogger.logError("cannot write image cache: " + e.getMessage());
            }
        }
        unsaved.clear();

        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > diskCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private File fileFor(String url) {
        return new File(dir, HashUtil.hash(url));
    }
}

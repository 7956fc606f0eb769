/*
 * Checks BitmapCache over a temporary folder under Robolectric: a put bitmap is served from memory
 * at once, a second cache on the same folder sees it only after flush, and a flush with a third
 * argument of 1 leaves the folder empty.
 */
package com.evlara.android.common.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.evlara.android.BitmapCache;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {
    private static final String URL = "http://127.0.0.1/ad-media/native-icon-1.png";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void missThenMemoryHitThenDiskHitOnlyAfterFlush() throws Exception {
        File dir = tmp.newFolder();
        BitmapCache cache = new BitmapCache(dir, 1 << 20, 1 << 20);
        assertNull(cache.get(URL));

        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        cache.put(URL, bitmap);
        assertSame(bitmap, cache.get(URL));
        // A fresh cache on the same folder shares no memory with the first, so null here shows
        // that put alone wrote nothing to disk.
        assertNull(new BitmapCache(dir, 1 << 20, 1 << 20).get(URL));

        cache.flush();
        // The new instance must decode the flushed file, so assertSame cannot hold; the 6x4 size
        // is what ties it to the stored bitmap.
        Bitmap fromDisk = new BitmapCache(dir, 1 << 20, 1 << 20).get(URL);
        assertNotNull(fromDisk);
        assertEquals(6, fromDisk.getWidth());
        assertEquals(4, fromDisk.getHeight());
    }

    @Test
    public void flushDeletesTheOldestFilesOverTheDiskSize() throws Exception {
        File dir = tmp.newFolder();
        // With 1 as the third argument instead of 1 << 20, any file flush writes is over the limit
        // and should be deleted.
        BitmapCache cache = new BitmapCache(dir, 1 << 20, 1);
        cache.put(URL, Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888));
        cache.flush();
        assertEquals(0, dir.listFiles().length);
    }
}

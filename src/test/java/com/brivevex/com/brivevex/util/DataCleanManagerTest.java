/*
 * Checks DataCleanManager's measuring and clearing of the app's cache directory, writing files of
 * known sizes and reading back both the byte total and the formatted size.
 */
package com.brivevex.com.brivevex.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DataCleanManagerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Creates any missing parent folders, then writes the given number of zero bytes.
     */
    private void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
    }

    @Test
    public void anEmptyCacheReads0K() throws Exception {
        assertEquals("0K", DataCleanManager.getTotalCacheSize(ctx));
    }

    @Test
    public void sizeCountsFilesInSubfolders() throws Exception {
        // 1024 bytes plus 1536 in a subfolder is 2560, and 2560 / 1024 = 2.5 gives 2.50KB.
        write(new File(ctx.getCacheDir(), "a"), 1024);
        write(new File(ctx.getCacheDir(), "sub/b"), 1536);
        assertEquals(2560, DataCleanManager.getFolderSize(ctx.getCacheDir()));
        assertEquals("2.50KB", DataCleanManager.getTotalCacheSize(ctx));
    }

    @Test
    public void clearAllCacheEmptiesWhatIsMeasured() throws Exception {
        write(new File(ctx.getCacheDir(), "sub/b"), 4096);
        DataCleanManager.clearAllCache(ctx);
        assertEquals(0, DataCleanManager.getFolderSize(ctx.getCacheDir()));
    }
}

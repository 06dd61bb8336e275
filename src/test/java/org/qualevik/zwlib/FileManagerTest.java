/*
 * Robolectric tests of FileManager: which place findFile picks when a name exists in several, that
 * its answers, hits and misses alike, stay fixed for the process, and how openFileResource and
 * openFile read from a zip, assets and plugin folders. Files are created under the external
 * storage root and the library's storage folder.
 */
package org.qualevik.zwlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualevik.zwlib.templates.TemplatesTest;
import org.qualevik.zwlib.util.StreamUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * FileManager keeps every lookup for the life of the process, so each test looks up names of its
 * own.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();
    private final File zw = MainApplication.getStorageDir(null);

    private static void touch(File file) throws Exception {
        // A one-byte stub; the findFile tests care only about where a file is.
        TemplatesTest.write(file, "x".getBytes());
    }

    private static String read(InputStream is) throws Exception {
        String text = StreamUtils.readToString(is);
        // readToString leaves the stream open, so it is closed here.
        is.close();
        return text;
    }

    @Test
    public void findFileTakesTheFirstPlaceInItsOrder() throws Exception {
        touch(new File(root, "templates/Sample.zw"));
        touch(new File(root, "fm/both.txt"));
        touch(new File(zw, "fm/both.txt"));
        touch(new File(root, "fm/zipped.txt.zip"));
        touch(new File(zw, "fm/zipped.txt"));
        touch(new File(zw, "fm/zwonly.txt"));
        touch(new File(root, "fm/sdzip.txt.zip"));
        touch(new File(zw, "fm/sdzip.txt.zip"));
        touch(new File(zw, "fm/zwzip.txt.zip"));

        // Order shown by these results: asset, plain file in root, plain file in zw, zip in root,
        // zip in zw; zipped.txt shows that a plain file anywhere beats a zip.
        assertTrue(FileManager.findFile(context, "templates", "Sample.zw", null).isAsset());
        assertEquals(new File(root, "fm/both.txt").getAbsolutePath(), FileManager.findFile(context, "fm", "both.txt", null).getFilePath());
        assertEquals(new File(zw, "fm/zipped.txt").getAbsolutePath(), FileManager.findFile(context, "fm", "zipped.txt", null).getFilePath());
        assertEquals(new File(zw, "fm/zwonly.txt").getAbsolutePath(), FileManager.findFile(context, "fm", "zwonly.txt", null).getFilePath());
        FileEntry sdZip = FileManager.findFile(context, "fm", "sdzip.txt", null);
        assertTrue(sdZip.isZip());
        assertEquals(new File(root, "fm/sdzip.txt.zip").getAbsolutePath(), sdZip.getFilePath());
        FileEntry zwZip = FileManager.findFile(context, "fm", "zwzip.txt", null);
        assertTrue(zwZip.isZip());
        assertEquals(new File(zw, "fm/zwzip.txt.zip").getAbsolutePath(), zwZip.getFilePath());
    }

    @Test
    public void lookupsAreKeptForTheProcess() throws Exception {
        // A miss is kept too: creating the file afterwards still gives null.
        assertNull(FileManager.findFile(context, "fm", "later.txt", null));
        touch(new File(zw, "fm/later.txt"));
        assertNull(FileManager.findFile(context, "fm", "later.txt", null));

        touch(new File(zw, "fm/moved.txt"));
        FileEntry found = FileManager.findFile(context, "fm", "moved.txt", null);
        // A better place appearing later does not change the answer; the very same FileEntry comes
        // back.
        touch(new File(root, "fm/moved.txt"));
        assertTrue(found == FileManager.findFile(context, "fm", "moved.txt", null));
    }

    @Test
    public void openFileResourceReadsZipRootThenEntryFolderAssetsAndPlugins() throws Exception {
        // The zip holds a.txt at its root, and b.txt plus another a.txt in a folder named after
        // the zip.
        TemplatesTest.write(new File(zw, "fm/res.zip"), TemplatesTest.zip("a.txt", "root", "res.zip/b.txt", "inner", "res.zip/a.txt", "shadowed"));
        FileEntry zip = new FileEntry(5, "fm", "res.zip");
        // The root entry wins over the one in that folder, b.txt is found only in the folder, and
        // a missing name gives null.
        assertEquals("root", read(FileManager.openFileResource(context, zip, "a.txt")));
        assertEquals("inner", read(FileManager.openFileResource(context, zip, "b.txt")));
        assertNull(FileManager.openFileResource(context, zip, "c.txt"));

        InputStream asset = FileManager.openFile(context, new FileEntry(1, "templates", "Sample.zw"));
        assertTrue(read(asset).length() > 0);
        // A folder starting with this app's package name opens as a plain file; with no package
        // part the open gives null.
        FileEntry plugin = new FileEntry(4, context.getPackageName() + "/templates", "Sample.zw");
        assertFalse(plugin.isZip());
        assertNotNull(FileManager.openFile(context, plugin));
        assertNull(FileManager.openFile(context, new FileEntry(4, "/templates", "Sample.zw")));
    }
}

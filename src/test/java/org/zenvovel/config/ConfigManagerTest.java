/*
 * Checks ConfigManager under Robolectric: values written through one manager must be read back by
 * a fresh manager for the same package, so persistence is tested by building a second manager
 * rather than asking the first again. The tests cover typed options, the caching of a missing
 * entry, what the JSON export leaves out, and the upgrade of an older config database made by
 * hand.
 */
package org.zenvovel.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.list.Label;
import app.settings.ToastDuration;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    /**
     * The Robolectric application; every manager in these tests is built on it, and a value
     * written by one manager is read back by another.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a new manager for the app's own package; tests call it again to read back what an
     * earlier manager wrote, so no answer can come from the first manager's memory.
     */
    private ConfigManager newManager() {
        return new ConfigManager(context, context.getPackageName());
    }

    @Test
    public void settingsReadBackThroughANewManager() {
        final ConfigManager first = newManager();
        first.getStringOption("Options", "ColorProfile", "__day__").setValue("__night__");
        first.getBooleanOption("LookNFeel", "ShowStatusBar", false).setBoolean(true);
        // 500 lies above the 0..300 range; the read-back below expects 300, so an out-of-range
        // value comes back as the maximum.
        first.getIntegerRangeOption("Options", "LeftMargin", 0, 300, 20).setValue(500);
        first.getEnumOption("Options", "FootnoteToastDuration", ToastDuration.duration5).setValue(ToastDuration.duration60);
        // The list option uses a newline as its separator; the two paths must come back as two
        // elements in the same order.
        first.getListOption("Files", "booksPath", Collections.emptyList(), "\n").setValue(Arrays.asList("/a", "/b"));

        final ConfigManager second = newManager();
        assertEquals("__night__", second.getStringOption("Options", "ColorProfile", "__day__").getValue());
        assertTrue(second.getBooleanOption("LookNFeel", "ShowStatusBar", false).getBoolean());
        assertEquals(300, second.getIntegerRangeOption("Options", "LeftMargin", 0, 300, 20).getValue());
        assertEquals(ToastDuration.duration60, second.getEnumOption("Options", "FootnoteToastDuration", ToastDuration.duration5).getValue());
        assertEquals(Arrays.asList("/a", "/b"), second.getListOption("Files", "booksPath", Collections.emptyList(), "\n").getValue());
    }

    @Test
    public void aKnownAbsenceIsCachedAndNotExported() throws Exception {
        final ConfigManager reader = newManager();
        // Reading an absent entry returns the given default, and this manager also remembers that
        // the entry is absent.
        assertEquals("dflt", reader.getValue(new Label("Options", "Missing"), "dflt"));
        newManager().getStringOption("Options", "Missing", "").setValue("later");
        // Still the default although another manager has stored "later": the absence seen at the
        // first read is answered from this manager's cache, while a fresh manager on the next line
        // reads the stored value.
        assertEquals("dflt", reader.getValue(new Label("Options", "Missing"), "dflt"));
        assertEquals("later", newManager().getValue(new Label("Options", "Missing"), "dflt"));

        reader.removeValue(new Label("Options", "Missing"));
        // After removal through this manager, the export carries no Options group at all.
        assertFalse(new JSONObject(reader.toJson()).has("Options"));
    }

    @Test
    public void exportLeavesOutTempDirsCryptographyAndKeychains() throws Exception {
        final ConfigManager manager = newManager();
        // A name starting with TempDir: in the Files group; the export check below expects only
        // downloadsFolder to remain in that group.
        manager.getStringOption("Files", "TempDir:import", "").setValue("/tmp/x");
        manager.getStringOption("Files", "downloadsFolder", "").setValue("/dl");
        manager.getStringOption("Cryptography", "key:a", "").setValue("secret");
        manager.getStringOption("keychain::pdf", "k", "").setValue("secret");

        // Exported through a fresh manager, so the four values are read from storage rather than
        // from the writer's memory.
        final JSONObject json = new JSONObject(newManager().toJson());
        // org.json writes the slash in /dl as \/, hence the escaped form; any other entry left in
        // Files would make this string differ.
        assertEquals("{\"downloadsFolder\":\"\\/dl\"}", json.getJSONObject("Files").toString());
        assertFalse(json.has("Cryptography"));
        assertFalse(json.has("keychain::pdf"));
    }

    @Test
    public void upgradeFromVersionOneDropsPerBookEntries() {
        // Builds a version 1 database by hand, named config.db with a config table keyed by group
        // and name, so that creating a manager has to upgrade it.
        final SQLiteDatabase db = context.openOrCreateDatabase("config.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE config (groupName VARCHAR, name VARCHAR, value VARCHAR, PRIMARY KEY(groupName, name) )");
        db.execSQL("INSERT INTO config VALUES ('/books/a.epub', 'Title', 't'), ('/books/a.epub', 'Entry0', 'e'),"
                + " ('/books/a.epub', 'Position', 'p'), ('Options', 'Title', 'kept')");
        db.setVersion(1);
        db.close();

        final ConfigManager manager = newManager();
        // Under a group named by a book path, Title and Entry0 are gone after the upgrade while
        // Position stays; the same Title name under Options keeps its value.
        assertEquals("", manager.getStringOption("/books/a.epub", "Title", "").getValue());
        assertEquals("", manager.getStringOption("/books/a.epub", "Entry0", "").getValue());
        assertEquals("p", manager.getStringOption("/books/a.epub", "Position", "").getValue());
        assertEquals("kept", manager.getStringOption("Options", "Title", "").getValue());
        final SQLiteDatabase reopened = context.openOrCreateDatabase("config.db", Context.MODE_PRIVATE, null);
        // Creating the manager left the database at version 2.
        assertEquals(2, reopened.getVersion());
        reopened.close();
    }
}

/*
 * Tests DBHelper's search, its two-language verse lookup, and its schema upgrade. Search matches
 * each typed word as the start of a word in the verse, and a verse must match all the words. The
 * typed Malayalam is matched against the stored spelling whether it uses atomic chillus or
 * one-part vowel signs. An upgrade from an older version replaces the Bible text but keeps the
 * user's rows and their ids.
 */
package org.elvofen.poc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.elvofen.poc.activity.db.DBHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest extends PocTestBase {

    private static List<String> search(String words) {
        // Each result row gives the book number, chapter and verse in columns 0, 1 and 2, and is
        // formatted as "book chapter:verse".
        Cursor cursor = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getAllVerses(words);
        List<String> found = new ArrayList<>();
        while (cursor.moveToNext()) {
            found.add(cursor.getString(0) + " " + cursor.getString(1) + ":" + cursor.getString(2));
        }
        cursor.close();
        // Sorted so that the checks do not depend on the order the query returns rows.
        Collections.sort(found);
        return found;
    }

    @Test
    public void searchFindsVersesWhoseWordsStartWithEachWord() throws Exception {
        launch();
        assertEquals(Arrays.asList("1 1:3", "50 1:2"), search("വെളിച്ചം"));
        // A shorter prefix matches more words, so it also finds 1 1:4.
        assertEquals(Arrays.asList("1 1:3", "1 1:4", "50 1:2"), search("വെളിച്ച"));
        // Both words must match in the same verse, which leaves only 1 1:3.
        assertEquals(Arrays.asList("1 1:3"), search("വെളിച്ചം ദൈവം"));
        // typed with the atomic chillu, stored as consonant + virama + ZWJ
        assertEquals(Arrays.asList("1 1:4", "50 1:2"), search("ഇരുളിൽ"));
        // typed with the one-part vowel sign, stored with the two-part one
        assertEquals(Arrays.asList("50 1:5", "50 1:8"), search("ലോകത്തി"));
        assertEquals(Collections.emptyList(), search("ഇല്ലാത്തവാക്ക്"));
        // only chapter 0 (the introduction) holds this word
        assertEquals(Collections.emptyList(), search("ആമുഖം"));
    }

    @Test
    public void singleVerseDuoGivesBothLanguages() throws Exception {
        launch();
        Cursor cursor = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getSingleVerseDuo("50", "1", "1");
        cursor.moveToFirst();
        assertEquals("യോഹന്നാൻ", cursor.getString(cursor.getColumnIndex("book_ml")));
        assertEquals("John", cursor.getString(cursor.getColumnIndex("book_en")));
        // The Malayalam text comes back as it is stored, with its two-part vowel sign and virama +
        // ZWJ; MLFontFix does not change it here.
        assertEquals("ഇതു യ\u0d47\u0d3eഹന്നാന്\u200d ഒന്നാം അദ്ധ്യായത്തിലെ ആദ്യത്തെ മാതൃകാ വാക്യമാണ്.", cursor.getString(cursor.getColumnIndex("verse_ml")));
        assertEquals("Sample line for John 1:1.", cursor.getString(cursor.getColumnIndex("verse_en_rsv2")));
        cursor.close();
    }

    @Test
    public void upgradeReplacesTheBibleAndKeepsTheUsersRows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Closing the open helper and clearing the static singleton makes the next getInstance
        // open the database file again.
        DBHelper.getInstance(app).close();
        setStatic(DBHelper.class, "dBHelper", null);
        app.getDatabasePath(DBHelper.DB_NAME).getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DBHelper.DB_NAME), null);
        // An old schema is built by hand, holding user rows whose ids the upgrade must keep.
        old.execSQL("CREATE TABLE verses (_id INTEGER PRIMARY KEY, verse TEXT)");
        old.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY, verse_id INTEGER, note TEXT)");
        old.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, verse_id INTEGER)");
        old.execSQL("CREATE TABLE highlights (_id INTEGER PRIMARY KEY, verse_id INTEGER, color TEXT)");
        old.execSQL("CREATE TABLE tags (_id INTEGER PRIMARY KEY, tag TEXT)");
        old.execSQL("CREATE TABLE bookmark_tag (_id INTEGER PRIMARY KEY, bookmark_id INTEGER, tag_id INTEGER)");
        old.execSQL("INSERT INTO notes VALUES (4, 9, 'kept note')");
        old.execSQL("INSERT INTO bookmarks VALUES (5, 9)");
        old.execSQL("INSERT INTO highlights VALUES (6, 9, '123')");
        old.execSQL("INSERT INTO tags VALUES (7, 'Faith')");
        old.execSQL("INSERT INTO bookmark_tag VALUES (8, 5, 7)");
        // The version is set to 2, below DB_VERSION, so the next open runs the upgrade.
        old.setVersion(2);
        old.close();

        DBHelper db = DBHelper.getInstance(app);
        assertEquals(DBHelper.DB_VERSION, db.getReadableDatabase().getVersion());
        // The Bible tables are replaced by the bundled data, which has 8 verses in John 1.
        assertEquals(8, db.getVerseCount("50", "1"));
        assertEquals("kept note", db.getNote("9"));
        assertEquals(5, db.getBookMarkID("9"));
        assertEquals(6, db.isHighLightExists("9"));
        // The tag link from bookmark 5 to tag 7 still joins, so the old ids were kept.
        assertEquals(Arrays.asList("Faith"), db.getSavedTags("9"));

        // an up-to-date database is left as it is
        db.createNote("10", "new note", false);
        db.close();
        setStatic(DBHelper.class, "dBHelper", null);
        db = DBHelper.getInstance(app);
        // The note written after the upgrade is still there, so reopening at the current version
        // changed nothing.
        assertEquals("new note", db.getNote("10"));
        assertEquals("kept note", db.getNote("9"));
    }
}

/*
 * Carries user data across a replacement of the database, in two steps. First, setForcedUpgrade
 * opens the installed file and, when its version is older, copies five user tables into the static
 * lists of UpgradeUtil. Then onOpen writes those lists into the freshly opened database and clears
 * them. A non-null notes list is the only link between the two steps, so the state is process-wide
 * and the steps must run in that order.
 */
package org.elvofen.poc.activity.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.File;
import java.util.ArrayList;

import org.elvofen.poc.activity.models.Bookmark;
import org.elvofen.poc.activity.models.BookmarkTag;
import org.elvofen.poc.activity.models.Highlight;
import org.elvofen.poc.activity.models.Tag;
import org.elvofen.poc.activity.models.UpgradeUtil;

/**
 * Opens the bible database shipped in assets/databases. A forced upgrade replaces an older installed
 * database with the shipped one; the user's notes, highlights, bookmarks, tags and bookmark-tag links are
 * read from the old file first (into UpgradeUtil) and written into the new one when it opens.
 */
public class CustomSQLiteAssetHelper extends SQLiteAssetHelper {
    private final Context context;
    private final String name;
    private final int version;

    public CustomSQLiteAssetHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.name = name;
        this.version = version;
    }

    @Override
    public void setForcedUpgrade() {
        super.setForcedUpgrade();
        // On a first install no file exists yet, so there is nothing to carry over.
        File file = context.getDatabasePath(name);
        if (!file.exists()) {
            return;
        }
        // The file is opened directly and read-only, so reading the old data goes around this
        // helper's own copy and upgrade handling.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            int installedVersion = db.getVersion();
            // Version 0 is taken as no version set, and an equal or newer version needs nothing.
            // With version 4, an installed 3 is copied, while an installed 0 or 4 is not.
            if (installedVersion != 0 && installedVersion < version) {
                readUserData(db);
            }
        } finally {
            db.close();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // The lists are non-null only after readUserData has run in this process, so any other
        // open skips the write.
        if (UpgradeUtil.notes != null) {
            writeUserData(db);
        }
    }

    /**
     * Every column, ids included, is read as a string. Each list is recreated first, so a second
     * call replaces the lists rather than appending to them.
     */
    private static void readUserData(SQLiteDatabase db) {
        UpgradeUtil.notes = new ArrayList<>();
        UpgradeUtil.highlights = new ArrayList<>();
        UpgradeUtil.bookmarks = new ArrayList<>();
        UpgradeUtil.tags = new ArrayList<>();
        UpgradeUtil.bookmarkTags = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT _id, verse_id, note FROM notes", null);
        while (c.moveToNext()) {
            UpgradeUtil.notes.add(new org.elvofen.poc.activity.models.Note(c.getString(0), c.getString(1), c.getString(2)));
        }
        c.close();
        c = db.rawQuery("SELECT _id, verse_id, color FROM highlights", null);
        while (c.moveToNext()) {
            UpgradeUtil.highlights.add(new Highlight(c.getString(0), c.getString(1), c.getString(2)));
        }
        c.close();
        c = db.rawQuery("SELECT _id, verse_id FROM bookmarks", null);
        while (c.moveToNext()) {
            UpgradeUtil.bookmarks.add(new Bookmark(c.getString(0), c.getString(1)));
        }
        c.close();
        c = db.rawQuery("SELECT _id, tag FROM tags", null);
        while (c.moveToNext()) {
            UpgradeUtil.tags.add(new Tag(c.getString(0), c.getString(1)));
        }
        c.close();
        c = db.rawQuery("SELECT _id, bookmark_id, tag_id FROM bookmark_tag", null);
        while (c.moveToNext()) {
            UpgradeUtil.bookmarkTags.add(new BookmarkTag(c.getString(0), c.getString(1), c.getString(2)));
        }
        c.close();
    }

    /**
     * If an insert throws, endTransaction without setTransactionSuccessful rolls back every table.
     * The exception then skips the clearing below, so the lists stay set and the next onOpen tries
     * again.
     */
    private static void writeUserData(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (org.elvofen.poc.activity.models.Note note : UpgradeUtil.notes) {
                insert(db, "notes", "_id", note._id, "verse_id", note.verse_id, "note", note.note);
            }
            for (Highlight highlight : UpgradeUtil.highlights) {
                insert(db, "highlights", "_id", highlight._id, "verse_id", highlight.verse_id, "color", highlight.color);
            }
            for (Bookmark bookmark : UpgradeUtil.bookmarks) {
                insert(db, "bookmarks", "_id", bookmark._id, "verse_id", bookmark.verse_id);
            }
            for (Tag tag : UpgradeUtil.tags) {
                insert(db, "tags", "_id", tag._id, "tag", tag.tag);
            }
            for (BookmarkTag bookmarkTag : UpgradeUtil.bookmarkTags) {
                insert(db, "bookmark_tag", "_id", bookmarkTag._id, "bookmark_id", bookmarkTag.bookmark_id,
                        "tag_id", bookmarkTag.tag_id);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Clearing the lists stops later opens from inserting the same rows again.
        UpgradeUtil.notes = null;
        UpgradeUtil.highlights = null;
        UpgradeUtil.bookmarks = null;
        UpgradeUtil.tags = null;
        UpgradeUtil.bookmarkTags = null;
    }

    /**
     * Takes alternating column names and values, so ("tags", "_id", "5", "tag", "x") stores _id=5
     * and tag=x. An odd count throws. CONFLICT_REPLACE overwrites a shipped row that has the same
     * _id with the user's row instead of failing.
     */
    private static void insert(SQLiteDatabase db, String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}

/*
 * Wraps a prepackaged SQLite database, opened through CustomSQLiteAssetHelper, as one shared
 * instance that serves scripture text and stores per-verse user data: bookmarks, tags linked to
 * bookmarks, notes and highlight colors. Read methods build SQL from the column constants. Some
 * return a Cursor that the caller must close; scalar lookups close their own cursor. Each write
 * takes a pushToCloud flag: when true the change is also sent through FireBaseHelper, and when
 * false only the local tables change. Notes, bookmarks and highlights are keyed by verses._id,
 * while tag links point at bookmarks._id, so tag work goes through the bookmark row. Search reads
 * an FTS4 table that createFullTextMal must build before getAllVerses can find anything.
 */
package org.elvofen.poc.activity.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.elvofen.poc.activity.firebase.BookMarkTagFB;
import org.elvofen.poc.activity.firebase.BookmarkFB;
import org.elvofen.poc.activity.firebase.FireBaseHelper;
import org.elvofen.poc.activity.firebase.HighlightFB;
import org.elvofen.poc.activity.firebase.NotesFB;
import org.elvofen.poc.activity.firebase.TagFB;

public class DBHelper extends CustomSQLiteAssetHelper {

    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static DBHelper dBHelper = null;
    public final static String DB_NAME = "bible.db";
    public final static int DB_VERSION = 3;

    /**
     * The _id constants for books, book_chapter_dtls, verses, notes, bookmarks, highlights and
     * headings all resolve to BaseColumns._ID. The separate names only show which table a query
     * means.
     */
    public final static String C_BOOKS_ID = BaseColumns._ID;
    public final static String C_BOOKS_CHAPTER_COUNT = "chapter_count";
    public final static String C_BOOKS_BOOK_CAT = "book_cat";
    public final static String C_BOOKS_BOOK_SHORT_NAME = "book_short_name";
    public final static String C_BOOKS_BOOK_MAL_NAME = "book_mal_name";
    public final static String C_BOOKS_BOOK_LONG_NAME = "book_long_name";
    public final static String C_BOOKS_BOOK_ENG_NAME = "book_eng_name";

    public final static String C_BOOK_DTLS_ID = BaseColumns._ID;
    public final static String C_BOOK_DTLS_BOOK_ID = "book_id";
    public final static String C_BOOK_DTLS_CHAPTER_NO = "chapter_no";
    public final static String C_BOOK_DTLS_VERSE_COUNT = "verse_count";



    public final static String C_VERSES_ID = BaseColumns._ID;
    public final static String C_VERSES_BOOK = "book";
    public final static String C_VERSES_CHAPTER = "chapter";
    public final static String C_VERSES_VERSE_NO = "verse_no";
    public final static String C_VERSES_VERSE = "verse";
    public final static String C_VERSES_NEW_PARAGRAPH = "new_paragraph";
    public final static String C_VERSES_NEW_HEADING = "heading";
    public final static String C_VERSES_TESTAMENT = "testament";
    public final static String C_VERSES_BOOK_NO = "book_no";

    public final static String C_NOTES_ID = BaseColumns._ID ;
    /**
     * Each user-data table links to a verse through a verse_id column that holds verses._id.
     */
    public final static String C_NOTES_VERSE_ID = "verse_id";

    public final static String C_BOOKMARKS_ID = BaseColumns._ID ;
    public final static String C_BOOKMARKS_VERSE_ID = "verse_id";

    public final static String C_HILIGHTS_ID = BaseColumns._ID ;
    public final static String C_HILIGHTS_VERSE_ID = "verse_id";

    public final static String C_HEADINGS_ID = BaseColumns._ID ;
    public final static String C_HEADINGS_HEADING = "heading";
    public final static String C_HEADINGS_VERSE_ID = "verse_id";

    /**
     * Holds the application context from getInstance, so the singleton never keeps an Activity
     * alive; write methods use it to reach FireBaseHelper.
     */
    private Context context;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        setForcedUpgrade();
    }



    /**
     * The context argument matters only on the first call. Later calls ignore it and return the
     * instance built then.
     */
    public static DBHelper getInstance(Context context) {
        if (dBHelper == null) {
            dBHelper = new DBHelper(context.getApplicationContext());
        }
        return dBHelper;
    }


    /**
     * Returns one row per verse of the given book number and chapter, with note_id, bookmark_id
     * and highlight color joined in. The LEFT OUTER JOINs keep verses that have none of these and
     * leave those columns null. A verse with two rows in one joined table would come back twice;
     * createNote, createBookMark and createHighlight each check for an existing row before
     * inserting. The caller owns and closes the cursor.
     */
    public Cursor getVerse(String bookNo,String chapter){
        StringBuilder sb = new StringBuilder();
        SQLiteDatabase db = getReadableDatabase();

        sb.append("select v.").append(C_VERSES_ID).append(" verse_id\n");
        sb.append("      ,n.").append(C_NOTES_ID).append(" note_id\n");
        sb.append("      ,b.").append(C_BOOKMARKS_ID).append(" bookmark_id\n");
        sb.append("      ,v.").append(C_VERSES_BOOK).append("\n");
        sb.append("      ,v.").append(C_VERSES_VERSE).append("\n");
        sb.append("      ,v.").append(C_VERSES_BOOK_NO).append("\n");
        sb.append("      ,v.").append(C_VERSES_CHAPTER).append("\n");
        sb.append("      ,v.").append(C_VERSES_VERSE_NO).append("\n");
        sb.append("      ,v.").append(C_VERSES_NEW_HEADING).append("      \n");
        sb.append("      ,h.").append(HILIGHTS.C_COLOR).append("\n");
        sb.append("from verses v  \n");
        sb.append("LEFT OUTER JOIN notes n on v._id= n.verse_id \n");
        sb.append("LEFT OUTER JOIN highlights h ON v._id = h.verse_id\n");
        sb.append("LEFT OUTER JOIN bookmarks b ON v._id = b.verse_id\n");
        sb.append("WHERE v.").append(C_VERSES_BOOK_NO).append(" = ?");
        sb.append("\n  AND v.").append(C_VERSES_CHAPTER).append(" = ?");
        // Drops verses whose trimmed text has one character or fewer, for example a row stored as
        // " " or "-".
        sb.append("\n  AND LENGTH(TRIM(v.").append(C_VERSES_VERSE).append("))>1");
        // Rows are ordered by verse number within the chapter, so a cursor position matches
        // reading order.
        sb.append("\nORDER BY v.").append(C_VERSES_CHAPTER).append(",v.").append(C_VERSES_VERSE_NO);
        Cursor cursor = db.rawQuery(sb.toString(), new String[]{bookNo,chapter});
        return cursor;

    }


    /**
     * Lists every book in _id order without the long-name column. The argument array is empty
     * because the query has no placeholders.
     */
    public Cursor getBooks(){
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("select ").append(C_BOOKS_ID).append("\n");
        sbQuery.append("      ,").append(C_BOOKS_CHAPTER_COUNT).append("\n");
        sbQuery.append("      ,").append(C_BOOKS_BOOK_CAT).append("\n");
        sbQuery.append("      ,").append(C_BOOKS_BOOK_SHORT_NAME).append("\n");
        sbQuery.append("      ,").append(C_BOOKS_BOOK_MAL_NAME).append("\n");
        sbQuery.append("      ,").append(C_BOOKS_BOOK_ENG_NAME).append("\n");
        sbQuery.append("  from books order by ").append(C_BOOKS_ID);
        Cursor cursor = getReadableDatabase().rawQuery(sbQuery.toString(), new String[]{});
        return cursor;
    }

    /**
     * Reads verse_count for one book and chapter from book_chapter_dtls. It falls back to 1 when
     * no row matches or when reading the row throws. For example, a chapter with no entry yields
     * 1, not 0.
     */
    public int getVerseCount(String bookNo,String chapterNo){
        int vcount = 1;
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("select ").append(C_BOOK_DTLS_ID).append("\n");
        sbQuery.append("      ,").append(C_BOOK_DTLS_CHAPTER_NO).append("\n");
        sbQuery.append("      ,").append(C_BOOK_DTLS_VERSE_COUNT).append(" \n");
        sbQuery.append("from book_chapter_dtls \n");
        sbQuery.append("where ").append(C_BOOK_DTLS_BOOK_ID).append(" = ? \n");
        sbQuery.append("  and ").append(C_BOOK_DTLS_CHAPTER_NO).append("= ?");
        Cursor cursor = getReadableDatabase().rawQuery(sbQuery.toString(), new String[]{bookNo,chapterNo});
        try {
            // Only the first matching row is read, even if several rows match.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                vcount = cursor.getInt(cursor.getColumnIndex(C_BOOK_DTLS_VERSE_COUNT));
            }
        }catch(Exception e){

        }

        cursor.close();
        return vcount;
    }


    /**
     * SELECT * returns every verses column for an exact book, chapter and verse match. The caller
     * must move to the first row and close the cursor.
     */
    public Cursor getSingleVerse(String bookNo,String chapter,String verseNo){
        StringBuilder sb = new StringBuilder();
        SQLiteDatabase db = getReadableDatabase();
        sb.append("SELECT * FROM verses WHERE ");
        sb.append(C_VERSES_BOOK_NO).append(" = ? AND ");
        sb.append(C_VERSES_CHAPTER).append(" = ? and ");
        sb.append(C_VERSES_VERSE_NO).append(" = ?");
        Cursor cursor = db.rawQuery(sb.toString(), new String[]{bookNo,chapter,verseNo});
        return cursor;

    }

    /**
     * Pairs a verse with its book names and the three verse_* columns of verses_en_cons, matched
     * on mal_mapping, chapter and verse number. Callers read the results by the aliases given
     * here. The LEFT join leaves those three columns null when no row matches. The INNER join to
     * books drops the verse completely if its book_no has no books row.
     */
    public Cursor getSingleVerseDuo(String bookNo,String chapter,String verseNo){
        StringBuilder sb = new StringBuilder();
        SQLiteDatabase db = getReadableDatabase();

        sb.append("SELECT v.").append(C_VERSES_BOOK).append(" book_ml, b.").append(C_BOOKS_BOOK_ENG_NAME).append(" book_en ");
        sb.append(",v.").append(C_VERSES_VERSE).append(" verse_ml");
        sb.append(", e.verse_rsv2  verse_en_rsv2");
        sb.append(", e.verse_rsv verse_en_rsv");
        sb.append(", e.verse_nab verse_en_nab ");
        sb.append("\nFROM verses v\n");
        sb.append("LEFT OUTER JOIN verses_en_cons e ON (v.book_no = e.mal_mapping AND v.chapter = e.chapter and v.verse_no = e.verse_no)\n");
        sb.append("INNER JOIN books b ON (v.book_no = b._id )\n");
        sb.append("WHERE v.").append(C_VERSES_BOOK_NO).append(" = ? AND ");
        sb.append("v.").append(C_VERSES_CHAPTER).append(" = ? and ");
        sb.append("v.").append(C_VERSES_VERSE_NO).append(" = ?");
        Cursor cursor = db.rawQuery(sb.toString(), new String[]{bookNo,chapter,verseNo});
        return cursor;

    }

    /**
     * Links a bookmark to a tag. CONFLICT_IGNORE makes a constraint violation skip the insert
     * instead of throwing, so the method still returns true. It returns false only when something
     * inside the try throws.
     */
    public boolean createBookmarkTagLink(String bookmarkID,String tagID,boolean pushToCloud){
        try {
            ContentValues cv = new ContentValues();
            cv.put(TAGS.C_BOOKMARK_TAG_BOOKMARK_ID, bookmarkID);
            cv.put(TAGS.C_BOOKMARK_TAG_TAG_ID, tagID);
            getWritableDatabase().insertWithOnConflict(TAGS.TABLE_BOOKMARK_TAG, null, cv,SQLiteDatabase.CONFLICT_IGNORE);
            if (pushToCloud) {
                // The cloud record holds the verse id and the tag text, not the local ids, which
                // the two lookups resolve. Either lookup gives an empty string when its row is
                // missing.
                String verseID = getVerseIdFromBookmarkId(bookmarkID);
                String tag = getTagNameFromID(tagID);
                FireBaseHelper fireBaseHelper = FireBaseHelper.getInstance(context);
                fireBaseHelper.pushBookMarkTagRel(new BookMarkTagFB(verseID, tag));
            }
            return  true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return  false;
    }


    /**
     * Deletes one bookmark and tag pair. The verse id and tag text are resolved first because the
     * cloud delete is keyed by them, not by local ids.
     */
    public boolean deleteBookmarkTagLink(String bookmarkID,String tagID,boolean pushToCloud){
        try {
            SQLiteDatabase db = getWritableDatabase();
            String verseID = getVerseIdFromBookmarkId(bookmarkID);
            String tag = getTagNameFromID(tagID);
            db.delete(TAGS.TABLE_BOOKMARK_TAG, TAGS.C_BOOKMARK_TAG_TAG_ID + " = ? AND " + TAGS.C_BOOKMARK_TAG_BOOKMARK_ID + " = ?", new String[]{tagID, bookmarkID});
            if (pushToCloud){
                FireBaseHelper.getInstance(context).deleteBookMarkTagLink(verseID,tag);
            }
            return  true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return  false;
    }


    /**
     * Removes every tag link of the bookmark on this verse, and tells the cloud with a null tag.
     * The bookmark id comes from the bookmarks row, so this must run before deleteBookmark removes
     * that row; otherwise the local links cannot be found.
     */
    public boolean deleteBookmarkTagLink(String verseID,boolean pushToCloud){
        try {
            String bookmarkID = getBookMarkIdFromVerseId(verseID);

            if (pushToCloud){
                FireBaseHelper.getInstance(context).deleteBookMarkTagLink(verseID,null);
            }
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TAGS.TABLE_BOOKMARK_TAG, TAGS.C_BOOKMARK_TAG_BOOKMARK_ID + " = ?", new String[]{bookmarkID});
            return  true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return  false;
    }

    /**
     * Looks up a tag by its trimmed text and returns -1 when it is absent. createTag depends on
     * the -1: because both sides trim, " Faith " matches a stored "Faith".
     */
    public int getTagIDFromName(String tag) {
        int result = -1;
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT ").append(TAGS.C_TAG_ID).append(" from ").append(TAGS.TABLE_TAGS).append(" where ");
        sbQuery.append(TAGS.C_TAG_TAG).append(" = ? ");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), new String[]{tag.trim()});
        // The cursor is checked twice, but the result is read only when at least one row exists;
        // only the first row counts.
        if (cursor != null){
            cursor.moveToFirst();
            if (cursor != null && cursor.getCount() > 0) {
                result = cursor.getInt(cursor.getColumnIndex(TAGS.C_TAG_ID));
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the tag text for an id, or an empty string when no tag has that id.
     */
    public String getTagNameFromID(String tagID) {
        String result = "";
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT ").append(TAGS.C_TAG_TAG).append(" from ").append(TAGS.TABLE_TAGS).append(" where ");
        sbQuery.append(TAGS.C_TAG_ID).append(" = ? ");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), new String[]{tagID});
        cursor.moveToFirst();
        if (cursor != null && cursor.getCount() > 0) {
            result = cursor.getString(cursor.getColumnIndex(TAGS.C_TAG_TAG));
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the bookmark _id as text, or an empty string when the verse is not bookmarked.
     * getBookMarkID answers the same question as an int, with -1 for not bookmarked.
     */
    public String getBookMarkIdFromVerseId(String verseID) {
        String result = "";
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT ").append(DBHelper.C_BOOKMARKS_ID).append(" from ").append("bookmarks").append(" where ");
        sbQuery.append(DBHelper.C_BOOKMARKS_VERSE_ID).append(" = ? ");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), new String[]{verseID});
        cursor.moveToFirst();
        if (cursor != null && cursor.getCount() > 0) {
            result = cursor.getString(cursor.getColumnIndex(DBHelper.C_BOOKMARKS_ID));
        }
        cursor.close();
        return result;
    }

    /**
     * The reverse lookup: the verse id for a bookmark id, or an empty string when the bookmark
     * does not exist.
     */
    public String getVerseIdFromBookmarkId(String bookmarkID) {
        String result = "";
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT ").append(DBHelper.C_BOOKMARKS_VERSE_ID).append(" from ").append("bookmarks").append(" where ");
        sbQuery.append(DBHelper.C_BOOKMARKS_ID).append(" = ? ");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), new String[]{bookmarkID});
        cursor.moveToFirst();
        if (cursor != null && cursor.getCount() > 0) {
            result = cursor.getString(cursor.getColumnIndex(DBHelper.C_BOOKMARKS_VERSE_ID));
        }
        cursor.close();
        return result;
    }

    /**
     * Inserts the trimmed tag only if no tag with the same trimmed text exists, and pushes it only
     * in that case. It returns true when a row was inserted and false for a duplicate.
     */
    public boolean createTag(String tag,boolean pushToCloud){
        if (getTagIDFromName(tag) < 0){
            ContentValues cv = new ContentValues();
            cv.put(TAGS.C_TAG_TAG, tag.trim());
            getWritableDatabase().insert(TAGS.TABLE_TAGS, null, cv);
            if (pushToCloud) {
                FireBaseHelper fireBaseHelper = FireBaseHelper.getInstance(context);
                fireBaseHelper.pushTag(new TagFB(tag));
            }
            return  true;
        }
        return  false;
    }

    /**
     * Returns every tag text in the order SQLite yields it, since there is no ORDER BY. The array
     * is empty when there are no tags.
     */
    public String[] getTags(){
        ArrayList<String> result = new ArrayList<>();
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT ").append(TAGS.C_TAG_TAG).append(" from ").append(TAGS.TABLE_TAGS);
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), new String[]{});
        // moveToFirst comes before the count check. The do-while reads the current row, then
        // advances until moveToNext returns false.
        cursor.moveToFirst();
        if (cursor != null && cursor.getCount() > 0) {
            do{
                result.add(cursor.getString(cursor.getColumnIndex(TAGS.C_TAG_TAG)));
            }while(cursor.moveToNext());
        }
        cursor.close();
        return result.toArray(new String[]{});
    }

    /**
     * Returns the tags linked to the bookmark on this verse, using comma joins that behave as
     * inner joins. The list is empty when the verse has no bookmark or the bookmark has no tags.
     */
    public ArrayList<String > getSavedTags(String verse_id){
         ArrayList<String> result = new ArrayList<>();
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT ").append(TAGS.C_TAG_TAG).append(" ");
        sbQuery.append("\n from ").append(TAGS.TABLE_TAGS).append(" t");
        sbQuery.append("\n      ,");
        sbQuery.append(TAGS.TABLE_BOOKMARK_TAG).append(" bt");
        sbQuery.append("\n      ,");
        sbQuery.append(DBHelper.BOOK_MARKS.TABLE_BOOKMARKS).append(" b");
        sbQuery.append("\nwhere bt.").append(TAGS.C_BOOKMARK_TAG_TAG_ID).append(" = t._id ");
        sbQuery.append("\nand b.").append(DBHelper.BOOK_MARKS.C_BOOKMARKS_ID).append(" = bt.").append(TAGS.C_BOOKMARK_TAG_BOOKMARK_ID);
        sbQuery.append("\nand b.").append(DBHelper.BOOK_MARKS.C_VERSE_ID).append(" = ? ");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), new String[]{verse_id});
        cursor.moveToFirst();
        if (cursor != null && cursor.getCount() > 0) {
            do{
                result.add(cursor.getString(cursor.getColumnIndex(TAGS.C_TAG_TAG)));
            }while(cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Deletes every bookmark row for the verse but leaves its bookmark_tag rows.
     * deleteBookmarkTagLink(verseID, …) finds those links through this bookmark row, so it has to
     * run first.
     */
    public void deleteBookmark( String verseID, boolean pushToCloud) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(BOOK_MARKS.TABLE_BOOKMARKS, BOOK_MARKS.C_VERSE_ID + " = ?", new String[]{verseID});
        if (pushToCloud){
            FireBaseHelper.getInstance(context).deleteBookMark(verseID);
        }
    }

    /**
     * Any exception from the delete or the cloud call is swallowed without a trace, so the caller
     * cannot tell whether it failed.
     */
    public void deleteNote(String verseID,boolean pushToCloud){
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(NOTES.TABLE_NOTES, NOTES.C_VERSE_ID + " = ?", new String[]{verseID});
            if (pushToCloud){
                FireBaseHelper.getInstance(context).deleteNote(verseID);
            }
        }catch (Exception e){

        }
    }

    /**
     * Returns the bookmark _id as an int, or -1 when the verse has no bookmark. createBookMark
     * uses the -1 to avoid a second row.
     */
    public int getBookMarkID(String verseID) {
        int result = -1;
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT ").append(BOOK_MARKS.C_BOOKMARKS_ID).append(" from ").append(BOOK_MARKS.TABLE_BOOKMARKS).append(" where ");
        sbQuery.append(BOOK_MARKS.C_VERSE_ID).append(" = ? ");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), new String[]{verseID});
        cursor.moveToFirst();
        if (cursor != null && cursor.getCount() > 0) {
            result = cursor.getInt(cursor.getColumnIndex(BOOK_MARKS.C_BOOKMARKS_ID));
        }
        cursor.close();
        return result;
    }

    /**
     * Returns bookmarked verses with their text and bookmark_id, ordered by verse _id. The comma
     * join drops any bookmark whose verse_id has no verses row.
     */
    public Cursor getBookmarks(){
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT v.").append(DBHelper.C_VERSES_ID).append(" verse_id\n");
        sbQuery.append("      ,").append(DBHelper.C_VERSES_TESTAMENT).append("\n");
        sbQuery.append("      ,").append(DBHelper.C_VERSES_BOOK).append("\n");
        sbQuery.append("      ,").append(DBHelper.C_VERSES_BOOK_NO).append("\n");
        sbQuery.append("      ,").append(DBHelper.C_VERSES_CHAPTER).append("\n");
        sbQuery.append("      ,").append(DBHelper.C_VERSES_VERSE_NO).append("\n");
        sbQuery.append("      ,").append(DBHelper.C_VERSES_VERSE).append("\n");
        sbQuery.append("      ,b.").append(BOOK_MARKS.C_BOOKMARKS_ID).append(" bookmark_id\n");
        sbQuery.append("FROM bookmarks b,verses v \n");
        sbQuery.append("where v._id = b.verse_id\n");
        sbQuery.append("order by v._id");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), new String[]{});
        return cursor;
    }


    /**
     * Returns verses that have a note, together with the note text, ordered by verse _id. Notes
     * without a matching verse are left out.
     */
    public Cursor getNotes(){
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT v.").append(DBHelper.C_VERSES_ID).append(" verse_id\n");
        sbQuery.append("      ,").append(DBHelper.C_VERSES_TESTAMENT).append("\n");
        sbQuery.append("      ,").append(DBHelper.C_VERSES_BOOK).append("\n");
        sbQuery.append("      ,").append(DBHelper.C_VERSES_BOOK_NO).append("\n");
        sbQuery.append("      ,").append(DBHelper.C_VERSES_CHAPTER).append("\n");
        sbQuery.append("      ,").append(DBHelper.C_VERSES_VERSE_NO).append("\n");
        sbQuery.append("      ,").append(DBHelper.C_VERSES_VERSE).append("\n");
        sbQuery.append("      ,").append(NOTES.C_NOTE).append("\n");
        sbQuery.append("FROM notes n,verses v \n");
        sbQuery.append("where v._id = n.verse_id\n");
        sbQuery.append("order by v._id");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), new String[]{});
        return cursor;
    }

    /**
     * Returns one row per verse and tag pair, following bookmarks to bookmark_tag to tags. These
     * are the same verse id and tag text pairs that createBookmarkTagLink sends to the cloud.
     */
    public Cursor getBookmarkTagRelationships() {
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT v.").append(DBHelper.C_VERSES_ID).append(" verse_id\n");
        sbQuery.append(",").append(TAGS.C_TAG_TAG).append("\n");
        sbQuery.append("FROM bookmarks b\n");
        sbQuery.append(",").append(TAGS.TABLE_TAGS).append(" t\n");
        sbQuery.append(",").append(TAGS.TABLE_BOOKMARK_TAG).append(" bt\n");
        sbQuery.append(",verses v\n");
        sbQuery.append("where b._id = bt.").append(TAGS.C_BOOKMARK_TAG_BOOKMARK_ID).append("\n");
        sbQuery.append("AND v._id = b.verse_id\n");
        // SQLite column names are case-insensitive, so t._Id matches the _id column.
        sbQuery.append("AND bt.").append(TAGS.C_BOOKMARK_TAG_TAG_ID).append(" = t._Id\n");
        sbQuery.append("order by v._id");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), new String[]{});
        return cursor;
    }

    /**
     * Returns the verse id and color of every highlight, ordered by verse _id.
     */
    public Cursor getHighlights(){
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT v.").append(DBHelper.C_VERSES_ID).append(" verse_id\n");
        sbQuery.append("      ,").append(HILIGHTS.C_COLOR).append("\n");
        sbQuery.append("FROM highlights h,verses v \n");
        sbQuery.append("where v._id = h.verse_id\n");
        sbQuery.append("order by v._id");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), new String[]{});
        return cursor;
    }

    /**
     * Inserts a bookmark only when getBookMarkID reports none, and pushes it only then. It returns
     * true for a new bookmark and false when one already existed.
     */
    public boolean createBookMark(String verseID,boolean pushToCloud) {
        if (getBookMarkID(verseID) < 0) {
            ContentValues cv = new ContentValues();
            cv.put(BOOK_MARKS.C_VERSE_ID, verseID);
            getWritableDatabase().insert(BOOK_MARKS.TABLE_BOOKMARKS, null, cv);
            if (pushToCloud) {
                FireBaseHelper fireBaseHelper = FireBaseHelper.getInstance(context);
                fireBaseHelper.pushBookmark(new BookmarkFB(verseID));
            }
            return  true;
        }
        return  false;
    }


    /**
     * Returns the note _id as an int, or -1 when the verse has no note.
     */
    public int getNoteID(String verseID){
        int result = -1;
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT ").append(NOTES.C_NOTE_ID).append(" from ").append(NOTES.TABLE_NOTES).append(" where ");
        sbQuery.append(NOTES.C_VERSE_ID).append(" = ? ");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), new String[]{verseID});
        cursor.moveToFirst();
        if (cursor != null && cursor.getCount() > 0) {
            result = cursor.getInt(cursor.getColumnIndex(NOTES.C_NOTE_ID));
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the note text, or an empty string when there is no note. A stored empty note looks
     * the same to the caller.
     */
    public String getNote(String verseID){
        String result = "";
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT ").append(NOTES.C_NOTE).append(" from ").append(NOTES.TABLE_NOTES).append(" where ");
        sbQuery.append(NOTES.C_VERSE_ID).append(" = ? ");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), new String[]{verseID});
        cursor.moveToFirst();
        if (cursor != null && cursor.getCount() > 0) {
            result = cursor.getString(cursor.getColumnIndex(NOTES.C_NOTE));
        }
        cursor.close();
        return result;
    }

    /**
     * Upserts the single note for a verse. The insert path stores the trimmed text and returns
     * true; the update path stores the text as given and returns false. Both paths push when
     * asked, so the return value tells insert from update, not success from failure.
     */
    public boolean createNote(String verseID,String note,boolean pushToCloud){
        if (getNoteID(verseID) < 0){
            ContentValues cv = new ContentValues();
            cv.put(NOTES.C_VERSE_ID, verseID);
            cv.put(NOTES.C_NOTE, note.trim());
            getWritableDatabase().insert(NOTES.TABLE_NOTES, null, cv);
            if (pushToCloud) {
                FireBaseHelper fireBaseHelper = FireBaseHelper.getInstance(context);
                fireBaseHelper.pushNotes(new NotesFB(verseID, note));
            }
            return  true;
        }
        else{
            ContentValues values = new ContentValues();
            values.put(NOTES.C_NOTE, note);
            getWritableDatabase().update(NOTES.TABLE_NOTES, values, NOTES.C_VERSE_ID + " = ?", new String[]{"" + verseID});
            if (pushToCloud) {
                FireBaseHelper fireBaseHelper = FireBaseHelper.getInstance(context);
                fireBaseHelper.pushNotes(new NotesFB(verseID, note));
            }
            return  false;
        }
    }

    /**
     * Returns the first highlight _id above 0 for the verse. If no such id exists, it returns the
     * last id read, or -1 when there are no rows. For example, rows with ids 0 and 7 give 7, and a
     * single row with id 0 gives 0.
     */
    public int isHighLightExists(String verseID) {
        int result = -1;
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT ").append(DBHelper.C_HILIGHTS_ID).append(" from ").append("highlights").append(" where ");
        sbQuery.append(DBHelper.C_HILIGHTS_VERSE_ID).append(" = ? ");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), new String[]{verseID});
        cursor.moveToFirst();
        if (cursor != null && cursor.getCount() > 0) {
            do {
                result = cursor.getInt(cursor.getColumnIndex(DBHelper.C_HILIGHTS_ID));
                if (result > 0){
                    break;
                }
            }while(cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Recolors the existing highlight row, found by its _id, and returns false. Otherwise it
     * inserts a new row and returns true. Any result above -1, including 0, counts as existing;
     * both branches push when flagged.
     */
    public boolean createHighlight(String verseID, String color,boolean pushToCloud) {
        int highLightID = isHighLightExists(verseID);
        if (highLightID > -1) {
            ContentValues values = new ContentValues();
            values.put(DBHelper.HILIGHTS.C_COLOR,color);
            getWritableDatabase().update("highlights", values, "_id" + " = ?", new String[]{"" + highLightID});
            if (pushToCloud) {
                FireBaseHelper fireBaseHelper = FireBaseHelper.getInstance(context);
                fireBaseHelper.pushHighlight(new HighlightFB(verseID, color));
            }
            return  false;
        }
        else {
            ContentValues values = new ContentValues();
            values.put(DBHelper.C_HILIGHTS_VERSE_ID, verseID);
            values.put(DBHelper.HILIGHTS.C_COLOR, color);
            getWritableDatabase().insert("highlights", null, values);
            if (pushToCloud) {
                FireBaseHelper fireBaseHelper = FireBaseHelper.getInstance(context);
                fireBaseHelper.pushHighlight(new HighlightFB(verseID, color));
            }
            return true;
        }
    }

    /**
     * Deletes every highlight row for the verse.
     */
    public void deleteHighlight(String verseID,boolean pushToCloud) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("highlights", DBHelper.C_HILIGHTS_VERSE_ID + " = ?", new String[]{verseID});
        if (pushToCloud){
            FireBaseHelper.getInstance(context).deleteHighLight(verseID);
        }
    }

    /**
     * Rebuilds verses_vt from scratch: drop, create as FTS4, then copy rows whose chapter is not 0
     * in _id order. Dropping first lets the method run again safely. Errors are only printed, so a
     * failure can leave the table missing or partly filled.
     */
    public void createFullTextMal(){
        try {
            // Full-text search table with zero-width non-joiners stripped and vowel signs normalised
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS verses_vt");
            db.execSQL("CREATE VIRTUAL TABLE verses_vt USING fts4 ( book_no, chapter, verse_no ,verse)");
            // FTS4 indexes the values exactly as inserted, so any normalisation has to happen in
            // this SELECT. Search input gets its own rewrite in appendWildcard.
            db.execSQL("insert into verses_vt select book_no,chapter,verse_no,replace(replace(replace(verse,X'E2808C',''),'\u0d47\u0d3e','\u0d4b'),'\u0d46\u0d3e','\u0d4a')  verse from verses where chapter<>0 order by _id");
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Runs an FTS MATCH on verses_vt with the rewritten input and returns the cursor. It returns
     * null only if the encoding step throws. The chapter != 0 filter repeats the one applied when
     * the index was built.
     */
    public Cursor getAllVerses(String input){
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            // The text is turned into bytes with the platform default charset and decoded as
            // UTF-8. On Android the default is UTF-8, so the text comes back unchanged.
            input = new String(input.getBytes(), "UTF-8");
            cursor = db.query("verses_vt", new String[] { "book_no", "chapter", "verse_no","verse" }, "verses_vt MATCH ? and chapter != 0", new String[] {appendWildcard(input)}, null, null, null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns null or empty input unchanged. Otherwise each space-separated word becomes an FTS
     * prefix term, so "love god" becomes "love* god*". FTS4 requires every such term to match.
     */
    private String appendWildcard(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Chillu letters are expanded to their consonant + virama + ZWJ form
        text = text.replace("\u0d7a", "\u0d23\u0d4d\u200d")
                .replace("\u0d7b", "\u0d28\u0d4d\u200d")
                .replace("\u0d7c", "\u0d30\u0d4d\u200d")
                .replace("\u0d7d", "\u0d32\u0d4d\u200d")
                .replace("\u0d7e", "\u0d33\u0d4d\u200d");
        final StringBuilder sb = new StringBuilder();
        for (String part : TextUtils.split(text, " ")) {
            sb.append(part).append("* ");
        }
        // Trimming removes the space left after the last "*".
        text = sb.toString().trim();
        return text;
    }



    /**
     * Bookmark table and column names. C_BOOKMARKS_ID and C_VERSE_ID equal the top-level
     * C_BOOKMARKS_* constants.
     */
    public static class BOOK_MARKS {
        public final static String TABLE_BOOKMARKS = "bookmarks";
        public final static String C_BOOKMARKS_ID = BaseColumns._ID;
        public final static String C_VERSE_ID = "verse_id";
    }

    /**
     * Holds only the color column; queries write the highlights table name as a literal.
     */
    public static class HILIGHTS {
         public final static String C_COLOR = "color";
    }

    /**
     * tags holds each tag text once per createTag. bookmark_tag links bookmark_id to bookmarks._id
     * and tag_id to tags._id.
     */
    public static class TAGS {
        public final static String TABLE_TAGS = "tags";
        public final static String C_TAG_ID = BaseColumns._ID;
        public final static String C_TAG_TAG = "tag";
        public final static String TABLE_BOOKMARK_TAG = "bookmark_tag";
        public final static String C_BOOKMARK_TAG_BOOKMARK_ID = "bookmark_id";
        public final static String C_BOOKMARK_TAG_TAG_ID = "tag_id";
    }

    /**
     * Note table names. Each verse gets at most one row through createNote.
     */
    public static class NOTES{
        public final static String TABLE_NOTES = "notes";
        public final static String C_NOTE_ID = BaseColumns._ID;
        public final static String C_NOTE = "note";
        public final static String C_VERSE_ID = "verse_id";
    }

}

/*
 * Mirrors the local bookmarks, notes, highlights, tags and bookmark-tag links to a per-user tree
 * in Firebase Realtime Database, and mirrors remote changes back. Push methods write one record
 * each under a key derived from the record. Delete methods look that key up once and remove the
 * match. Child listeners copy remote additions, changes and removals into DBHelper. One shared
 * instance holds the references and listeners, wiring them only if a user is signed in when it is
 * built. createObject replaces that instance, and firstTimeSync uploads every local row.
 */
package org.elvofen.poc.activity.firebase;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.elvofen.poc.activity.db.DBHelper;

/**
 *  A singleton class that handles all Firebase operations.
 *  Always create the firebase object from here.
 */
public class FireBaseHelper {
    FirebaseDatabase mFirebaseInstance;
    /**
     * Root node named by the signed-in user's uid. The five section references below are its
     * children, for example /<uid>/notes/<verse id>.
     */
    DatabaseReference mUserReference;
    DatabaseReference mBookmarkReference;
    DatabaseReference mTagReference;
    DatabaseReference mNoteReference;
    DatabaseReference mHighLightReference;
    DatabaseReference mBookmarkTagRelReference;
    FirebaseAuth mFireBaseAuth;
    Context mContext;
    /**
     * Shared instance. It is null until getInstance or createObject builds it, and null again
     * after destroyObject.
     */
    static FireBaseHelper cFirebaseHelper;
    DBHelper dbHelper;

    //To manually populate bookmark tag relationship
    ArrayList<BookMarkTagFB> tagRelList;
    /**
     * True while a delayed flush of tagRelList is scheduled, so further incoming links only queue
     * instead of scheduling another flush.
     */
    boolean isBookmarkTagRelInserted;

    //Child listeners by their reference, removed when this object is replaced or destroyed
    HashMap<DatabaseReference, ChildEventListener> childListeners = new HashMap<>();

    //To identify each node
    public static String BOOKMARKS = "bookmarks";
    public static String TAGS = "tags";
    public static String NOTES = "notes";
    public static String HIGHLIGHTS = "highlights";
    public static String BOOKMARKS_TAGS = "bookmarks_tags";

    static {
        //Enable Offline Capabilites
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }


    /**
     * Builds the shared instance lazily on the first call; later calls return it and ignore the
     * passed context. Loading this class first runs the static block that enables offline
     * persistence, which Firebase requires before any other use of the database instance.
     */
    public static FireBaseHelper getInstance(Context mContext) {
        if (cFirebaseHelper == null) {
            cFirebaseHelper = new FireBaseHelper(mContext);
        }
        return cFirebaseHelper;
    }

    /**
     * Detaches the old instance's listeners before building the new one, so two live instances
     * never both apply remote events to the local database. The new instance picks up whichever
     * user is signed in at this moment.
     */
    public static void createObject(Context mContext) {
        destroyObject();
        cFirebaseHelper = new FireBaseHelper(mContext);
    }

    public static void destroyObject() {
        if (cFirebaseHelper != null) {
            // Each entry maps a section reference to the listener registered on it, so this
            // detaches every listener the constructor added.
            for (Map.Entry<DatabaseReference, ChildEventListener> listener : cFirebaseHelper.childListeners.entrySet()) {
                listener.getKey().removeEventListener(listener.getValue());
            }
        }
        cFirebaseHelper = null;
    }

    private FireBaseHelper(Context mContext) {
        Log.e("Tobias", "FirebaseObject created");

        this.mContext = mContext;
        mFirebaseInstance = FirebaseDatabase.getInstance();
        dbHelper = DBHelper.getInstance(mContext);

        mFireBaseAuth = FirebaseAuth.getInstance();
        // Read once here. If no user is signed in, every reference and tagRelList stay null and no
        // listener is attached.
        FirebaseUser user = mFireBaseAuth.getCurrentUser();

        //References and listeners are only set up for a signed-in user
        if (user != null) {
            String uid = user.getUid();

            mUserReference = mFirebaseInstance.getReference(uid);
            mUserReference.keepSynced(false);

            mBookmarkReference = mUserReference.child(BOOKMARKS);
            mBookmarkReference.keepSynced(false);

            mTagReference = mUserReference.child(TAGS);
            mTagReference.keepSynced(false);

            mNoteReference = mUserReference.child(NOTES);
            mNoteReference.keepSynced(false);

            mHighLightReference = mUserReference.child(HIGHLIGHTS);
            mHighLightReference.keepSynced(false);

            mBookmarkTagRelReference = mUserReference.child(BOOKMARKS_TAGS);
            mBookmarkTagRelReference.keepSynced(false);

            // Must exist before addBookmarkTagRelListener runs, because that listener's
            // onChildAdded appends to this list.
            tagRelList = new ArrayList<>();

            // Each call registers one child listener and records it in childListeners. On attach,
            // Firebase replays onChildAdded for every existing child, which is how remote data
            // first reaches the local database.
            addBookMarkListener();
            addNotesListener();
            addHighlightsListener();
            addTagsListener();
            addBookmarkTagRelListener();
        }

    }

    /**
     * Checks the auth state at call time, not at construction. Every push and delete method
     * returns early when this is false.
     */
    public boolean isUserRegistered () {
        if (mFireBaseAuth.getCurrentUser() != null)
            return true;
        return false;
    }

    public void pushBookmark(BookmarkFB bookmark) {
        if (!isUserRegistered())
            return;
        // Keyed by verse id, so pushing the same verse twice overwrites one node instead of adding
        // a second.
        mBookmarkReference.child(bookmark.vId).setValue(bookmark);
    }

    public void pushTag(TagFB tag) {
        if (!isUserRegistered())
            return;
        // Keyed by the hash of the tag name, which gives a hex-only key of fixed length. The same
        // name always maps to the same node, so duplicate tags collapse into one.
        mTagReference.child(generateHash(tag.getTag())).setValue(tag);
    }

    public void pushNotes(NotesFB notes) {
        if (!isUserRegistered())
            return;
        mNoteReference.child(notes.vId).setValue(notes);
    }

    public void pushHighlight(HighlightFB highlightFB) {
        if (!isUserRegistered())
            return;
        mHighLightReference.child(highlightFB.getvId()).setValue(highlightFB);
    }

    public void pushBookMarkTagRel(BookMarkTagFB bookMarkTagFB) {
        if (!isUserRegistered())
            return;
        // The key is the tag hash, a dash, then the verse id. For example, tag "x" on verse "12"
        // gives "<32 hex digits>-12". deleteBookMarkTagLink rebuilds exactly this key to find the
        // node.
        mBookmarkTagRelReference.child(generateHash(bookMarkTagFB.getTag()) + "-" + bookMarkTagFB.vId)
                .setValue(bookMarkTagFB);
    }

    public void deleteBookMark (String bookmarkId) {
        if (!isUserRegistered())
            return;
        // Queries by exact key and reads once; because keys are unique, at most one child matches.
        // Removing it fires onChildRemoved in addBookMarkListener, which then deletes the local
        // row.
        mBookmarkReference.orderByKey().equalTo(bookmarkId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot childSnapshot: dataSnapshot.getChildren()) {
                    childSnapshot.getRef().removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void deleteNote (String noteId) {
        if (!isUserRegistered())
            return;
        // Uses the same one-shot, exact-key lookup as deleteBookMark. The removal comes back
        // through the notes listener's onChildRemoved.
        mNoteReference.orderByKey().equalTo(noteId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot childSnapshot: dataSnapshot.getChildren()) {
                    childSnapshot.getRef().removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("Tobias", "onCancelled", databaseError.toException());
            }
        });
    }

    //if tag is null, delete all of the tag rel of this verse
    public void deleteBookMarkTagLink(String vId, String tag) {
        if (!isUserRegistered())
            return;

        // With a tag given, one exact-key query removes that single link node.
        if (tag != null) {
            mBookmarkTagRelReference.orderByKey().equalTo(generateHash(tag) + "-" + vId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            for (DataSnapshot childSnapshot: dataSnapshot.getChildren()) {
                                childSnapshot.getRef().removeValue();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        } else {
            // Without a tag, the local database supplies every tag saved for the verse, and one
            // independent query per tag removes its link. These queries finish asynchronously, in
            // no set order.
            ArrayList<String> tagList = dbHelper.getSavedTags(vId);
            Iterator<String> iterator = tagList.iterator();
            while (iterator.hasNext()) {
                String xTag = iterator.next();
                mBookmarkTagRelReference.orderByKey().equalTo(generateHash(xTag) + "-" + vId)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                for (DataSnapshot childSnapshot: dataSnapshot.getChildren()) {
                                    childSnapshot.getRef().removeValue();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
            }
        }
    }


    public void deleteHighLight (String highLightId) {
        if (!isUserRegistered())
            return;
        mHighLightReference.orderByKey().equalTo(highLightId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot childSnapshot: dataSnapshot.getChildren()) {
                    childSnapshot.getRef().removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    //Add listener to register any additonal bookmarks from firebase and populates the local DB
    private void addBookMarkListener () {
        // Stores the listener returned by addChildEventListener so destroyObject can detach it
        // later. Like every listener callback here, it writes to DBHelper with a trailing false
        // argument.
        childListeners.put(mBookmarkReference, mBookmarkReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                BookmarkFB bookmarkFB= dataSnapshot.getValue(BookmarkFB.class);
                dbHelper.createBookMark(bookmarkFB.vId, false);
            }

            // A bookmark holds only its verse id, which is also its key, so there is nothing to
            // update on a change.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // The snapshot passed to onChildRemoved still carries the deleted value, so its
                // verse id identifies the local row to drop.
                BookmarkFB bookmarkFB= dataSnapshot.getValue(BookmarkFB.class);
                dbHelper.deleteBookmark(bookmarkFB.vId, false);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));
    }

    //Add listener to register any additonal notes from firebase and populates the local DB
    private void addNotesListener () {
        childListeners.put(mNoteReference, mNoteReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                NotesFB notesFB = dataSnapshot.getValue(NotesFB.class);
                dbHelper.createNote(notesFB.getvId(), notesFB.getNote(), false);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Edited notes go through createNote exactly like new ones, carrying the note's
                // new text.
                NotesFB notesFB = dataSnapshot.getValue(NotesFB.class);
                dbHelper.createNote(notesFB.getvId(), notesFB.getNote(), false);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                NotesFB notesFB = dataSnapshot.getValue(NotesFB.class);
                dbHelper.deleteNote(notesFB.getvId(), false);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));
    }

    //Add listener to register any additional highlights from firebase and populates the local DB
    public void addHighlightsListener () {
        childListeners.put(mHighLightReference, mHighLightReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                HighlightFB highlightFB = dataSnapshot.getValue(HighlightFB.class);
                dbHelper.createHighlight(highlightFB.getvId(), highlightFB.getColor(), false);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                HighlightFB highlightFB = dataSnapshot.getValue(HighlightFB.class);
                // A changed highlight color is written through createHighlight, the same call used
                // for a newly added highlight.
                dbHelper.createHighlight(highlightFB.getvId(), highlightFB.getColor(), false);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                HighlightFB highlightFB = dataSnapshot.getValue(HighlightFB.class);
                dbHelper.deleteHighlight(highlightFB.getvId(), false);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));
    }

    //Add listener to register any tags from firebase and populates the local DB
    private void addTagsListener () {
        childListeners.put(mTagReference, mTagReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Log.e("Tobias", "Tag ADded");
                TagFB tagFB = dataSnapshot.getValue(TagFB.class);
                // Only additions are mirrored; changed or removed tag nodes leave the local
                // database untouched.
                dbHelper.createTag(tagFB.getTag(), false);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }));
    }

    //Collects incoming bookmark-tag relations and links them in the local DB after a short delay
    private void addBookmarkTagRelListener () {
        // Links are not written as they arrive. Each one is queued in tagRelList, and the whole
        // queue is flushed together 2000 ms after the first arrival of a batch.
        childListeners.put(mBookmarkTagRelReference, mBookmarkTagRelReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                BookMarkTagFB bookMarkTagFB = dataSnapshot.getValue(BookMarkTagFB.class);
                tagRelList.add(bookMarkTagFB);
                // Only the first arrival of a batch schedules the flush. For example, ten links
                // replayed on attach all land in the list and are linked by one run.
                if (!isBookmarkTagRelInserted) {
                    isBookmarkTagRelInserted = true;
                    // new Handler() binds to the current thread's Looper, which is the thread
                    // Firebase delivers callbacks on. Both the queueing and the flush therefore
                    // run on that one thread.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Iterator<BookMarkTagFB> iterator = tagRelList.iterator();
                            while (iterator.hasNext()) {
                                BookMarkTagFB bookMarkTagFB = iterator.next();
                                // Each link needs local row ids, looked up by verse id and by tag
                                // name. The delay lets the bookmark and tag listeners insert those
                                // rows before the lookup.
                                String bookmarkId = dbHelper.getBookMarkIdFromVerseId(bookMarkTagFB.getvId());
                                // Appending "" turns the looked-up tag id into the String that
                                // createBookmarkTagLink takes.
                                String tagId = dbHelper.getTagIDFromName(bookMarkTagFB.getTag())+"";
                                dbHelper.createBookmarkTagLink(bookmarkId, tagId, false);
                            }
                            // Clearing the list and resetting the flag lets the next arrival start
                            // a new batch.
                            tagRelList.clear();
                            isBookmarkTagRelInserted = false;
                        }
                    }, 2000);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Removals are applied at once, without the delay, resolving the same two local
                // ids.
                BookMarkTagFB bookMarkTagFB = dataSnapshot.getValue(BookMarkTagFB.class);
                String bookmarkId = dbHelper.getBookMarkIdFromVerseId(bookMarkTagFB.getvId());
                String tagId = dbHelper.getTagIDFromName(bookMarkTagFB.getTag())+"";
                dbHelper.deleteBookmarkTagLink(bookmarkId, tagId, false);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));
    }

    /**
     * Returns the MD5 digest of the input's bytes, in the platform default charset, as lowercase
     * hex: two digits per byte, 32 characters in all.
     */
    private static String generateHash(String input) {
        StringBuilder hash = new StringBuilder();

        try {
            MessageDigest sha = MessageDigest.getInstance("MD5");
            byte[] hashedBytes = sha.digest(input.getBytes());
            for (int idx = 0; idx < hashedBytes.length; ++idx) {
                int b = hashedBytes[idx];
                // Adding 0x100 forces three hex digits, so dropping the first keeps any leading
                // zero. Byte 0x0a becomes 0x10a, "10a", then "0a"; byte -1 masks to 0xff, becomes
                // "1ff", then "ff".
                hash.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash.toString();
    }

    /**
     * Uploads every local bookmark, note, highlight, tag and bookmark-tag link, in that order.
     * Each push writes to a key derived from the record, so running this again overwrites the same
     * nodes instead of duplicating them.
     */
    public void firstTimeSync () {
        if (!isUserRegistered())
            return;
        //Sync everything from local to firebase
        //Sync bookmarks
        Cursor cursor = dbHelper.getBookmarks();
        cursor.moveToFirst();
        // Each cursor block reads the first row, loops over the rest with do-while, and skips an
        // empty result by checking the count. The column names read here must match the columns of
        // DBHelper's queries.
        if (cursor != null && cursor.getCount() > 0) {
            do {
                String verseId = cursor.getString(cursor.getColumnIndex("verse_id"));
                BookmarkFB bookmarkFB = new BookmarkFB(verseId);
                pushBookmark(bookmarkFB);
            } while (cursor.moveToNext());
        }
        cursor.close();
        //Sync notes
        cursor = dbHelper.getNotes();
        cursor.moveToFirst();
        if (cursor != null && cursor.getCount() > 0) {
            do {
                String verseId = cursor.getString(cursor.getColumnIndex("verse_id"));
                String note = cursor.getString(cursor.getColumnIndex("note"));
                NotesFB notesFB = new NotesFB(verseId, note);
                pushNotes(notesFB);
            } while (cursor.moveToNext());
        }
        cursor.close();

        //Sync highlights
        cursor = dbHelper.getHighlights();
        cursor.moveToFirst();
        if (cursor != null && cursor.getCount() > 0) {
            do {
                String verseId = cursor.getString(cursor.getColumnIndex("verse_id"));
                String color= cursor.getString(cursor.getColumnIndex("color"));
                HighlightFB highlightFB = new HighlightFB(verseId, color);
                pushHighlight(highlightFB);
            } while (cursor.moveToNext());
        }
        cursor.close();

        //Sync Tags
        String[] tagList = dbHelper.getTags();
        // Tags arrive as a plain array of names, and pushTag keys each one by its hash.
        if (tagList.length > 0) {
            for (String tag: tagList) {
                //Add it to firebase
                TagFB tagFB = new TagFB(tag);
                pushTag(tagFB);
            }
        }

        //Sync bookmark-tag relationship
        cursor = dbHelper.getBookmarkTagRelationships();
        cursor.moveToFirst();
        if (cursor != null && cursor.getCount() > 0) {
            do {
                // Each row yields a verse id and a tag name, the same pair from which
                // pushBookMarkTagRel builds its hash-based key.
                String verseId = cursor.getString(cursor.getColumnIndex("verse_id"));
                String tag= cursor.getString(cursor.getColumnIndex("tag"));
                BookMarkTagFB bookMarkTagFB= new BookMarkTagFB(verseId, tag);
                //Push the rel
                pushBookMarkTagRel(bookMarkTagFB);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.e("Tobias", "Sync completed");
    }
}

/*
 * Checks that changes to bookmarks, tags, tag links, notes and highlights move between DBHelper
 * and the cloud database under the signed-in user's node. Tags and tag links are keyed by the MD5
 * hex of the tag name, and the other records by verse id. Changes from the reader and from
 * DBHelper calls with the sync flag set are pushed to the cloud. Changes written remotely reach
 * the local database through FireBaseHelper, and firstTimeSync pushes rows made locally. Nothing
 * should be pushed after sign-out, and nothing pulled after FireBaseHelper is destroyed.
 */
package org.elvofen.poc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.elvofen.poc.activity.db.DBHelper;
import org.elvofen.poc.activity.firebase.BookMarkTagFB;
import org.elvofen.poc.activity.firebase.BookmarkFB;
import org.elvofen.poc.activity.firebase.FireBaseHelper;
import org.elvofen.poc.activity.firebase.HighlightFB;
import org.elvofen.poc.activity.firebase.NotesFB;
import org.elvofen.poc.activity.firebase.TagFB;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest extends PocTestBase {
    private String uid;

    @Before
    public void signIn() {
        // Each test signs in first, and its uid names the root node under which all of that user's
        // cloud data is kept.
        uid = FirebaseAuth.getInstance().signInAnonymously().getUid();
    }

    private static DBHelper db() {
        return DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private DatabaseReference cloud(String path) {
        return FirebaseDatabase.getInstance().getReference(uid).child(path);
    }

    /** What the cloud holds at that path of the user's node, read as the app reads it. */
    private <T> T read(String path, Class<T> type) {
        // A one-element array lets the anonymous listener hand back its value.
        Object[] value = new Object[1];
        cloud(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When nothing is stored at the path the value is null, which the null assertions
                // below rely on.
                value[0] = dataSnapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Idling the looper delivers the listener's callback before the value is read.
        idle();
        return type.cast(value[0]);
    }

    private static String md5(String text) throws Exception {
        // The digest is read as a positive number and padded to 32 lowercase hex digits, so a hash
        // that begins with zero bytes keeps its full length.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
    }

    private void assertCloudHoldsVerse9(String tag, String note) throws Exception {
        assertEquals("9", read("bookmarks/9", BookmarkFB.class).getvId());
        assertEquals(tag, read("tags/" + md5(tag), TagFB.class).getTag());
        // A tag link's key is the tag's hash, then "-", then the verse id.
        assertEquals(tag, read("bookmarks_tags/" + md5(tag) + "-9", BookMarkTagFB.class).getTag());
        assertEquals(note, read("notes/9", NotesFB.class).getNote());
        assertEquals("9", read("highlights/9", HighlightFB.class).getvId());
    }

    @Test
    public void readerActionsArePushedAndRemoved() throws Exception {
        HomeActivity home = launch();
        // The action at position 2 acts on verse id 9, as the cloud paths checked below show.
        verseAction(home, 2, R.id.btnBookMark);
        createTag("Faith");
        tick(latestAlert(), 0);
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        verseAction(home, 2, R.id.btnNotes);
        ((EditText) latestAlert().findViewById(R.id.editTextNote)).setText("Read again");
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        verseAction(home, 2, R.id.btnHighlight);
        fragment(fragment(currentPage(home).getChildFragmentManager(), "ItemDialog").getChildFragmentManager(),
                "highlightfragment").getView().findViewById(R.id.buttonRed).performClick();
        idle();
        assertCloudHoldsVerse9("Faith", "Read again");

        verseAction(home, 2, R.id.btnNotes);
        ((EditText) latestAlert().findViewById(R.id.editTextNote)).setText("");
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        // Passing true sends each delete to the cloud as well.
        db().deleteBookmarkTagLink("9", true);
        db().deleteBookmark("9", true);
        db().deleteHighlight("9", true);
        idle();
        assertNull(read("notes/9", NotesFB.class));
        assertNull(read("bookmarks/9", BookmarkFB.class));
        assertNull(read("bookmarks_tags/" + md5("Faith") + "-9", BookMarkTagFB.class));
        assertNull(read("highlights/9", HighlightFB.class));
    }

    @Test
    public void anotherDevicesChangesReachTheLocalDatabase() throws Exception {
        launch();
        // Creating the helper starts listening to the user's node, so the writes below reach the
        // local database.
        FireBaseHelper.getInstance(RuntimeEnvironment.getApplication());
        cloud("tags/x").setValue(new TagFB("Peace"));
        cloud("bookmarks/12").setValue(new BookmarkFB("12"));
        cloud("bookmarks_tags/x-12").setValue(new BookMarkTagFB("12", "Peace"));
        cloud("notes/12").setValue(new NotesFB("12", "remote note"));
        cloud("highlights/12").setValue(new HighlightFB("12", "-256"));
        idle();
        assertTrue(db().getBookMarkID("12") > 0);
        assertEquals("remote note", db().getNote("12"));
        assertTrue(db().isHighLightExists("12") > 0);
        // A remote tag link is not applied at once; it appears only after the main looper has been
        // idled for 3 seconds.
        assertTrue(db().getSavedTags("12").isEmpty());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("Peace"), db().getSavedTags("12"));
        cloud("tags/y").setValue(new TagFB("Hope"));
        cloud("bookmarks_tags/y-12").setValue(new BookMarkTagFB("12", "Hope"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Tags are listed in the order their links arrived.
        assertEquals(Arrays.asList("Peace", "Hope"), db().getSavedTags("12"));

        cloud("notes/12").setValue(new NotesFB("12", "changed note"));
        cloud("highlights/12").setValue(new HighlightFB("12", "-16776961"));
        idle();
        assertEquals("changed note", db().getNote("12"));
        android.database.Cursor highlights = db().getHighlights();
        highlights.moveToFirst();
        // Column 1 of the highlights cursor holds the color.
        assertEquals("-16776961", highlights.getString(1));
        highlights.close();

        cloud("bookmarks_tags/x-12").removeValue();
        cloud("bookmarks_tags/y-12").removeValue();
        idle();
        // Removing the remote links removes the local ones, while the bookmark itself stays until
        // it is removed too.
        assertTrue(db().getSavedTags("12").isEmpty());
        cloud("bookmarks/12").removeValue();
        cloud("notes/12").removeValue();
        cloud("highlights/12").removeValue();
        idle();
        assertEquals(-1, db().getBookMarkID("12"));
        assertEquals(-1, db().getNoteID("12"));
        assertEquals(-1, db().isHighLightExists("12"));

        // Once the helper is destroyed, remote writes no longer reach the local database.
        FireBaseHelper.destroyObject();
        cloud("notes/12").setValue(new NotesFB("12", "after sign-out"));
        idle();
        assertEquals(-1, db().getNoteID("12"));
    }

    @Test
    public void firstTimeSyncPushesEverythingLocal() throws Exception {
        launch();
        // With the sync flag false nothing is pushed, which the null read below confirms.
        db().createBookMark("9", false);
        db().createTag("Hope", false);
        db().createBookmarkTagLink("" + db().getBookMarkID("9"), "" + db().getTagIDFromName("Hope"), false);
        db().createNote("9", "local note", false);
        db().createHighlight("9", "-256", false);
        assertNull(read("bookmarks/9", BookmarkFB.class));

        // firstTimeSync pushes every local bookmark, tag, tag link, note and highlight.
        FireBaseHelper.getInstance(RuntimeEnvironment.getApplication()).firstTimeSync();
        idle();
        assertCloudHoldsVerse9("Hope", "local note");
    }

    @Test
    public void signedOutNothingIsPushed() throws Exception {
        launch();
        // This bookmark is pushed while still signed in; reads below still use the uid from before
        // sign-out.
        db().createBookMark("9", true);
        FirebaseAuth.getInstance().signOut();
        db().createBookMark("10", true);
        db().createNote("10", "offline", true);
        db().createHighlight("10", "-256", true);
        db().createTag("Offline", true);
        // Even the delete is not pushed after sign-out, so the cloud keeps bookmark 9.
        db().deleteBookmark("9", true);
        FireBaseHelper.getInstance(RuntimeEnvironment.getApplication()).firstTimeSync();
        idle();
        assertEquals("9", read("bookmarks/9", BookmarkFB.class).getvId());
        assertNull(read("bookmarks/10", BookmarkFB.class));
        assertNull(read("notes/10", NotesFB.class));
        assertNull(read("highlights/10", HighlightFB.class));
        assertNull(read("tags/" + md5("Offline"), TagFB.class));
    }
}

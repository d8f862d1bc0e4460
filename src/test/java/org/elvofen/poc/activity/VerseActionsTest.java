/*
 * Exercises the long-press verse actions against the sample database. These are bookmarks with
 * tags, notes, highlight colours, copy and share of one verse, and multi-select copy and share.
 * Each action goes through verseAction. Results are checked three ways: the snackbar or toast
 * text, the rows DBHelper reads back, and the spans in the verse's TextView. The last test calls
 * DBHelper directly to show that repeated creates keep one row per verse, tag and link.
 */
package org.elvofen.poc.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.elvofen.poc.activity.db.DBHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerseActionsTest extends PocTestBase {
    // John 1:3 in the sample database
    private static final String VERSE_ID = "9";

    /**
     * This is the same singleton the activity writes through, so its rows are visible here; the
     * base class resets it after each test.
     */
    private static DBHelper db() {
        return DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The text of the snackbar on screen; then lets it go. */
    private static String snackbar(HomeActivity home) {
        // Idling first puts the posted snackbar on screen. If several views match, the last one
        // wins, and null means no snackbar was found.
        idle();
        List<View> views = new ArrayList<>();
        collect(home.getWindow().getDecorView(), views);
        String text = null;
        for (View view : views) {
            if (view.getId() == com.google.android.material.R.id.snackbar_text) {
                text = ((TextView) view).getText().toString();
            }
        }
        // Moving the clock five seconds lets the snackbar time out, so a later call does not read
        // this one's text.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return text;
    }

    private static Spanned verseText(HomeActivity home, int position) {
        return (Spanned) ((TextView) row(shownVerses(home), position).findViewById(R.id.textViewVerse)).getText();
    }

    private static String verseFromDb(String verseNo) {
        // The expected text comes from the verse column that getSingleVerse returns for "50", "1"
        // and the verse number, so the assertions do not hard-code verse text.
        Cursor cursor = db().getSingleVerse("50", "1", verseNo);
        cursor.moveToFirst();
        String verse = cursor.getString(cursor.getColumnIndex("verse"));
        cursor.close();
        return verse;
    }

    @Test
    public void bookmarkWithTags() throws Exception {
        HomeActivity home = launch();
        verseAction(home, 2, R.id.btnBookMark);
        // A fresh database has no tags, so the tag list starts empty.
        assertEquals(0, latestAlert().getListView().getCount());

        // A name of only spaces is refused. The next two names are created and listed with Faith
        // at 0 and Hope at 1.
        createTag("   ");
        assertEquals("Invalid Tag", ShadowToast.getTextOfLatestToast());
        createTag("Faith");
        assertEquals("Tag Created", ShadowToast.getTextOfLatestToast());
        createTag("Hope");
        AlertDialog tags = latestAlert();
        assertEquals(2, tags.getListView().getCount());
        tick(tags, 0);
        click(tags, DialogInterface.BUTTON_POSITIVE);

        assertEquals("Bookmark Added", snackbar(home));
        assertTrue(db().getBookMarkID(VERSE_ID) > 0);
        assertEquals(Arrays.asList("Faith"), db().getSavedTags(VERSE_ID));
        // A saved bookmark adds one ImageSpan within the first three characters of the verse text.
        assertEquals(1, verseText(home, 2).getSpans(0, 3, ImageSpan.class).length);

        verseAction(home, 2, R.id.btnBookMark);
        tags = latestAlert();
        // Reopening the dialog pre-checks the saved tag. Unticking Faith and ticking Hope replaces
        // the stored set rather than adding to it.
        assertTrue(tags.getListView().isItemChecked(0));
        tick(tags, 0);
        tick(tags, 1);
        click(tags, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Hope"), db().getSavedTags(VERSE_ID));
    }

    @Test
    public void noteIsSavedUpdatedAndRemoved() throws Exception {
        HomeActivity home = launch();
        verseAction(home, 2, R.id.btnNotes);
        AlertDialog note = latestAlert();
        // The header is "book chapter : verse" for the long-pressed row: row 2 is verse 3.
        assertEquals("യോഹന്നാൻ 1 : 3", ((TextView) note.findViewById(R.id.textViewVerseDtls)).getText().toString());
        assertEquals(verseFromDb("3"), ((TextView) note.findViewById(R.id.textViewVerse)).getText().toString());
        ((EditText) note.findViewById(R.id.editTextNote)).setText("Read again");
        click(note, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Note Saved", snackbar(home));
        assertEquals("Read again", db().getNote(VERSE_ID));
        assertEquals(1, verseText(home, 2).getSpans(0, 3, ImageSpan.class).length);

        verseAction(home, 2, R.id.btnNotes);
        note = latestAlert();
        EditText edit = note.findViewById(R.id.editTextNote);
        assertEquals("Read again", edit.getText().toString());
        // Saving over an existing note updates its text.
        edit.setText("Read twice");
        click(note, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Read twice", db().getNote(VERSE_ID));

        verseAction(home, 2, R.id.btnNotes);
        note = latestAlert();
        ((EditText) note.findViewById(R.id.editTextNote)).setText(" ");
        click(note, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Note removed", snackbar(home));
        assertEquals(-1, db().getNoteID(VERSE_ID));
        assertEquals(0, verseText(home, 2).getSpans(0, 3, ImageSpan.class).length);

        // Row 3 has no note, so saving the untouched dialog gives the empty-note message.
        verseAction(home, 3, R.id.btnNotes);
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Empty Note", snackbar(home));
    }

    private static void highlight(HomeActivity home, int position, int colorButton) {
        verseAction(home, position, R.id.btnHighlight);
        DialogFragment itemDialog = fragment(currentPage(home).getChildFragmentManager(), "ItemDialog");
        // The colour picker is a child of the verse dialog, so it is found one fragment level
        // deeper.
        DialogFragment colors = fragment(itemDialog.getChildFragmentManager(), "highlightfragment");
        colors.getView().findViewById(colorButton).performClick();
        idle();
    }

    private static int highlightColor(HomeActivity home, int position) {
        BackgroundColorSpan[] spans = verseText(home, position).getSpans(0, 1, BackgroundColorSpan.class);
        // Reads the first background span on the verse's first character, or -1 when there is
        // none.
        return spans.length == 0 ? -1 : spans[0].getBackgroundColor();
    }

    @Test
    public void highlightColoursTheVerse() throws Exception {
        HomeActivity home = launch();
        int blue = ContextCompat.getColor(home, R.color.highlight_blue);
        int green = ContextCompat.getColor(home, R.color.highlight_green);
        highlight(home, 2, R.id.buttonBlue);
        assertEquals("Verse Highlighted", snackbar(home));
        assertEquals(blue, highlightColor(home, 2));

        // A second colour on the same verse reports an update rather than a new highlight. A
        // relaunch still shows green, so the colour is read back from the database.
        highlight(home, 2, R.id.buttonGreen);
        assertEquals("Color Updated", snackbar(home));
        assertEquals(green, highlightColor(home, 2));
        home = launch();
        assertEquals(green, highlightColor(home, 2));

        // The no-highlight button deletes the row, after which isHighLightExists reports -1.
        highlight(home, 2, R.id.buttonHighligtNone);
        assertEquals("Highlight Removed", snackbar(home));
        assertEquals(-1, highlightColor(home, 2));
        assertEquals(-1, db().isHighLightExists(VERSE_ID));
    }

    @Test
    public void copyAndShareOneVerse() throws Exception {
        HomeActivity home = launch();
        // Copy and share produce the same text: the verse, a newline, then the reference.
        String expected = verseFromDb("3") + "\nയോഹന്നാൻ 1 : 3";
        verseAction(home, 2, R.id.btnCopy);
        ClipboardManager clipboard = home.getSystemService(ClipboardManager.class);
        assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Verse Copied", ShadowToast.getTextOfLatestToast());

        verseAction(home, 2, R.id.btnShare);
        // getNextStartedActivity returns the intent the share action started and removes it from
        // Robolectric's queue.
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(expected, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void multiSelectSharesAndCopiesInVerseOrder() throws Exception {
        HomeActivity home = launch();
        // Long-pressing row 1 and choosing multi-select starts selection. Tapping rows 2 and 0
        // gives a count of 2, so the long-pressed row is not counted.
        verseAction(home, 1, R.id.btnMultiselect);
        row(shownVerses(home), 2).performClick();
        row(shownVerses(home), 0).performClick();
        idle();
        List<View> views = new ArrayList<>();
        collect(home.getWindow().getDecorView(), views);
        boolean titled = false;
        for (View view : views) {
            titled |= view instanceof TextView && "Verses Selected: 2".equals(((TextView) view).getText().toString());
        }
        assertTrue(titled);

        // The text lists verse 1 before verse 3 although row 2 was tapped first. The reference
        // shows the first and last verse as 1-3.
        String expected = verseFromDb("1") + "\n" + verseFromDb("3") + "\nയോഹന്നാൻ 1 : 1-3";
        home.findViewById(R.id.action_share).performClick();
        idle();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(expected, share.getStringExtra(Intent.EXTRA_TEXT));
        home.findViewById(R.id.action_copy).performClick();
        idle();
        assertEquals(expected, home.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Verses Copied", ShadowToast.getTextOfLatestToast());

        // Tapping both selected rows again clears them. After that, a plain tap on row 4 sets the
        // current verse.
        row(shownVerses(home), 0).performClick();
        row(shownVerses(home), 2).performClick();
        idle();
        row(shownVerses(home), 4).performClick();
        idle();
        assertEquals(4, org.elvofen.poc.activity.db.PrefHelper.getInstance(home).getVerse());
    }

    @Test
    public void databaseKeepsOneRowPerVerseTagAndLink() throws Exception {
        launch();
        DBHelper db = db();
        // Each create returns true the first time and false on a repeat. createTag also treats "
        // Faith " as the existing tag.
        assertTrue(db.createBookMark(VERSE_ID, false));
        assertFalse(db.createBookMark(VERSE_ID, false));
        assertTrue(db.createTag("Faith", false));
        assertFalse(db.createTag("  Faith ", false));
        assertArrayEquals(new String[]{"Faith"}, db.getTags());
        String bookmarkId = "" + db.getBookMarkID(VERSE_ID);
        String tagId = "" + db.getTagIDFromName("Faith");
        // Linking the same bookmark and tag twice still lists Faith once.
        db.createBookmarkTagLink(bookmarkId, tagId, false);
        db.createBookmarkTagLink(bookmarkId, tagId, false);
        assertEquals(Arrays.asList("Faith"), db.getSavedTags(VERSE_ID));
        db.deleteBookmarkTagLink(VERSE_ID, false);
        assertTrue(db.getSavedTags(VERSE_ID).isEmpty());

        assertTrue(db.createNote(VERSE_ID, "first", false));
        // A repeated createNote returns false but replaces the text.
        assertFalse(db.createNote(VERSE_ID, "second", false));
        assertEquals("second", db.getNote(VERSE_ID));

        assertTrue(db.createHighlight(VERSE_ID, "1", false));
        int highlightId = db.isHighLightExists(VERSE_ID);
        // A second createHighlight keeps the same row id and updates its colour, so getHighlights
        // holds one row with colour "2".
        assertFalse(db.createHighlight(VERSE_ID, "2", false));
        assertEquals(highlightId, db.isHighLightExists(VERSE_ID));
        Cursor highlights = db.getHighlights();
        assertEquals(1, highlights.getCount());
        highlights.moveToFirst();
        assertEquals("2", highlights.getString(highlights.getColumnIndex("color")));
        highlights.close();
    }
}

/*
 * Drives the bookmarks and notes list screen through the reader's menu, with rows placed straight
 * into DBHelper. It reads back each row's reference, text and tags or note to check sorting,
 * filtering by tag, deleting and jumping back to the reader. The filter loads its results on
 * another thread, so its helper waits while idling the main looper. Each check that follows a
 * delete reads the database as well as the list.
 */
package org.elvofen.poc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.elvofen.poc.activity.db.DBHelper;
import org.elvofen.poc.activity.db.PrefHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarksNotesTest extends PocTestBase {

    private static DBHelper db() {
        return DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Bookmarks a verse (Genesis 1:2 is verse 2, John 1:3 verse 9, John 1:8 verse 14) with its tags. */
    private static void bookmark(String verseId, String... tags) {
        // Passing false as the last argument writes only the local row; CloudSyncTest uses true
        // for writes that should also reach the cloud.
        db().createBookMark(verseId, false);
        for (String tag : tags) {
            db().createTag(tag, false);
            // The link joins the bookmark's row id and the tag's row id, looked up after both rows
            // exist.
            db().createBookmarkTagLink("" + db().getBookMarkID(verseId), "" + db().getTagIDFromName(tag), false);
        }
    }

    private BookmarkNotesActivity open(HomeActivity home, int menuItem) {
        menu(home, menuItem);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The list reads its rows when it is opened, so rows added later need the screen to be
        // opened again.
        BookmarkNotesActivity screen = start(BookmarkNotesActivity.class, intent);
        idle();
        return screen;
    }

    private static RecyclerView list(BookmarkNotesActivity screen) {
        return screen.findViewById(R.id.recycler_view);
    }

    /** Reference, text and tags (or note) of each row shown. */
    private static List<String> rows(BookmarkNotesActivity screen, int lastId) {
        RecyclerView list = list(screen);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Every row shows the reference, then " | ", then the verse text, then " |", and then
            // the note or each tag.
            StringBuilder sb = new StringBuilder(((TextView) row.findViewById(R.id.textViewVerseDtls)).getText());
            sb.append(" | ").append(((TextView) row.findViewById(R.id.txtViewVerse)).getText()).append(" |");
            View last = row.findViewById(lastId);
            // The notes layout ends in one note TextView, and the bookmarks layout ends in a
            // LinearLayout of tag TextViews.
            if (last instanceof TextView) {
                sb.append(' ').append(((TextView) last).getText());
            } else {
                for (int t = 0; t < ((LinearLayout) last).getChildCount(); t++) {
                    sb.append(' ').append(((TextView) ((LinearLayout) last).getChildAt(t)).getText());
                }
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    private static List<String> references(BookmarkNotesActivity screen) {
        List<String> references = new ArrayList<>();
        for (String row : rows(screen, R.id.tag_layout)) {
            // The reference is the text before the first " |", for example the reference of "ref |
            // text | Hope" is "ref".
            references.add(row.substring(0, row.indexOf(" |")));
        }
        return references;
    }

    private static void assertShown(BookmarkNotesActivity screen, String... references) {
        List<String> shown = references(screen);
        // Sorting makes the check ignore the order the screen chose.
        Collections.sort(shown);
        assertEquals(Arrays.asList(references), shown);
    }

    /** The filter works on its own thread, then publishes on the main thread. */
    private static void filter(BookmarkNotesActivity screen, int... tagPositions) throws InterruptedException {
        menu(screen, R.id.action_filter_tags);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView tags = dialog.getListView();
        for (int position : tagPositions) {
            // Each click toggles the tag at that position in the dialog list, so calling with no
            // positions clears the filter.
            tags.performItemClick(tags.getChildAt(position), position, position);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the filter thread up to about 500 ms in 10 ms steps and idles the main looper
        // after each step, so its posted result is applied.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private static void sort(BookmarkNotesActivity screen, int choice) {
        menu(screen, R.id.action_sort_bookmarks);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(choice), choice, choice);
        idle();
    }

    /** Taps Delete on the first row, then Delete and Go again on that row while it is being removed. */
    private static void deleteFirstRowTappingAgain(BookmarkNotesActivity screen) {
        View row = row(list(screen), 0);
        row.findViewById(R.id.deleteButton).performClick();
        row.findViewById(R.id.deleteButton).performClick();
        // The last two clicks land while the row is being removed; the assertion below checks that
        // Go started nothing.
        row.findViewById(R.id.goButton).performClick();
        idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void bookmarksListFilterSortDeleteAndGo() throws Exception {
        HomeActivity home = launch();
        bookmark("9", "Faith");
        // Each create and delete pair uses up a row id, so after John 1:3 takes id 1 the next two
        // bookmarks get ids 9 and 10.
        for (int i = 0; i < 7; i++) {
            db().createBookMark("1", false);
            db().deleteBookmark("1", false);
        }
        bookmark("2", "Hope");
        bookmark("14", "Faith", "Hope");
        // Love is a tag with no bookmark, so filtering by it alone leaves the list empty.
        db().createTag("Love", false);
        BookmarkNotesActivity screen = open(home, R.id.action_bookmarks);
        assertEquals("Bookmarks", screen.getTitle().toString());
        List<String> rows = rows(screen, R.id.tag_layout);
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("ഉൽപത്തി 1:2 \\| ഭൂമി .* \\| Hope"));
        assertTrue(rows.get(1), rows.get(1).matches("യോഹന്നാൻ 1:3 \\| .* \\| Faith"));

        // bookmark ids 1 (John 1:3), 9 (Genesis 1:2) and 10 (John 1:8): numbers of one and two digits
        sort(screen, 1);
        assertEquals(Arrays.asList("യോഹന്നാൻ 1:8", "ഉൽപത്തി 1:2", "യോഹന്നാൻ 1:3"), references(screen));
        // Choices 2 and 3 sort by verse id: 2, 9, 14 and the reverse, where text order would have
        // put "14" first.
        sort(screen, 2);
        assertEquals(Arrays.asList("ഉൽപത്തി 1:2", "യോഹന്നാൻ 1:3", "യോഹന്നാൻ 1:8"), references(screen));
        sort(screen, 3);
        assertEquals(Arrays.asList("യോഹന്നാൻ 1:8", "യോഹന്നാൻ 1:3", "ഉൽപത്തി 1:2"), references(screen));
        // Choice 0 sorts ids from smallest to largest: 1, 9, 10.
        sort(screen, 0);
        assertEquals(Arrays.asList("യോഹന്നാൻ 1:3", "ഉൽപത്തി 1:2", "യോഹന്നാൻ 1:8"), references(screen));

        // the filter keeps the chosen sort
        filter(screen, 0);
        assertEquals(Arrays.asList("യോഹന്നാൻ 1:3", "യോഹന്നാൻ 1:8"), references(screen));
        // With Faith and Hope chosen, a row that has either tag is shown, so all three rows
        // appear.
        filter(screen, 0, 1);
        assertEquals(Arrays.asList("യോഹന്നാൻ 1:3", "ഉൽപത്തി 1:2", "യോഹന്നാൻ 1:8"), references(screen));
        filter(screen, 2);
        // No bookmark has Love, so the empty-list message is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textView).getVisibility());
        filter(screen);
        assertEquals(Arrays.asList("യോഹന്നാൻ 1:3", "ഉൽപത്തി 1:2", "യോഹന്നാൻ 1:8"), references(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.textView).getVisibility());

        filter(screen, 1);
        int john18 = references(screen).indexOf("യോഹന്നാൻ 1:8");
        row(list(screen), john18).findViewById(R.id.deleteButton).performClick();
        idle();
        assertEquals("Bookmark Deleted", ShadowToast.getTextOfLatestToast());
        assertShown(screen, "ഉൽപത്തി 1:2");
        assertEquals(-1, db().getBookMarkID("14"));
        // The four tag links included two for verse 14; deleting its bookmark removes both and
        // leaves the two links of verses 9 and 2.
        assertEquals(2, db().getBookmarkTagRelationships().getCount());
        filter(screen);
        assertShown(screen, "ഉൽപത്തി 1:2", "യോഹന്നാൻ 1:3");

        row(list(screen), references(screen).indexOf("ഉൽപത്തി 1:2")).findViewById(R.id.goButton).performClick();
        Intent go = shadowOf(screen).getNextStartedActivity();
        // Go starts a fresh reader task rather than returning to the old reader.
        assertTrue((go.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        HomeActivity reader = start(HomeActivity.class, go);
        assertEquals("ഉൽപത്തി 1", reader.getTitle().toString());
        // Genesis 1:2 is stored as verse index 1, because verses are counted from zero.
        assertEquals(1, PrefHelper.getInstance(reader).getVerse());

        // a second tap on a row being removed does nothing; emptying a filtered list shows the message
        screen = open(reader, R.id.action_bookmarks);
        // Only John 1:3 still has Faith, so the filtered list holds one row.
        filter(screen, 0);
        deleteFirstRowTappingAgain(screen);
        // Only the Genesis bookmark is left.
        assertEquals(1, db().getBookmarks().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textView).getVisibility());
        filter(screen);
        // Deleting the last row of the unfiltered list also shows the message.
        row(list(screen), 0).findViewById(R.id.deleteButton).performClick();
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textView).getVisibility());
    }

    @Test
    public void notesListDeleteAndGo() throws Exception {
        HomeActivity home = launch();
        BookmarkNotesActivity screen = open(home, R.id.action_notes);
        // The screen starts with no notes at all, so it shows the empty-notes message.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textView).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.textView)).getText().toString().startsWith("No Notes to show."));

        db().createNote("9", "Read again", false);
        db().createNote("14", "Lamb", false);
        // Opened again so that it loads the two notes just written.
        screen = open(home, R.id.action_notes);
        assertEquals("Notes", screen.getTitle().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.textView).getVisibility());
        List<String> rows = rows(screen, R.id.txtViewNote);
        assertEquals(2, rows.size());
        // Rows are in the order the notes were made, so John 1:3 with verse id 9 comes first.
        assertTrue(rows.get(0), rows.get(0).matches("യോഹന്നാൻ 1:3 \\| ദൈവത്തിന്റെ .* \\| Read again"));

        deleteFirstRowTappingAgain(screen);
        assertEquals("Note Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, db().getNoteID("9"));
        assertEquals(1, list(screen).getAdapter().getItemCount());

        row(list(screen), 0).findViewById(R.id.goButton).performClick();
        HomeActivity reader = start(HomeActivity.class, shadowOf(screen).getNextStartedActivity());
        assertEquals("യോഹന്നാൻ 1", reader.getTitle().toString());
        // John 1:8 is verse id 14 and is stored as verse index 7.
        assertEquals(7, PrefHelper.getInstance(reader).getVerse());
    }
}

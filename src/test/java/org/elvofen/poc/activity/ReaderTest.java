/*
 * Drives the reader end to end under Robolectric. It covers first-start database preparation,
 * chapter paging by swipe across book boundaries and the saved place, and the book, chapter and
 * verse selectors. It also covers verse taps, quick settings for text size and English, double-tap
 * full screen, the back key, keep-screen-on, and the pager's index arithmetic. openAt writes a
 * starting place into preferences before launch, and the last two tests call the text converters
 * directly without an activity. Chapters are stored zero-based: openAt(48, 23) opens a page titled
 * chapter 24.
 */
package org.elvofen.poc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.elvofen.poc.activity.db.DBHelper;
import org.elvofen.poc.activity.db.PrefHelper;
import org.elvofen.poc.activity.font.MLFontFix;
import org.elvofen.poc.activity.fragments.QuickSettingsDialogFragment;
import org.elvofen.poc.activity.util.Ml2En;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends PocTestBase {

    private static void openAt(int book, int chapter) {
        // Stores the place, then has the application reload its config so its current indices
        // follow the new preferences before launch.
        PrefHelper prefHelper = PrefHelper.getInstance(RuntimeEnvironment.getApplication());
        prefHelper.setBook(book);
        prefHelper.setChapter(chapter);
        ((BibleApplication) RuntimeEnvironment.getApplication()).loadBibleConfig();
    }

    private static RecyclerView dialogList(DialogFragment dialog, int id) {
        // A dialog fragment inflates its own layout, so its lists are found from the fragment's
        // view rather than the activity's.
        return dialog.getView().findViewById(id);
    }

    @Test
    public void firstStartPreparesTheDatabaseOnce() throws Exception {
        BibleApplication app = (BibleApplication) RuntimeEnvironment.getApplication();
        // Before any launch the book list is empty; launching prepares the database and fills it
        // with 73 books.
        assertTrue(app.getBookList().isEmpty());
        launch();
        assertTrue(PrefHelper.getInstance(app).isDatabasePrepared());
        assertEquals(73, app.getBookList().size());
        DBHelper dbHelper = DBHelper.getInstance(app);
        // The marker row, written straight into verses_vt, survives the second launch only if that
        // launch does not rebuild the data. The count of 1 checks exactly that.
        dbHelper.getWritableDatabase().execSQL("INSERT INTO verses_vt VALUES (99, 1, 1, 'marker')");

        HomeActivity again = launch();
        assertEquals(1, dbHelper.getReadableDatabase().rawQuery("SELECT * FROM verses_vt WHERE verse = 'marker'", null).getCount());
        assertEquals("യോഹന്നാൻ 1", again.getTitle().toString());
    }

    @Test
    public void swipingTurnsChaptersAcrossBooksAndSavesThePlace() throws Exception {
        // Chapter 23 of book 48 is that book's last page, so one right-to-left swipe must cross
        // into book 49.
        openAt(48, 23);
        HomeActivity home = launch();
        assertEquals("ലൂക്കാ 24", home.getTitle().toString());
        View pager = home.findViewById(R.id.viewPager);

        // John 2's chapter is read in the background and ends just as the next swipe settles on its page
        List<Runnable> loads = new ArrayList<>();
        // Queues AsyncTask work instead of running it, so chapter loads are held back until the
        // listener below releases them.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        swipe(pager, 300, 20);
        assertEquals("യോഹന്നാൻ 1", home.getTitle().toString());
        assertTrue(texts(shownVerses(home), R.id.textViewVerse).get(0).startsWith("1 ഇതു യോഹന്നാൻ"));
        ((ViewPager) pager).addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Runs the held loads in queue order, and only once the pager reports the idle
                // scroll state. The loads therefore complete just as the second swipe settles.
                while (state == ViewPager.SCROLL_STATE_IDLE && !loads.isEmpty()) {
                    loads.remove(0).run();
                }
            }
        });
        swipe(pager, 300, 20);
        // Restores inline execution for the rest of the test and the relaunch.
        runAsyncTasksInline();
        assertEquals("യോഹന്നാൻ 2", home.getTitle().toString());
        assertTrue(shownVerses(home).getAdapter().getItemCount() > 0);
        // After the second swipe the saved place is book 49, chapter 1, the zero-based form of the
        // title above.
        assertEquals(49, PrefHelper.getInstance(home).getBook());
        assertEquals(1, PrefHelper.getInstance(home).getChapter());

        // The relaunch opens at that saved place, and the reverse swipe goes back one chapter.
        home = launch();
        assertEquals("യോഹന്നാൻ 2", home.getTitle().toString());
        swipe(home.findViewById(R.id.viewPager), 20, 300);
        assertEquals("യോഹന്നാൻ 1", home.getTitle().toString());
    }

    @Test
    public void swipingOutPastTheFirstOrLastPageReachesTheListener() throws Exception {
        // At 0, 0 a left-to-right drag has no earlier page, and at 72, 21 a right-to-left drag has
        // no later one. Each shows a toast and keeps the title.
        openAt(0, 0);
        HomeActivity first = launch();
        swipe(first.findViewById(R.id.viewPager), 20, 300);
        assertEquals("This is the first chapter", ShadowToast.getTextOfLatestToast());
        assertEquals("ഉൽപത്തി 1", first.getTitle().toString());

        openAt(72, 21);
        HomeActivity last = launch();
        swipe(last.findViewById(R.id.viewPager), 300, 20);
        assertEquals("This is the last chapter", ShadowToast.getTextOfLatestToast());
        assertEquals("വെളിപാട് 22", last.getTitle().toString());
    }

    @Test
    public void bookChapterAndVerseSelectorsLandThePager() throws Exception {
        HomeActivity home = launch();
        menu(home, R.id.action_books);
        DialogFragment books = fragment(home.getSupportFragmentManager(), "BookSelector");
        RecyclerView bookGrid = dialogList(books, R.id.recyclerViewOld);
        // There are 75 rows: 73 books plus two section headers at positions 0 and 47.
        // Old-testament books therefore sit at 1 to 46 and new-testament books from 48 on.
        assertEquals(75, bookGrid.getAdapter().getItemCount());
        assertEquals("പഴയ നിയമം", ((TextView) row(bookGrid, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("ഉൽപ", ((TextView) row(bookGrid, 1).findViewById(R.id.textViewGridContent)).getText().toString());
        assertEquals("മലാ", ((TextView) row(bookGrid, 46).findViewById(R.id.textViewGridContent)).getText().toString());
        assertEquals("പുതിയ നിയമം", ((TextView) row(bookGrid, 47).findViewById(R.id.title)).getText().toString());

        row(bookGrid, 1).performClick();
        idle();
        // Each selector opens the next as its own child under the tag "Dialog", so chapters hang
        // off books and verses off chapters.
        DialogFragment chapters = fragment(books.getChildFragmentManager(), "Dialog");
        RecyclerView chapterGrid = dialogList(chapters, R.id.recyclerView);
        assertEquals(50, chapterGrid.getAdapter().getItemCount());
        row(chapterGrid, 0).performClick();
        idle();
        DialogFragment verses = fragment(chapters.getChildFragmentManager(), "Dialog");
        RecyclerView verseGrid = dialogList(verses, R.id.recyclerView);
        // Row 1 is the first book. Its grid has 50 chapters, and its chapter 0 has 5 verses in the
        // sample data.
        assertEquals(5, verseGrid.getAdapter().getItemCount());
        // Picking verse row 3 closes the whole selector chain. It puts the pager on index 0, saves
        // verse 3 and marks that row's background light grey.
        row(verseGrid, 3).performClick();
        idle();

        assertNull(home.getSupportFragmentManager().findFragmentByTag("BookSelector"));
        assertEquals("ഉൽപത്തി 1", home.getTitle().toString());
        assertEquals(0, ((CustomViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(3, PrefHelper.getInstance(home).getVerse());
        RecyclerView shown = shownVerses(home);
        View chosen = shown.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(Color.LTGRAY, ((ColorDrawable) chosen.findViewById(R.id.linearLayoutParentVerse).getBackground()).getColor());
    }

    @Test
    public void hiddenVerseSelectorLandsAtTheFirstVerse() throws Exception {
        // With the verse selector hidden, picking a chapter ends selection at once. The saved
        // verse goes from 5 back to 0.
        settings().edit().putBoolean("hide_verse_fragment", true).commit();
        PrefHelper.getInstance(RuntimeEnvironment.getApplication()).setVerse(5);
        HomeActivity home = launch();
        menu(home, R.id.action_books);
        DialogFragment books = fragment(home.getSupportFragmentManager(), "BookSelector");
        // Row 51 minus the 48 rows before the new testament is its fourth book, which is book
        // index 49 once the two headers are skipped. It has 21 chapters, and row 1 gives the title
        // for chapter 2.
        row(dialogList(books, R.id.recyclerViewOld), 51).performClick();
        idle();
        DialogFragment chapters = fragment(books.getChildFragmentManager(), "Dialog");
        assertEquals(21, dialogList(chapters, R.id.recyclerView).getAdapter().getItemCount());
        row(dialogList(chapters, R.id.recyclerView), 1).performClick();
        idle();

        assertEquals("യോഹന്നാൻ 2", home.getTitle().toString());
        assertEquals(0, PrefHelper.getInstance(home).getVerse());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("BookSelector"));
    }

    @Test
    public void tappingAVerseMakesItTheCurrentVerse() throws Exception {
        HomeActivity home = launch();
        RecyclerView verses = shownVerses(home);
        row(verses, 2).performClick();
        idle();

        assertEquals(2, PrefHelper.getInstance(home).getVerse());
        // The current verse row gets a light-grey ColorDrawable background and the other rows
        // white.
        assertEquals(Color.LTGRAY, ((ColorDrawable) verses.findViewHolderForAdapterPosition(2).itemView.getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) verses.findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor());
    }

    @Test
    public void quickSettingsChangeTextSizeAndLanguage() throws Exception {
        HomeActivity home = launch();
        menu(home, R.id.action_quick_settings);
        QuickSettingsDialogFragment quick = fragment(home.getSupportFragmentManager(), "QuickSettings");
        AppCompatSeekBar seekBar = quick.getView().findViewById(R.id.seekBarTextSize);
        // Text size is saved in sp, but TextView.getTextSize reports pixels, so 24 is checked as
        // 24 × density.
        float density = home.getResources().getDisplayMetrics().density;

        seekBar.setProgress(24);
        idle();
        assertEquals(24, PrefHelper.getInstance(home).getTextSize());
        TextView verse = row(shownVerses(home), 0).findViewById(R.id.textViewVerse);
        assertEquals(24 * density, verse.getTextSize(), 0.01);
        // Setting progress 3 ends at 5 on both the bar and the saved size, so 5 is the smallest
        // size the dialog keeps.
        seekBar.setProgress(3);
        idle();
        assertEquals(5, seekBar.getProgress());
        assertEquals(5, PrefHelper.getInstance(home).getTextSize());

        // The English button switches verses, headings, the title and book names to Latin-script
        // text. A second press brings Malayalam back.
        quick.getView().findViewById(R.id.imageButtonEnglish).performClick();
        idle();
        View first = row(shownVerses(home), 0);
        assertEquals("1 ithu yohannaan onnaam addhyaayaththile aadyaththe maathrukaa vaakyamaan.",
                ((TextView) first.findViewById(R.id.textViewVerse)).getText().toString());
        assertEquals("vachanam manushyanaayi", ((TextView) first.findViewById(R.id.textViewHeading)).getText().toString());
        assertEquals("John 1", home.getTitle().toString());
        menu(home, R.id.action_books);
        RecyclerView bookGrid = dialogList(fragment(home.getSupportFragmentManager(), "BookSelector"), R.id.recyclerViewOld);
        assertEquals("Genesis", ((TextView) row(bookGrid, 1).findViewById(R.id.textViewGridContent)).getText().toString());
        ((DialogFragment) fragment(home.getSupportFragmentManager(), "BookSelector")).dismiss();
        idle();

        quick.getView().findViewById(R.id.imageButtonEnglish).performClick();
        idle();
        assertTrue(texts(shownVerses(home), R.id.textViewVerse).get(0).startsWith("1 ഇതു"));
    }

    private static void doubleTap(View view) {
        // Sends two down-up pairs at x 10, each press lasting 50 ms, with the second starting 100
        // ms after the first release. That gap falls inside the platform's double-tap timeout.
        long time = SystemClock.uptimeMillis();
        touch(view, time, MotionEvent.ACTION_DOWN, 10);
        touch(view, time + 50, MotionEvent.ACTION_UP, 10);
        touch(view, time + 150, MotionEvent.ACTION_DOWN, 10);
        touch(view, time + 200, MotionEvent.ACTION_UP, 10);
        idle();
    }

    @Test
    public void doubleTapTogglesFullScreenOnlyWhenEnabled() throws Exception {
        HomeActivity home = launch();
        doubleTap(row(shownVerses(home), 1));
        // With the full-screen option unset, a double tap leaves the action bar showing.
        assertTrue(home.getSupportActionBar().isShowing());

        // The test relaunches after writing the preference, so the new activity starts with it
        // set.
        settings().edit().putBoolean("full_screen_option", true).commit();
        home = launch();
        doubleTap(row(shownVerses(home), 1));
        assertFalse(home.getSupportActionBar().isShowing());
        doubleTap(row(shownVerses(home), 1));
        assertTrue(home.getSupportActionBar().isShowing());
    }

    @Test
    public void backKeyAndScreenSettings() throws Exception {
        HomeActivity home = launch();
        // With default settings keep-screen-on is off. The first back press leaves the activity
        // open and the second finishes it.
        assertEquals(0, home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("BookSelector"));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        settings().edit().putBoolean("exit_on_back", true).putBoolean("home_screen_options", true)
                .putBoolean("keep_screen_on", true).commit();
        home = launch();
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Recreating the activity must not add a second start-up book selector; exactly one
        // fragment carries the tag.
        controllers.get(0).recreate();
        idle();
        home = (HomeActivity) controllers.get(0).get();
        assertEquals(1, home.getSupportFragmentManager().getFragments().stream()
                .filter(shown -> "BookSelector".equals(shown.getTag())).count());
        DialogFragment atStart = fragment(home.getSupportFragmentManager(), "BookSelector");
        assertNotNull(atStart);
        // Cancelling the start-up selector leaves the activity open. With exit_on_back set, back
        // opens the selector again, and cancelling that one finishes the activity.
        atStart.getDialog().cancel();
        idle();
        assertFalse(home.isFinishing());

        home.onBackPressed();
        idle();
        DialogFragment books = fragment(home.getSupportFragmentManager(), "BookSelector");
        assertNotNull(books);
        assertFalse(home.isFinishing());
        books.getDialog().cancel();
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void pagerIndexMapsToBookAndChapterAtBookBoundaries() throws Exception {
        launch();
        BibleApplication app = (BibleApplication) RuntimeEnvironment.getApplication();
        // Each case is {pager index, book, chapter}. Index 49 is still book 0, chapter 49, so book
        // 0 has 50 pages. 1135 and 1136 straddle the step from book 48 to book 49, and 1327 is
        // book 72, chapter 21, the last page. The third assertion checks that the reverse mapping
        // gives the same index back.
        int[][] cases = {{0, 0, 0}, {49, 0, 49}, {50, 1, 0}, {1135, 48, 23}, {1136, 49, 0}, {1327, 72, 21}};
        for (int[] c : cases) {
            app.setCurrentBookIndex(c[0]);
            assertEquals("book of " + c[0], c[1], app.getCurrentSelectedBook());
            assertEquals("chapter of " + c[0], c[2], app.getCurrentSelectedChapter());
            assertEquals(c[0], app.getbookIndexFromBookNoChapter());
        }
    }

    @Test
    public void fontFixComposesChillusAndVowelSignsOnlyForFix1() {
        // With mode "Fix1" the escaped text must turn into the composed text on the right. With
        // "None" it comes back unchanged, and null input gives null.
        String stored = "\u0d05\u0d35\u0d28\u0d4d\u200d \u0d15\u0d46\u0d3e\u0d1f\u0d41\u0d24\u0d4d\u0d24 \u0d32\u0d47\u0d3e\u0d15\u0d02 \u0d2a\u0d31\u0d1e\u0d4d\u0d1e\u0d41\u0d30\u0d4d\u200d \u0d15\u0d46\u0d57";
        assertEquals("അവൻ കൊടുത്ത ലോകം പറഞ്ഞുർ കൌ", MLFontFix.fix(stored, "Fix1"));
        assertEquals(stored, MLFontFix.fix(stored, "None"));
        assertNull(MLFontFix.fix(null, "Fix1"));
    }

    @Test
    public void ml2EnTransliteratesMalayalamAndPassesOtherText() {
        // Covers vowels, doubled consonants, anusvara and visarga. In the third case both
        // spellings of the last word's final letter, one ending in a zero-width joiner, give
        // "avan". ASCII text such as the John line passes through unchanged.
        assertEquals("amma aana ee", Ml2En.convert2EN("അമ്മ ആന ഈ"));
        assertEquals("kaakki kolam", Ml2En.convert2EN("കാക്കി കൊലം"));
        assertEquals("avan paranjnju avan", Ml2En.convert2EN("അവൻ പറഞ്ഞു അവന്\u200d"));
        assertEquals("simham duhkham", Ml2En.convert2EN("സിംഹം ദുഃഖം"));
        assertEquals("John 3:16, ok!", Ml2En.convert2EN("John 3:16, ok!"));
        assertNull(Ml2En.convert2EN(null));
    }
}

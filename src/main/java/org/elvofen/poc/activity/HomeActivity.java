/*
 * Hosts the chapter reader as a ViewPager that holds one VerseFragment page for each chapter of
 * each book, and keeps the pager, the title and the shared reading position in BibleApplication in
 * step. Swiping writes the new position into BibleApplication, and choices made in the selectors
 * arrive as EventBus events that move the pager and redraw its pages. The subscriptions are live
 * only between onStart and onStop. The first launch also prepares the database before any book is
 * read.
 */
package org.elvofen.poc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.elvofen.poc.activity.db.Book;
import org.elvofen.poc.activity.db.DBHelper;
import org.elvofen.poc.activity.db.PrefHelper;
import org.elvofen.poc.activity.fragments.BookSelectorDialogFragment;
import org.elvofen.poc.activity.fragments.QuickSettingsDialogFragment;
import org.elvofen.poc.activity.fragments.VerseFragment;

/**
 * The reader: one VerseFragment page per chapter of every book.
 */
public class HomeActivity extends BaseEdgeToEdgeActivity {
    /**
     * The same tag is used to show the book selector and later to find it again so onVerseChosen
     * can dismiss it.
     */
    private static final String BOOK_SELECTOR = "BookSelector";

    /**
     * Set by one Back press, or by opening the book selector from Back, and cleared two seconds
     * later or when a verse is chosen; a second Back press while it is set leaves the screen.
     */
    public boolean doubleBackToExitPressedOnce = false;
    private BibleApplication bibleApplication;
    private CustomViewPager viewPager;
    private VersePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        bibleApplication = (BibleApplication) getApplication();

        PrefHelper prefHelper = PrefHelper.getInstance(this);
        // Runs only while the preference is unset: the full-text table is built, the preference is
        // stored, and the book list is reloaded so the adapter below sees the books.
        if (!prefHelper.isDatabasePrepared()) {
            DBHelper.getInstance(this).createFullTextMal();
            prefHelper.setIsDatabasePrepared(true);
            bibleApplication.populateBooks();
        }
        // The settings are reloaded before keep-screen-on and book-list-home-screen are read from
        // them.
        bibleApplication.refreshSettings();
        if (bibleApplication.getSettings().isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new VersePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The position comes from the stored book and chapter; the listener is added only after
        // this call, so this first jump does not run onPageSelected.
        viewPager.setCurrentItem(bibleApplication.getbookIndexFromBookNoChapter(), false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The pager index is the flat chapter index built by VersePagerAdapter;
                // BibleApplication turns it back into a book and chapter, which setBibleConfig
                // then stores.
                bibleApplication.setCurrentBookIndex(position);
                bibleApplication.setBibleConfig();
                updateTitle();
            }
        });
        // Swiping past either end of the pager shows a toast that names the first or last chapter
        // instead of moving.
        viewPager.setOnSwipeOutListener(swipeAction -> Toast.makeText(this,
                swipeAction == CustomViewPager.SwipeAction.BEFORE_START_PAGE ? R.string.first_chapter : R.string.last_chapter,
                Toast.LENGTH_SHORT).show());
        updateTitle();

        // After a re-creation the FragmentManager restores an open selector by itself, so it is
        // shown only on a fresh start.
        if (savedInstanceState == null && bibleApplication.getSettings().isBookListHomeScreen()) {
            showBookSelector(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while the activity is started, so events posted while it is stopped do
        // not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void updateTitle() {
        Book book = bibleApplication.getBook(bibleApplication.getCurrentSelectedBook());
        String bookName = QuickSettingsDialogFragment.isEnglish ? book.getBookEngName() : book.getBookMalName();
        // The chapter is stored from zero, so a stored 0 is shown as chapter 1.
        setTitle(bookName + " " + (bibleApplication.getCurrentSelectedChapter() + 1));
    }

    private void showBookSelector(boolean fromBackKey) {
        // True when opened from Back, so that cancelling the selector goes on to leave the screen.
        doubleBackToExitPressedOnce = fromBackKey;
        BookSelectorDialogFragment.newInstance().show(getSupportFragmentManager(), BOOK_SELECTOR);
    }

    /** A verse was tapped or long-pressed: it becomes the current verse. */
    @Subscribe
    public void onVerseTapped(String verseIndex) {
        // Verse events carry the index as a String, and a text that is not a number throws
        // NumberFormatException here.
        bibleApplication.setCurrentSelectedVerse(Integer.parseInt(verseIndex));
        bibleApplication.setBibleConfig();
    }

    /** A verse was chosen in the selectors (they set it as the current verse): show it there. */
    @Subscribe
    public void onVerseChosen(Integer verseIndex) {
        doubleBackToExitPressedOnce = false;
        DialogFragment bookSelector = (DialogFragment) getSupportFragmentManager().findFragmentByTag(BOOK_SELECTOR);
        if (bookSelector != null) {
            bookSelector.dismiss();
        }
        bibleApplication.setBibleConfig();
        // The selector has already stored the new verse, so the page index is worked out again
        // from the stored book and chapter; moving the pager can also run onPageSelected.
        viewPager.setCurrentItem(bibleApplication.getbookIndexFromBookNoChapter(), false);
        // Recreates every page so the pages draw the newly chosen verse.
        pagerAdapter.notifyDataSetChanged();
        updateTitle();
    }

    @Subscribe
    public void onTextSizeChanged(QuickSettingsDialogFragment.DummyEventTxtSize event) {
        // Pages are rebuilt rather than resized in place; see getItemPosition.
        pagerAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onLanguageChanged(QuickSettingsDialogFragment.DummyEventEnglish event) {
        pagerAdapter.notifyDataSetChanged();
        updateTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_books) {
            showBookSelector(false);
        } else if (id == R.id.action_quick_settings) {
            new QuickSettingsDialogFragment().show(getSupportFragmentManager(), "QuickSettings");
        } else if (id == R.id.action_bookmarks || id == R.id.action_notes) {
            startActivity(new Intent(this, BookmarkNotesActivity.class)
                    .putExtra(BookmarkNotesActivity.EXTRA_NOTES, id == R.id.action_notes));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // With this setting, Back never leaves straight away; it opens the book list instead.
        if (bibleApplication.getSettings().isBackButtonBookList()) {
            // cancelling the book list then exits: see BookSelectorDialogFragment.onCancel
            showBookSelector(true);
        } else if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.press_back_again, Toast.LENGTH_SHORT).show();
            // For example, a press at 0 ms shows the toast, and a second press within 2000 ms
            // leaves the screen; after that the flag is cleared and the next press shows the toast
            // again.
            new Handler(Looper.getMainLooper()).postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }
    }

    /** One page per chapter of every book, in order; pages are made anew when the verses must be redrawn. */
    private class VersePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Each entry holds a book id and a chapter number from 1, both as strings, in book order
         * then chapter order. A book with a chapter count of "3" adds three entries, with chapters
         * "1", "2" and "3".
         */
        private final ArrayList<String[]> pages = new ArrayList<>();

        VersePagerAdapter(FragmentManager fm) {
            super(fm);
            for (Book book : bibleApplication.getBookList()) {
                // The chapter count is parsed on each pass, and a count that is not a number
                // throws NumberFormatException while the adapter is built.
                for (int chapter = 1; chapter <= Integer.parseInt(book.getChapterCount()); chapter++) {
                    pages.add(new String[]{book.getId(), "" + chapter});
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            return VerseFragment.newInstance(pages.get(position)[0], pages.get(position)[1]);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop every live page on notifyDataSetChanged, so
            // getItem builds each page again.
            return POSITION_NONE;
        }
    }
}

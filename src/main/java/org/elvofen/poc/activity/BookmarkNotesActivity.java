/*
 * Reads the EXTRA_NOTES flag once in onCreate. That flag sets the title, picks which fragment
 * fills the content area, and decides whether the bookmark menu is inflated. A missing extra
 * defaults to bookmarks.
 */
package org.elvofen.poc.activity;

import android.os.Bundle;
import android.view.Menu;

import org.elvofen.poc.activity.fragments.BookMarkFragment;
import org.elvofen.poc.activity.fragments.NotesFragment;

/**
 * Hosts the bookmark list, with its filter and sort menu, or the note list.
 */
public class BookmarkNotesActivity extends BaseEdgeToEdgeActivity {
    public static final String EXTRA_NOTES = "notes";
    private boolean showNotes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showNotes = getIntent().getBooleanExtra(EXTRA_NOTES, false);
        setTitle(showNotes ? R.string.notes : R.string.bookmarks);
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // existing fragment, and replacing it again would throw away its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, showNotes ? NotesFragment.newInstance() : BookMarkFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!showNotes) {
            getMenuInflater().inflate(R.menu.menu_bookmarks, menu);
        }
        return true;
    }
}

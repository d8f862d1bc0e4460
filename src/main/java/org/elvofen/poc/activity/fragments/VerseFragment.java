/*
 * Shows every verse of one chapter in a RecyclerView and lets the user act on them. onResume
 * starts PopulateList, which queries the chapter off the main thread and installs a new MyAdapter.
 * MyAdapter draws each row with a bold verse number, bookmark and note icons, and a highlight
 * colour. A tap posts the row position on EventBus, and a long press also opens
 * VerseItemDialogFragment. A DummyClass event starts a contextual action mode for multi-selection,
 * whose share and copy items build one text from the selected verses. VerseEvent posts drive
 * bookmark, highlight and note changes in DBHelper and in the adapter's Verse objects. The
 * selected row is always the index returned by bibleApplication.getCurrentSelectedVerse(), and
 * adapter stays null until the first PopulateList finishes.
 */
package org.elvofen.poc.activity.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.elvofen.poc.activity.BibleApplication;
import org.elvofen.poc.activity.HomeActivity;
import org.elvofen.poc.activity.R;
import org.elvofen.poc.activity.db.DBHelper;
import org.elvofen.poc.activity.db.PrefHelper;
import org.elvofen.poc.activity.db.Verse;
import org.elvofen.poc.activity.firebase.FireBaseHelper;
import org.elvofen.poc.activity.firebase.HighlightFB;
import org.elvofen.poc.activity.font.MLFontFix;
import org.elvofen.poc.activity.util.Ml2En;

/**
 *
 * <p>
 * Displays a list of all verses belonging to a chapter. Handles tap gestures, verse actions
 * (bookmark, highlight, note) and sharing or copying of selected verses.
 *
 */

public class VerseFragment extends Fragment {
    /**
     * Built in onCreate with GestureListener; every row's touch listener feeds events into it, so
     * a double tap on any row can toggle full screen.
     */
    private GestureDetector mGestureDetector;
    /**
     * Static, so every VerseFragment instance shares one full-screen state; only onDoubleTap flips
     * it.
     */
    private static boolean isFullScreen;
    /**
     * Book and chapter strings from the arguments, passed to PopulateList on each resume;
     * onCreateView parses the chapter as an int and compares it with the zero-based selected
     * chapter, so it is treated as one-based there.
     */
    String verseBookNo;
    String verseChapterNo;
    /**
     * Public no-argument constructor so the fragment framework can recreate the fragment; book and
     * chapter arrive through the arguments set by newInstance.
     */
    public VerseFragment () {

    }
    /**
     * Replaced by each PopulateList result; MyAdapter keeps its own reference to the list it was
     * built with, so reassigning this field later does not change what is shown.
     */
    ArrayList<Verse> verses;
    DBHelper dbHelper;
    BibleApplication bibleApplication;
    private PrefHelper prefHelper;

    /**
     * Passed to startSupportActionMode in triggerContextualActionMode; setUserVisibleHint
     * recreates it when the page becomes visible and sets it to null when hidden.
     */
    private ActionModeCallback actionModeCallback;
    /**
     * Non-null only while the contextual bar is shown; row clicks use it to choose between single
     * selection and toggling multi-selection, and onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;
    /**
     * Static holder for the last verse dialog opened by a long press.
     */
    private static VerseItemDialogFragment fragment;
    /**
     * Both start false; isVisible is then set only by setUserVisibleHint and gates every click and
     * EventBus handler, so only the page the user sees reacts to events that all registered pages
     * receive.
     */
    private Boolean isStarted = false, isVisible = isStarted;

    RecyclerView recyclerView;
    MyAdapter adapter;

    /**
     * Stores book and chapter under the "book_no" and "chapter" keys that onCreate reads back.
     */
    public static VerseFragment newInstance(String bookNo, String chapterNo) {
        VerseFragment fragment = new VerseFragment();
        Bundle args = new Bundle(1);
        args.putString("book_no", bookNo);
        args.putString("chapter", chapterNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Declares that this fragment takes part in the options menu; onOptionsItemSelected
        // returns false, so items pass on to other handlers.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verses = new ArrayList<>();
        dbHelper = DBHelper.getInstance(super.getActivity());
        bibleApplication = (BibleApplication) getActivity().getApplication();
        prefHelper = PrefHelper.getInstance(getActivity());
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance.
        String verseBookNo = getArguments().getString("book_no");
        String verseChapterNo = getArguments().getString("chapter");
        //We receive the book number with this fragment (as arguments), so we can run query on this
        //Remember they are all doing the respective queries in their own threads
        this.verseBookNo  = verseBookNo;
        this.verseChapterNo = verseChapterNo;
        // Created in onCreate so it exists before any ViewHolder installs a touch listener that
        // calls it.
        mGestureDetector = new GestureDetector(getActivity(), new GestureListener());



    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verse, container, false);

        // The recycler view found in the inflated layout is what onCreateView returns as the
        // fragment's view.
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Only the page whose chapter matches the app's current selection scrolls to the selected
        // verse; for example, argument "3" matches selected chapter 2, and the list scrolls to the
        // current selected verse index.
        if(Integer.parseInt(this.verseChapterNo)-1 == bibleApplication.getCurrentSelectedChapter()) {
            recyclerView.scrollToPosition(bibleApplication.getCurrentSelectedVerse());
        }
        // Created here so triggerContextualActionMode has a callback even before the first
        // visibility change.
        actionModeCallback = new ActionModeCallback();
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return recyclerView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager calls this as the page is shown or hidden; the stored flag decides whether
        // clicks and EventBus events are handled.
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        if (!isStarted || !isVisible) {
            // Hiding the page finishes any open action mode, which runs onDestroyActionMode and
            // clears the selection, so a multi-selection never carries over to another page.
            actionModeCallback = new ActionModeCallback();
        }
        if (isVisibleToUser) {
            verses = new ArrayList<Verse>();
            actionModeCallback = new ActionModeCallback();
        } else{
            if (actionMode != null) {
                actionMode.finish();
            }
            actionModeCallback = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so DummyClass and VerseEvent posts
        // reach the fragment only while it is started; this pairing must stay balanced because
        // EventBus throws when a subscriber is registered twice.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        // A new task is needed on every resume because an AsyncTask instance can run only once;
        // reloading on resume picks up highlight, note and bookmark columns and the font and
        // language settings as they are now.
        PopulateList populateList = new PopulateList();
        populateList.execute(verseBookNo, verseChapterNo);

        super.onResume();
    }

    /**
     * Displays context menu
     */
    @Subscribe
    public void triggerContextualActionMode(DummyClass dummy) {
        // check if some action mode is already started and visible
        if (actionMode == null && this.isVisible) {
            // Starts multi-selection only on the visible page and only if no mode is open; the
            // selected row is refreshed so that when it is rebound with actionMode set, its
            // single-selection gray is no longer painted.
            adapter.notifyItemChanged(bibleApplication.getCurrentSelectedVerse());
            // start action mode
            actionMode = ((HomeActivity) getActivity()).startSupportActionMode(actionModeCallback);
            // The title is set first and invalidate() then reruns onPrepareActionMode so the bar
            // reflects it.
            actionMode.setTitle("Select multiple verses");
            actionMode.invalidate();
        }
    }

    /**
     * The adapter tracks selected positions; a count of zero finishes the mode, and
     * onDestroyActionMode clears the rest; otherwise the title shows the count, for example
     * positions 2 and 5 selected gives "Verses Selected: 2".
     */
    private void toggleActionSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedItemCount();

        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle("Verses Selected: " + count);
            actionMode.invalidate();
        }
    }

    /**
     * onDown must return true so the detector keeps receiving the gesture and can recognise a
     * double tap; the row touch listener returns false, so ordinary clicks still reach the row.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            // Works only when the full-screen setting is on; each double tap flips the window
            // flags and action bar visibility and flips isFullScreen to match.
            if(bibleApplication.getSettings().isFullScreenEnabled()) {
                Log.e("JaneRoe", "doubletap");

                if (!isFullScreen) {
                    // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so each branch sets one
                    // flag and clears the other.
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
                    isFullScreen= true;
                } else {

                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    ((AppCompatActivity)getActivity()).getSupportActionBar().show();
                    isFullScreen= false;
                }

            }

            // The base listener returns false, so the double tap is not reported as consumed.
            return super.onDoubleTap(e);
        }
    }

    /**
     * Callback for the contextual bar; share and copy build exactly the same text from the
     * selected positions, so a change to one branch must be repeated in the other.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflates the contextual menu whose share and copy ids are handled in
            // onActionItemClicked.
            mode.getMenuInflater().inflate(R.menu.menu_contextual_action, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_share) {
                // Book and chapter come from the app's zero-based current selection plus one, not
                // from this fragment's arguments; for example, selected book 0 and chapter 4 query
                // book "1", chapter "5".
                String bookNoStr = "" + (bibleApplication.getCurrentSelectedBook() + 1);
                String chapterNoStr = "" + (bibleApplication.getCurrentSelectedChapter() + 1);
                List<Integer> selectedItemPositions;
                // Positions are zero-based row indexes; adding one gives the verse number queried,
                // which assumes rows are in verse order starting at verse one.
                selectedItemPositions = adapter.getSelectedItems();

                //sort the list in ascending order so that verse numbers are in ascending order
                Collections.sort(selectedItemPositions);

                // With no selected positions, nothing is shared.
                if (selectedItemPositions.size() > 0){
                    String verseTextToBeShare, verseBookNameToBeShare;
                    verseTextToBeShare = verseBookNameToBeShare = "";

                    // Each verse is queried separately and its text appended with a newline; the
                    // book name is overwritten by every row, so the last one read is used.
                    for (Integer item1 : selectedItemPositions){
                        String verseNoStr = "" + (item1 +1);
                        Cursor cursor = dbHelper.getSingleVerse(bookNoStr, chapterNoStr, verseNoStr);
                        if (cursor != null && cursor.getCount() > 0){
                            cursor.moveToFirst();
                            do {
                                verseBookNameToBeShare = cursor.getString(cursor.getColumnIndex("book"));

                                verseTextToBeShare +=
                                        cursor.getString(cursor.getColumnIndex("verse"))
                                                + "\n";


                            } while (cursor.moveToNext());
                        }
                        if (cursor != null){
                            cursor.close();
                        }
                    }

                    // The label uses the first and last sorted positions; for example, positions
                    // [4, 2, 7] sort to [2, 4, 7] and give "3-8" even though the verses are not
                    // contiguous, while a single position 0 gives "1".
                    String firstVerseNo = "" + (selectedItemPositions.get(0) + 1);
                    String lastVerseNo = selectedItemPositions.size() > 1 ? ""
                            + (selectedItemPositions.get(selectedItemPositions.size() - 1 ) + 1) : "";

                    String verseText = verseTextToBeShare;
                    String bookName = verseBookNameToBeShare;
                    String verseNo = !lastVerseNo.equals("") ? firstVerseNo + "-" + lastVerseNo : firstVerseNo;

                    // Produces the verse lines followed by a reference such as "<book> 5 : 3-8".
                    String verseString = String.format("%s%s %s : %s", verseText, bookName, chapterNoStr, verseNo);

                    // If every selected verse came back empty, a toast replaces the share.
                    if (verseTextToBeShare.trim().equals("")){
                        Toast.makeText(getActivity(), "Unable to share this text", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        shareMultiVerse(verseString);
                    }

                }
            } else if (item.getItemId() == R.id.action_copy) {
                // Copy branch: it rebuilds the same text as the share branch.
                String bookNoStr = "" + (bibleApplication.getCurrentSelectedBook() + 1);
                String chapterNoStr = "" + (bibleApplication.getCurrentSelectedChapter() + 1);
                List<Integer> selectedItemPositions;
                selectedItemPositions = adapter.getSelectedItems();

                //sort the list in ascending order so that verse numbers are in ascending order
                Collections.sort(selectedItemPositions);

                if (selectedItemPositions.size() > 0){
                    String verseTextToBeShare, verseBookNameToBeShare;
                    verseTextToBeShare = verseBookNameToBeShare = "";

                    for (Integer item1 : selectedItemPositions){
                        String verseNoStr = "" + (item1 +1);
                        Cursor cursor = dbHelper.getSingleVerse(bookNoStr, chapterNoStr, verseNoStr);
                        if (cursor != null && cursor.getCount() > 0){
                            cursor.moveToFirst();
                            do {
                                verseBookNameToBeShare = cursor.getString(cursor.getColumnIndex("book"));

                                verseTextToBeShare +=
                                        cursor.getString(cursor.getColumnIndex("verse"))
                                                + "\n";


                            } while (cursor.moveToNext());
                        }
                        if (cursor != null){
                            cursor.close();
                        }
                    }

                    String firstVerseNo = "" + (selectedItemPositions.get(0) + 1);
                    String lastVerseNo = selectedItemPositions.size() > 1 ? ""
                            + (selectedItemPositions.get(selectedItemPositions.size() - 1 ) + 1) : "";

                    String verseText = verseTextToBeShare;
                    String bookName = verseBookNameToBeShare;
                    String verseNo = !lastVerseNo.equals("") ? firstVerseNo + "-" + lastVerseNo : firstVerseNo;

                    String verseString = String.format("%s%s %s : %s", verseText, bookName, chapterNoStr, verseNo);

                    if (verseTextToBeShare.trim().equals("")){
                        Toast.makeText(getActivity(), "Unable to share this text", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The text goes to the clipboard under the label "multiverse", followed by
                        // a confirmation toast.
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("multiverse", verseString);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getActivity(), "Verses Copied", Toast.LENGTH_SHORT).show();
                    }

                }
            }
            // Returns true for any item and does not finish the mode, so the selection stays open
            // after a share or copy.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing actionMode lets clicks return to single selection and lets
            // triggerContextualActionMode start again; every row is rebound because any of them
            // may be gray from multi-selection.
            actionMode = null;
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Share all the multiple verses
     * @param data - Multiple verses selected
     */
    public void shareMultiVerse(String data){
        // Sends a plain-text ACTION_SEND intent straight to startActivity, without a chooser.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, data);
        sendIntent.setType("text/plain");
        getActivity().startActivity(sendIntent);
    }

    /**
     * Called when a verse action is chosen; based on the event's actionType
     * we either do a bookmark operation, or highlight (or  un-highlight) or update the note state.
     * @param event VerseEvent - contains all the parameters you need to do your bookmark/highlight/note operation
     */
    @Subscribe
    public void onDialogEvent (VerseEvent event){
        // Only the visible page acts; the row changed in the adapter is always the current
        // selected verse, not a lookup by verseId, so that verse must be the one the event refers
        // to.
        if (VerseFragment.this.isVisible){
            String verseId = event.getVerseId();
            String actionType = event.actionType;


            // Each action type is tested in its own if, but only one string can match, so at most
            // one branch runs.
            if (actionType.equals("BOOKMARK")){
                selectTagDialog(verseId);
            }
            if (actionType.equals("HIGHLIGHT")){
                String hlColor = event.getColor();
                // An empty colour means remove: the database row is deleted and the in-memory
                // colour cleared so the next bind draws no background.
                if (hlColor.equals("")){
                    dbHelper.deleteHighlight(verseId, true);
                    Snackbar.make(recyclerView, "Highlight Removed", Snackbar.LENGTH_SHORT).show();
                    adapter.mDataset.get(bibleApplication.getCurrentSelectedVerse()).setColor("");
                }
                else{
                    // The in-memory colour is set before the database call; only a true result
                    // from createHighlight pushes a HighlightFB and shows "Verse Highlighted",
                    // while false shows "Color Updated".
                    adapter.mDataset.get(bibleApplication.getCurrentSelectedVerse()).setColor(hlColor);
                    if (dbHelper.createHighlight(verseId, String.valueOf(hlColor), true)){
                        FireBaseHelper.getInstance(getActivity()).pushHighlight(new HighlightFB(verseId,
                                hlColor));
                        Snackbar.make(recyclerView, "Verse Highlighted", Snackbar.LENGTH_SHORT).show();
                    }else {
                        Snackbar.make(recyclerView, "Color Updated", Snackbar.LENGTH_SHORT).show();
                    }

                }
            }

            if (actionType.equals("NOTE")){
                // An empty note id only shows "Empty Note"; "11" is stored on the row so the note
                // icon appears; any other non-empty id clears it.
                String noteId = event.getNoteID();
                if (!noteId.equals("")){
                    if (noteId.equals("11")){
                        adapter.mDataset.get(bibleApplication.getCurrentSelectedVerse()).setNoteId("11");
                        Snackbar.make(recyclerView, "Note Saved", Snackbar.LENGTH_SHORT).show();
                    }
                    else {
                        adapter.mDataset.get(bibleApplication.getCurrentSelectedVerse()).setNoteId("");
                        Snackbar.make(recyclerView, "Note removed", Snackbar.LENGTH_SHORT).show();
                    }
                }
                else {
                    Snackbar.make(recyclerView, "Empty Note", Snackbar.LENGTH_SHORT).show();
                }
            }
            // Rebinds the selected row after any action type so icons and colour match the updated
            // Verse.
            adapter.notifyItemChanged(bibleApplication.getCurrentSelectedVerse());
        }
    }

    /**
     * Both buttons reopen selectTagDialog, which rereads the tags from the database, so a newly
     * created tag appears in the list; blank or whitespace-only names are rejected with a toast.
     */
    private void createTagDialog(String verseId){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        final EditText edittext = new EditText(getActivity());
        dialogBuilder.setTitle("Create New Tag");
        dialogBuilder.setView(edittext);
        dialogBuilder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String enteredTag = edittext.getText().toString();
                if (!(enteredTag.trim().length() < 1)){
                    dbHelper.createTag(enteredTag, true);
                    Toast.makeText(getActivity(), "Tag Created", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getActivity(), "Invalid Tag", Toast.LENGTH_SHORT).show();
                }
                selectTagDialog(verseId);
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                selectTagDialog(verseId);
            }
        });

        dialogBuilder.show();
    }

    public void selectTagDialog(final String verseId){
        // Builds the checked state from the tags already linked to this verse and records their
        // indexes in oldSelectedItems.
        String[] userTags = dbHelper.getTags();
        //Get saved Tags for that verse
        ArrayList<String> savedTags = dbHelper.getSavedTags(verseId);
        //marking Saved Tags
        final boolean[] checkedTags = new boolean[userTags.length];
        //Old Selected items : Saved in DB
        final ArrayList<Integer> oldSelectedItems = new ArrayList<>();
        // For example, tags [A, B, C] with B saved give checkedTags [false, true, false] and
        // oldSelectedItems [1].
        for (int i = 0; i < userTags.length; i++){
            final String tag = userTags[i];
            if (savedTags.contains(tag)){
                checkedTags[i] = true;
            }
            else {
                checkedTags[i] = false;
            }

            if (savedTags.contains(tag)){
                oldSelectedItems.add(i);
            }
        }

        // Records only indexes checked while the dialog is open; unchecking removes them, and the
        // dialog also writes each click back into checkedTags, which the BookMark button reads to
        // find unchecked saved tags.
        final ArrayList<Integer> itemsSelected = new ArrayList<>();
        AlertDialog.Builder selectTagDialogBuilder = new AlertDialog.Builder(getActivity());
        selectTagDialogBuilder.setTitle("Select Tag(s)");
        selectTagDialogBuilder.setMultiChoiceItems(userTags, checkedTags, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    itemsSelected.add(which);
                } else if (itemsSelected.contains(which)) {
                    itemsSelected.remove(Integer.valueOf(which));
                }
            }
        })
                .setNeutralButton("Create Tag", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Leaves this dialog for createTagDialog, which opens a fresh tag list
                        // afterwards, so checks not yet confirmed are lost.
                        createTagDialog(verseId);
                    }
                })
                .setPositiveButton("BookMark", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //Create BookMark And get id
                        dbHelper.createBookMark(verseId, true);
                        // The bookmark is created first so its id can be looked up and used for
                        // every tag link below.
                        String bookMarkId = ""+dbHelper.getBookMarkID(verseId);
                        //Old Selected Items
                        for (int i : oldSelectedItems){
                            // A saved tag that is now unchecked has its link to this bookmark
                            // deleted.
                            String tagName = userTags[i];
                            String tagId = ""+ dbHelper.getTagIDFromName(tagName);
                            if (!checkedTags[i]){
                                //Means this tag has been UnSelected
                                //So Delete that link
                                dbHelper.deleteBookmarkTagLink(bookMarkId, tagId, true);
                            }
                        }

                        //New Items Selected
                        for (int i : itemsSelected) {
                            // Each tag checked during this dialog gets a link to the bookmark.
                            String tagName = userTags[i];
                            String tagId = ""+ dbHelper.getTagIDFromName(tagName);
                            dbHelper.createBookmarkTagLink(bookMarkId, tagId, true);
                        }
                        // Stores "11" as the in-memory bookmark id of the selected row so its next
                        // bind draws the bookmark icon.
                        adapter.mDataset.get(bibleApplication.getCurrentSelectedVerse()).setBookMarkId("11");
                        adapter.notifyItemChanged(bibleApplication.getCurrentSelectedVerse());
                        Snackbar.make(recyclerView, "Bookmark Added", Snackbar.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes the dialog without touching the database.
                        dialog.dismiss();
                    }
                });
        // Create the AlertDialog object and show it
        AlertDialog dialog = selectTagDialogBuilder.create();
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves menu items to other handlers.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Performs an async query for all the verses of the chapter and then adds them to
     * {@link #verses}.
     */
    private class PopulateList extends AsyncTask<String, Void, ArrayList<Verse>> {
        @Override
        protected ArrayList<Verse> doInBackground(String... params) {
            ArrayList<Verse> chapterVerses = new ArrayList<>();
            // Runs off the main thread; each cursor row becomes one Verse in query order, and
            // share, copy and the selected-verse index all treat list position plus one as the
            // verse number.
            String verseBookNoString = params[0];
            String verseChapterNoString = params[1];
            Cursor cursor = dbHelper.getVerse(verseBookNoString, verseChapterNoString);
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                do {
                    String verseId = cursor.getString(cursor.getColumnIndex("verse_id"));
                    String noteId = cursor.getString(cursor.getColumnIndex("note_id"));
                    String bookMarkId = cursor.getString(cursor.getColumnIndex("bookmark_id"));
                    String verseBookName = cursor.getString(cursor.getColumnIndex("book"));
                    String verseText = cursor.getString(cursor.getColumnIndex("verse"));
                    String verseBookNo = cursor.getString(cursor.getColumnIndex("book_no"));
                    String verseChapterNo = cursor.getString(cursor.getColumnIndex("chapter"));
                    String verseNo = cursor.getString(cursor.getColumnIndex("verse_no"));
                    String verseHeading = cursor.getString(cursor.getColumnIndex("heading"));
                    String verseColor = cursor.getString(cursor.getColumnIndex("color"));

                    //Font fix
                    verseText = MLFontFix.fix(verseText, bibleApplication.getSettings().getFontFixType());
                    verseHeading = MLFontFix.fix(verseHeading, bibleApplication.getSettings().getFontFixType());

                    //unicode to english convertion --
                    Verse v;
                    // The static isEnglish flag decides whether the text and heading go through
                    // Ml2En; the book name is never converted.
                    if (QuickSettingsDialogFragment.isEnglish){
                        v = new Verse(verseId, noteId, bookMarkId, verseBookName, Ml2En.convert2EN(verseText), verseBookNo, verseChapterNo, verseNo, Ml2En.convert2EN(verseHeading), verseColor, "");
                    }
                    else {
                        v = new Verse(verseId, noteId, bookMarkId, verseBookName, verseText, verseBookNo, verseChapterNo, verseNo, verseHeading, verseColor, "");
                    }
                    chapterVerses.add(v);
                }while (cursor.moveToNext());
            }
            if (cursor != null){
                // The cursor is closed whether or not it had rows; an empty result gives an empty
                // list and an empty adapter.
                cursor.close();
            }
            return chapterVerses;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(ArrayList<Verse> chapterVerses) {
            super.onPostExecute(chapterVerses);
            // Runs on the main thread; a new adapter replaces the old one on every load, so any
            // selection held by the previous adapter is dropped.
            verses = chapterVerses;
            adapter = new MyAdapter(verses);
            recyclerView.setAdapter(adapter);
        }
    }


    /**
     * SelectableAdapter supplies the selection methods (toggleSelection, isSelected,
     * getSelectedItems, clearSelection) used by the action mode.
     */
    public class MyAdapter extends SelectableAdapter<MyAdapter.ViewHolder> {

        ArrayList<Verse> mDataset;
        /**
         * The current selected verse before a click, kept so that its row can be rebound and lose
         * its gray background.
         */
        int previousPosition = 0;

        // Provide a suitable constructor (depends on the kind of dataset)
        public MyAdapter(ArrayList<Verse> myDataset) {
            mDataset = myDataset;
        }


        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_verse, parent, false);
            MyAdapter.ViewHolder vh = new MyAdapter.ViewHolder(itemView);
            return vh;

        }

        /**
         * Each holder builds its own 30 by 30 bookmark and note icon spans, and wires click,
         * long-click and touch handling for its row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            // Each row has a verse text view, a heading text view and a linear layout parent
            public TextView mTextViewVerse, mHeadingTextView;
            ImageSpan iSpanBookMark, iSpanNotes;

            public LinearLayout verseParentLayout;

            public ViewHolder(final View v) {
                super(v);
                v.setClickable(true);
                mTextViewVerse = v.findViewById(R.id.textViewVerse);
                mHeadingTextView = v.findViewById(R.id.textViewHeading);

                verseParentLayout = v.findViewById(R.id.linearLayoutParentVerse);

                // Setting text sizes
                int textSize = prefHelper.getTextSize();
                // Text size is read once when a holder is created, and each new adapter creates
                // new holders.
                mTextViewVerse.setTextSize(textSize);
                mHeadingTextView.setTextSize(textSize);


                // Image span for the bookmark icon
                Drawable bookMarkDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_baseline_bookmark_filled_24);
                // An ImageSpan drawable needs bounds to have a size; here it is 30 by 30 pixels.
                bookMarkDrawable.setBounds(0, 0, 30, 30);
                iSpanBookMark = new ImageSpan(bookMarkDrawable, ImageSpan.ALIGN_BASELINE);
                // Now let's do this for notes
                Drawable noteDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_baseline_sticky_note_2_24);
                noteDrawable.setBounds(0, 0, 30, 30);
                iSpanNotes = new ImageSpan(noteDrawable, ImageSpan.ALIGN_BASELINE);

                // Click listener for regular click
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no action mode, the old and new selected rows are rebound and the
                        // position is posted as a String on EventBus; during action mode the tap
                        // toggles multi-selection instead.
                        if (VerseFragment.this.isVisible) {
                            if (actionMode == null) {
                                previousPosition = bibleApplication.getCurrentSelectedVerse();
                                MyAdapter.this.notifyItemChanged(previousPosition);
                                MyAdapter.this.notifyItemChanged(getAdapterPosition());
                                EventBus.getDefault().post(getAdapterPosition() + "");
                            } else {
                                toggleActionSelection(getAdapterPosition());
                            }
                        }
                    }
                });


                // Click listener for long click
                v.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (VerseFragment.this.isVisible) {
                            if (actionMode == null) {
                                previousPosition = bibleApplication.getCurrentSelectedVerse();
                                MyAdapter.this.notifyItemChanged(previousPosition);
                                MyAdapter.this.notifyItemChanged(getAdapterPosition());
                                // A long press first does the same as a tap, then opens the verse
                                // dialog, passing the row's on-screen y coordinate for placement.
                                EventBus.getDefault().post(getAdapterPosition() + "");
                                int[] itemLocationOnScreen = new int[2];
                                view.getLocationOnScreen(itemLocationOnScreen);
                                int itemX = itemLocationOnScreen[0];
                                int itemY = itemLocationOnScreen[1];
                                //the item location is used for dialog placement
                                String verseId = mDataset.get(getAdapterPosition()).getVerseId();
                                FragmentManager fragmentManager = getChildFragmentManager();
                                // The dialog is kept in the static field and shown through the
                                // child fragment manager.
                                fragment = VerseItemDialogFragment.newInstance(verseId, itemY);
                                fragment.show(fragmentManager, "ItemDialog");
                            } else {
                                toggleActionSelection(getAdapterPosition());
                            }
                        }
                        return true;
                    }
                });

                // Passes touches to the gesture detector used by the full screen mechanism.
                v.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returns false so the row's click and long-click listeners still run
                        // after the gesture detector sees the event.
                        mGestureDetector.onTouchEvent(event);
                        return false;
                    }
                });

            } // end of VH method
        } // end of VH


        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
            // Builds the row text as a span so the number, icons and highlight are drawn in one
            // TextView.
            Verse verse = mDataset.get(position);
            int color = verse.getColor();
            String verseNo = verse.getVerseNo();
            holder.mTextViewVerse.setTypeface(bibleApplication.getTypeFace());
            holder.mHeadingTextView.setTypeface(bibleApplication.getTypeFaceBold());
            String noteID = verse.getNoteId();
            String bookmarkID = verse.getBookMarkId();

            // The extra space after the verse number leaves room for the bookmark and note icons.
            String dataText ="";
            // Two spaces follow the number when both ids are non-null; icon spans replace those
            // spaces, for example "12  text" puts the bookmark on index 2 and the note on index 3.
            if (noteID != null && bookmarkID != null) {
                dataText = String.format("%s  %s", verse.getVerseNo(), verse.getVerse());
            }else {
                dataText = String.format("%s %s", verse.getVerseNo(), verse.getVerse());
            }


            SpannableStringBuilder ssb = new SpannableStringBuilder(dataText);
            int verseNoLength = verseNo.length();
            //this is for reapplying spans. if bookmark and notes present, we have to move their spans before displaying
            boolean bookMarkPresent = false;
            // Bolds only the verse number characters.
            ssb.setSpan (new StyleSpan(Typeface.BOLD), 0, verseNo.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            //CHECK BOOKMARK FIRST!
            if (bookmarkID != null) {
                // An empty bookmark id draws no icon; a non-empty one covers the first character
                // after the number.
                if (bookmarkID.length() > 0) {
                    // Supply the bookmark drawable
                    ssb.setSpan(holder.iSpanBookMark, verseNoLength , verseNoLength + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {

                        }
                    }, verseNoLength, verseNoLength +1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bookMarkPresent = true;
                }
            }
            if (noteID != null) {
                if (noteID.length() > 0) {
                    // If bookmarkPresent == true. We have to move notes drawable by +1 and if false, it stays

                    if (bookMarkPresent) {
                        ssb.setSpan(holder.iSpanNotes, verseNoLength + 1, verseNoLength + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    else {
                        ssb.setSpan(holder.iSpanNotes, verseNoLength, verseNoLength + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                }
            }

            // Set the color to the span.
            if (color!= -1) {
                ssb.setSpan(new BackgroundColorSpan(color), 0, dataText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.mTextViewVerse.setText(ssb);
            // Display heading if available. Otherwise make it gone
            String heading = verse.getHeading();
            // Blank or whitespace-only headings are hidden with GONE so they take no space.
            if (heading != null && heading.trim().length() > 0)
            {
                holder.mHeadingTextView.setVisibility(View.VISIBLE);
                holder.mHeadingTextView.setText(heading);

            }
            else
                holder.mHeadingTextView.setVisibility(View.GONE);

            // The background is set on every bind because holders are recycled: gray for
            // multi-selected rows, otherwise white, then gray for the current selected verse when
            // no action mode is open on the visible page.
            holder.verseParentLayout.setBackgroundColor(isSelected(position) ? Color.LTGRAY : Color.WHITE);
            //Set Background for ActionMode Selection!
            if (position == bibleApplication.getCurrentSelectedVerse()) {
                if (actionMode == null && VerseFragment.this.isVisible){
                    // set background color
                    holder.verseParentLayout.setBackgroundColor(Color.LTGRAY);
                }

            }

        }

        @Override
        public int getItemCount() {
            // The count is the size of the list this adapter was built with.
            return mDataset.size();
        }

    }



}

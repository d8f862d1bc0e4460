/*
 * Shows a frameless, undimmed popup of action buttons for one verse, placed relative to a screen y
 * position passed in by the caller. newInstance stores the verse id and y position as arguments.
 * onCreate reads them back and gets the application and database helper, and onCreateView wires
 * the buttons and positions the window. Bookmark and multi-select post events on the default
 * EventBus and close the popup, and highlight opens a child fragment. Share, copy and notes read
 * the verse from the database using the application's currently selected book, chapter and verse,
 * not verseId.
 */
package org.elvofen.poc.activity.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.greenrobot.eventbus.EventBus;
import org.elvofen.poc.activity.BibleApplication;
import org.elvofen.poc.activity.R;
import org.elvofen.poc.activity.db.DBHelper;

public class VerseItemDialogFragment extends DialogFragment {
    ImageButton buttonBookmark, buttonNotes, buttonCopy, buttonHighlight, buttonMultiSelect, buttonShare;
    DBHelper dbHelper;
    BibleApplication bibleApplication;
    /**
     * Id of the verse the popup acts on; bookmark, highlight and the bookmark event use it.
     */
    String verseId="";
    /**
     * Screen y position in pixels that setDialogPosition offsets to place the popup.
     */
    int yPosition;
    public VerseItemDialogFragment() {
    }

    /**
     * Build the fragment only through this method, because onCreate reads these arguments without
     * a null check. Arguments are kept by the framework, so the values come back when the fragment
     * is recreated.
     */
    public static VerseItemDialogFragment newInstance(String verseID, int yPosition) {
        VerseItemDialogFragment f = new VerseItemDialogFragment();
        Bundle args = new Bundle();
        args.putInt("yPosition", yPosition);
        args.putString("verse_id", verseID);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        yPosition = getArguments().getInt("yPosition");
        verseId = getArguments().getString("verse_id");
        // A frameless style, so only the inflated layout shows rather than a standard dialog
        // frame.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
        bibleApplication = (BibleApplication) getActivity().getApplication();
        dbHelper = DBHelper.getInstance(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Zero dim leaves the screen behind the popup at full brightness; the dialog's window
        // exists by onStart, so the change is applied here.
        params.dimAmount = 0.0f;
        window.setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_verse_item, container, false);
        // A window feature must be requested before the window's content is set, and the dialog
        // sets its content only after this view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        buttonBookmark = view.findViewById(R.id.btnBookMark);
        buttonShare = view.findViewById(R.id.btnShare);
        buttonHighlight = view.findViewById(R.id.btnHighlight);
        buttonMultiSelect = view.findViewById(R.id.btnMultiselect);
        buttonNotes = view.findViewById(R.id.btnNotes);
        buttonCopy = view.findViewById(R.id.btnCopy);
        initializeButtons();
        // The popup is positioned before it is first shown, using yPosition from the arguments.
        setDialogPosition();
        return view;
    }

    private void initializeButtons() {
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareVerse(getShareString());
            }
        });
        buttonBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new VerseEvent(verseId, "BOOKMARK"));
                dismiss();
            }
        });
        buttonHighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The child fragment manager ties the highlight fragment's lifetime to this
                // fragment.
                FragmentManager fm = getChildFragmentManager();
                VerseHighlightFragment highlightFragment = VerseHighlightFragment.newInstance(verseId, yPosition);
                highlightFragment.show(fm, "highlightfragment");
                // hide() rather than dismiss(): dismissing would remove this fragment and the
                // child highlight fragment hosted by it.
                getDialog().hide();
            }
        });
        buttonMultiSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new DummyClass());
                dismiss();
            }
        });
        buttonCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mBibleVerse = getShareString();
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("biblVese", mBibleVerse);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "Verse Copied", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });
        buttonNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection indices are offset by 1 before querying, so a selected chapter
                // index of 2 is looked up as chapter "3".
                String book = bibleApplication.getCurrentSelectedBook() + 1 + "";
                String bookName = "";
                String chap = bibleApplication.getCurrentSelectedChapter() + 1 + "";
                String verse = bibleApplication.getCurrentSelectedVerse() + 1 + "";
                // Defaults used when no row matches: empty book name and text, and verse id "-1",
                // which is still passed on to getNote.
                String verseText = "", verse_id = "-1";
                Cursor verseCursor = dbHelper.getSingleVerse(book, chap, verse);
                if (verseCursor != null && verseCursor.getCount() > 0) {
                    verseCursor.moveToFirst();
                    // With several matching rows, the values from the last row win.
                    do {
                        bookName = verseCursor.getString(verseCursor.getColumnIndex("book"));
                        verseText = verseCursor.getString(verseCursor.getColumnIndex("verse"));
                        verse_id = verseCursor.getString(verseCursor.getColumnIndex("_id"));
                    } while (verseCursor.moveToNext());
                }
                // Closed in its own null check, so an empty but non-null cursor is closed as well.
                if (verseCursor != null) {
                    verseCursor.close();
                }
                String verseDtls = String.format("%s %s : %s", bookName, chap, verse);
                String note = dbHelper.getNote(verse_id);
                showCreateNoteDialog(verseDtls, verseText, note, verse_id);
            }
        });
    }

    /**
     * Opens an edit dialog prefilled with the existing note and always returns true. Save trims
     * the text and either creates the note or deletes it when empty, then posts a "NOTE" event and
     * closes this popup.
     */
    private boolean showCreateNoteDialog(String verseDtls, String verseText, final String noteText, final String verse_id) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View subView = inflater.inflate(R.layout.dialog_note, null);
        alertDialog.setView(subView);
        final EditText noteEdit = subView.findViewById(R.id.editTextNote);
        TextView textViewVerseDtls = subView.findViewById(R.id.textViewVerseDtls);
        TextView textViewVerse = subView.findViewById(R.id.textViewVerse);
        textViewVerseDtls.setText(verseDtls);
        textViewVerse.setText(verseText);
        noteEdit.setText(noteText);
        alertDialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Whitespace-only input counts as empty, so clearing the box deletes the stored
                // note.
                if (noteEdit.getText().toString().trim().length() > 0)
                    dbHelper.createNote(verse_id, noteEdit.getText().toString().trim(), true);
                else if (noteEdit.getText().toString().trim().length() == 0)
                    dbHelper.deleteNote(verse_id, true);
                VerseEvent verseEvent = new VerseEvent(verse_id, "NOTE");
                // Note id on the event: "11" when text remains, "0" when an earlier non-empty note
                // was cleared, and "" when both old and new text are empty.
                if (noteEdit.getText().toString().trim().length() > 0)
                    verseEvent.setNoteID("11");
                else if (noteText.length() > 0 && noteEdit.getText().toString().trim().length() == 0)
                    verseEvent.setNoteID("0");
                else
                    verseEvent.setNoteID("");
                EventBus.getDefault().post(verseEvent);
                // dismiss() here closes the verse popup fragment, not just the note dialog, which
                // the builder's button closes by itself.
                dismiss();
            }
        });
        // Cancel has an empty listener; the button closes the note dialog without saving.
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
        return true;
    }

    /**
     * Sends the text through an ACTION_SEND intent, letting the system pick the receiving app.
     */
    public void shareVerse(String mBibleVerse) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, mBibleVerse);
        share.setType("text/plain");
        getActivity().startActivity(share);
    }

    private void setDialogPosition() {
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Moves the popup 220 dp above the given y; at density 2.0 with yPosition 1000 this sets y
        // to 1000 - 440 = 560.
        wlp.y = yPosition - dpToPx(220);
        window.setAttributes(wlp);
    }

    /**
     * applyDimension multiplies by display density and the cast truncates, so 220 dp at density
     * 1.5 gives 330 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    /**
     * Returns the verse text, a newline, then "book chapter : verse"; with chapter index 2 and
     * verse index 15 the last line ends in "3 : 16". With no matching row, text and book name stay
     * empty.
     */
    public String getShareString() {
        String book = bibleApplication.getCurrentSelectedBook() + 1 + "";
        String bookName = "";
        String chap = bibleApplication.getCurrentSelectedChapter() + 1 + "";
        String verse = bibleApplication.getCurrentSelectedVerse() + 1 + "";
        String mBibleVerse = "";
        Cursor verseCursor = dbHelper.getSingleVerse(book, chap, verse);
        if (verseCursor != null && verseCursor.getCount() > 0) {
            verseCursor.moveToFirst();
            do {
                bookName = verseCursor.getString(verseCursor.getColumnIndex("book"));
                mBibleVerse = verseCursor.getString(verseCursor.getColumnIndex("verse"));
            } while (verseCursor.moveToNext());
        }
        if (verseCursor != null) {
            verseCursor.close();
        }
        return String.format("%s\n%s %s : %s", mBibleVerse, bookName, chap, verse);
    }
}

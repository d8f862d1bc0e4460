/*
 * Lists the user's saved notes and lets each one be deleted or opened in the reader. onCreate
 * prepares the empty list, and onCreateView inflates the layout and calls setupRecyclerView, which
 * starts PopulateList. Its background step fills verseList from the notes cursor, and
 * onPostExecute attaches the adapter, so no rows show until it finishes. The adapter holds
 * verseList by reference, so deletes shrink the same list the go button reads. A placeholder text
 * stays visible until a row is bound and comes back when the last note is deleted.
 */
package org.elvofen.poc.activity.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.elvofen.poc.activity.BibleApplication;
import org.elvofen.poc.activity.HomeActivity;
import org.elvofen.poc.activity.R;
import org.elvofen.poc.activity.db.DBHelper;
import org.elvofen.poc.activity.db.Note;
import org.elvofen.poc.activity.db.Verse;

public class NotesFragment extends Fragment {
    BibleApplication bibleApplication;
    RecyclerView recyclerView;
    /**
     * One Note per cursor row; PopulateList clears and refills it, and the adapter shares this
     * same object.
     */
    ArrayList<Note> verseList;
    TextView textView;

    public static NotesFragment newInstance() {
        NotesFragment fragment = new NotesFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_mark, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        textView = view.findViewById(R.id.textView);
        // The placeholder shows while there are no rows; onBindViewHolder hides it as soon as any
        // row is bound.
        textView.setText("No Notes to show.\n Plese add a note by long pressing a verse.");
        setupRecyclerView(recyclerView);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verseList = new ArrayList<>();
        bibleApplication = (BibleApplication) getActivity().getApplication();
    }


    /**
     * The adapter is attached later, in onPostExecute; until then the view has a layout manager
     * but nothing to show.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        new PopulateList().execute();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        ArrayList<Note> mDataset;

        public MyAdapter(ArrayList<Note> myDataset) {
            mDataset = myDataset;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            View customLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_note, parent, false);
            ViewHolder vh = new ViewHolder(customLayout);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // - get element from your dataset at this position
            Note note = mDataset.get(position);
            // The header is the book name followed by chapter:verse, so book "John", chapter "3"
            // and verse "16" give "John 3:16".
            String verseDtls = String.format("%s %s:%s", note.getBook(), note.getChapter(), note.getVerseNo());
            holder.mTextViewVerseDtls.setText(verseDtls);
            holder.mTextViewVerse.setText(note.getVerse());
            holder.mTextViewNote.setText(note.getNote());
            // A row is being bound, so the list holds at least one note and the placeholder is
            // hidden here.
            if(mDataset.size() > 0){
                textView.setVisibility(View.GONE);
            }else{
                textView.setVisibility(View.VISIBLE);
                textView.setText("No notes Added");
            }
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextViewVerse;
            public TextView mTextViewVerseDtls;
            public TextView mTextViewNote;
            public ImageButton deleteButton;
            public Button goButton;

            public ViewHolder(View v) {
                super(v);
                mTextViewVerse = v.findViewById(R.id.txtViewVerse);
                mTextViewVerseDtls = v.findViewById(R.id.textViewVerseDtls);
                deleteButton = v.findViewById(R.id.deleteButton);
                mTextViewNote = v.findViewById(R.id.txtViewNote);
                goButton = v.findViewById(R.id.goButton);

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // NO_POSITION comes back when the holder is no longer tied to an item,
                        // such as during a removal animation; returning stops the list from being
                        // indexed with -1.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The verse id is read before the row is removed, because it is the key
                        // for the database delete; the in-memory list changes only after the
                        // database call.
                        String verseId = mDataset.get(getAdapterPosition()).getVerseId();

                        //Delete from Database
                        DBHelper.getInstance(getActivity()).deleteNote(verseId, true);

                        //Delete from list
                        Toast.makeText(getActivity(), "Note Deleted", Toast.LENGTH_SHORT).show();
                        mDataset.remove(getAdapterPosition());

                        recyclerView.getAdapter().notifyItemRemoved(getAdapterPosition());
                        // Deleting the last note brings the placeholder back, since no rows remain
                        // to be bound.
                        if(mDataset.size() ==0){
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                });

                goButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // verseList is the list behind the adapter, so the adapter position picks
                        // the tapped note.
                        Verse verse = verseList.get(getAdapterPosition());
                        String bookNo = verse.getBookNo();
                        String chapter = verse.getChapter();
                        String verseNo = verse.getVerseNo();

                        Intent myIntent = new Intent(getActivity(), HomeActivity.class);


                        // Stored numbers are one-based strings and the application keeps
                        // zero-based indexes: book "43", chapter "3" and verse "16" become 42, 2
                        // and 15. Integer.parseInt throws on a non-numeric string.
                        bibleApplication.setCurrentSelectedBook(Integer.parseInt(bookNo) - 1);
                        bibleApplication.setCurrentSelectedChapter(Integer.parseInt(chapter) - 1);
                        bibleApplication.setCurrentSelectedVerse(Integer.parseInt(verseNo) - 1);
                        // setBibleConfig and loadBibleConfig both run before HomeActivity starts,
                        // so whatever they store and load is in place when it opens.
                        bibleApplication.setBibleConfig();
                        bibleApplication.loadBibleConfig();
                        // NEW_TASK together with CLEAR_TASK finishes the activities already in the
                        // task and makes HomeActivity its new root, so Back does not return to
                        // this screen.
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(myIntent);
                    }
                });
            }
        }
    }

    /**
     * Reads every note off the main thread and hands over to the main thread to attach the
     * adapter.
     */
    private class PopulateList extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            Cursor notesResult = DBHelper.getInstance(getActivity()).getNotes();
            // moveToFirst on an empty cursor returns false, so the count check guards the
            // do-while. Clearing the list first keeps a rerun from duplicating rows.
            notesResult.moveToFirst();
            verseList.clear();
            if (notesResult.getCount() > 0) {
                do {
                    // Columns are looked up by name on every row; getColumnIndex returns -1 for a
                    // name the query did not select.
                    String verseId = notesResult.getString(notesResult.getColumnIndex("verse_id"));
                    String book = notesResult.getString(notesResult.getColumnIndex("book"));
                    String bookNo = notesResult.getString(notesResult.getColumnIndex("book_no"));
                    String chapter = notesResult.getString(notesResult.getColumnIndex("chapter"));
                    String verseNo = notesResult.getString(notesResult.getColumnIndex("verse_no"));
                    String verse = notesResult.getString(notesResult.getColumnIndex("verse"));
                    String note = notesResult.getString(notesResult.getColumnIndex("note"));

                    Note note1 = new Note(verseId, book, bookNo, chapter, verseNo, verse,note);
                    verseList.add(note1);

                } while (notesResult.moveToNext());
            }
            // The cursor is closed once all rows are copied into Note objects, which hold the data
            // from then on.
            notesResult.close();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // This runs on the main thread, and it is the point where rows first appear on screen.
            recyclerView.setAdapter(new MyAdapter(verseList));
        }
    }
}

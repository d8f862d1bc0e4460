/*
 * Shows the user's bookmarked verses in a list and lets them filter, sort, delete or open each
 * one. A background task reads every bookmark and its saved tags from DBHelper into verseList,
 * then builds the adapter on the main thread. Menu items open a tag dialog, whose choices go into
 * filteredTagList before the adapter's filter runs, and a sort dialog, which reorders the rows on
 * screen. Each row can remove its bookmark from the database and both lists, or store its book,
 * chapter and verse in BibleApplication and restart HomeActivity there. textView is the empty-list
 * label, shown or hidden by the adapter.
 */
package org.elvofen.poc.activity.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.elvofen.poc.activity.BibleApplication;
import org.elvofen.poc.activity.HomeActivity;
import org.elvofen.poc.activity.R;
import org.elvofen.poc.activity.db.DBHelper;
import org.elvofen.poc.activity.db.Verse;

public class BookMarkFragment extends Fragment {

    /**
     * Empty-state label: the adapter makes it visible when no rows remain and hides it when rows
     * are shown.
     */
    TextView textView;
    DBHelper dbHelper;
    BibleApplication bibleApplication;
    RecyclerView recyclerView;
    /**
     * Filled by PopulateList on a background thread and then passed to MyAdapter as its full
     * dataset, so both refer to the same list object.
     */
    ArrayList<Verse> verseList;
    /**
     * Tag names picked in the filter dialog; CustomFilter keeps a verse when it carries any one of
     * them, and an empty list means no filtering.
     */
    ArrayList<String> filteredTagList;
    /**
     * Stays null until PopulateList.onPostExecute creates it after the bookmarks have loaded.
     */
    MyAdapter adapter;

    public static BookMarkFragment newInstance() {
        return new BookMarkFragment();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public BookMarkFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_mark, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        textView = view.findViewById(R.id.textView);
        // Starts the bookmark load; onCreate has already created verseList, so the background task
        // can fill it.
        setupRecyclerView(recyclerView);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so these lists exist before setupRecyclerView starts
        // the task that uses them.
        verseList = new ArrayList<>();
        filteredTagList = new ArrayList<>();
        bibleApplication = (BibleApplication) getActivity().getApplication();
        dbHelper = DBHelper.getInstance(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the fragment would not receive onOptionsItemSelected calls for the menu
        // items.
        setHasOptionsMenu(true);
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        PopulateList populateList = new PopulateList();
        // The task only fills verseList; the adapter is created and attached in onPostExecute, so
        // the list has no adapter until the load ends.
        populateList.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        Log.e("sabin", "bookmark dialog clicked");
        if (id == R.id.action_filter_tags) {
            Log.e("sabin","bookmark dialog clicked");
            selectTagDialog();
        }

        if (id == R.id.action_sort_bookmarks) {
            showSortDialog();
        }


        // Both handled items still fall through, so the result from super is returned even when a
        // dialog was opened.
        return super.onOptionsItemSelected(menuItem);
    }

    public void selectTagDialog() {
        // Tag names come from the database each time, so tags added since the last dialog appear
        // in the list.
        final String items[] = dbHelper.getTags();

        // All entries start unchecked, so tags picked in an earlier filter are not shown as
        // checked when the dialog reopens.
        boolean checkedItems[] = new boolean[items.length];
        // Holds the boxed Integer indices of the checked entries in items, in the order the user
        // ticked them.
        final ArrayList itemsSelected = new ArrayList();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Filter Tag(s)");
        builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    itemsSelected.add(which);
                } else if (itemsSelected.contains(which)) {
                    // Integer.valueOf makes this remove(Object), which deletes the matching index
                    // value; a plain int would call remove(int) and delete by position.
                    itemsSelected.remove(Integer.valueOf(which));
                }
            }
        });

        builder.setPositiveButton("Filter", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The previous filter is replaced, not merged: clear, then add the tag name for
                // each checked index.
                filteredTagList.clear();
                for (Object i : itemsSelected) {
                    int j = (int) i;
                    String tmpStr = items[j];
                    filteredTagList.add(tmpStr);
                }
                // Any non-empty text works here, because CustomFilter only checks that the
                // constraint is non-empty and then matches against filteredTagList; if nothing was
                // checked, the full list comes back.
                adapter.getFilter().filter("T");
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        AlertDialog dialog = builder.create();
        dialog.show();
    }

    void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Sort");
        // Each label's index is the value of which in the click handler below: 0 and 1 sort by
        // sort ID, 2 and 3 sort by verse ID.
        final String items[] = {"Date Asc", "Date Desc", "Verse Asc", "Verse Desc"};

        // -1 leaves every option unselected, and one tap sorts at once and closes the dialog, with
        // no confirm button.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        adapter.sortByDateAsc();
                        break;
                    case 1:
                        adapter.sortByDateDes();
                        break;
                    case 2:
                        adapter.sortByBookAsc();
                        break;
                    case 3:
                        adapter.sortByBookDesc();
                        break;
                }

                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs the bookmark query off the main thread, then attaches the adapter in onPostExecute,
     * which runs on the main thread.
     */
    private class PopulateList extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            DBHelper dbHelper = DBHelper.getInstance(getActivity());
            Cursor data = dbHelper.getBookmarks();

            Verse verse;
            // The cursor is moved to the first row before the count check; the do-while reads that
            // row, then advances until moveToNext returns false. With no rows, verseList just
            // stays empty.
            data.moveToFirst();
            // Cleared so that a repeat run does not add the bookmarks twice.
            verseList.clear();
            if (data.getCount() > 0) {
                /*Move to first and then ask if not eof*/
                do {
                    String verse_id = data.getString(data.getColumnIndex("verse_id"));
                    String book = data.getString(data.getColumnIndex("book"));
                    String book_no = data.getString(data.getColumnIndex("book_no"));
                    String chapter = data.getString(data.getColumnIndex("chapter"));
                    String verse_no = data.getString(data.getColumnIndex("verse_no"));
                    String verseText = data.getString(data.getColumnIndex("verse"));
                    String bookmarkId = data.getString(data.getColumnIndex("bookmark_id"));
                    // One more database query per bookmark to load that verse's saved tags.
                    ArrayList<String> tagList = dbHelper.getSavedTags(verse_id);

                    verse = new Verse(verse_id, book, book_no, chapter, verse_no, verseText, tagList, bookmarkId);
                    verseList.add(verse);

                } while (data.moveToNext());
            }
            data.close();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter receives verseList itself, not a copy, so its mDataset and this field
            // are one list.
            adapter = new MyAdapter(verseList);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Holds the full bookmark list in mDataset and the rows on screen in mFilteredDataset.
     * Sorting, binding, positions and deletes all use mFilteredDataset.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> implements Filterable {

        private CustomFilter mFilter;
        ArrayList<Verse> mDataset = new ArrayList<>();
        private ArrayList<Verse> mFilteredDataset = new ArrayList<>();

        // Provide a suitable constructor (depends on the kind of dataset)
        public MyAdapter(ArrayList<Verse> myDataset) {
            this.mDataset = myDataset;
            // At first both fields point to the same list, so sorting before any filter also
            // reorders the full dataset.
            this.mFilteredDataset = this.mDataset;
            this.mFilter = new CustomFilter();
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_bookmark, parent, false);
            return new ViewHolder(itemView);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Positions index the shown list, not the full dataset.
            Verse mVerse = mFilteredDataset.get(position);
            // - get element from your dataset at this position
            // - replace the contents of the view with that element

            String verseText = mVerse.getVerse();
            // For example, book "John", chapter "3" and verse number "16" produce "John 3:16".
            String verseRef = String.format("%s %s:%s", mVerse.getBook(), mVerse.getChapter(), mVerse.getVerseNo());

            holder.mTextViewVerse.setText(verseText);
            holder.mTextViewVerseDtls.setText(verseRef);

            ArrayList<String> tags = mVerse.getTagList();


            // Row views are recycled, so both branches clear the tag views first; otherwise tags
            // from an earlier verse would stay on the row.
            if (tags.size() > 0) {
                holder.tagLayout.removeAllViews();

                for (String tag : tags) {

                    // The tag layout is inflated with no parent; only its tagTextView element is
                    // added to the row's tag layout.
                    View tagView = LayoutInflater.from(getActivity()).inflate(R.layout.element_tag, null, false);
                    TextView tagText = tagView.findViewById(R.id.tagTextView);

                    tagText.setText(tag);
                    holder.tagLayout.addView(tagText);
                }


            } else {
                holder.tagLayout.removeAllViews();
            }

            // Each bound row hides or shows the empty-state label based on how many rows are
            // shown.
            if (mFilteredDataset.size() > 0) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mFilteredDataset.size();
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        /**
         * Sorts the shown rows in place, comparing sort IDs as integers. For example, "5" comes
         * before "12", whereas string order would put "12" first. A sort ID that is not a number
         * makes parseInt throw.
         */
        public void sortByDateAsc() {
            class dateAscComparator implements Comparator<Verse> {
                public int compare(Verse s1, Verse s2) {
                    return Integer.compare(Integer.parseInt(s1.getSortID()), Integer.parseInt(s2.getSortID()));
                }
            }
            // Sorts only mFilteredDataset; this reaches the full dataset only while both fields
            // point to the same list.
            Collections.sort(mFilteredDataset, new dateAscComparator());
            notifyDataSetChanged();
        }

        /**
         * Same as sortByDateAsc, but with the arguments swapped so larger sort IDs come first.
         */
        public void sortByDateDes() {
            class dateDescComparator implements Comparator<Verse> {
                public int compare(Verse s1, Verse s2) {
                    return Integer.compare(Integer.parseInt(s2.getSortID()), Integer.parseInt(s1.getSortID()));
                }
            }
            Collections.sort(mFilteredDataset, new dateDescComparator());
            notifyDataSetChanged();
        }

        /**
         * Orders rows by verse ID parsed as an integer, smallest first; Integer.compare is used
         * instead of subtraction, so large values cannot overflow.
         */
        public void sortByBookAsc() {
            class booksAscComparator implements Comparator<Verse> {
                public int compare(Verse s1, Verse s2) {
                    return Integer.compare(Integer.parseInt(s1.getVerseId()), Integer.parseInt(s2.getVerseId()));
                }
            }
            Collections.sort(mFilteredDataset, new booksAscComparator());
            notifyDataSetChanged();
        }

        /**
         * Reverse of sortByBookAsc, with the arguments swapped so the largest verse ID comes
         * first.
         */
        public void sortByBookDesc() {
            class booksDescComparator implements Comparator<Verse> {
                public int compare(Verse s1, Verse s2) {
                    return Integer.compare(Integer.parseInt(s2.getVerseId()), Integer.parseInt(s1.getVerseId()));
                }
            }
            Collections.sort(mFilteredDataset, new booksDescComparator());
            notifyDataSetChanged();
        }

        /**
         * Filter runs performFiltering on a worker thread and publishResults on the main thread,
         * so only publishResults touches the adapter and views.
         */
        class CustomFilter extends Filter
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // With an empty constraint or no selected tags, the full dataset is returned as it
                // is, and the shown list becomes the same object as mDataset again.
                if(null == constraint || constraint.length() == 0  || filteredTagList.size() <= 0)
                {
                    results.count = mDataset.size();
                    results.values = mDataset;
                }
                else
                {
                    ArrayList<Verse> filterList = new ArrayList<>();
                    // Matching is OR: a verse with tags [A, B] and a filter of [A, B] is added
                    // twice, but the LinkedHashSet keeps it once, in its original dataset order.
                    Set<Verse> verseSet = new LinkedHashSet<>();

                    for(int i=0;i<mDataset.size();i++)
                    {
                        Verse verse = mDataset.get(i);
                        ArrayList<String> tagList = verse.getTagList();

                        for (int x = 0; x < filteredTagList.size(); x++) {
                           if(tagList.contains(filteredTagList.get(x))){
                               verseSet.add(verse);
                           }
                        }
                    }

                    filterList.clear();
                    filterList.addAll(verseSet);
                    results.count = filterList.size();
                    results.values = filterList;
                }

                return results;

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list. Any earlier sort is kept only if it had reordered
                // mDataset itself.
                mFilteredDataset = (ArrayList<Verse>) results.values;
                textView.setVisibility(mFilteredDataset.size() > 0 ? View.GONE : View.VISIBLE);
                notifyDataSetChanged();
            }
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view
        // holder
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView mTextViewVerse;
            public TextView mTextViewVerseDtls;
            public ImageButton deleteButton;
            public Button goButton;
            public LinearLayout tagLayout;

            public ViewHolder(View itemView) {
                super(itemView);

                mTextViewVerse = itemView.findViewById(R.id.txtViewVerse);
                mTextViewVerseDtls = itemView.findViewById(R.id.textViewVerseDtls);

                deleteButton = itemView.findViewById(R.id.deleteButton);
                goButton = itemView.findViewById(R.id.goButton);
                tagLayout = itemView.findViewById(R.id.tag_layout);


                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Remove the link to bookmark, tag and delete the bookmark.
                        int position = getAdapterPosition();
                        // getAdapterPosition returns NO_POSITION while the item is being removed
                        // or a layout is pending, so the click is ignored then.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        Verse verse = mFilteredDataset.get(position);
                        String verseId = verse.getVerseId();
                        DBHelper dbHelper = DBHelper.getInstance(getActivity());
                        // Deletes the verse's tag links and then its bookmark; both calls are
                        // keyed by verse ID.
                        dbHelper.deleteBookmarkTagLink(verseId, true);
                        dbHelper.deleteBookmark(verseId, true);
                        Toast.makeText(getActivity(), "Bookmark Deleted", Toast.LENGTH_SHORT).show();

                        // the shown list may be a filtered copy of the full dataset
                        mFilteredDataset.remove(position);
                        if (mFilteredDataset != mDataset) {
                            mDataset.remove(verse);
                        }
                        // An item-level notification removes just this row and keeps the other
                        // rows' bound views.
                        recyclerView.getAdapter().notifyItemRemoved(position);

                        // Shows the empty-state label once the last shown row is deleted.
                        if(mFilteredDataset.size() == 0) {
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                });

                goButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // get the verse info
                        Verse mVerse = mFilteredDataset.get(getAdapterPosition());
                        String bookNo = mVerse.getBookNo();
                        String chapterNo = mVerse.getChapter();
                        String verseNo = mVerse.getVerseNo();

                        // move the position of the book and go to the homeactivity.
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        // Stored selections are zero-based, so book number "1", chapter "1" and
                        // verse "1" become 0, 0 and 0.
                        bibleApplication.setCurrentSelectedBook(Integer.parseInt(bookNo)-1);
                        bibleApplication.setCurrentSelectedChapter(Integer.parseInt(chapterNo)-1);
                        bibleApplication.setCurrentSelectedVerse(Integer.parseInt(verseNo)-1);
                        // Called after all three selections are updated, then loadBibleConfig is
                        // called, before HomeActivity starts.
                        bibleApplication.setBibleConfig();
                        bibleApplication.loadBibleConfig();
                        // NEW_TASK with CLEAR_TASK ends the current task's activities, so
                        // HomeActivity starts fresh as the task's only activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    }
                });
            }
        }
    }


}

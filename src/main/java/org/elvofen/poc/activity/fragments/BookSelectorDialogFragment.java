/*
 * Full-screen dialog that shows the books as a six-column grid, with a full-width heading row
 * above each testament. It copies the application's book list and inserts null placeholders at
 * positions 0 and 47, and the adapter treats exactly those positions as headings. Tapping a book
 * stores its zero-based index in BibleApplication and opens ChapterSelectorDialogFragment, as a
 * child dialog, with that book's chapter count. If the dialog is cancelled while HomeActivity's
 * doubleBackToExitPressedOnce flag is set, the activity finishes.
 */
package org.elvofen.poc.activity.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.elvofen.poc.activity.BibleApplication;
import org.elvofen.poc.activity.HomeActivity;
import org.elvofen.poc.activity.R;
import org.elvofen.poc.activity.db.Book;

public class BookSelectorDialogFragment extends DialogFragment {
    public static final int HEADER_ITEM = 0;
    public static final int NORMAL_ITEM = 1;
    BibleApplication bibleApplication;
    /**
     * Copy of the application's book list, with null heading placeholders at indices 0 and 47.
     */
    ArrayList<Book> bookList;
    RecyclerView recyclerView;

    public static BookSelectorDialogFragment newInstance() {
        BookSelectorDialogFragment bookSelectorDialogFragment = new BookSelectorDialogFragment();
        bookSelectorDialogFragment.setStyle(STYLE_NO_TITLE, R.style.AppThemeDialog);
        return bookSelectorDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bibleApplication = (BibleApplication) getActivity().getApplication();
        bookList = new ArrayList<>(bibleApplication.getBookList());
        // Order matters: inserting at 0 first shifts every book up one place, so the placeholder
        // at 47 lands after the first 46 books. The list must hold at least 46 books, or add(47,
        // null) throws IndexOutOfBoundsException.
        bookList.add(0, null);
        bookList.add(47, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_dialog_bookselector, container, false);
        recyclerView = view.findViewById(R.id.recyclerViewOld);
        final MyAdapter myAdapter = new MyAdapter(bookList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 6);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Heading rows span all six columns, so they fill a whole row; each book takes one
                // cell.
                return myAdapter.getItemViewType(position) == HEADER_ITEM ? 6 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(myAdapter);
        recyclerView.setHasFixedSize(true);

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // check if user answered from the back key.

        if(((HomeActivity)getActivity()).doubleBackToExitPressedOnce) {
            getActivity().finish();
        }
        super.onCancel(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing is done in onResume because the dialog window exists by then; getAttributes gives
        // WindowManager.LayoutParams, so the cast back works.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    }

    public static void destroyObject() {

    }

    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<Book> mDataset = new ArrayList<>();

        // Provide a suitable constructor (depends on the kind of dataset)
        public MyAdapter(ArrayList<Book> myDataset) {
            this.mDataset = myDataset;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView;
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

            if (viewType == NORMAL_ITEM) {
                itemView = mInflater.inflate(R.layout.row_book_dialog, parent, false);
                return new ViewHolder(itemView);
            }
            itemView = mInflater.inflate(R.layout.row_book_dialog_heading, parent, false);
            return new HeaderViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof ViewHolder) {
                // The static language flag is read at bind time, so rows bound after a switch show
                // the new name form.
                if (!QuickSettingsDialogFragment.isEnglish) {
                    String gridContent = mDataset.get(position).getBookShortName();
                    ((ViewHolder) holder).mTextViewInGrid.setText(gridContent);
                } else {
                    String gridContent = mDataset.get(position).getBookEngName();
                    ((ViewHolder) holder).mTextViewInGrid.setText(gridContent);
                }
            } else {
                // Only positions 0 and 47 reach this branch, so any heading other than 0 is the
                // New Testament one.
                if (position == 0)
                    ((HeaderViewHolder) holder).mTextViewTitle.setText(getResources().getString(R.string.old_testament));
                else
                    ((HeaderViewHolder) holder).mTextViewTitle.setText(getResources().getString(R.string.new_testament));
            }
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        @Override
        public int getItemViewType(int position) {

            // Must match the indices where onCreate inserted null; a null bound as a normal row
            // would throw in getBookShortName or getBookEngName.
            if (position == 0 || position == 47)
                return HEADER_ITEM;
            else {
                return NORMAL_ITEM;
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextViewTitle;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                mTextViewTitle = itemView.findViewById(R.id.title);
            }
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view
        // holder
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView mTextViewInGrid;
            public CardView mCardView;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setClickable(true);

                mTextViewInGrid = itemView.findViewById(R.id.textViewGridContent);
                mCardView = itemView.findViewById(R.id.cardViewGrid);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //get the index of item clicked
                        int index = Integer.parseInt(mDataset.get(getAdapterPosition()).getId()) - 1;
                        bibleApplication.setCurrentSelectedBook(index);

                        // The chapter count is read from the application's book at the same
                        // zero-based index.
                        int chapterCount = Integer.parseInt(bibleApplication.getBook(index).getChapterCount());
                        //then call the chapterselector
                        ChapterSelectorDialogFragment.newInstance(chapterCount).show(getChildFragmentManager(), "Dialog");

                    }
                });
            }
        }
    }
}

/*
 * Shows a full-screen grid of chapter numbers for the current book and reacts when one is tapped.
 * newInstance stores the chapter count in the arguments, onCreate turns it into a list of labels,
 * and onCreateView hands that list to the inner adapter in a six-column grid. A tap records the
 * zero-based chapter on the shared application object. It then either opens the verse picker with
 * that chapter's verse count or, when the settings hide the verse picker, selects verse 0 and
 * posts an event on the default EventBus.
 */
package org.elvofen.poc.activity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.elvofen.poc.activity.BibleApplication;
import org.elvofen.poc.activity.R;
import org.elvofen.poc.activity.db.DBHelper;

public class ChapterSelectorDialogFragment extends DialogFragment {
    ArrayList<String> chapterList;
    RecyclerView recyclerView;
    BibleApplication bibleApplication;

    /**
     * -1 means the count has not yet been read from the arguments; onCreate overwrites it before
     * any view is built.
     */
    int chapterCount = -1;


    /**
     * The count goes into the arguments bundle rather than a field so it survives the system
     * recreating the fragment; onCreate reads it back under the same "chapterNo" key.
     */
    public static ChapterSelectorDialogFragment newInstance(int chapterCount) {
        ChapterSelectorDialogFragment fragment = new ChapterSelectorDialogFragment();
        fragment.setStyle(STYLE_NO_TITLE, R.style.AppThemeDialog);

        Bundle args = new Bundle();
        args.putInt("chapterNo", chapterCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bibleApplication = (BibleApplication) getActivity().getApplication();
        chapterCount = getArguments().getInt("chapterNo");
        chapterList = new ArrayList<>();
        // Labels are one-based: a count of 3 yields "1", "2", "3", and a count of 0 or less leaves
        // the grid empty.
        for (int i = 1; i <= chapterCount; i++) {
            chapterList.add("" + i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_chapter_selector_dialog, container, false);
        recyclerView = layout.findViewById(R.id.recyclerView);
        // Six columns: a book with 20 chapters fills three full rows and puts 2 cells in a fourth.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 6));
        TextView textViewChapterTitle = layout.findViewById(R.id.textViewChapterTitle);
        String chapterText = getResources().getString(R.string.chapter_name);
        textViewChapterTitle.setText(chapterText);
        MyAdapter adapter = new MyAdapter(chapterList);
        recyclerView.setAdapter(adapter);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The dialog window exists by onResume, so its attributes can be changed here to fill the
        // screen in both directions.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);

    }

    /**
     * Binds each label to one grid cell; the list is the fragment's own list by reference, so
     * position i shows chapter i+1.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        ArrayList<String> mDataset;

        public MyAdapter(ArrayList<String> myDataset) {
            mDataset = myDataset;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            View customLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_book_dialog, parent, false);
            ViewHolder vh = new ViewHolder(customLayout);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String chapterNo = mDataset.get(position);
            holder.mTextViewInGrid.setText(chapterNo);
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView mTextViewInGrid;

            public ViewHolder(View v) {
                super(v);
                v.setClickable(true);
                mTextViewInGrid = v.findViewById(R.id.textViewGridContent);
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(!bibleApplication.getSettings().isHideVerseSelectorFragment()){
                            // The adapter position is the zero-based chapter index, so tapping the
                            // cell labelled "3" stores 2.
                            bibleApplication.setCurrentSelectedChapter(getAdapterPosition());
                            // The verse-count lookup turns both zero-based indexes back into
                            // one-based strings, so book 0 and chapter 2 query "1" and "3". The
                            // child fragment manager nests the verse dialog inside this one.
                            DialogFragment verseSelectorDF = VerseSelectorDialogFragment.newInstance(
                                    DBHelper.getInstance(getActivity()).getVerseCount("" + (bibleApplication.getCurrentSelectedBook() + 1), "" + (bibleApplication.getCurrentSelectedChapter() + 1)));
                            verseSelectorDF.show(getChildFragmentManager(), "Dialog");
                        }else{
                            // With the verse picker hidden, the selection goes straight to the
                            // first verse (index 0), and an Integer 0 is posted for whichever
                            // subscriber handles navigation.
                            bibleApplication.setCurrentSelectedChapter(getAdapterPosition());
                            bibleApplication.setCurrentSelectedVerse(0);
                            EventBus.getDefault().post(0);
                        }
                    }
                });
            }
        }
    }
}

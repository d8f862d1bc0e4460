/*
 * Shows a full-screen grid of verse numbers from 1 to verseCount, six per row, reusing the chapter
 * selector layout with a verse title. A tap stores the cell's zero-based position in
 * BibleApplication and posts the same Integer on the default EventBus. Subscribers therefore
 * receive the index and must add one to get the verse number shown.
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

import org.greenrobot.eventbus.EventBus;
import org.elvofen.poc.activity.BibleApplication;
import org.elvofen.poc.activity.R;

public class VerseSelectorDialogFragment extends DialogFragment {
    BibleApplication bibleApplication;
    int verseCount;

    public static VerseSelectorDialogFragment newInstance(int verseCount) {
        VerseSelectorDialogFragment fragment = new VerseSelectorDialogFragment();
        // The style is set before the dialog is created, which is when it takes effect, so the
        // dialog has no title bar.
        fragment.setStyle(STYLE_NO_TITLE, R.style.AppThemeDialog);

        Bundle args = new Bundle();
        args.putInt("verseCount", verseCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bibleApplication = (BibleApplication) getActivity().getApplication();
        // verseCount is read from the arguments because the system rebuilds the fragment through
        // its no-arg constructor with the saved arguments. A field set in newInstance would be
        // lost on recreation.
        verseCount = getArguments().getInt("verseCount");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_chapter_selector_dialog, container, false);
        RecyclerView recyclerView = layout.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 6));
        TextView textViewTitle = layout.findViewById(R.id.textViewChapterTitle);
        textViewTitle.setText(getResources().getString(R.string.verse_name));
        recyclerView.setAdapter(new MyAdapter());
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done in onResume, once the dialog's window exists, so MATCH_PARENT in both directions
        // overrides the theme's default dialog size.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View customLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_book_dialog, parent, false);
            return new ViewHolder(customLayout);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Labels are one-based: position 0 shows 1 and position verseCount - 1 shows
            // verseCount.
            holder.mTextViewInGrid.setText("" + (position + 1));
        }

        @Override
        public int getItemCount() {
            return verseCount;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextViewInGrid;

            public ViewHolder(View v) {
                super(v);
                v.setClickable(true);
                mTextViewInGrid = v.findViewById(R.id.textViewGridContent);
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The position is read at click time rather than bound once, so it matches
                        // the row that was tapped. It is the zero-based index.
                        bibleApplication.setCurrentSelectedVerse(getAdapterPosition());
                        EventBus.getDefault().post(getAdapterPosition());
                    }
                });
            }
        }
    }
}

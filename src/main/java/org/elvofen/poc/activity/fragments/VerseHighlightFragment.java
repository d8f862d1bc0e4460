/*
 * Small frameless popup of highlight colour buttons for one verse. newInstance stores the verse id
 * and a vertical position in the arguments, and onCreate reads them back. onCreateView places the
 * window relative to that position and wires the buttons. Every button goes through
 * createColorEvent, which posts a HIGHLIGHT VerseEvent with the verse id and a colour string on
 * the default EventBus and then closes the dialog, leaving the subscriber to apply it.
 */
package org.elvofen.poc.activity.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.elvofen.poc.activity.R;

public class VerseHighlightFragment extends DialogFragment {
    Button buttonBlue, buttonGreen, buttonOrange, buttonRed, buttonYellow, buttonRemoveHighlight;
    private String verseId;

    /**
     * The vertical screen position supplied by the caller; it is used only to place the window.
     */
    private int yPosition;
    public static VerseHighlightFragment newInstance(String verseId, int yValue) {
        VerseHighlightFragment f = new VerseHighlightFragment();
        Bundle args = new Bundle();
        args.putInt("yPosition", yValue);
        args.putString("verse_id", verseId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // A dimAmount of 0 leaves the screen behind the popup undimmed; it is set in onStart, once
        // the dialog window is showing.
        windowParams.dimAmount = 0.0f;
        window.setAttributes(windowParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        yPosition = getArguments().getInt("yPosition");
        verseId = getArguments().getString("verse_id");
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_verse_highlight, container, false);
        // requestFeature has to run before the window receives its content, so it is called here
        // while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        setDialogPosition();
        buttonBlue = view.findViewById(R.id.buttonBlue);
        buttonGreen = view.findViewById(R.id.buttonGreen);
        buttonOrange = view.findViewById(R.id.buttonOrange);
        buttonRed = view.findViewById(R.id.buttonRed);
        buttonYellow = view.findViewById(R.id.buttonYellow);
        buttonRemoveHighlight = view.findViewById(R.id.buttonHighligtNone);

        initializeButtons();

        return view;
    }

    private void initializeButtons() {
        buttonBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The string holds the resolved ARGB colour in decimal, not the resource id; for
                // example, opaque white would be "-1".
                String color = "" + ContextCompat.getColor(getActivity(), R.color.highlight_blue);
                createColorEvent(color);
            }
        });

        buttonGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String color = "" + ContextCompat.getColor(getActivity(), R.color.highlight_green);
                createColorEvent(color);

            }
        });

        buttonOrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String color = "" + ContextCompat.getColor(getActivity(), R.color.highlight_orange);
                createColorEvent(color);
            }
        });

        buttonRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String color = "" + ContextCompat.getColor(getActivity(), R.color.highlight_red);
                createColorEvent(color);
            }
        });

        buttonYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String color = "" + ContextCompat.getColor(getActivity(), R.color.highlight_yellow);
                createColorEvent(color);
            }
        });


        buttonRemoveHighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty colour string is the request to remove the highlight.
                String color = "";
                createColorEvent(color);
            }
        });
    }

    /**
     * All six buttons end here. The verse id comes from the arguments, so the event always names
     * the verse the dialog was opened for.
     */
    private void createColorEvent(String color) {
        VerseEvent verseEvent = new VerseEvent(verseId, "HIGHLIGHT");
        verseEvent.setColor(color);
        EventBus.getDefault().post(verseEvent);
        getDialog().dismiss();
    }


    private void setDialogPosition() {
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams wlp = window.getAttributes();

        // The window sits 220 dp above the given position: at density 3.0 and yPosition 1000, 220
        // dp is 660 px, so wlp.y becomes 340.
        wlp.y = yPosition - dpToPx(220);

        window.setAttributes(wlp);
    }


    /**
     * Scales by the display density and truncates to an int, so 220 dp at density 1.5 gives 330
     * px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getActivity().getResources().getDisplayMetrics());
    }

}

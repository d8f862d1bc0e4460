/*
 * Small popup anchored below the action bar at the top right, with a text-size slider and a
 * language toggle. onCreate loads the saved size from PrefHelper. onCreateView places the window,
 * sets the slider and wires both controls, and onResume fixes the window at 250 by 220 dp. Changes
 * are saved and announced on the default EventBus using the two empty event classes, which carry
 * no data and only signal that something changed.
 */
package org.elvofen.poc.activity.fragments;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.DialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.elvofen.poc.activity.R;
import org.elvofen.poc.activity.db.PrefHelper;

public class QuickSettingsDialogFragment extends DialogFragment {
    private AppCompatSeekBar textSizeSeekBar;
    private ImageButton imageButtonEnglish;

    /**
     * Static, so every instance and other classes share the same language flag; each tap flips it.
     */
    public static boolean isEnglish = false;
    /**
     * The smallest size the slider may settle on.
     */
    int minTextSize = 5;

    public class DummyEventTxtSize {
    }

    PrefHelper prefHelper;

    public class DummyEventEnglish {
    }

    int textSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
        prefHelper = PrefHelper.getInstance(getActivity());
        textSize = prefHelper.getTextSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_quick_settings, container, false);
        setDialogPosition();
        textSizeSeekBar = view.findViewById(R.id.seekBarTextSize);
        imageButtonEnglish = view.findViewById(R.id.imageButtonEnglish);
        textSizeSeekBar.setProgress(prefHelper.getTextSize());

        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values below the minimum snap back: dragging to 3 calls setProgress(5), which
                // fires this listener again with 5 and saves 5. Sticky posting keeps the last size
                // event, so subscribers that register later still receive it.
                if (progress >= minTextSize) {
                    textSize = progress;
                    prefHelper.setTextSize(textSize);
                    EventBus.getDefault().postSticky(new DummyEventTxtSize());
                } else {
                    textSizeSeekBar.setProgress(minTextSize);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        imageButtonEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("QuickSettings", "CHangelanguage settings");
                isEnglish =! isEnglish;
                BookSelectorDialogFragment.destroyObject();
                EventBus.getDefault().post(new DummyEventEnglish());
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // At display density 2.0, 250 dp becomes 500 px and 220 dp becomes 440 px.
        int lengthPixel = dpToPx(250);
        int breadthPixel = dpToPx(220);
        getDialog().getWindow().setLayout(lengthPixel, breadthPixel);
    }


    private void setDialogPosition() {
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.TOP | Gravity.RIGHT);

        WindowManager.LayoutParams wlp = window.getAttributes();
        // The 140 px fallback is used only when the theme has no actionBarSize. Otherwise the
        // dialog's top sits one action-bar height below the top of the screen.
        int actionBarElevation = 140;
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarElevation = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        wlp.y = actionBarElevation;
        window.setAttributes(wlp);
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getActivity().getResources().getDisplayMetrics());
    }
}

/*
 * Builds its view in code from three arguments kept in the fragment's Bundle: the two script texts
 * and the night-mode flag. newInstance is how callers create it, so the arguments are present when
 * onCreateView reads them. The view is a title, an optional swap button and a scrolling,
 * selectable script. The first text is shown first, and a tap on the button toggles a field that
 * records which text is showing.
 */
package com.eldanix.videos.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.eldanix.videos.engvideos.R;

/**
 * Shows a talk's numbered script as given. A button swaps between the two texts when they
 * differ; the caller has already cut the script short for a user who is not premium.
 */
public class ScriptDialogFragment extends DialogFragment {

    private static final String ARG_ENG = "arg_eng";
    private static final String ARG_TRA = "arg_tra";
    private static final String ARG_NIGHT_MODE = "arg_night_mode";

    /**
     * Per-instance toggle for the swap button; it starts on the first text and is not written into
     * the arguments.
     */
    private boolean showingEng = true;

    /**
     * The values go into the fragment's arguments so that onCreateView can read them again
     * whenever the view is built.
     */
    public static ScriptDialogFragment newInstance(String eng, String tra, boolean premium, boolean nightMode) {
        ScriptDialogFragment fragment = new ScriptDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ENG, eng);
        args.putString(ARG_TRA, tra);
        args.putBoolean(ARG_NIGHT_MODE, nightMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        // The "" default covers a missing key or a null value, so eng and tra are never null and
        // the equals check below cannot fail on null.
        final String eng = getArguments().getString(ARG_ENG, "");
        final String tra = getArguments().getString(ARG_TRA, "");
        boolean nightMode = getArguments().getBoolean(ARG_NIGHT_MODE);
        // 16 dp in pixels, used for the outer padding and the gap below the title.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(ContextCompat.getColor(context, nightMode ? R.color.blue_gray_90 : R.color.white));

        // One colour for the title and script, chosen to contrast with the night or day background
        // set above.
        int textColor = ContextCompat.getColor(context, nightMode ? R.color.white : R.color.text_dark_grey);
        TextView titleTv = new TextView(context);
        titleTv.setText(R.string.script_title);
        titleTv.setTextSize(20);
        titleTv.setTextColor(textColor);
        titleTv.setPadding(0, 0, 0, padding);
        root.addView(titleTv);

        final TextView scriptTv = new TextView(context);
        scriptTv.setText(eng);
        scriptTv.setTextColor(textColor);
        scriptTv.setTextIsSelectable(true);

        // When the two texts are the same, including both missing, no button is added and only the
        // first text is shown.
        if (!eng.equals(tra)) {
            Button swapButton = new Button(context);
            swapButton.setText(R.string.script_swap_order);
            swapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showingEng = !showingEng;
                    // The click handler captures eng and tra, so each tap flips between the same
                    // two strings.
                    scriptTv.setText(showingEng ? eng : tra);
                }
            });
            root.addView(swapButton);
        }

        // Only the script sits inside the ScrollView, so the title and the button stay in place
        // while a long script scrolls.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(scriptTv);
        root.addView(scrollView);
        return root;
    }
}

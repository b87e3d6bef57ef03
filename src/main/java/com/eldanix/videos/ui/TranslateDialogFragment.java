/*
 * Shows one sentence and, when given, its translation, in a layout built in code from the
 * fragment's Bundle arguments. newInstance writes the text, the translation and the night-mode
 * flag, and onCreateView reads them back to stack a title, the sentence and an optional
 * translation. Night mode changes only the colours. Both texts can be selected.
 */
package com.eldanix.videos.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.eldanix.videos.engvideos.R;

/**
 * Shows one sentence, with its translation below it when there is one. The text can be selected
 * and copied.
 */
public class TranslateDialogFragment extends DialogFragment {

    private static final String ARG_TEXT = "arg_text";
    private static final String ARG_TRANSLATION = "arg_translation";
    private static final String ARG_NIGHT_MODE = "arg_night_mode";

    /**
     * translation may be null (sentence only). adFree is taken for the callers' sake; the dialog
     * shows no ads either way.
     */
    public static TranslateDialogFragment newInstance(String text, String translation, boolean adFree, boolean nightMode) {
        TranslateDialogFragment fragment = new TranslateDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        args.putString(ARG_TRANSLATION, translation);
        // adFree is not written to the arguments; only the text, the translation and night mode
        // reach onCreateView.
        args.putBoolean(ARG_NIGHT_MODE, nightMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        String text = getArguments().getString(ARG_TEXT);
        // getString with no default returns null both for a missing key and for a null
        // translation, and either leads to the sentence-only layout.
        String translation = getArguments().getString(ARG_TRANSLATION);
        boolean nightMode = getArguments().getBoolean(ARG_NIGHT_MODE);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        int textColor = ContextCompat.getColor(context, nightMode ? R.color.white : R.color.text_dark_grey);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(ContextCompat.getColor(context, nightMode ? R.color.blue_gray_90 : R.color.white));

        TextView titleTv = new TextView(context);
        titleTv.setText(R.string.translate_dialog_title);
        titleTv.setTextSize(20);
        titleTv.setTextColor(textColor);
        titleTv.setPadding(0, 0, 0, padding);
        root.addView(titleTv);

        TextView textTv = new TextView(context);
        textTv.setText(text);
        // The title (20), sentence (18) and translation (16) sizes step down so the sentence stays
        // the main text.
        textTv.setTextSize(18);
        textTv.setTextColor(textColor);
        textTv.setTextIsSelectable(true);
        root.addView(textTv);

        // Only null is skipped; an empty translation still adds an empty view with its top
        // padding.
        if (translation != null) {
            TextView translationTv = new TextView(context);
            translationTv.setText(translation);
            translationTv.setTextSize(16);
            // A dimmer colour than the sentence's marks the translation as secondary in both night
            // and day mode.
            translationTv.setTextColor(ContextCompat.getColor(context, nightMode ? R.color.silver : R.color.dim_gray));
            translationTv.setTextIsSelectable(true);
            translationTv.setPadding(0, padding, 0, 0);
            root.addView(translationTv);
        }
        return root;
    }
}

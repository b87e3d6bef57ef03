/*
 * Shows a video's captions as a single-choice list, reports taps to the host activity, and offers
 * word translation on long press. The host must implement SubtitleInteractionListener; onAttach
 * stores it and onDetach clears it. The host sets captions, text size, reading mode, highlighting
 * and scrolling through the public methods. These act on the adapter, which exists from
 * construction, or on the list once onViewCreated has found it. When translation is enabled, a
 * long press splits the caption into words. Choosing a word opens a bottom sheet that requests
 * that word from the Google Translation API v2 endpoint through a lazily created Volley queue, and
 * fills in the result when the response arrives.
 */
package com.eldanix.videos.ui.appFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldanix.videos.engvideos.R;
import com.eldanix.videos.entity.Caption;
import com.eldanix.videos.ui.activity.ConfigTranslateActivity;
import com.eldanix.videos.utils.encrypt.JNIUtils;
import com.eldanix.videos.utils.DisplayUtils;
import com.eldanix.videos.utils.TranslationParser;
import com.eldanix.videos.utils.MediaUtils;
import com.eldanix.videos.utils.NetworkUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.android.volley.Response;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubtitleFragment extends Fragment implements TextToSpeech.OnInitListener {

    /**
     * The child is measured at the size it wants, with no limit from the list.
     */
    private static final int UNSPECIFIED_MEASURE_SPEC = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    /**
     * Matches a literal newline with no regex meaning. The adapter uses it to put multi-line
     * captions on one row.
     */
    private static final Pattern NEWLINE_PATTERN = Pattern.compile("\n", Pattern.LITERAL);

    // Top offset that puts the bottom of the item at the vertical center of the list.
    public static int computeCenterOffset(ListView list, int childAdapterPosition) {
        // Measure height of child.
        View view = list.getAdapter().getView(childAdapterPosition, null, list);
        // getView is given no view to reuse, so a fresh row is inflated only for measuring.
        view.measure(UNSPECIFIED_MEASURE_SPEC, UNSPECIFIED_MEASURE_SPEC);
        // For example, a list 800 px tall and a row measuring 60 px give 400 - 60 = 340 px, which
        // places the row's bottom edge at 400.
        return list.getHeight() / 2 - view.getMeasuredHeight();
    }

    /**
     * The adapter starts on this same list. setCaptions later hands the adapter another list and
     * leaves this field as it was.
     */
    ArrayList<Caption> captions = new ArrayList<>(200);

    ListView listView;
    /**
     * Set by setCaptions. It enables the long-press word picker and is passed to the listener with
     * each tapped position.
     */
    boolean translationEnabled = false;
    /**
     * Created with the fragment, before any view exists, so text size, reading mode and captions
     * can be set before onViewCreated.
     */
    SubtitleAdapter adapter = new SubtitleAdapter(captions);

    private TextToSpeech tts;
    /**
     * Created on the first translation request and then reused. onDetach stops it and clears the
     * field, so a later request builds a new queue.
     */
    private RequestQueue requestQueue;
    /**
     * Holds the host activity from onAttach until onDetach.
     */
    private SubtitleInteractionListener listener;

    public interface SubtitleInteractionListener {
        void onCaptionSelected(int position, boolean translationEnabled);
    }

    private void setupListView() {
        // Single choice mode is what lets highlightItem check a row, and lets
        // onLongClickEventFinished read it back with getCheckedItemPosition.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSubtitleClicked(position);
            }
        });

        // The adapter turns the stored scale into a size in sp.
        adapter.setTextSize(DisplayUtils.getTextSizeScale(getActivity()));
        setupLongClickListener();
    }

    /**
     * The word picker currently open, if any. It is kept so a second long press can close it
     * before opening another, and it is reset to null then.
     */
    public AlertDialog translateDialog;

    public void setupLongClickListener() {
        if (listView != null) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, final View clickedView, int position, long id) {
                    if(translateDialog !=null) {
                        translateDialog.dismiss();
                        translateDialog = null;
                    }
                    String subTitleString = null;
                    // The caption text is read only when translation is enabled. With translation
                    // off, subTitleString stays null and no dialog opens.
                    if(adapter!=null && translationEnabled) {
                          subTitleString = ((Caption) adapter.getItem(position)).getText(); // Current subtitle string
                    }

                    if(translationEnabled && subTitleString != null && !subTitleString.equals("")) {

                        // Splits on runs of non-word characters: "Hello, world!" gives Hello and
                        // world. A caption that starts with punctuation, such as "...hi", gives an
                        // empty first word, and one made only of punctuation gives no words at
                        // all.
                        final String[] words = subTitleString.split("\\W+");

                        if (words.length > 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.select_word_to_translate);
                            // The first word is pre-selected, and choosing a row acts at once,
                            // with no confirm button.
                            builder.setSingleChoiceItems(words, 0, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final String word = words[which];
                                    // The sheet is built 10 ms later on the view's thread, after
                                    // the picker has been dismissed further down.
                                    clickedView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Skips the empty word that a leading separator
                                            // produces.
                                            if (!word.isEmpty()) {
                                                final BottomSheetDialog bottomSheetDialog =
                                                        new BottomSheetDialog(getActivity());
                                                View sheetView =
                                                        getLayoutInflater().inflate(R.layout.translate_fragment_bottom_sheet, null);
                                                bottomSheetDialog.setContentView(sheetView);

                                                final TextView inputText = sheetView.findViewById(R.id.tvInput);
                                                final TextView outputText = sheetView.findViewById(R.id.tvOutput);
                                                TextView optionText = sheetView.findViewById(R.id.tvOption);
                                                TextView moreText = sheetView.findViewById(R.id.tvMore);
                                                TextView languageText = sheetView.findViewById(R.id.tvOutputLanguage);
                                                final TextView noNetworkMessage = sheetView.findViewById(R.id.tvNoNetwork);
                                                final ProgressBar progressBar = sheetView.findViewById(R.id.progressBar);

                                                optionText.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // The sheet is closed before the translation
                                                        // settings screen starts.
                                                        bottomSheetDialog.dismiss();
                                                        startActivity(new Intent(getActivity(), ConfigTranslateActivity.class));
                                                    }
                                                });

                                                inputText.setText(word);

                                                // The target language name and its code are two
                                                // separate preferences, with their own defaults
                                                // "Hindi" and "hi".
                                                languageText.setText(DisplayUtils.getPrefString(getActivity(), "PREF_TRANSLATE_LANGUAGE",
                                                        "Hindi"));

                                                if(NetworkUtils.isNetworkAvailable(getActivity())) {

                                                    final String codeStr = DisplayUtils.getPrefString(getActivity(),
                                                            "PREF_TRANSLATE_CODE",
                                                            "hi");

                                                    // A one-element array, so the response callback
                                                    // below can store its result through a variable the
                                                    // inner class may only capture as final.
                                                    final String[] translateString = {""};
                                                    String urlPath;
                                                    try {
                                                        // The word is URL-encoded into the q parameter. The
                                                        // source is fixed to en and the target is the stored
                                                        // code, giving for example target=hi&q=hello.
                                                        String urlWord = MediaUtils.urlEncode(word);
                                                        urlPath = "?key=" + JNIUtils.getTranslateAPIkey(getActivity()) + "&source=en&target=" + codeStr + "&q=" + urlWord;
                                                        URL url = new URL("https://translation.googleapis.com/language/translate/v2" + urlPath);
                                                        StringRequest stringRequest = new StringRequest(Request.Method.GET, url.toString(),
                                                                new Response.Listener<String>() {
                                                                    @Override
                                                                    public void onResponse(String response) {
                                                                        // A null or empty parse result is shown as the
                                                                        // no-network message. The progress bar is hidden on
                                                                        // every answer, success or error.
                                                                        translateString[0] = TranslationParser.parseTranslatedText(response);

                                                                        if(translateString[0]!=null && !translateString[0].isEmpty()) {
                                                                            outputText.setText(translateString[0]);
                                                                        } else {
                                                                            noNetworkMessage.setVisibility(View.VISIBLE);
                                                                        }
                                                                        progressBar.setVisibility(View.GONE);
                                                                    }
                                                                }, new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                Log.e("SubtitleTranslate", "onErrorResponse: " + error.toString());
                                                                noNetworkMessage.setVisibility(View.VISIBLE);
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        });

                                                        // One queue serves all translations while the
                                                        // fragment is attached.
                                                        if (requestQueue == null) {
                                                            requestQueue = Volley.newRequestQueue(getActivity());
                                                        }
                                                        requestQueue.add(stringRequest);
                                                    } catch (MalformedURLException e) {
                                                        Log.e("SubtitleTranslate", "callGoogleToTranslate: ", e);
                                                    }

                                                } else {
                                                    noNetworkMessage.setVisibility(View.VISIBLE);
                                                    progressBar.setVisibility(View.GONE);
                                                }

                                                // The sheet appears right away with its progress
                                                // bar. The output is filled in when Volley calls
                                                // back on the main thread.
                                                bottomSheetDialog.show();
                                            }
                                        }
                                    }, 10);
                                    dialog.dismiss();
                                }
                            });
                            // Kept so the next long press can dismiss it. Once set, it also makes
                            // this long press count as handled.
                            translateDialog = builder.show();
                        }
                    }
                    // A long press that opened the word picker is reported as handled, so no item
                    // click follows it; otherwise the list still delivers a normal click.
                    return translateDialog != null;
                }
            });
        }
    }

    /**
     * Opens the word picker for the highlighted caption, as a long press on its row does. Nothing
     * happens when no row is highlighted.
     */
    public void onLongClickEventFinished() {
        // listView is null before onViewCreated, and the long-click listener read below is only
        // set once the list exists.
        if (listView == null || listView.getCheckedItemPosition() == ListView.INVALID_POSITION) return;
        int position = listView.getCheckedItemPosition();
        // The ListView itself is passed as the clicked view, so the delayed sheet is posted on the
        // list. The position also serves as the id, matching getItemId.
        listView.getOnItemLongClickListener().onItemLongClick(listView, listView, position, position);
    }

    /**
     * Forwards the tapped position with the current translation flag. Taps after onDetach go
     * nowhere, because listener is null then.
     */
    public void onSubtitleClicked(int position) {
        if (listener != null) {
            listener.onCaptionSelected(position, translationEnabled);
        }
    }

    /**
     * Colors are applied only after setContext has been called, which happens in onCreate. Until then,
     * rows keep the color already on the view.
     */
    private class SubtitleAdapter extends BaseAdapter {
        /**
         * Shared with the fragment until setCaptions swaps in another list.
         */
        ArrayList<Caption> captions;
        /**
         * Row text size in sp; 16 is the base that setTextSize scales.
         */
        int textSize = 16;
        Context context;
        boolean readingMode = false;

        public SubtitleAdapter(ArrayList<Caption> captions) {
            this.captions = captions;
        }

        private void setContext(Context context) {
            this.context = context;
        }

        public void setTextSize(float size) {
            // Truncated to whole sp: a scale of 1.25 gives 20, and 1.1 gives 17 rather than 17.6.
            textSize = (int) (16 * size);
            notifyDataSetChanged();
        }

        public void setCaptions(ArrayList<Caption> captions) {
            this.captions = captions;
            // notifyDataSetChanged makes the list redraw its rows from the new list.
            notifyDataSetChanged();
        }

        public void setReadingMode(boolean value) {
            readingMode = value;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return captions.size();
        }

        @Override
        public Object getItem(int position) {
            return captions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are only positions, so they shift when the caption list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            Caption caption = (Caption) getItem(position);

            // A recycled row is reused as it is; its text, size, background and color are all
            // rewritten below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.caption_list_item_layout, null);
            }

            TextView text = convertView.findViewById(R.id.caption);
            // Newlines become spaces, so "Hi" and "there" on two lines show as "Hi there".
            // quoteReplacement stops $ and \ from being read as group references; a single space
            // contains neither.
            text.setText(NEWLINE_PATTERN.matcher(caption.getText()).replaceAll(Matcher.quoteReplacement(" ")));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            // Reading mode switches the row background and the text color together.
            if (readingMode) {
                convertView.setBackgroundResource(R.drawable.background_readingmode_selector);
                if(context == null) {
                    return convertView;
                }
                text.setTextColor(ContextCompat.getColor(context, R.color.white_khoi));
            } else {
                convertView.setBackgroundResource(R.drawable.background_selector);
                if(context == null) {
                    return convertView;
                }
                text.setTextColor(ContextCompat.getColor(context, R.color.text_light_focused));
            }

            return convertView;

        }
    }

    /**
     * Passes straight to the adapter, which redraws the list.
     */
    public void setTextSize(float size) {
        if (adapter != null) {
            adapter.setTextSize(size);
        }
    }

    /**
     * Passes straight to the adapter, which swaps row backgrounds and colors and redraws.
     */
    public void setReadingMode(boolean value) {
        if (adapter != null) {
            adapter.setReadingMode(value);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list must be found before setupListView, which attaches the adapter and listeners to
        // it.
        listView = view.findViewById(R.id.caption_list_view);
        setupListView();
    }

    public void highlightItem(int position) {
        if (listView != null) {
            // Relies on the single choice mode set in setupListView. The checked row becomes the
            // one onLongClickEventFinished uses.
            listView.setItemChecked(position, true);
        }
    }

    public void scrollToPositionCentered(int position) {
        if (listView != null) {
            // Scrolls over 300 ms so the row ends with its bottom at the list's vertical middle.
            listView.smoothScrollToPositionFromTop(position,
                    computeCenterOffset(listView, position), 300);
        }
    }

    public void scrollToPosition(int position) {
        if (listView != null) {
            // Scrolls only as far as needed to bring the row on screen.
            listView.smoothScrollToPosition(position);
        }
    }

    public void setCaptions(ArrayList<Caption> caption, boolean translationEnabled) {
        if (adapter != null) {
            adapter.setCaptions(caption);
        }
        // The flag is stored even when there is no adapter to receive the captions.
        this.translationEnabled = translationEnabled;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement the listener. Any other host fails here with a
        // RuntimeException when the fragment is attached.
        if (context instanceof SubtitleInteractionListener) {
            listener = (SubtitleInteractionListener) context;
        } else {
            throw new RuntimeException(
                    context.toString() + " must implement OnSubsitleFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after onAttach, so getActivity is available here for the adapter's colors.
        adapter.setContext(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_talk_subtitle, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    public void onInit(int status) {
        // Sets US English once the engine reports success. A missing language or missing language
        // data is only logged.
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            }
        } else {
            Log.e("TTS", "Initilization Failed!");
        }

    }
}

/*
 * Runs a word-ordering exercise for one sentence. The playable spans of the English sentence
 * appear as shuffled tappable words, and the user taps them in sentence order while the English
 * text stays masked with '*' from the next expected word onward. onCreate reads the sentence, its
 * translation and its position from the arguments and shuffles the spans. onCreateView then builds
 * one button per shuffled span, using the list index as the view id. onClick checks each tap
 * against currentIndex, reveals text up to the next expected span and disables the tapped button.
 * After the last span it reports the position to the host, which onAttach requires to implement
 * SentenceCompletionListener.
 */
package com.eldanix.videos.ui.appFragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eldanix.videos.engvideos.R;
import com.eldanix.videos.entity.Sentence;
import com.eldanix.videos.utils.Span;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;

public class ActiveSentenceFragment extends Fragment implements View.OnClickListener {
    private static final String ENG_SENTENCE_KEY = "eng_sentence_key";
    private static final String TRANS_SENTENCE_KEY = "trans_sentence_key";
    private static final String SENTENCE_POSITION_KEY = "sentence_pos_key";

    private Sentence sentence;
    private Sentence transSentence;
    /**
     * Position passed in by newInstance; it is only handed back to the host through
     * notifySentenceCompleted.
     */
    private int sentencePosition;
    /**
     * Result of the latest maskSentence call; onCreateView shows it right after masking from 0.
     */
    private String maskedSentence;
    @BindView(R.id.eng_sentence_tv)
    TextView engSentenceTv;
    @BindView(R.id.trans_sentence_tv)
    TextView transSentenceTv;
    @BindView(R.id.flow_layout_list)
    FlowLayout mFloawLayoutList;
    private SentenceCompletionListener completionListener;
    /**
     * Count of accepted taps so far, which is also the ordinal of the playable span expected next;
     * it is reset to 0 when the sentence completes.
     */
    private int currentIndex = 0;
    /**
     * Set when the last playable span is accepted, together with the reset of currentIndex.
     */
    private boolean finished = false;
    /**
     * spans and spanIndices are parallel lists. spans.get(k) is a shuffled playable span, and
     * spanIndices.get(k) is its place among the playable spans (the click count that expects it).
     * The button with id k shows spans.get(k).
     */
    private ArrayList<Span> spans = new ArrayList<Span>(100);
    private ArrayList<Integer> spanIndices = new ArrayList<Integer>(100);

    private void shuffleSpans() {
        // The first pass keeps only playable spans, in sentence order, and pairs each with its
        // ordinal 0, 1, 2, ... so the expected order survives the shuffle below.
        for (int i = 0; i < sentence.getSpans().length; ++i) {
            String text = sentence.getSpans()[i].getText(sentence.getText()).toString();
            if (isPlayableText(text)) {
                spanIndices.add(spans.size());
                spans.add(sentence.getSpans()[i]);
            }
        }
        int length = spans.size();
        for (int i = 0; i < length; ++i) {
            // Fisher–Yates step: rand is uniform in [i, length - 1], and both lists are swapped at
            // the same indices so spans.get(k) stays paired with spanIndices.get(k); with 3 spans
            // and i = 0, rand is 0, 1 or 2.
            int rand = i + (int) (Math.random() * (length - i));
            int spanIndex = spanIndices.get(i);
            spanIndices.set(i, spanIndices.get(rand));
            spanIndices.set(rand, spanIndex);
            Span span = spans.get(i);
            spans.set(i, spans.get(rand));
            spans.set(rand, span);
        }
    }

    /**
     * Spans whose text is exactly "--" or "..." get no button and are never expected.
     */
    private static boolean isPlayableText(final String text) {
        return !text.equals("--") && !text.equals("...");
    }

    /**
     * The arguments are stored under the keys above and read back in onCreate.
     */
    public static ActiveSentenceFragment newInstance(Sentence eng, Sentence trans, int sentencePos) {
        ActiveSentenceFragment fragment = new ActiveSentenceFragment();
        Bundle args = new Bundle();
        args.putParcelable(ENG_SENTENCE_KEY, eng);
        args.putParcelable(TRANS_SENTENCE_KEY, trans);
        // Handed back unchanged to the host as the argument of onSentenceFinished.
        args.putInt(SENTENCE_POSITION_KEY, sentencePos);
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * Notifies the host that the sentence at the given position is complete.
     */
    public void notifySentenceCompleted(final int sentenceIndex) {
        // No call is made while the fragment is detached, because onDetach clears the listener.
        if (completionListener != null) {
            completionListener.onSentenceFinished(sentenceIndex);
        }
    }

    public String maskSentence(int nextWordBegin) {
        StringBuffer buff = new StringBuffer(sentence.getText());
        for (int i = nextWordBegin; i < sentence.getText().length(); ++i) {
            if (buff.charAt(i) != ' ') {
                buff.setCharAt(i, '*');
            }
        }
        return (maskedSentence = buff.toString());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any context that does not implement SentenceCompletionListener fails attachment with a
        // RuntimeException.
        if (context instanceof SentenceCompletionListener) {
            completionListener = (SentenceCompletionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sentence = getArguments().getParcelable(ENG_SENTENCE_KEY);
            transSentence = getArguments().getParcelable(TRANS_SENTENCE_KEY);
            sentencePosition = getArguments().getInt(SENTENCE_POSITION_KEY);
        }
        // Runs after the arguments are read, because it walks the spans of sentence.
        shuffleSpans();
    }

    @Override
    public void onClick(View v) {
        // A tap is rejected when the sentence is finished, every span is placed, or the button's
        // ordinal is not currentIndex, unless its text equals the expected span's text; in "the
        // cat saw the dog" either "the" button is accepted first.
        try {
            // A click counts when it is the expected word, or a word with the same text as the expected one
            if ((finished || currentIndex >= spans.size() || spanIndices.get(v.getId()) != currentIndex) &&
                    !spans.get(spanIndices.indexOf(currentIndex)).getText(sentence.getText()).
                            equals(spans.get(v.getId()).getText(sentence.getText()))) {
                return;
            }

            // After an accepted tap the text is revealed up to the start of the next expected
            // span. After the last tap it is revealed up to the end of the sentence's final span,
            // even when that span is not playable.
            currentIndex += 1;
            engSentenceTv.setText(currentIndex == spans.size() ?
                    maskSentence(sentence.getSpans()[sentence.getSpans().length - 1].getEnd())
                    : maskSentence(spans.get(spanIndices.indexOf(currentIndex)).getStart()));
            ((TextView) v).setTextColor(ContextCompat.getColor(getActivity(), R.color.disable_color));
            v.setClickable(false);

            // The count is reset and finished is set before the host is notified.
            if (currentIndex >= spans.size()) {
                currentIndex = 0;
                finished = true;
                notifySentenceCompleted(sentencePosition);
            }
        } catch (Exception e) {
            // Any exception during the check or update is logged and shown to the user as a toast.
            e.printStackTrace();
            Toast.makeText(getActivity(), "Something wrong!. Try again.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_active_sentence, container, false);
        ButterKnife.bind(this, view);
        // Masking from 0 turns every non-space character into '*' before any tap.
        maskSentence(0);
        engSentenceTv.setText(maskedSentence);
        transSentenceTv.setText(transSentence.getText());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Each shuffled span gets one button, and its id i is the index into spans and spanIndices
        // that onClick reads back through v.getId().
        for (int i = 0; i < spans.size(); i++) {
            TextView tv = new TextView(getActivity());
            tv.setLayoutParams(lp);
            tv.setPadding(getActivity().getResources().getDimensionPixelSize(R.dimen.common_side_padding_16),
                    getActivity().getResources().getDimensionPixelSize(R.dimen.common_side_padding_8),
                    getActivity().getResources().getDimensionPixelSize(R.dimen.common_side_padding_16),
                    getActivity().getResources().getDimensionPixelSize(R.dimen.common_side_padding_8));
            tv.setText(spans.get(i).getText(sentence.getText()).toString());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setId(i);
            tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.bookmark_blue));
            tv.setOnClickListener(this);
            tv.setBackgroundResource(R.drawable.selector_action_click_rec);
            tv.setClickable(true);
            mFloawLayoutList.addView(tv);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        completionListener = null;
    }

    public interface SentenceCompletionListener {
        void onSentenceFinished(int sentenceIndex);
    }
}

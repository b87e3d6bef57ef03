/*
 * Displays a talk's title, presenter name and its about-the-talk and about-the-presenter texts,
 * with a day or night colour scheme and a text-size scale. The starting title and presenter come
 * from the arguments read in onCreate. bindTalk can later replace all four strings and writes them
 * to the views that are bound. When the view is built, onCreateView binds it and applies the
 * stored nightMode colours and the scale from DisplayUtils. onViewCreated then fills every text
 * from the stored strings, so values set before the view existed still appear.
 */
package com.eldanix.videos.ui.appFragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eldanix.videos.engvideos.R;
import com.eldanix.videos.entity.Talk;
import com.eldanix.videos.utils.DisplayUtils;

public class TalkInfoFragment extends Fragment {

    @BindView(R.id.about_presenter_title_tv)
    TextView aboutPresenterTitleTv;
    @BindView(R.id.about_talk_content_tv)
    TextView aboutTalkContainerTv;
    @BindView(R.id.about_talk_title_tv)
    TextView aboutTalkTitleTv;
    @BindView(R.id.about_presenter_container_tv)
    TextView aboutPresenterContainerTV;
    @BindView(R.id.info_fragment_rootview)
    CoordinatorLayout rootViewCoordinatorLayout;
    @BindView(R.id.talk_title_tv)
    TextView talkTitleTV;
    @BindView(R.id.talk_presenter_tv)
    TextView talkPresenterTV;

    private String talkTitle;
    private String presenterName;
    /**
     * Kept so onCreateView can re-apply the colours whenever the view is rebuilt. setNightMode itself needs
     * the views bound.
     */
    boolean nightMode = false;
    /**
     * These start empty, so the about sections show blank text until bindTalk supplies the
     * description and speaker bio.
     */
    private String aboutPresenterText = "";
    private String aboutTalkText = "";

    /**
     * Writes the stored strings into the bound views. It runs through populateViews after
     * onCreateView has bound them.
     */
    private void fillTexts() {
        talkTitleTV.setText(talkTitle);
        talkPresenterTV.setText(presenterName);
        aboutTalkTitleTv.setText(getResources().getString(R.string.about_the_talk));
        aboutTalkContainerTv.setText(aboutTalkText);
        aboutPresenterTitleTv.setText(getResources().getString(R.string.about_presenter));
        aboutPresenterContainerTV.setText(aboutPresenterText);
    }

    public static TalkInfoFragment newInstance(String talkTitle, String presenterName) {
        TalkInfoFragment fragment = new TalkInfoFragment();
        Bundle args = new Bundle();
        args.putString("talkTitle", talkTitle);
        // The key "presentorTitle" must match the read in onCreate.
        args.putString("presentorTitle", presenterName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stores the flag, then recolours the root background and all six text views; both branches
     * give the presenter name silver.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        if (nightMode) {
            rootViewCoordinatorLayout.setBackgroundResource(R.color.blue_gray_90);
            talkTitleTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            talkPresenterTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.silver));
            aboutTalkTitleTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            aboutTalkContainerTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayf4));
            aboutPresenterTitleTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            aboutPresenterContainerTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayf4));
        } else {
            rootViewCoordinatorLayout.setBackgroundResource(R.color.white_khoi);
            talkTitleTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.medium_jungle_green));
            talkPresenterTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.silver));
            aboutTalkTitleTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_dark_grey));
            aboutTalkContainerTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.dim_gray));
            aboutPresenterTitleTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_dark_grey));
            aboutPresenterContainerTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.dim_gray));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each size is a base sp value times contentScale, truncated to whole sp by the int cast: at
     * scale 1.3 the title gets 21 * 1.3 = 27.3, so 27 sp, and body text gets 14 * 1.3 = 18.2, so
     * 18 sp. The views must be bound.
     */
    public void applyTextScale(final float contentScale) {
        talkTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (21 * contentScale));
        talkPresenterTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (16 * contentScale));

        aboutTalkTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (18 * contentScale));
        aboutTalkContainerTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 * contentScale));

        aboutPresenterTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (18 * contentScale));
        aboutPresenterContainerTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 * contentScale));

    }
    /**
     * The stored strings are updated first so a later fillTexts uses them, then each bound view is
     * set. The presenter name joins first and last name with one space.
     */
    public void bindTalk(Talk talk) {
        aboutPresenterText = talk.getSpeakerBio();
        aboutTalkText = talk.getDescription();
        talkTitle = talk.getTitle();
        presenterName = talk.getSpeakerFirstName() + " " + talk.getSpeakerLastName();
        if(aboutPresenterContainerTV!=null) {
            aboutTalkContainerTv.setText(aboutTalkText);
        }

        if(aboutPresenterContainerTV!=null) {
            aboutPresenterContainerTV.setText(aboutPresenterText);
        }

        if(talkTitleTV!=null) {
            talkTitleTV.setText(talkTitle);
        }
        if(talkPresenterTV!=null) {
            talkPresenterTV.setText(presenterName);
        }
    }

    protected void populateViews(final View view, final Bundle savedInstance){
        fillTexts();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound the views, which fillTexts requires.
        populateViews(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            talkTitle = getArguments().getString("talkTitle");
            presenterName = getArguments().getString("presentorTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_talk_info, container, false);
        ButterKnife.bind(this, view);

        // Colours and sizes are set here right after binding, and the texts follow in
        // onViewCreated.
        setNightMode(nightMode);
        applyTextScale(DisplayUtils.getTextSizeScale(getActivity()));
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}

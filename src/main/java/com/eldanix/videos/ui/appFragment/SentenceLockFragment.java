/*
 * Shows a locked-sentence screen with a header built from the first argument and an unlock button.
 * newInstance stores two strings, onCreate reads the first into headerText, and onCreateView binds
 * the views and sets the header to "# " followed by that text. Tapping the button opens
 * DialogHelper's unlock dialog, and dismissing it runs the activity's back navigation.
 */
package com.eldanix.videos.ui.appFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eldanix.videos.engvideos.R;
import com.eldanix.videos.ui.DialogHelper;

public class SentenceLockFragment extends Fragment {

    private String headerText;
    /**
     * Set only when the host implements SentenceLockListener; a host that does not is still
     * accepted, and the field then stays null.
     */
    private SentenceLockListener lockListener;
    @BindView(R.id.locked_sentence_layout)
    RelativeLayout lockedSentenceLayout;
    @BindView(R.id.lock_sentence_header)
    TextView lockSentenceHeader;
    @BindView(R.id.button_unlock)
    Button lockSentenceButtonUnlock;

    public static SentenceLockFragment newInstance(String param1, String param2) {
        SentenceLockFragment fragment = new SentenceLockFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SentenceLockListener) {
            lockListener = (SentenceLockListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            headerText = getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    /**
     * Opens the unlock dialog. When the dialog is dismissed, onBackPressed is called on getActivity().
     */
    @OnClick(R.id.button_unlock)
    public void onButtonUnlockClick() {
        DialogHelper.showUnlockDialog(getActivity(),
                new DialogHelper.DialogDismissListener() {
                    @Override
                    public void onDismiss() {
                        getActivity().onBackPressed();
                    }
                }
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sentence_lock, container, false);
        ButterKnife.bind(this, view);
        // Needs headerText from onCreate, which runs before onCreateView.
        lockSentenceHeader.setText("# " + headerText);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface SentenceLockListener {
    }

}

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

/**
 * Shows a locked sentence with a header and an unlock button.
 */
public class SentenceLockFragment extends Fragment {

    private String headerText;
    private SentenceLockListener lockListener;
    @BindView(R.id.locked_sentence_layout)
    RelativeLayout lockedSentenceLayout;
    @BindView(R.id.lock_sentence_header)
    TextView lockSentenceHeader;
    @BindView(R.id.button_unlock)
    Button lockSentenceButtonUnlock;

    /**
     * param1 becomes the header, shown as "# " + param1.
     */
    public static SentenceLockFragment newInstance(String param1, String param2) {
        SentenceLockFragment fragment = new SentenceLockFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.s1(args);
        return fragment;
    }

    @Override
    public void j0(Context context) {
        super.j0(context);
        // A context without SentenceLockListener is accepted, and lockListener then stays null.
        if (context instanceof SentenceLockListener) {
            lockListener = (SentenceLockListener) context;
        }
    }

    @Override
    public void m0(Bundle savedInstanceState) {
        super.m0(savedInstanceState);
        if (t() != null) {
            headerText = t().getString("param1");
            t().getString("param2");
        }
    }

    /**
     * Opens the unlock dialog. When the dialog is dismissed, onBackPressed is called on l().
     */
    @OnClick(R.id.button_unlock)
    public void onButtonUnlockClick() {
        DialogHelper.showUnlockDialog(l(),
                new DialogHelper.DialogDismissListener() {
                    @Override
                    public void onDismiss() {
                        l().onBackPressed();
                    }
                }
        );
    }

    @Override
    public View q0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sentence_lock, container, false);
        ButterKnife.bind(this, view);
        // A null header shows as "# null", since string concatenation prints null.
        lockSentenceHeader.setText("# " + headerText);
        return view;
    }

    @Override
    public void u0() {
        super.u0();
    }

    public interface SentenceLockListener {
    }

}

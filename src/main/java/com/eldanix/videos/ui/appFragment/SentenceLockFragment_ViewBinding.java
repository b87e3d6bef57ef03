/*
 * Binds SentenceLockFragment's layout, header and unlock button from the inflated view and wires
 * the button to onButtonUnlockClick through ButterKnife's DebouncingOnClickListener, which drops
 * clicks that repeat in quick succession. The constructor performs every lookup. unbind clears the
 * three fields, detaches the click listener and throws IllegalStateException if called a second
 * time.
 */
package com.eldanix.videos.ui.appFragment;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldanix.videos.engvideos.R;

public class SentenceLockFragment_ViewBinding implements Unbinder {
    private SentenceLockFragment target;

    /**
     * Kept so unbind can remove the click listener after the fragment's fields are cleared.
     */
    private View unlockButtonView;

    public SentenceLockFragment_ViewBinding(final SentenceLockFragment target, View source) {
        this.target = target;

        View unlockButton;

        target.lockedSentenceLayout = Utils.findRequiredViewAsType(source, R.id.locked_sentence_layout, "field 'lockedSentenceLayout'", RelativeLayout.class);
        target.lockSentenceHeader = Utils.findRequiredViewAsType(source, R.id.lock_sentence_header, "field 'lockSentenceHeader'", TextView.class);
        // The button is looked up once as a plain View for the listener and then cast to Button
        // for the field; a missing view makes the lookup throw with the quoted description.
        unlockButton = Utils.findRequiredView(source, R.id.button_unlock, "field 'lockSentenceButtonUnlock' and method 'onButtonUnlockClick'");
        target.lockSentenceButtonUnlock = Utils.castView(unlockButton, R.id.button_unlock, "field 'lockSentenceButtonUnlock'", Button.class);
        unlockButtonView = unlockButton;
        unlockButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonUnlockClick();
            }
        });
    }

    @Override
    public void unbind() {
        SentenceLockFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lockedSentenceLayout = null;
        target.lockSentenceHeader = null;
        target.lockSentenceButtonUnlock = null;

        unlockButtonView.setOnClickListener(null);
        unlockButtonView = null;
    }
}

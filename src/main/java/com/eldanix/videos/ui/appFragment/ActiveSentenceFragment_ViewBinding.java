/*
 * Binds ActiveSentenceFragment's English and translation TextViews and its FlowLayout by id in the
 * constructor, and a missing or wrongly typed view makes the lookup throw. unbind nulls those
 * three fields and refuses a second call with IllegalStateException.
 */
package com.eldanix.videos.ui.appFragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldanix.videos.engvideos.R;
import com.nex3z.flowlayout.FlowLayout;

public class ActiveSentenceFragment_ViewBinding implements Unbinder {
    private ActiveSentenceFragment target;

    public ActiveSentenceFragment_ViewBinding(ActiveSentenceFragment target, View source) {
        this.target = target;

        target.engSentenceTv = Utils.findRequiredViewAsType(source, R.id.eng_sentence_tv, "field 'engSentenceTv'", TextView.class);
        target.transSentenceTv = Utils.findRequiredViewAsType(source, R.id.trans_sentence_tv, "field 'transSentenceTv'", TextView.class);
        target.mFloawLayoutList = Utils.findRequiredViewAsType(source, R.id.flow_layout_list, "field 'mFloawLayoutList'", FlowLayout.class);
    }

    @Override
    public void unbind() {
        // The target field is cleared before the views are nulled, so this binding can be undone
        // only once.
        ActiveSentenceFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.engSentenceTv = null;
        target.transSentenceTv = null;
        target.mFloawLayoutList = null;
    }
}

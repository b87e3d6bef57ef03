/*
 * Binds TalkInfoFragment's seven views from the inflated layout into its fields, and each lookup
 * throws if the id is missing or the view has the wrong type. unbind nulls the same seven fields,
 * after which bindTalk's null checks skip their view updates. A second unbind throws
 * IllegalStateException because target is already null.
 */
package com.eldanix.videos.ui.appFragment;

import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldanix.videos.engvideos.R;

public class TalkInfoFragment_ViewBinding implements Unbinder {
    private TalkInfoFragment target;

    public TalkInfoFragment_ViewBinding(final TalkInfoFragment target, View source) {
        this.target = target;

        target.rootViewCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.info_fragment_rootview, "field 'rootViewCoordinatorLayout'", CoordinatorLayout.class);
        target.aboutPresenterContainerTV = Utils.findRequiredViewAsType(source, R.id.about_presenter_container_tv, "field 'aboutPresenterContainerTV'", TextView.class);
        target.aboutPresenterTitleTv = Utils.findRequiredViewAsType(source, R.id.about_presenter_title_tv, "field 'aboutPresenterTitleTv'", TextView.class);
        target.aboutTalkContainerTv = Utils.findRequiredViewAsType(source, R.id.about_talk_content_tv, "field 'aboutTalkContainerTv'", TextView.class);
        target.aboutTalkTitleTv = Utils.findRequiredViewAsType(source, R.id.about_talk_title_tv, "field 'aboutTalkTitleTv'", TextView.class);
        target.talkTitleTV = Utils.findRequiredViewAsType(source, R.id.talk_title_tv, "field 'talkTitleTV'", TextView.class);
        target.talkPresenterTV = Utils.findRequiredViewAsType(source, R.id.talk_presenter_tv, "field 'talkPresenterTV'", TextView.class);
    }

    @Override
    public void unbind() {
        // target is copied to a local and the field cleared before the views are nulled, so the
        // instance can be unbound only once.
        TalkInfoFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootViewCoordinatorLayout = null;
        target.aboutPresenterContainerTV = null;
        target.aboutPresenterTitleTv = null;
        target.aboutTalkContainerTv = null;
        target.aboutTalkTitleTv = null;
        target.talkTitleTV = null;
        target.talkPresenterTV = null;
    }
}

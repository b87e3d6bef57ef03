/*
 * Shows a bottom sheet of actions for a talk and hands each tap to an OptionListener supplied by
 * the caller. setOptionListener must be called before the view is created, because onViewCreated
 * asks the listener once which bookmark and offline buttons to show. With no listener, every
 * button keeps the visibility set in its layout. Each tap calls the matching listener method and
 * then closes the sheet.
 */
package com.eldanix.videos.ui.appFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldanix.videos.engvideos.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class TalkOptionSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    protected TextView viewScriptButton;
    protected TextView bookmarksButton;
    protected TextView unBookmarksButton;
    protected TextView viewOnWebButton;
    protected TextView saveOfflineButton;
    protected TextView cancelDownloadButton;
    protected TextView deleteOfflineButton;
    protected TextView removeAdsButton;

    /**
     * Held only in this field and not saved in any Bundle, so a recreated sheet has no listener
     * until one is set again.
     */
    OptionListener listener;

    public interface OptionListener {
        boolean isBookmarked();

        boolean isOfflineAvailable();

        boolean isDownloading();

        boolean canSaveOffline();

        boolean canBookmark();

        void addBookmark();

        void removeBookmark();

        void saveForOffline();

        void cancelDownload();

        void deleteOfflineContent();

        void openScript();

        void openOnWeb();

        void removeAds();
    }

    /**
     * Each of five buttons is shown only when its query returns true; the script, web and
     * remove-ads buttons are left unchanged. The queries are independent. For example, canBookmark
     * true and isBookmarked false show Bookmark and hide Remove bookmark, and both show if both
     * return true.
     */
    private void updateOptionVisibility() {
        if (listener != null) {
            bookmarksButton.setVisibility(listener.canBookmark() ? View.VISIBLE : View.GONE);
            unBookmarksButton.setVisibility(listener.isBookmarked() ? View.VISIBLE : View.GONE);
            saveOfflineButton.setVisibility(listener.canSaveOffline() ? View.VISIBLE : View.GONE);
            cancelDownloadButton.setVisibility(listener.isDownloading() ? View.VISIBLE : View.GONE);
            deleteOfflineButton.setVisibility(listener.isOfflineAvailable() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Passes the fragment's theme, so the sheet follows any style set on this fragment.
        return new BottomSheetDialog(getActivity(), getTheme());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the button fields are already assigned.
        updateOptionVisibility();
    }

    /**
     * Replaces any earlier listener. Calling it after the view exists does not refresh button
     * visibility.
     */
    public void setOptionListener(OptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Each action calls the listener if one is set, then dismiss(), whether or not a listener
        // exists. Ids not listed are ignored.
        switch (v.getId()) {
            case R.id.bookmarks:
                if (listener != null)
                    listener.addBookmark();
                dismiss();
                break;
            case R.id.un_bookmarks:
                if (listener != null)
                    listener.removeBookmark();
                dismiss();
                break;
            case R.id.delete_offline_content:
                if (listener != null)
                    listener.deleteOfflineContent();
                dismiss();
                break;
            case R.id.save_for_offline:
                if (listener != null)
                    listener.saveForOffline();
                dismiss();
                break;
            case R.id.cancel_downloading:
                if (listener != null)
                    listener.cancelDownload();
                dismiss();
                break;
            case R.id.viewscript:
                if (listener != null)
                    listener.openScript();
                dismiss();
                break;
            case R.id.viewOnWeb:
                if (listener != null)
                    listener.openOnWeb();
                dismiss();
                break;
            case R.id.remove_ads:
                if (listener != null)
                    listener.removeAds();
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment places the view itself.
        View view = inflater.inflate(R.layout.talk_option_sheet, container, false);

        // These fields are filled here and read by updateOptionVisibility, which runs later from
        // onViewCreated.
        viewScriptButton = view.findViewById(R.id.viewscript);
        bookmarksButton = view.findViewById(R.id.bookmarks);
        unBookmarksButton = view.findViewById(R.id.un_bookmarks);
        viewOnWebButton = view.findViewById(R.id.viewOnWeb);
        saveOfflineButton = view.findViewById(R.id.save_for_offline);
        cancelDownloadButton = view.findViewById(R.id.cancel_downloading);
        deleteOfflineButton = view.findViewById(R.id.delete_offline_content);
        removeAdsButton = view.findViewById(R.id.remove_ads);

        // All eight buttons share the single onClick above, which tells them apart by view id.
        viewScriptButton.setOnClickListener(this);
        bookmarksButton.setOnClickListener(this);
        unBookmarksButton.setOnClickListener(this);
        viewOnWebButton.setOnClickListener(this);
        saveOfflineButton.setOnClickListener(this);
        cancelDownloadButton.setOnClickListener(this);
        deleteOfflineButton.setOnClickListener(this);
        removeAdsButton.setOnClickListener(this);

        return view;
    }
}

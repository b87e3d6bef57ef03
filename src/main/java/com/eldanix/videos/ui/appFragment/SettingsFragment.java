/*
 * Builds a settings screen from a preference XML resource and binds its checkboxes and two list
 * choices to values stored through DisplayUtils. setupPreferences runs once from onCreate: it
 * loads each stored value into its preference, then attaches listeners that write user changes
 * back. The SD-card checkbox also depends on the storage write permission, so its final state can
 * be set later in onRequestPermissionsResult, when the system answers the request. Language and
 * video quality are picked in dialogs; the chosen index is stored, and the name it selects from a
 * PlaybackSpeeds array becomes the preference summary.
 */
package com.eldanix.videos.ui.appFragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.eldanix.videos.engvideos.R;
import com.eldanix.videos.utils.NetworkUtils;
import com.eldanix.videos.utils.DisplayUtils;
import com.eldanix.videos.utils.PlaybackSpeeds;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Identifies the storage permission request so onRequestPermissionsResult can match the
     * answer. Because it is a final int with a constant value, it can be used as a switch case
     * label.
     */
    private final int WRITE_SDCARD_PERMISSION_REQUEST_CODE = 112;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPreferences();
    }

    /**
     * Wraps the whole text, from 0 to its length with no flags, in one foreground color span, so a
     * preference summary shows in the given color resource.
     */
    private Spannable buildColoredText(String text, int color) {
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(color)),
                0, spannable.length(), 0);
        return spannable;
    }

    private void setupPreferences() {
        addPreferencesFromResource(R.xml.pref_talk_playback);
        // Read before any preference is bound, because the stored SD-card flag is corrected just
        // below.
        boolean hasWriteSdcardPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        // Without the permission the stored flag is forced off first. The checkbox filled in
        // further down therefore never shows SD-card downloads as on when writing is not allowed.
        if (!hasWriteSdcardPermission) {
            DisplayUtils.setDownloadOnSdCardEnabled(getActivity(), false);
        }

        final CheckBoxPreference enableDownloadOnSdcardPreference =
                (CheckBoxPreference) findPreference("enable_download_sd_card");

        enableDownloadOnSdcardPreference.setChecked(DisplayUtils.isDownloadOnSdCardEnabled(getActivity()));
        enableDownloadOnSdcardPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                DisplayUtils.setDownloadOnSdCardEnabled(getActivity(), (Boolean) newValue);
                return false;
            }
        });

        final CheckBoxPreference downloadOnWifiOnlyPreference =
                (CheckBoxPreference) findPreference("download_on_wifi_only");

        // The checkbox starts from the stored value. The listener returns true, so the box also
        // takes the new state after it is saved.
        downloadOnWifiOnlyPreference.setChecked(DisplayUtils.isDownloadOnWifiOnly(getActivity()));
        downloadOnWifiOnlyPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isChecked = (boolean) newValue;
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    NetworkUtils.isWifiConnected(getActivity()).booleanValue();
                }
                Toast.makeText(getActivity(), R.string.settings_download_location_warning, Toast.LENGTH_SHORT).show();
                DisplayUtils.setDownloadOnWifiOnly(getActivity(), isChecked);
                return true;
            }
        });

        // Bound the same way as the Wi-Fi option: the stored value first, then a listener that
        // saves the change and accepts it.
        final CheckBoxPreference backgroundAudioMode = (CheckBoxPreference) findPreference("background_audio_mode");

        backgroundAudioMode.setChecked(DisplayUtils.isBackgroundAudioMode(getActivity()));
        backgroundAudioMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isChecked = (boolean) newValue;
                Toast.makeText(getActivity(), R.string.settings_download_location_warning, Toast.LENGTH_SHORT).show();
                DisplayUtils.setBackgroundAudioMode(getActivity(), isChecked);
                return true;
            }
        });

        findPreference("enable_download_sd_card").
                setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // On API level M and later, a missing permission triggers a runtime
                        // request, whether the box is being checked or cleared, and nothing is
                        // stored yet. Returning true still lets the box change now, and
                        // onRequestPermissionsResult later sets the final checked state. In every
                        // other case the new value is saved straight away.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WRITE_SDCARD_PERMISSION_REQUEST_CODE);

                        } else {
                            DisplayUtils.setDownloadOnSdCardEnabled(getActivity(), (Boolean) newValue);
                            Toast.makeText(getActivity(), R.string.settings_download_location_warning, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                });

        final Preference contentLanguagePreference = findPreference("content_language");
        // The stored language index picks the summary text from CONTENT_LANGUAGE_NAMES, so it must
        // lie within that array. For example, a stored 1 shows the second name in the black_50
        // color.
        contentLanguagePreference.setSummary(buildColoredText(PlaybackSpeeds.CONTENT_LANGUAGE_NAMES[DisplayUtils.getContentLanguage(getActivity())], R.color.black_50));
        contentLanguagePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog does the saving; returning true only marks the click as handled.
                showContentLanguageDialog(contentLanguagePreference);
                return true;
            }
        });

        final Preference videoQualityPreference = findPreference("video_download_quality");
        // Same scheme as the language summary: the stored quality index must be a valid index into
        // VIDEO_QUALITY_NAMES.
        videoQualityPreference.setSummary(buildColoredText(PlaybackSpeeds.VIDEO_QUALITY_NAMES[DisplayUtils.getVideoDownloadQuality(getActivity())], R.color.black_50));
        videoQualityPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showVideoQualityDialog(videoQualityPreference);
                return true;
            }
        });
    }

    /**
     * Shows the language names as a single-choice list with the stored index pre-selected.
     * selectedIndex is read once, when the dialog opens. Tapping that same row only closes the
     * dialog. Tapping another row, say index 2 when 0 is stored, saves 2, sets the summary to the
     * third name, then closes.
     */
    private void showContentLanguageDialog(final Preference preference) {
        final int selectedIndex = DisplayUtils.getContentLanguage(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.pref_title_content_language);
        builder.setSingleChoiceItems(PlaybackSpeeds.CONTENT_LANGUAGE_NAMES, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == selectedIndex) {
                    dialog.dismiss();
                } else {
                    DisplayUtils.setContentLanguage(getActivity(), which);
                    preference.setSummary(buildColoredText(PlaybackSpeeds.CONTENT_LANGUAGE_NAMES[which], R.color.black_50));
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Works as the language dialog does, over VIDEO_QUALITY_NAMES and the stored download quality
     * index.
     */
    private void showVideoQualityDialog(final Preference preference) {
        final int selectedIndex = DisplayUtils.getVideoDownloadQuality(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.pref_title_video_download_quality);
        builder.setSingleChoiceItems(PlaybackSpeeds.VIDEO_QUALITY_NAMES, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == selectedIndex) {
                    dialog.dismiss();
                } else {
                    DisplayUtils.setVideoDownloadQuality(getActivity(), which);
                    preference.setSummary(buildColoredText(PlaybackSpeeds.VIDEO_QUALITY_NAMES[which], R.color.black_50));
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the SD-card request is handled; other request codes pass through the switch with no
        // effect.
        switch (requestCode) {
            case WRITE_SDCARD_PERMISSION_REQUEST_CODE:
                // An empty grantResults array means the request ended without an answer, so it
                // counts as a refusal. Index 0 is the single permission that was asked for.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final CheckBoxPreference enableDownloadOnSdcardPreference =
                            (CheckBoxPreference) findPreference("enable_download_sd_card");

                    // On grant, both the checkbox and the stored flag are set on.
                    enableDownloadOnSdcardPreference.setChecked(true);
                    DisplayUtils.setDownloadOnSdCardEnabled(getActivity(), true);
                    Toast.makeText(getActivity(), R.string.settings_download_location_warning, Toast.LENGTH_SHORT).show();
                } else {
                    final CheckBoxPreference enableDownloadOnSdcardPreference =
                            (CheckBoxPreference) findPreference("enable_download_sd_card");

                    // On refusal only the checkbox is cleared. The stored flag keeps its value,
                    // which setupPreferences already turned off if the permission was missing when
                    // the screen opened.
                    enableDownloadOnSdcardPreference.setChecked(false);
                }
                break;
        }
    }

}

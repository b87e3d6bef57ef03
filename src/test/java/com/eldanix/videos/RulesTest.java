/*
 * Checks rules that several screens rely on, without opening any screen. It covers how a Sentence
 * splits its text into word spans, and that a Talk and a Sentence list survive the Parcel trip an
 * Intent takes. It also checks how TalkRepository stores, replaces and deletes talks and
 * thumbnails, how MediaUtils picks media urls, how TranslationParser reads answers, and the index
 * tables in PlaybackSpeeds. Robolectric supplies Parcel, Intent and the application context that
 * DatabaseHelper is built on.
 */
package com.eldanix.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;

import com.eldanix.videos.database.DatabaseHelper;
import com.eldanix.videos.database.TalkRepository;
import com.eldanix.videos.entity.Sentence;
import com.eldanix.videos.entity.Talk;
import com.eldanix.videos.entity.TalkThumb;
import com.eldanix.videos.utils.MediaUtils;
import com.eldanix.videos.utils.PlaybackSpeeds;
import com.eldanix.videos.utils.Span;
import com.eldanix.videos.utils.TranslationParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    // Word order: the spans are the words of the current text, "--" and "..." on their own.
    @Test
    public void sentenceSpans() {
        // Five space-separated tokens give five spans; words() cuts each span out of the
        // sentence's current text.
        Sentence s = new Sentence("we learn -- slowly ...", 0, 1);
        assertEquals("[we, learn, --, slowly, ...]", words(s));
        // After setText the spans must follow the new text: the leading space and the double space
        // yield no empty words, so three spans remain.
        s.setText(" so  it goes");
        assertEquals("[so, it, goes]", words(s));
    }

    // Every screen's extras: a Talk and its sentences survive the Parcel an intent travels in.
    @Test
    public void parcelRoundTrip() throws Exception {
        Talk t = new Talk();
        int n = 0;
        // Fills every public setter with a distinct value by reflection, so a Talk field left out
        // of its Parcelable code makes the getter loop below fail. A String setter gets its own
        // name (set320kUrl gets "set320kUrl"), int and long setters get the running count n, and
        // any other gets a boolean[]. A setter whose parameter cannot take a boolean[] makes
        // invoke throw, and one with no parameter fails at the [0] index.
        for (Method m : Talk.class.getMethods()) {
            if (m.getName().startsWith("set")) {
                Class<?> p = m.getParameterTypes()[0];
                n++;
                m.invoke(t, p == String.class ? m.getName() : p == int.class ? (Object) n
                        : p == long.class ? (Object) (long) n : new boolean[]{true, false});
            }
        }
        // Uses the extra keys the screens read, for example extra_eng_subtitle, which the
        // active-listening intent carries in TalkScreenTest, so the Bundle's parceling of the
        // extras is exercised too.
        Intent i = new Intent().putExtra("extra_talk", t).putParcelableArrayListExtra("extra_eng_subtitle",
                new ArrayList<>(Collections.singletonList(new Sentence("a b", 1, 2))));
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        // Rewinds the parcel before reading; without this, createFromParcel would start at the end
        // of the written data.
        p.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(p);
        Talk b = back.getParcelableExtra("extra_talk");
        for (Method m : Talk.class.getMethods()) {
            // Only zero-argument getters are compared; getClass from Object passes as well, since
            // both sides are Talk. deepEquals compares array results such as getCompletedFlags
            // element by element, where equals would compare identity.
            if (m.getName().startsWith("get") && m.getParameterCount() == 0) {
                assertTrue(m.getName(), Objects.deepEquals(m.invoke(t), m.invoke(b)));
            }
        }
        Sentence s = back.<Sentence>getParcelableArrayListExtra("extra_eng_subtitle").get(0);
        assertEquals("a b 1 2", s.getText() + " " + s.getStartTime() + " " + s.getEndTime());
    }

    // Offline talk and exercise progress: the store as the talk screen and exercise use it.
    @Test
    public void talkRepository() {
        DatabaseHelper h = new DatabaseHelper(RuntimeEnvironment.getApplication());
        TalkRepository r = new TalkRepository(h);
        // Cuts TALK_URL at its first '?', so a url ending in ?language=en is stored without that
        // query; a TALK_URL without '?' would make substring throw.
        String page = AppRun.TALK_URL.substring(0, AppRun.TALK_URL.indexOf('?'));
        Talk t = new Talk();
        t.setId(7);
        t.setUrl(page);
        t.setDownloadState(1);
        r.saveTalk(t);
        // getTalk and hasTalk are given the url wrapped in double quotes, while saveTalk received
        // it bare; the assertions hold only with that quoting.
        assertEquals(7, r.getTalk("\"" + page + "\"").getId());
        // Saving the same id again replaces the stored talk instead of failing, so the download
        // state read back is the second one, 0.
        t.setDownloadState(0);
        r.saveTalk(t);
        assertEquals(0, r.getTalkById(7).getDownloadState());
        // updateTalk must persist the flags array; index 1 is the only true entry.
        t.setCompletedFlags(new boolean[]{false, true});
        r.updateTalk(t);
        assertTrue(r.getTalkById(7).getCompletedFlags()[1]);
        r.deleteTalk(7);
        assertNull(r.getTalkById(7));
        assertFalse(r.hasTalk("\"" + page + "\""));

        TalkThumb thumb = new TalkThumb(AppRun.TALK_URL, AppRun.TITLE, AppRun.SPEAKER);
        thumb.setBookmarkState(1);
        // Two updates of the same thumbnail must leave a single row carrying the last bookmark
        // state, 0, so updateThumb replaces rather than adds.
        r.updateThumb(thumb);
        thumb.setBookmarkState(0);
        r.updateThumb(thumb);
        Cursor c = h.getReadableDatabase().rawQuery("SELECT bookmark_state FROM thumbs", null);
        assertTrue(c.getCount() == 1 && c.moveToFirst() && c.getInt(0) == 0);
    }

    // Playback, download and repeat listening sources: quality falls back to the default url.
    @Test
    public void mediaUrls() {
        Talk t = new Talk();
        // With no urls set, both lookups give null rather than an empty string.
        assertNull(MediaUtils.getVideoPath(t, 1));
        assertNull(MediaUtils.getDownloadUrl(t));
        t.setAudioPodcastUrl("audio");
        assertEquals("audio", MediaUtils.getDownloadUrl(t));
        t.set320kUrl("320k");
        t.set1500kUrl("1500k");
        // Once the 320k url exists, getDownloadUrl prefers it over the audio podcast url set
        // earlier.
        assertEquals("320k", MediaUtils.getDownloadUrl(t));
        assertEquals("1500k", MediaUtils.getVideoPath(t, 3));
        assertEquals("320k", MediaUtils.getVideoPath(t, 0));
    }

    // Translate dialogs: the translated text of a good answer, null for a bad one.
    @Test
    public void translationParser() {
        assertEquals("hola", TranslationParser.parseTranslatedText(
                "{\"data\":{\"translations\":[{\"translatedText\":\"hola\"}]}}"));
        // An error object, text that is not JSON and null input all give null; none of them
        // throws.
        assertNull(TranslationParser.parseTranslatedText("{\"error\":{\"code\":403}}"));
        assertNull(TranslationParser.parseTranslatedText("<html>"));
        assertNull(TranslationParser.parseTranslatedText(null));
    }

    // Speed and language indexes the screens assume: 2 is 1.0x, 27 English, 53 Spanish.
    @Test
    public void playbackSpeeds() {
        assertEquals(1.0f, PlaybackSpeeds.SPEED_VALUES[2], 0f);
        assertEquals("1.0x", PlaybackSpeeds.SPEED_LABELS[2]);
        // Equal lengths let one index address both a speed value and its label.
        assertEquals(PlaybackSpeeds.SPEED_VALUES.length, PlaybackSpeeds.SPEED_LABELS.length);
        assertEquals("en", PlaybackSpeeds.LANGUAGE_CODES[27]);
        assertEquals("English", PlaybackSpeeds.CONTENT_LANGUAGE_NAMES[27]);
        // AppRun.SPANISH must be the index of "es" here, because SettingsTest picks the language
        // dialog entry at that same index.
        assertEquals("es", PlaybackSpeeds.LANGUAGE_CODES[AppRun.SPANISH]);
    }

    /**
     * Produces a list printout such as "[so, it, goes]"; each span cuts its word from the text
     * passed in, so spans and text must come from the same sentence.
     */
    private static String words(Sentence s) {
        List<String> words = new ArrayList<>();
        for (Span span : s.getSpans()) {
            words.add(span.getText(s.getText()).toString());
        }
        return words.toString();
    }
}

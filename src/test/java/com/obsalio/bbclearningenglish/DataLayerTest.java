/*
 * Robolectric tests of storage and helpers that need no network: the lesson cache keyed by
 * category and year, bookmarks and downloads that persist across getInstance calls, the pro-mode
 * rules, the year registry, vocabulary parsing and the preferred-hour calculation.
 */
package com.obsalio.bbclearningenglish;

import android.content.Context;

import com.google.gson.Gson;
import com.obsalio.bbclearningenglish.cache.SongCache;
import com.obsalio.bbclearningenglish.cache.SongNoteStore;
import com.obsalio.bbclearningenglish.cache.YearRegistry;
import com.obsalio.bbclearningenglish.manager.DownloadList;
import com.obsalio.bbclearningenglish.manager.BookmarkManager;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.model.SongNote;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;
import com.obsalio.bbclearningenglish.utils.CentroidCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a Song through Gson from hand-written JSON, so name and voc must contain no double
     * quotes or backslashes. All links derive from the name; url is the key the note map uses.
     */
    public static Song song(String name, String voc) {
        return new Gson().fromJson("{\"name\":\"" + name + "\",\"url\":\"https://lessons.example/" + name + "\","
                + "\"html_link\":\"https://lessons.example/html/" + name + ".html\",\"audio_link\":\"https://lessons.example/audio/"
                + name + ".mp3\",\"voc\":\"" + voc + "\"}", Song.class);
    }

    static String[] names(Song[] songs) {
        String[] names = new String[songs.length];
        for (int i = 0; i < songs.length; i++) names[i] = songs[i].getName();
        return names;
    }

    @Test
    public void songCacheKeepsListsPerCategoryAndYearWithTheStampListSongFragmentReads() {
        // An empty cache gives null, not an empty array.
        assertNull(SongCache.getCachedSongs(4, 2018, context));
        long before = System.currentTimeMillis();
        SongCache.cacheSongs(4, 2018, new Song[]{song("a", ""), song("b", "")}, context);
        assertArrayEquals(new String[]{"a", "b"}, names(SongCache.getCachedSongs(4, 2018, context)));
        assertNull(SongCache.getCachedSongs(4, 2017, context));
        // The cache stamps its write time under latest_update_list_song_<category>_<year> in
        // LIST_SONG_PREF_SV3. The -1 default makes a missing stamp fail the check.
        long stamp = context.getSharedPreferences("LIST_SONG_PREF_SV3", 0).getLong("latest_update_list_song_4_2018", -1);
        assertTrue(stamp >= before);
    }

    @Test
    public void bookmarksAndDownloadsSurviveANewInstance() {
        BookmarkManager bookmarks = BookmarkManager.getInstance(context);
        bookmarks.addBookmark(song("a", ""));
        bookmarks.addBookmark(song("b", ""));
        bookmarks.addBookmark(song("c", ""));
        // Removal works with a freshly built Song, so bookmarks are matched by content rather than
        // by object identity.
        bookmarks.removeBookmark(song("b", ""));
        BookmarkManager again = BookmarkManager.getInstance(context);
        assertArrayEquals(new String[]{"a", "c"}, names(again.getSongs()));
        assertTrue(again.isBookmarked(song("c", "")));
        assertFalse(again.isBookmarked(song("b", "")));

        DownloadList downloads = DownloadList.getInstance(context);
        downloads.addSong(song("x", ""));
        downloads.addSong(song("x", ""));
        downloads.addSong(song("y", ""));
        // saveSongs replaces the whole stored list, so a new instance reads back y then x whatever
        // was added before.
        downloads.saveSongs(new Song[]{song("y", ""), song("x", "")});
        assertArrayEquals(new String[]{"y", "x"}, names(DownloadList.getInstance(context).getSongs()));
        DownloadList.getInstance(context).removeSong(song("y", ""));
        assertArrayEquals(new String[]{"x"}, names(DownloadList.getInstance(context).getSongs()));
    }

    @Test
    public void proModeComesFromThePurchaseOrRunningProTime() {
        AppPrefs prefs = AppPrefs.getInstance(context);
        assertFalse(prefs.isProMode());
        prefs.setProTime(System.currentTimeMillis() + 60000);
        assertTrue(prefs.isProMode());
        // A pro time already past counts as expired.
        prefs.setProTime(System.currentTimeMillis() - 1);
        assertFalse(prefs.isProMode());
        // A purchase turns pro mode on even though the pro time has expired.
        prefs.setAdsPurchased(true);
        assertTrue(prefs.isProMode());
    }

    @Test
    public void yearRegistryGivesEachCategoryItsYearsAndUnknownOnesYearZero() {
        // Category 13 lists its years newest first. Category 8 gets the single year 0.
        assertEquals(Arrays.asList(2017, 2016), YearRegistry.getInstance().getYearsFor(13));
        assertEquals(Arrays.asList(0), YearRegistry.getInstance().getYearsFor(8));
    }

    @Test
    public void noteMapHoldsTheVocabularyOfEachLesson() {
        // voc holds a list of ('word','definition') pairs. Each lesson's entries keep their order,
        // and the map is keyed by lesson url.
        LinkedHashMap<String, SongNote> notes = SongNoteStore.buildNoteMap(new Song[]{
                song("a", "[('word','a definition'),('other','more')]"), song("b", "[('third','last one')]")});
        assertEquals(2, notes.size());
        SongNote first = notes.get("https://lessons.example/a");
        assertEquals("other", first.getVocabularies().get(1).word);
        assertEquals("a definition", first.getVocabularies().get(0).definition);
        assertEquals("third", notes.get("https://lessons.example/b").getVocabularies().get(0).word);
        // A null array gives an empty map, not null.
        assertTrue(SongNoteStore.buildNoteMap(null).isEmpty());
    }

    @Test
    public void preferredHourIsTheWeightedHourOfTheBusiestBlock() {
        int[] counts = new int[24];
        counts[20] = 1;
        counts[19] = 3;
        counts[8] = 2;
        // Counts 3 and 1 at hours 19 and 20 outweigh 2 at hour 8, and their weighted mean,
        // (19*3+20*1)/4 = 19.25, matches the expected 19.
        assertEquals(19, CentroidCalculator.calculate(counts));
        // With no counts at all, the calculator falls back to hour 17.
        assertEquals(17, CentroidCalculator.calculate(new int[24]));
    }
}

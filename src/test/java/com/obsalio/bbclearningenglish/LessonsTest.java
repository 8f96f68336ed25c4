/*
 * Robolectric tests of lesson browsing from the main screen: the category list and its search
 * filter, cache freshness, the retry path, year tabs with the follow toggle, and the pronunciation
 * video list. setUp starts the host wiring and the StubServer in its working state, then sets ten
 * minutes of pro time. Pro mode keeps ad rows out of the lesson lists, so the counts below are
 * lessons only.
 */
package com.obsalio.bbclearningenglish;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.VideoView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.listsong.ListPronunciationFragment;
import com.obsalio.bbclearningenglish.activity.fragment.listsong.ListSongFragment;
import com.obsalio.bbclearningenglish.activity.fragment.listsong.SubCategoryFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.PlaySongFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.PlayVideoFragment;
import com.obsalio.bbclearningenglish.adapter.ListSongAdapter;
import com.obsalio.bbclearningenglish.cache.CategoryNames;
import com.obsalio.bbclearningenglish.cache.SongCache;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;
import com.obsalio.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LessonsTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.start();
        server.down = false;
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setProTime(System.currentTimeMillis() + 600000);
    }

    /**
     * The fragment in R.id.container is whichever screen MainActivity currently shows. AdsTest
     * reuses this helper too.
     */
    static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Assumes the fragment's listView is a RecyclerView backed by a ListSongAdapter; any other
     * adapter throws ClassCastException.
     */
    static ListSongAdapter lessons(Fragment fragment) {
        return (ListSongAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.listView)).getAdapter();
    }

    @Test
    public void categoryListsItsLessonsFiltersAndOpensThePlayer() throws Exception {
        MainActivity main = StartTest.openMain();
        ListSongFragment list = (ListSongFragment) screen(main);
        assertEquals(3, lessons(list).songs.length);
        // The opening category is cached under category 10, year 0.
        assertEquals("Robots at work", SongCache.getCachedSongs(10, 0, main)[1].getName());
        Toolbar toolbar = list.getView().findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_menu_search).getActionView();
        // MACHINES is not in the title, so the filter matches on more than the name, and it
        // ignores case.
        search.setQuery("MACHINES", false);
        assertEquals("Robots at work", lessons(list).songs[0].getName());
        assertEquals(1, lessons(list).songs.length);
        search.setQuery("nothing like this", false);
        assertEquals(0, lessons(list).songs.length);
        // Clearing the query restores all three lessons, so index 2 is the third lesson.
        search.setQuery("", false);
        list.onSongClick(lessons(list).songs[2]);
        Host.settle();
        assertTrue(screen(main) instanceof PlaySongFragment);
        // The player receives the clicked index as its position argument.
        assertEquals(2, ((PlaySongFragment) screen(main)).getArguments().getInt("position"));
    }

    @Test
    public void freshCacheIsShownStaleOrNotifiedCategoryReloadsAndAFailedLoadShowsRetry() throws Exception {
        // Wiping the stamps and then caching writes a fresh stamp for 10/0, so the opened list
        // shows the cached lesson without reloading.
        RuntimeEnvironment.getApplication().getSharedPreferences("LIST_SONG_PREF_SV3", 0).edit().clear().commit();
        SongCache.cacheSongs(10, 0, new Song[]{DataLayerTest.song("cached", "")}, RuntimeEnvironment.getApplication());
        MainActivity main = StartTest.openMain();
        assertEquals("cached", lessons(screen(main)).songs[0].getName());

        CategoryNames.getInstance().selectedCategory = 10;
        // Choosing conversation from the drawer loads its three lessons and leaves
        // selectedCategory at -100.
        StartTest.drawer(main, R.id.menu_conversation);
        assertEquals(3, lessons(screen(main)).songs.length);
        assertEquals(-100, CategoryNames.getInstance().selectedCategory);

        // A stamp eight days old counts as stale, so opening the category again must request it
        // from the server.
        RuntimeEnvironment.getApplication().getSharedPreferences("LIST_SONG_PREF_SV3", 0).edit()
                .putLong("latest_update_list_song_10_0", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L).commit();
        // Clearing the recorded requests lets the check see only this reload.
        server.requests.clear();
        StartTest.drawer(main, R.id.menu_conversation);
        assertTrue(server.requests.contains("s1.lesson-server.example/bbc-main/api/lesson/10"));

        // With the server down, a newly shown list fails to load and shows its error box.
        server.down = true;
        ListSongFragment failed = ListSongFragment.newInstance(2, 0, false);
        main.showFragment(failed, false);
        Host.settle();
        View retry = failed.getView().findViewById(R.id.btn_refresh);
        assertEquals(View.VISIBLE, failed.getView().findViewById(R.id.box_error_load_data).getVisibility());
        // A retry while the server is still down toasts the failure.
        Host.click(retry);
        Host.settle();
        assertEquals("Could not load the lessons", ShadowToast.getTextOfLatestToast());
        server.down = false;
        // A refresh once the server is back succeeds, toasts the update and hides the error box.
        failed.onRefresh();
        Host.settle();
        assertEquals("Lessons updated", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, failed.getView().findViewById(R.id.box_error_load_data).getVisibility());
    }

    @Test
    public void yearsAreTabsAndFollowTogglesTheTopic() throws Exception {
        // Level 1 makes the main screen open the year tabs.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setLevelSelect(1);
        MainActivity main = StartTest.openMain();
        SubCategoryFragment years = (SubCategoryFragment) screen(main);
        ViewPager pager = years.getView().findViewById(R.id.pager);
        // Five year tabs, with 2018 first.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("2018", pager.getAdapter().getPageTitle(0));
        ListSongFragment page = (ListSongFragment) years.getChildFragmentManager().getFragments().get(0);
        assertEquals(3, lessons(page).songs.length);

        // Putting the topic in the subscribed set makes the menu read Following.
        FirebaseMessaging.getInstance().topics.add("tews");
        MenuItem follow = ((Toolbar) years.getView().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_menu_follow);
        assertEquals("Following", follow.getTitle());
        ((Toolbar) years.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_menu_follow, 0);
        // The unsubscribe completes later, so the looper runs until the title changes.
        Host.waitFor(() -> "Follow".contentEquals(follow.getTitle()));
        assertFalse(FirebaseMessaging.getInstance().topics.contains("tews"));
        // Unfollowing also clears isFollowing(4) in prefs.
        assertFalse(AppPrefs.getInstance(main).isFollowing(4));
        ((Toolbar) years.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_menu_follow, 0);
        Host.waitFor(() -> "Following".contentEquals(follow.getTitle()));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("tews"));
    }

    @Test
    public void pronunciationListsVideosAndPlaysOne() throws Exception {
        MainActivity main = StartTest.openMain();
        StartTest.drawer(main, R.id.menu_pronun);
        ListPronunciationFragment list = (ListPronunciationFragment) screen(main);
        RecyclerView rows = list.getView().findViewById(R.id.listView);
        assertEquals(2, rows.getAdapter().getItemCount());
        // measure(0, 0) passes UNSPECIFIED sizes. Laying out at 320 by 800 then creates the row
        // views, so getChildAt(1) exists.
        rows.measure(0, 0);
        rows.layout(0, 0, 320, 800);
        Host.click(rows.getChildAt(1).findViewById(R.id.layout_holder));
        Host.settle();
        PlayVideoFragment video = (PlayVideoFragment) screen(main);
        VideoView view = video.getView().findViewById(R.id.video_view);
        assertTrue(shadowOf(view).getVideoURIString().endsWith("/video/8_0_apologise.mp4"));
        // A loading dialog stays open until the video reports it is prepared. Calling the captured
        // listener closes it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

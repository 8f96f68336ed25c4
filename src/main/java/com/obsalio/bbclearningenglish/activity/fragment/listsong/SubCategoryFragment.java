/*
 * Shows one category's lessons as a ViewPager, with tabs built from the category's year list,
 * under a toolbar titled with the category name. The toolbar's follow toggle is hidden for the
 * "global" slug. It subscribes to or unsubscribes from a Firebase Cloud Messaging topic on a
 * background thread, records the state in remoteConfig, and updates icon, title and toast back on
 * the UI thread. The search field passes each text change to the ListSongFragment on the current
 * page. categoryId, read from arguments in setupViews, drives the title, slug, topic, follow state
 * and the years given to LessonPagerAdapter.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.obsalio.bbclearningenglish.Analytics;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.adapter.LessonPagerAdapter;
import com.obsalio.bbclearningenglish.cache.CategoryNames;
import com.obsalio.bbclearningenglish.cache.YearRegistry;
import com.obsalio.bbclearningenglish.utils.ToastUtils;

import java.util.ArrayList;

/**
 * A {@link Fragment} subclass.
 * Use the {@link SubCategoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SubCategoryFragment extends BaseFragment {
    /**
     * Bundle key for the category id that newInstance stores.
     */
    private static final String ARG_PARAM1 = "param1";
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    LessonPagerAdapter pagerAdapter;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    int categoryId;

    public SubCategoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment SubCategoryFragment.
     */
    public static SubCategoryFragment newInstance(int param1) {
        SubCategoryFragment fragment = new SubCategoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_sub_category;
    }

    @Override
    protected final void setupViews() {
        super.setupViews();
        if (getArguments() != null) {
            categoryId = getArguments().getInt(ARG_PARAM1);
        }
        toolbar.setTitle(CategoryNames.getCategoryName(categoryId));
        // add option search
        toolbar.inflateMenu(R.menu.menu_feature);
        final Menu menu = toolbar.getMenu();
        final MenuItem item = menu.findItem(R.id.action_menu_follow);
        final String slug = CategoryNames.getCategorySlug(categoryId);
        // Case-insensitive match; the slug must not be null.
        if (slug.equalsIgnoreCase("global")) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
            // Icon and title reflect the stored state at setup; the click handler re-reads
            // remoteConfig each time rather than trusting the icon.
            if (remoteConfig.isFollowing(categoryId)) {
                item.setIcon(R.drawable.ic_following);
                item.setTitle(R.string.toolbar_feature_follow);
            } else {
                item.setIcon(R.drawable.ic_unfollow);
                item.setTitle(R.string.toolbar_feature_unfollow);
            }
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Shown before the worker thread starts and dismissed on the UI thread on both
                    // the success and the failure path.
                    final ProgressDialog dialog = new ProgressDialog(getContext());
                    if (remoteConfig.isFollowing(categoryId)) {
                        // unsubscribe
                        dialog.setMessage(getString(R.string.dialog_unsubscribe_feature));
                        dialog.show();
                        // Network work runs on a new thread; every UI change goes back through
                        // runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String topic = CategoryNames.getCategorySlugShort(categoryId);
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                                    // The local flag is cleared only if the unsubscribe call
                                    // returned without throwing.
                                    remoteConfig.setFollowing(categoryId, false);
                                    // If the fragment is detached, getActivity() returns null and
                                    // the resulting exception lands in the catch below.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            item.setIcon(R.drawable.ic_unfollow);
                                            item.setTitle(R.string.toolbar_feature_unfollow);
                                            ToastUtils.showShortToast(getContext(), getString(R.string.toast_status_turn_off_notify_feature));
                                            dialog.dismiss();
                                        }
                                    });
                                } catch (Exception e) {
                                    Analytics.logException(e);
                                    // The inner try covers the case where the activity is also
                                    // gone while the error toast is posted.
                                    try {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showShortToast(getContext(), getString(R.string.toast_status_subscribe_error));
                                                dialog.dismiss();
                                            }
                                        });
                                    } catch (Exception exception) {
                                        Analytics.logException(exception);
                                    }
                                }
                            }
                        }).start();
                    } else {
                        // subscribe
                        dialog.setMessage(getString(R.string.dialog_subscribe_feature));
                        dialog.show();
                        // Mirrors the unsubscribe branch, with the subscribe call, the flag set to
                        // true and the following icon.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String topic = CategoryNames.getCategorySlugShort(categoryId);
                                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                                    remoteConfig.setFollowing(categoryId, true);
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            item.setIcon(R.drawable.ic_following);
                                            item.setTitle(R.string.toolbar_feature_follow);
                                            ToastUtils.showShortToast(getContext(), getString(R.string.toast_status_turn_on_notify_feature));
                                            dialog.dismiss();
                                        }
                                    });
                                } catch (Exception e) {
                                    Analytics.logException(e);
                                    try {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showShortToast(getContext(), getString(R.string.toast_status_subscribe_error));
                                                dialog.dismiss();
                                                dialog.dismiss();
                                            }
                                        });
                                    } catch (Exception exception) {
                                        Analytics.logException(exception);
                                    }
                                }
                            }
                        }).start();
                    }
                    // Returning true consumes the click.
                    return true;
                }
            });
        }
        MenuItem itemSearch = menu.findItem(R.id.action_menu_search);
        SearchView searchView = (SearchView) itemSearch.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is not handled; filtering happens on every text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Pager id and current index make up the tag of the fragment on the visible page.
                int id = pager.getId();
                int currentItem = pager.getCurrentItem();
                // ViewPager tags its fragments as "android:switcher:<pagerId>:<position>"
                ListSongFragment fragment = (ListSongFragment) pagerAdapter.fragmentManager.findFragmentByTag("android:switcher:" + id + ":"
                        + currentItem);
                // The fragment is null when that page has not been created yet; the query is then
                // not applied to it.
                if (fragment != null) {
                    fragment.filterSongs(newText);
                }
                return false;
            }
        });
        ((MainActivity) getActivity()).setupDrawerToggle(toolbar);

        // The category's year list decides the pages LessonPagerAdapter provides.
        ArrayList<Integer> list = YearRegistry.getInstance().getYearsFor(categoryId);
        pagerAdapter = new LessonPagerAdapter(getChildFragmentManager(), list, categoryId);
        pager.setAdapter(pagerAdapter);
        // Must follow setAdapter so the tabs can be built from the adapter's pages.
        tabs.setupWithViewPager(pager);
    }

    @Override
    protected final void initViewComponents(View view) {

    }
}

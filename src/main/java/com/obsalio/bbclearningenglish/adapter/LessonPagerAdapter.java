/*
 * Supplies one ListSongFragment page per sub-category id, all built with the same categoryId. Each
 * page is titled with its id as text, and the page count follows the size of the list.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obsalio.bbclearningenglish.activity.fragment.listsong.ListSongFragment;

import java.util.List;

public class LessonPagerAdapter extends FragmentPagerAdapter {
    List<Integer> subCategoryIds;
    private final int categoryId;
    public FragmentManager fragmentManager;

    public LessonPagerAdapter(final FragmentManager fm, final List<Integer> subCategoryIds, final int categoryId) {
        super(fm);

        this.subCategoryIds = subCategoryIds;
        this.categoryId = categoryId;
        fragmentManager = fm;
    }

    @Override
    public Fragment getItem(final int index) {
        return ListSongFragment.newInstance(categoryId, subCategoryIds.get(index), true);
    }

    /**
     * Rebuilds the tag that FragmentPagerAdapter gives the fragments it adds, with childId as the
     * ViewPager's view id and position as the item id, then looks it up; the result is null if
     * that page has not been created yet.
     */
    public Fragment getFragmentAtPosition(int position, int childId) {
        String tag = "android:switcher:" + childId + ":" + position;
        return fragmentManager.findFragmentByTag(tag);
    }

    @Override
    public int getCount() {
        return subCategoryIds.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // generate title based on item position
        return subCategoryIds.get(position).toString();
    }
}

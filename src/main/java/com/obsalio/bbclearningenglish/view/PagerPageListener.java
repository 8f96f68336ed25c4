/*
 * Reuses ViewPager's page-change listener callbacks under its own name and adds none.
 */
package com.obsalio.bbclearningenglish.view;

import android.support.v4.view.ViewPager;

public interface PagerPageListener extends ViewPager.OnPageChangeListener {

}

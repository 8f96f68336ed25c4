package com.obsalio.bbclearningenglish.activity.fragment.other;

import android.view.View;

import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.utils.AppUtils;

/**
 * Where to follow the app, on the same page as the FAQ: a tap opens its store page.
 */
public class FollowUsFragment extends FaqFragment {

    public static FollowUsFragment newInstance() {
        return new FollowUsFragment();
    }

    @Override
    protected void setupViews() {
        toolbar.setTitle(R.string.menu_follow);
        activity.setupDrawerToggle(toolbar);
        txtContent.setText(R.string.follow_us_text);
        txtContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openAppPage(getContext(), getContext().getPackageName(), "follow_us");
            }
        });
    }
}

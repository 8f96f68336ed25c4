package com.obsalio.bbclearningenglish.activity.fragment.other;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.utils.AppUtils;

/**
 * Where to follow the app: a tap opens its store page.
 */
public class FollowUsFragment extends BaseFragment {
    private Toolbar toolbar;
    private TextView txtContent;

    public static FollowUsFragment newInstance() {
        return new FollowUsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_text;
    }

    @Override
    protected void initViewComponents(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        txtContent = (TextView) view.findViewById(R.id.txt_content);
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

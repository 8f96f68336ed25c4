/*
 * Builds its list in setupViews, which relies on the toolbar and list view found in
 * initViewComponents. Each recommended app from InterstitialAds carries a string resource name in
 * its name field; that field is replaced with the resource's text, and the apps are gathered into
 * a new list for ListRcmAppAdapter.
 */
package com.obsalio.bbclearningenglish.activity.fragment.other;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.adapter.ListRcmAppAdapter;
import com.obsalio.bbclearningenglish.manager.InterstitialAds;
import com.obsalio.bbclearningenglish.model.config.RcmApp;

import java.util.ArrayList;

/**
 * More English apps: the recommended apps, names resolved as the drawer does. A tap opens the app or its
 * store page.
 */
public class RcmAppFragment extends BaseFragment {
    private Toolbar toolbar;
    private ListView listView;

    public static RcmAppFragment newInstance() {
        return new RcmAppFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rcm_app;
    }

    @Override
    protected void initViewComponents(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        listView = (ListView) view.findViewById(R.id.listView);
    }

    @Override
    protected void setupViews() {
        toolbar.setTitle(R.string.menu_more_app);
        activity.setupDrawerToggle(toolbar);
        ArrayList<RcmApp> apps = new ArrayList<>();
        for (RcmApp app : InterstitialAds.getRcmApps(getContext())) {
            // getIdentifier returns 0 when no string resource has that name, and getString(0) then
            // throws Resources.NotFoundException, so every app name must match a string resource.
            // The resolved text overwrites the name on the app object itself.
            app.name = getString(getResources().getIdentifier(app.name, "string", getContext().getPackageName()));
            apps.add(app);
        }
        listView.setAdapter(new ListRcmAppAdapter(getContext(), apps));
    }
}

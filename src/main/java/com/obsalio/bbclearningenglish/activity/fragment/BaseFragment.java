/*
 * Base fragment that inflates the layout given by getLayoutId, binds its annotated views with
 * ButterKnife and then calls initViewComponents, all in onCreateView. Later, onActivityCreated
 * stores the host as a MainActivity, runs one of two lifecycle hooks and then calls setupViews.
 * Subclasses therefore do their view wiring in setupViews, after both the views and the activity
 * field exist. Two flags carry state between callbacks: activityCreated survives view recreation,
 * and hasSavedState marks a bundle captured in onCreate.
 */
package com.obsalio.bbclearningenglish.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.obsalio.bbclearningenglish.Analytics;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;

public abstract class BaseFragment extends Fragment {
    public MainActivity activity;
    public AppPrefs remoteConfig;
    /**
     * Stays true once set, so it tells a first onActivityCreated apart from a later one on the
     * same instance.
     */
    private boolean activityCreated = false;
    private boolean hasSavedState = false;
    private Bundle savedState;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.remoteConfig = AppPrefs.getInstance(this.getContext());
        if (savedInstanceState != null) {
            this.savedState = savedInstanceState;
            this.hasSavedState = true;
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        // Clearing this here means the bundle captured in onCreate is only replayed by
        // onSaveInstanceState if a save happens before the activity is created.
        this.hasSavedState = false;
        super.onActivityCreated(savedInstanceState);
        // A first pass with a null bundle is a fresh start and calls onFirstActivityCreated. A
        // first pass with a restored bundle calls neither hook.
        if (this.activityCreated) {
            this.onActivityRecreated();
        } else if (savedInstanceState == null) {
            this.onFirstActivityCreated();
        }
        this.activityCreated = true;
        // The host must be a MainActivity, or this cast throws ClassCastException.
        this.activity = (MainActivity) this.getActivity();
        this.setupViews();
    }

    protected abstract int getLayoutId();

    protected abstract void initViewComponents(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(this.getLayoutId(), null);
        ButterKnife.bind(this, view);
        this.initViewComponents(view);
        return view;
    }

    protected void setupViews() {
    }

    protected void onActivityRecreated() {
    }

    protected void onFirstActivityCreated() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.hasSavedState && this.savedState != null) {
            outState.putAll(this.savedState);
            return;
        }
    }

    /**
     * Any exception from building or showing the toast is reported to Analytics instead of
     * propagating.
     */
    public final void showToast(final String message) {
        try {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}

/*
 * Lists recommended apps, with a name, a description and a network-loaded icon on each row.
 * Tapping a row records an analytics event with the app's package id. It then launches the app if
 * it is installed, or opens its store page otherwise. The list is set at construction, and a null
 * list becomes an empty one so getCount never reads null.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obsalio.bbclearningenglish.AnalyticsSender;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.model.config.RcmApp;
import com.obsalio.bbclearningenglish.utils.AppUtils;
import com.obsalio.bbclearningenglish.utils.ImageLoaderHolder;

import java.util.ArrayList;

public class ListRcmAppAdapter extends BaseAdapter {
    private static final String TAG = ListRcmAppAdapter.class.getSimpleName();
    private final Context context;
    private ArrayList<RcmApp> listApp = null;

    public ListRcmAppAdapter(Context activity) {
        this.listApp = new ArrayList<>();
        this.context = activity;
    }

    /**
     * this(activity) first sets the context and an empty list. The given list then replaces it,
     * and the null check puts back an empty list.
     */
    public ListRcmAppAdapter(Context activity, ArrayList<RcmApp> listApp) {
        this(activity);
        this.listApp = listApp;
        if (this.listApp == null) {
            this.listApp = new ArrayList<>();
        }
    }

    public int getCount() {
        return listApp.size();
    }

    public RcmApp getItem(int position) {
        return listApp.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        // Child views are looked up only when a row is inflated; recycled rows read them back from
        // the tag.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_app_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.txtTitle = (TextView) view.findViewById(R.id.txt_title);
            viewHolder.imgIcon = (NetworkImageView) view.findViewById(R.id.img_icon);
            viewHolder.txtDes = (TextView) view.findViewById(R.id.txt_des);
            view.setTag(viewHolder);
        } else {
            view = convertView;
        }

        final RcmApp app = listApp.get(position);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.txtTitle.setText(app.name);
        viewHolder.txtDes.setText(app.des);
        viewHolder.imgIcon.setImageUrl(app.icon_link, ImageLoaderHolder.getImageLoader(context));
        // The listener is set again on every bind, so a recycled row acts on the app at its
        // current position, captured in the final app variable.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsSender.trackRcmApp("click-in-rcm-fragment", app.pid);
                openPlayStoreLink(app.pid);

            }
        });
        return view;
    }

    /**
     * Despite the name, an installed package is launched directly; only a package that is not
     * installed goes to its store page, tagged with the list_rcm source.
     */
    private void openPlayStoreLink(String mpackage) {
        if (AppUtils.isAppInstalled(mpackage, context)) {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(mpackage));
        } else {
            AppUtils.openAppPage(context, mpackage, "list_rcm");
        }
    }

    /**
     * Callback that receives a song array and the chosen index within it.
     */
    public interface OnSongSelected {
        void onSelected(Song[] songs, int index);
    }

    static class ViewHolder {
        public TextView txtTitle;
        public NetworkImageView imgIcon;
        public TextView txtDes;
    }

}

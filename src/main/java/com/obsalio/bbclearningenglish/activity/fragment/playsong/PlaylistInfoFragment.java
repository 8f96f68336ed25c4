/*
 * Lists the parent PlaySongFragment's songs with the playing song marked, and lets the parent move
 * that mark. setupViews copies the song array and position from the parent, builds the adapter
 * with any listener set beforehand, and scrolls to the current song. Call setCurrentIndex before
 * refreshList, because refreshList does nothing until setCurrentIndex has cleared the dirty flag.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.view.View;
import android.widget.ListView;

import butterknife.BindView;

import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.adapter.PlaylistAdapter;
import com.obsalio.bbclearningenglish.model.Song;

public class PlaylistInfoFragment extends BaseFragment {
  @BindView(R.id.listView)
  ListView listView;

  public PlaylistAdapter adapter;
  public PlaylistAdapter.OnSongPositionListener listener;

  /**
   * True once the current index has reached the adapter; only setCurrentIndex and setupViews reset
   * it.
   */
  private boolean dirty;
  private Song[] songs;
  private int currentIndex;

  @Override
  protected void setupViews() {
    super.setupViews();
    dirty = false;
    songs = ((PlaySongFragment) getParentFragment()).songs;
    currentIndex = ((PlaySongFragment) getParentFragment()).position;
    adapter = new PlaylistAdapter(getActivity(), songs, currentIndex);
    if (listener != null) adapter.listener = listener;
    listView.setAdapter(adapter);

    setCurrentIndex(currentIndex);
    refreshList();
    listView.setSelection(currentIndex);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_playlist_info;
  }

  @Override
  protected void initViewComponents(View mainView) {

  }

  public void setCurrentIndex(int position) {
    dirty = false;
    currentIndex = position;
  }

  // Pushes the current index to the adapter once per change of index
  public void refreshList() {
    if (dirty) return;
    if (adapter != null && listView != null) {
      adapter.currentIndex = currentIndex;
      adapter.notifyDataSetChanged();
      listView.invalidate();
      dirty = true;
    }
  }

}

/*
 * Shows timed transcript lines in a RecyclerView and highlights the line that matches the playback
 * time passed to updateTime, rebinding all rows when that line changes. updateTime sets
 * currentIndex and onBindViewHolder reads it to pick each row's color. Each row's jump icon
 * reports that line's time to the listener. When dictionary mode is on, text goes to the hosting
 * MainActivity's banner: on API 14 and up by tapping a word, and on API 11 to 13 through a custom
 * text-selection menu.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.model.Lyric;
import com.obsalio.bbclearningenglish.utils.AppUtils;
import com.obsalio.bbclearningenglish.utils.L;

import java.util.ArrayList;

public class TranscriptAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<Lyric> lyrics;

    private Activity activity;

    /**
     * Index of the highlighted line. lastIndex keeps the value from the previous updateTime so
     * that a change can be detected.
     */
    public int currentIndex = 0;
    public int lastIndex = 0;
    private boolean showDict = true;
    /**
     * Size passed to setTextSize. It stays 14 when the constructor's index is not 0, 1 or 2.
     */
    private int fontSize = 14;

    /**
     * Callbacks to the host: the start time of a line whose jump icon was tapped, and the index of
     * a newly highlighted line.
     */
    public interface OnLyricActionListener {
        void onLyricTimeClicked(int time);

        void onLyricSelected(int index);
    }

    public OnLyricActionListener listener;

    public TranscriptAdapter(Activity activity, ArrayList<Lyric> lyrics, boolean showDict, int fontSizeIndex) {
        this.lyrics = lyrics;
        this.activity = activity;
        this.showDict = showDict;
        // Maps the index to a text size. For example, 1 gives 18, and any other value such as 3
        // leaves the default of 14.
        switch (fontSizeIndex) {
            case 0:
                fontSize = 14;
                break;
            case 1:
                fontSize = 18;
                break;
            case 2:
                fontSize = 22;
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(activity).inflate(R.layout.item_transcript, parent, false);
        final RecyclerItemViewHolder vh = new RecyclerItemViewHolder(v);
        // The views are looked up once per holder and cached, so binding a recycled row does not
        // search the layout again.
        vh.data = (TextView) v.findViewById(R.id.txt_data_transcript);
        vh.imgJump = (ImageView) v.findViewById(R.id.img_jump);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder orderViewHolder, final int position) {
        if (orderViewHolder instanceof RecyclerItemViewHolder) {
            final RecyclerItemViewHolder itemHolder = (RecyclerItemViewHolder) orderViewHolder;
            // HTML markup in the line is rendered to styled text, and trailing whitespace is then
            // trimmed from it.
            itemHolder.data.setText(AppUtils.trimTrailingWhitespace(Html.fromHtml(lyrics.get(position).getData())));
            // The color is set on both branches because a recycled row still carries the color of
            // the row it last showed.
            if (position == currentIndex) {
                itemHolder.data.setTextColor(Color.parseColor("#F7FE2E"));
            } else {
                itemHolder.data.setTextColor(Color.parseColor("#FFFFFF"));
            }
            itemHolder.data.setTextSize(fontSize);

            // The listener field is read when the tap happens, so a listener set after binding
            // still gets the tap. The row index is the position captured at bind time.
            itemHolder.imgJump.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLyricTimeClicked(lyrics.get(position).getTime());
                    }
                }
            });

            if (showDict) {
                // Only one path is set up: a tap-to-lookup touch handler on API 14 and up, or a
                // custom selection menu on API 11 to 13. Older versions get neither.
                if (Build.VERSION.SDK_INT >= 14) {
                    itemHolder.data.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // When the finger lifts, the word under the touch point is looked up
                            // and shown in the banner. The cast assumes the adapter was built with
                            // a MainActivity.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                String word = AppUtils.getSelectedWord(itemHolder.data, event.getX(), event.getY());
                                ((MainActivity) activity).updateBanner(word);
                            }
                            // Returning false leaves the event unconsumed, so the TextView still
                            // handles the touch itself.
                            return false;
                        }
                    });
                } else if (Build.VERSION.SDK_INT >= 11) {
                    // Changes the text-selection menu: copy is removed, Translate (id 0) and Share
                    // (id 1) are added, and the banner is updated as soon as the menu opens.
                    itemHolder.data.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            L.i("ACTION_MODE", "OnCreateActionMode");
                            menu.removeItem(android.R.id.copy);
                            menu.add(0, 0, 0, "Translate").setIcon(R.drawable.ic_menu_dict);
                            menu.add(0, 1, 0, "Share").setIcon(R.drawable.ic_action_share_menu);
                            if (showDict) {
                                int end = itemHolder.data.getText().length();
                                int start = 0;
                                // Without focus, the whole line is used. With focus, the selection
                                // bounds are ordered and clamped at 0. For example, start 9 and
                                // end 4 give subSequence(4, 9), and -1 for both gives an empty
                                // string.
                                if (itemHolder.data.isFocused()) {
                                    int selStart = itemHolder.data.getSelectionStart();
                                    int selEnd = itemHolder.data.getSelectionEnd();
                                    start = Math.max(0, Math.min(selStart, selEnd));
                                    end = Math.max(0, Math.max(selStart, selEnd));
                                }
                                CharSequence selectedText = itemHolder.data.getText().subSequence(start, end);
                                ((MainActivity) activity).updateBanner(selectedText.toString());
                            }
                            // Returning true lets the action mode start.
                            return true;
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            L.i("ACTION_MODE", "onPrepareActionMode");
                            return true;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                            L.i("ACTION_MODE", "onActionItemClicked:" + item.getItemId() + "/" + item.getGroupId());
                            boolean isProcessed = false;
                            // The ids here match the ones given to menu.add in onCreateActionMode.
                            switch (item.getItemId()) {
                                case 0://Translate
                                    int end = itemHolder.data.getText().length();
                                    int start = 0;
                                    if (itemHolder.data.isFocused()) {
                                        int selStart = itemHolder.data.getSelectionStart();
                                        int selEnd = itemHolder.data.getSelectionEnd();
                                        start = Math.max(0, Math.min(selStart, selEnd));
                                        end = Math.max(0, Math.max(selStart, selEnd));
                                    }
                                    CharSequence selectedText = itemHolder.data.getText().subSequence(start, end);
                                    ((MainActivity) activity).updateBanner(selectedText.toString());

                                    if (Build.VERSION.SDK_INT >= 11) {
                                        // Closes the selection menu once the action has been
                                        // handled.
                                        mode.finish();
                                    }
                                    isProcessed = true;
                                    break;
                                case 1://Share
                                    end = itemHolder.data.getText().length();
                                    start = 0;
                                    if (itemHolder.data.isFocused()) {
                                        int selStart = itemHolder.data.getSelectionStart();
                                        int selEnd = itemHolder.data.getSelectionEnd();
                                        start = Math.max(0, Math.min(selStart, selEnd));
                                        end = Math.max(0, Math.max(selStart, selEnd));
                                    }
                                    selectedText = itemHolder.data.getText().subSequence(start, end);
                                    AppUtils.shareContent(activity, selectedText.toString());

                                    if (Build.VERSION.SDK_INT >= 11) {
                                        mode.finish();
                                    }
                                    isProcessed = true;
                                    break;
                            }

                            // Returning false for any other id leaves that item to the system's
                            // default handling.
                            return isProcessed;
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Assumes lines are sorted by ascending start time, and picks the last line whose successor
     * starts after time. With starts 0, 5000 and 9000, a time of 6000 fails 6000<5000 and then
     * passes 6000<9000, giving index 1.
     */
    public void updateTime(int time) {
        // This default covers times at or beyond the last line's start. An empty list gives -1. A
        // time before the first start still yields index 0.
        currentIndex = lyrics.size() - 1;
        for (int i = 1; i < lyrics.size(); i++) {
            if (time < lyrics.get(i).getTime()) {
                currentIndex = i - 1;
                break;
            }
        }
        // Rows are rebound only when the highlighted line changes, so that every row's color is
        // refreshed. lastIndex is updated before the listener is told.
        if (lastIndex != currentIndex) {
            notifyDataSetChanged();
            lastIndex = currentIndex;
            if (listener != null) {
                listener.onLyricSelected(currentIndex);
            }
        }
    }

    /**
     * Stores the listener used by both callbacks, replacing any earlier one.
     */
    public void setOnScroll(OnLyricActionListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the two views of a row, which onCreateViewHolder fills in after construction.
     */
    private class RecyclerItemViewHolder extends RecyclerView.ViewHolder {
        public TextView data;
        public ImageView imgJump;

        public RecyclerItemViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public int getItemCount() {
        // Follows the lyrics list as it currently stands. Changing that list needs a notify call
        // to refresh the rows.
        return lyrics.size();
    }
}

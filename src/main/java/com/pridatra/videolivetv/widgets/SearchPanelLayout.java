/*
 * Shows a twelve-key numeric keypad grid under a title that holds the typed search text, and turns
 * key presses into search queries over EventBus. setupViews fills the three-column grid and
 * registers for events, and onDetachedFromWindow unregisters. A PositionEvent edits the title,
 * where the hint string stands for empty input, then posts an ItemEvent with the new text, or with
 * an empty string when nothing is typed.
 */
package com.pridatra.videolivetv.widgets;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.adapter.MultiTypeAdapter;
import com.pridatra.videolivetv.adapter.base.GridSpanSizeLookup;
import com.pridatra.videolivetv.event.ItemEvent;
import com.pridatra.videolivetv.event.PositionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Search panel layout
 *
 */
public class SearchPanelLayout extends LinearLayout {

    /**
     * The title's current text is the input state, and the PositionEvent handler reads it back on
     * each key press.
     */
    private TextView titleText;
    private MultiTypeAdapter adapter;


    public SearchPanelLayout(Context context) {
        super(context);
        setupViews();
    }

    public SearchPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public SearchPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews();
    }

    private void setupViews() {
        inflate(getContext(), R.layout.layout_search_panel, this);
        setOrientation(VERTICAL);

        titleText = (TextView)findViewById(R.id.search_panel_title_text);

        RecyclerView listView = (RecyclerView)findViewById(R.id.search_panel_list);

        adapter = new MultiTypeAdapter<>(getContext(), 7);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3,
                GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridSpanSizeLookup(adapter, layoutManager));
        listView.setLayoutManager(layoutManager);

        listView.setAdapter(adapter);
        loadItems();

        //Subscribe events
        EventBus.getDefault().register(this);
    }

    /**
     * Fills the grid with the integers 0 to 11, one per key, which is the range of positions the
     * PositionEvent handler interprets.
     */
    private void loadItems() {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            items.add(i);
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * EventBus delivers this on the main thread. Only a non-zero itemIndex changes the title, and
     * this view also receives the ItemEvents it posts below.
     */
    public void onEventMainThread(ItemEvent e) {
        if (e != null && e.itemIndex != 0) {
            titleText.setText(e.itemName);
        }
    }

    public void onEventMainThread(PositionEvent e) {
        if (e != null) {
            String text = titleText.getText().toString();
            // When the title equals the hint, a digit replaces the text instead of being appended.
            boolean emptytext = text.equals(getContext().getString(R.string.search_edit_hint));
            int position = e.position;

            //Clear text
            if (position == 11) {
                if (emptytext) {
                    EventBus.getDefault().post(new ItemEvent(""));
                    return;
                } else {
                    // Position 11 yields no digit, so the hint passes through the later steps
                    // unchanged and an empty query is posted.
                    text = getContext().getString(R.string.search_edit_hint);
                }
            }

            //Delete character
            if (position == 10) {
                if (emptytext) {
                    EventBus.getDefault().post(new ItemEvent(""));
                    return;
                } else {
                    int len = text.length();
                    // Deleting the last character returns to the hint instead of leaving an empty
                    // title. For example, "7" becomes the hint and "123" becomes "12".
                    if (len <= 1) {
                        text = getContext().getString(R.string.search_edit_hint);
                    } else {
                        text = text.substring(0, len - 1);
                    }
                }
            }

            //Digit number
            String num = "";
            // Positions 0 to 8 map to digits 1 to 9, and position 9 maps to 0. Any other position
            // leaves num empty, so the text is re-posted as it is.
            if (position < 9) {
                num = String.valueOf(position + 1);
            } else if (position == 9) {
                num = String.valueOf(0);
            }

            //Append number or not
            if (!emptytext) {
                // Example: title "12" and position 2 give "123"; with the hint showing, position 9
                // gives "0".
                text += num;
            } else {
                text = num;
            }

            titleText.setText(text);

            //Notify update results
            if (text.equals(getContext().getString(R.string.search_edit_hint))
                    || text.isEmpty()) {
                EventBus.getDefault().post(new ItemEvent(""));
            } else {
                EventBus.getDefault().post(new ItemEvent(text));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}

package com.teldanex.mysymptomsbase.dragdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.teldanex.mysymptoms.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A list whose rows are reordered by dragging. A touch that starts on a row's drag handle
 * (R.id.icon) picks the row up; while the finger moves, the row changes places with the row
 * under the finger, in the list given to setItemList (the one the adapter shows), so the new
 * order is there for the owner to read; lifting the finger drops it.
 */
public class DynamicListView extends ListView {

    private ArrayList itemList;
    private int mobilePosition = INVALID_POSITION;

    public DynamicListView(Context context) {
        super(context);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The rows' backing list; it must be the list the adapter shows.
     */
    public void setItemList(ArrayList itemList) {
        this.itemList = itemList;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && itemList != null) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position != INVALID_POSITION && position < itemList.size() && onHandle(position, event)) {
                mobilePosition = position;
                return true;
            }
        }
        return mobilePosition != INVALID_POSITION || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mobilePosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION && position < itemList.size() && position != mobilePosition) {
                    // move the row one step at a time, so the rows between shift by one
                    int step = position > mobilePosition ? 1 : -1;
                    while (mobilePosition != position) {
                        Collections.swap(itemList, mobilePosition, mobilePosition + step);
                        mobilePosition += step;
                    }
                    ListAdapter adapter = getAdapter();
                    if (adapter instanceof BaseAdapter) {
                        ((BaseAdapter) adapter).notifyDataSetChanged();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mobilePosition = INVALID_POSITION;
                return true;
            default:
                return true;
        }
    }

    private boolean onHandle(int position, MotionEvent event) {
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(R.id.icon);
        if (handle == null) {
            return false;
        }
        int x = (int) event.getX() - row.getLeft();
        int y = (int) event.getY() - row.getTop();
        return x >= handle.getLeft() && x < handle.getRight() && y >= handle.getTop() && y < handle.getBottom();
    }
}

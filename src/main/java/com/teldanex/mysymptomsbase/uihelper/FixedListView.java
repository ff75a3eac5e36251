package com.teldanex.mysymptomsbase.uihelper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The item search's result list (screen_newsearch). It is a plain ListView; the search
 * fragment keeps its scroll position itself (getFirstVisiblePosition, setSelectionFromTop).
 */
public class FixedListView extends ListView {

    public FixedListView(Context context) {
        super(context);
    }

    public FixedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

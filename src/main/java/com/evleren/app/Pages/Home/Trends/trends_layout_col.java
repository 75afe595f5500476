/*
 * A vertical column of the trends grid: the context-only constructor inflates the column layout
 * and keeps its inner LinearLayout, and AddChild appends cells to it.
 */
package com.evleren.app.Pages.Home.Trends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evleren.app.R;

public class trends_layout_col extends LinearLayout {
    Context context;
    View rootView;
    LinearLayout layout_trends_col;

    public trends_layout_col(Context context) {
        super(context);
        this.context = context;
        //Inflate the xml containing the card or row items using parent viewgroup(this)
        rootView = inflate(context, R.layout.group_layout_trends_col, this);
        layout_trends_col = rootView.findViewById(R.id.layout_trends_col);
    }

    public trends_layout_col(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children are stacked in call order inside the inflated inner layout, not on this view
     * itself. This needs the context-only constructor, since the other one leaves
     * layout_trends_col null.
     */
    public void AddChild(View child) {
        layout_trends_col.addView(child);
    }
}

/*
 * Blank placeholder cell for the trends grid: built with a context alone, it inflates the blank
 * trends layout into itself as its parent view group.
 */
package com.evleren.app.Pages.Home.Trends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evleren.app.R;

public class trends_layout_blank extends RelativeLayout{
    Context context;
    View rootView;

    public trends_layout_blank(Context context) {
        super(context);
        this.context = context;
        //Inflate the xml containing the card or row items using parent viewgroup(this)
        rootView = inflate(context, R.layout.group_layout_trends_blank, this);
    }

    /**
     * This XML-attribute constructor inflates nothing and leaves the context field unset, so the
     * placeholder content appears only when built in code.
     */
    public trends_layout_blank(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

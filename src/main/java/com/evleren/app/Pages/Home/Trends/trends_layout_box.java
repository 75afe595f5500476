/*
 * A single cell of the trends grid showing one numbered result as a coloured badge. The
 * context-only constructor inflates the box layout and keeps its number view; SetResult then picks
 * text colour and background from a one-letter result code.
 */
package com.evleren.app.Pages.Home.Trends;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleren.app.R;

public class trends_layout_box extends RelativeLayout{
    Context context;
    View rootView;
    TextView tv_number;

    public trends_layout_box(Context context) {
        super(context);
        this.context = context;
        //Inflate the xml containing the card or row items using parent viewgroup(this)
        rootView = inflate(context, R.layout.group_layout_trends_box, this);
        tv_number = rootView.findViewById(R.id.tv_number);
    }

    /**
     * This constructor skips inflation, so tv_number stays null; SetResult needs a box made with
     * the single-argument constructor.
     */
    public trends_layout_box(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An empty result leaves the view as it was. For example, ("7", "") changes nothing, while
     * ("7", "W") shows "7" in white on the wala circle. A null result is not allowed, since
     * length() is called on it.
     */
    public void SetResult(String number, String result) {
        if(result.length() > 0)
        {
            tv_number.setText(number);
            tv_number.setVisibility(View.VISIBLE);
            // Only "M", "W", "D" and "C" set a background. Any other non-empty code still shows
            // the number, but keeps the previous colour and background.
            if(result.equals("M")) {
                tv_number.setTextColor(Color.WHITE);
                tv_number.setBackgroundResource(R.drawable.trends_circle_meron);
            }
            else if(result.equals("W")) {
                tv_number.setTextColor(Color.WHITE);
                tv_number.setBackgroundResource(R.drawable.trends_circle_wala);
            }
            else if(result.equals("D")) {
                tv_number.setTextColor(Color.BLACK);
                tv_number.setBackgroundResource(R.drawable.trends_circle_draw);
            }
            else if(result.equals("C")) {
                // Cancelled results show only the icon: the number set above is cleared, and the
                // text colour is left untouched.
                tv_number.setText("");
                tv_number.setBackgroundResource(R.drawable.icon_trends_cancelled);
            }
        }
    }
}

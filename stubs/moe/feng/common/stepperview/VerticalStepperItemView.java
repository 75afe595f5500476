// Stand-in for moe.feng.common.stepperview.VerticalStepperItemView (MaterialStepperView): one step of a
// vertical stepper, declared in a layout. Its header shows the title (the view's android:tag) and the
// summary; its XML children are the step's content, shown only while this is the current step.
package moe.feng.common.stepperview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VerticalStepperItemView extends LinearLayout {

    private final TextView title, summary;
    private final LinearLayout content;
    private VerticalStepperItemView prev, next;
    private boolean current;

    public VerticalStepperItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        title = new TextView(context);
        title.setTextSize(16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(pad, pad, pad, 0);
        summary = new TextView(context);
        summary.setTextSize(14);
        summary.setPadding(pad, 0, pad, pad);
        summary.setVisibility(GONE);
        content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        content.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            removeViewAt(0);
            content.addView(child);
        }
        if (getTag() instanceof String) title.setText((String) getTag());
        addView(title);
        addView(summary);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // Links the steps in this order; the first becomes the current step.
    public static void bindSteppers(VerticalStepperItemView... steppers) {
        for (int i = 0; i < steppers.length; i++) {
            steppers[i].prev = i > 0 ? steppers[i - 1] : null;
            steppers[i].next = i + 1 < steppers.length ? steppers[i + 1] : null;
            steppers[i].setCurrent(i == 0);
        }
    }

    // Moves the current step from this one to the next; false when this is not current or is the last.
    public boolean nextStep() {
        return moveTo(next);
    }

    // Moves the current step from this one to the previous; false when this is not current or is the first.
    public boolean prevStep() {
        return moveTo(prev);
    }

    public void setSummary(CharSequence text) {
        summary.setText(text);
        summary.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    private boolean moveTo(VerticalStepperItemView step) {
        if (!current || step == null) return false;
        setCurrent(false);
        step.setCurrent(true);
        return true;
    }

    private void setCurrent(boolean current) {
        this.current = current;
        content.setVisibility(current ? VISIBLE : GONE);
    }
}

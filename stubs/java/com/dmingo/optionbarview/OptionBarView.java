/* Stand-in for OptionBarView (com.dmingo.optionbarview; the real library is not served for support 28): only the members this app calls. */
package com.dmingo.optionbarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A clickable settings row: the android:text title on the left, an arrow on the right.
 */
public class OptionBarView extends TextView {

    private final Paint mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OptionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        mArrowPaint.setColor(Color.GRAY);
        mArrowPaint.setStyle(Paint.Style.STROKE);
        mArrowPaint.setStrokeWidth(1.5f * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density;
        float x = getWidth() - getPaddingRight() - 4 * d;
        float y = getHeight() / 2f;
        canvas.drawLine(x - 5 * d, y - 5 * d, x, y, mArrowPaint);
        canvas.drawLine(x, y, x - 5 * d, y + 5 * d, mArrowPaint);
    }
}

/* Stand-in for BadgeView's QBadgeView (q.rorbin.badgeview; the real library is not served for support 28): only the members this app calls. */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

/**
 * A red badge with white text at the target's top-end corner. It lives in the overlay of the
 * target's parent, so the target keeps its place in the layout.
 */
public class QBadgeView extends View implements Badge {

    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    /** How far this view reaches beyond the target on each side, so an outward offset is not clipped. */
    private final int mMargin;
    private View mTarget;
    private float mOffsetX;
    private float mOffsetY;
    private int mNumber;

    public QBadgeView(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        mMargin = (int) (24 * mDensity);
        mBadgePaint.setColor(0xFFE84E40);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(10 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mOffsetX = mOffsetY = 1 * mDensity;
    }

    @Override
    public Badge bindTarget(View target) {
        mTarget = target;
        if (target.getParent() instanceof ViewGroup) {
            ((ViewGroup) target.getParent()).getOverlay().add(this);
            target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    follow();
                }
            });
            follow();
        }
        return this;
    }

    private void follow() {
        layout(mTarget.getLeft() - mMargin, mTarget.getTop() - mMargin,
                mTarget.getRight() + mMargin, mTarget.getBottom() + mMargin);
        invalidate();
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        mOffsetX = isDpValue ? offsetX * mDensity : offsetX;
        mOffsetY = isDpValue ? offsetY * mDensity : offsetY;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        mNumber = badgeNum;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mNumber == 0 || mTarget == null || mTarget.getVisibility() != VISIBLE) {
            return;
        }
        float right = getWidth() - mMargin - mOffsetX;
        float top = mMargin + mOffsetY;
        if (mNumber < 0) {
            float r = 4 * mDensity;
            canvas.drawCircle(right - r, top + r, r, mBadgePaint);
            return;
        }
        String text = mNumber > 99 ? "99+" : String.valueOf(mNumber);
        float height = 16 * mDensity;
        float width = Math.max(height, mTextPaint.measureText(text) + 8 * mDensity);
        RectF rect = new RectF(right - width, top, right, top + height);
        canvas.drawRoundRect(rect, height / 2, height / 2, mBadgePaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        canvas.drawText(text, rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, mTextPaint);
    }
}

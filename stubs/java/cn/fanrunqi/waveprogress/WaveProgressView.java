/*
 * Stand-in for WaveProgressView (the real library is not served for support 28): only the member this
 * app calls. The view's android:background gives the shape: it is drawn, and the lower current/max part
 * of it (max 100) is filled with a wave, drawn only where the background is opaque; the current text is
 * drawn in the centre.
 */
package cn.fanrunqi.waveprogress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class WaveProgressView extends View {
    private final Drawable shape;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private int maxProgress = 100;
    private int currentProgress;
    private String currentText = "";
    private Bitmap layer;

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shape = getBackground();
        setBackgroundDrawable(null);
        // Colours and text style are fixed in this stub, whereas the library takes wave and text
        // colours from the view's XML attributes.
        wavePaint.setColor(0xCC4A90E2);
        wavePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setShadowLayer(2, 0, 1, 0x80000000);
    }

    public void setCurrent(int currentProgress, String currentText) {
        this.currentProgress = currentProgress;
        this.currentText = currentText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        if (layer == null || layer.getWidth() != w || layer.getHeight() != h) {
            layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        layer.eraseColor(0);
        Canvas c = new Canvas(layer);
        if (shape != null) {
            shape.setBounds(0, 0, w, h);
            shape.draw(c);
        } else {
            c.drawColor(0xFFE0E0E0);
        }
        // The wave here stands still between setCurrent calls, unlike the library's view, which
        // keeps the wave moving.
        float level = h * (1f - Math.max(0, Math.min(currentProgress, maxProgress)) / (float) maxProgress);
        float amplitude = h / 30f;
        wavePath.reset();
        wavePath.moveTo(0, level);
        for (int x = 0; x <= w; x += 4) {
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(4 * Math.PI * x / w));
        }
        wavePath.lineTo(w, h);
        wavePath.lineTo(0, h);
        wavePath.close();
        c.drawPath(wavePath, wavePaint);
        canvas.drawBitmap(layer, 0, 0, null);

        textPaint.setTextSize(Math.min(w, h) / 5f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(currentText, w / 2f, h / 2f - (fm.ascent + fm.descent) / 2, textPaint);
    }
}

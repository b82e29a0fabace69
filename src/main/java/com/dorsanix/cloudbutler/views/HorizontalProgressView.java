/*
 * Draws a rounded gray track, a blue filled part proportional to progress and the percentage text
 * after the track, all sized from the view's height. setProgress clamps the value and invalidates
 * so that onDraw repaints.
 */
package com.dorsanix.cloudbutler.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向下载进度条：圆角底槽、已完成部分和末端的百分比文字（0..100）
 */
public class HorizontalProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public HorizontalProgressView(Context context) {
        this(context, null);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamps the value: 150 becomes 100 and -5 becomes 0, so the fill never runs past the
        // track.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        float barHeight = height / 3f;
        float top = (height - barHeight) / 2f;
        String text = progress + "%";
        paint.setTextSize(height * 0.6f);
        float textWidth = paint.measureText(text);
        // Leaves room for the text plus one bar height. With height 30, the bar is 10 high, its
        // top is at 10 and the text size is 18. With width 300 and text 30 wide, the track is 260
        // long and is filled to 130 at 50%.
        float barWidth = getWidth() - textWidth - barHeight;
        paint.setColor(Color.parseColor("#E5E5E5"));
        rect.set(0, top, barWidth, top + barHeight);
        canvas.drawRoundRect(rect, barHeight / 2f, barHeight / 2f, paint);
        paint.setColor(Color.parseColor("#2D8CF0"));
        rect.set(0, top, barWidth * progress / 100f, top + barHeight);
        canvas.drawRoundRect(rect, barHeight / 2f, barHeight / 2f, paint);
        // Subtracting half of ascent plus descent centers the text vertically. The text is drawn
        // in the last color set, blue.
        canvas.drawText(text, barWidth + barHeight / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
    }
}

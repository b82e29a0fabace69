/*
 * Stand-in for the zhpan ViewPager indicator (com.github.zhpanvip:viewpagerindicator), not served by the
 * registry: one dot a ViewPager page in a row, the current page's dot in the checked slider colour.
 * Style 0 draws circles, any other style rounded bars; the slide mode is kept but the dot moves without animation.
 */
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Draws one slider per pager page, with the selected page's slider in the checked colour. The
 * space between sliders is always sliderWidth in this stub. The library's IndicatorView instead
 * sets that space with setSliderGap, which this stub does not have.
 */
public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int slideMode; // kept; dots move without animation
    private int indicatorStyle;
    private float sliderWidth;
    private float sliderHeight;
    private int normalColor = Color.LTGRAY;
    private int checkedColor = Color.WHITE;
    private int pageCount;
    private int current;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sliderWidth = sliderHeight = 8 * getResources().getDisplayMetrics().density;
    }

    public void setSlideMode(int slideMode) {
        this.slideMode = slideMode;
    }

    public void setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
    }

    public void setSliderWidth(float sliderWidth) {
        this.sliderWidth = sliderWidth;
    }

    public void setSliderHeight(float sliderHeight) {
        this.sliderHeight = sliderHeight;
    }

    public void setSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
    }

    /** Shows the pager's pages and follows its current page. */
    public void setupWithViewPager(ViewPager viewPager) {
        pageCount = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    private float gap() {
        return sliderWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(pageCount * sliderWidth + Math.max(0, pageCount - 1) * gap()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(sliderHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = pageCount * sliderWidth + Math.max(0, pageCount - 1) * gap();
        float left = (getWidth() - total) / 2f;
        float top = (getHeight() - sliderHeight) / 2f;
        float radius = Math.min(sliderWidth, sliderHeight) / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == current ? checkedColor : normalColor);
            rect.set(left, top, left + sliderWidth, top + sliderHeight);
            if (indicatorStyle == 0) {
                canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
            } else {
                canvas.drawRoundRect(rect, radius, radius, paint);
            }
            left += sliderWidth + gap();
        }
    }
}

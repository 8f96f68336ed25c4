/*
 * Draws a row of evenly spaced dots, one per adapter page, and marks the selected page by
 * listening to the pager. setViewPager must be called before anything is drawn. After that the
 * pager pushes selection changes through onPageSelected, which stores the index and requests a
 * redraw. Scroll progress is ignored, so the filled dot jumps only when a page is selected.
 */
package com.obsalio.bbclearningenglish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of the pager, the current page's dot filled.
 */
public class CirclePageIndicator extends View implements PagerPageListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        // Seeds the current page so the right dot is filled before the first swipe.
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until a pager with an adapter is attached the view stays blank.
        if (viewPager == null || viewPager.getAdapter() == null) return;
        int count = viewPager.getAdapter().getCount();
        // Each dot has radius height/4, and dot centres are 3 radii apart, so count dots span
        // (3*count-1) radii. For example, height 40, width 200 and count 3 give radius 10 and a
        // span of 80, so the first centre is at 60+10=70 and the others are at 100 and 130.
        float radius = getHeight() / 4f;
        float left = (getWidth() - (count * 3 - 1) * radius) / 2f + radius;
        for (int i = 0; i < count; i++) {
            // The selected dot is filled in the fixed colour; every other dot is a gray outline.
            paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(i == currentPage ? Color.rgb(0xFF, 0x98, 0x00) : Color.GRAY);
            canvas.drawCircle(left + i * 3 * radius, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

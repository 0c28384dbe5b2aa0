/*
 * Draws a row of page dots, filling the dot of the current page and outlining the others, and
 * sizes itself to fit exactly that row. setCurrentPage triggers a redraw, while a new page count
 * takes effect at the next measure and draw.
 */
package com.zalbevo.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

class ViewPagerIndicator extends View {

    private Context context;

    private Paint paint;

    private int currentPage;
    private int pageCount;
    private int strokeWidth;
    private int dotGap;
    private int dotRadius;
    private int itemWidth;

    public ViewPagerIndicator(Context context) {
        super(context);
        this.context = context;

        initPaint();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokeWidth = DensityUtil.dip2px(context, 1);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0xFFFFFFFF);
        dotRadius = DensityUtil.dip2px(context, 4);
        // Each slot spans the dot's diameter plus one stroke on each side; if dip2px returned 4
        // and 1, itemWidth would be 8 + 2 = 10.
        itemWidth = (dotRadius << 1) + (strokeWidth << 1);
        dotGap = DensityUtil.dip2px(context, 5);
    }

    public final void setPageCount(int cnt) {
        pageCount = cnt;
    }

    public final void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With zero or one page nothing is drawn, though onMeasure still reserves space.
        if (pageCount <= 1) {
            return;
        }
        // Moves the origin to the centre of the first dot, so each circle is drawn at (0,0) and
        // the origin then steps by slot width plus gap.
        canvas.translate(dotRadius + strokeWidth, dotRadius + strokeWidth);
        for (int i = 0; i < pageCount; i++) {
            // The modulo keeps an index past the count on a real dot; for example, page 5 of 3
            // fills dot 2.
            if (i == currentPage % pageCount) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            } else {
                paint.setStyle(Paint.Style.STROKE);
            }
            canvas.drawCircle(0, 0, dotRadius, paint);
            canvas.translate(itemWidth + dotGap, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = itemWidth;
        // For example, 3 pages with width 10 and gap 5 give 3*10 + 2*5 = 40. The incoming specs
        // are ignored because both dimensions are passed to super as EXACTLY.
        int desiredWidth = itemWidth * pageCount + (pageCount - 1) * dotGap;
        super.onMeasure(MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY));
    }
}

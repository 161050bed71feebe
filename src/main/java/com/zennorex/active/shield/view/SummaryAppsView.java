/*
 * Lays app icons out in rows of 100-pixel cells with 20-pixel gaps, wrapping when the next icon
 * would pass the width. setApps stores the list and asks for a new measure, since onMeasure sizes
 * the height to the number of rows. onDraw then walks the same wrapping rule to place each icon's
 * bitmap.
 */
package com.zennorex.active.shield.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zennorex.workspace.lib.appmodel.App;

import java.util.List;

public class SummaryAppsView extends View {


    private static int horizontalSpacing = 20;
    private static int verticalSpacing = 20;

    /**
     * Static and public, so one value is shared by every instance; onMeasure and onDraw both step
     * by it, but the bitmaps are drawn at their own size.
     */
    public static int iconWidth = 100;
    public static int iconHeight = 100;

    int viewWidth;

    List<App> apps;
    Paint paint;
    public SummaryAppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public void initPaint(){
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    public void setApps(List<App> apps) {
        this.apps = apps;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows an exact spec, is capped at 500 under an at-most spec, and is 500 when
        // unspecified.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        /*
        calculate the required width needed for the view
         */

        if (widthMode == MeasureSpec.EXACTLY) {
            viewWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            viewWidth =  Math.min(500,widthSize);
        } else {
            viewWidth=500;
        }
        /*
        calculate the required height to fit all the apps in the list
         */

        if(apps!=null){
            int itemWidth = 0;
            // Starts with one row when the list is not empty; e.g. ten apps in a width of 500 wrap
            // after the fourth and eighth icon, giving three rows and 360 pixels.
            int itemHeight = apps.size()==0?0:iconHeight+verticalSpacing;
            for (int i =0;i< apps.size();i++){
                itemWidth += iconWidth+ horizontalSpacing;
                // For a width of 500, the limit is 400, so a row fills after 4 icons (4 x 120 =
                // 480), as onDraw wraps. A row is added only when more icons follow.
                if(itemWidth>=viewWidth-iconWidth && i < apps.size()-1){
                    itemHeight += iconHeight + verticalSpacing;
                    itemWidth=0;
                }
            }
            contentHeight = itemHeight;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // With a null list, contentHeight keeps the value from the previous measure, starting from
        // 0.
        int desiredHeight = contentHeight;
        if (heightMode == MeasureSpec.EXACTLY) {
            contentHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            contentHeight =  Math.min(desiredHeight,heightSize);
        } else {
            contentHeight=desiredHeight;
        }
        setMeasuredDimension(viewWidth, contentHeight);
    }

    int contentHeight = 0;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(apps!=null){
            int x = 0;
            int y = 0;
            for(int i =0; i< apps.size() ; i++){
                Bitmap icon = apps.get(i).icon;
                canvas.drawBitmap(icon,x, y, paint);
                x+=iconWidth+ horizontalSpacing;
                // Same test as in onMeasure, so the drawn rows match the measured height.
                if(x>=viewWidth - iconWidth){
                    y +=iconHeight+verticalSpacing;
                    x = 0;
                }
            }
        }
    }
}

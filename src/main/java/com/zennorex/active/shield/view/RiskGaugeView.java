/*
 * Draws a round gauge: a 300-degree base arc, a coloured arc whose sweep grows with a risk value,
 * and that value's whole part as centred text. The constructor reads risk, category and stroke
 * width from XML attributes. onSizeChanged fits the arc rectangles to the shorter side, and onDraw
 * uses them with the text bounds that setRisk measures.
 */
package com.zennorex.active.shield.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zennorex.active.shield.R;

public class RiskGaugeView extends View{

    /**
     * Stroke width in pixels for both arcs and the inset of the arc box; 50 when the attribute is
     * absent.
     */
    private int strokeWidth =0;
    
    private RectF outerRect;
    private RectF gaugeRect;

    private Rect textRect;
    private float risk  =0;
    private int riskCategory =0;

    
    private Paint textPaint;
    private Paint borderPaint;
    private Paint basePaint;
    private Paint progressPaint;

    public RiskGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.RiskGaugeChart,
                0, 0);

        try {
            textRect  = new Rect();
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(36.0f * getResources().getDisplayMetrics().density);
            strokeWidth =  a.getDimensionPixelSize(R.styleable.RiskGaugeChart_gaugeStrokeWidth
                    , 50);
            risk = a.getFloat(R.styleable.RiskGaugeChart_gaugeRisk, 0);
            // textPaint and textRect exist by now, so the bounds can be measured; false skips
            // invalidate while the view is still being built.
            setRisk(risk,false);
            initPaints();

            // Read after initPaints so setRiskCategory finds progressPaint set and applies the
            // colour.
            riskCategory = a.getInteger(R.styleable.RiskGaugeChart_gaugeRiskCategory, 0);
            setRiskCategory(riskCategory,false);

        } finally {
            a.recycle();
        }
    }

    private void initPaints() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);

        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setStrokeWidth(strokeWidth);
        basePaint.setColor(getResources().getColor(R.color.light_white));
        basePaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setRisk(float risk,boolean invalidate){
        this.risk = risk;
        // Measures the truncated integer text, e.g. 42.9 gives "42", so onDraw can centre it by
        // half its width and height.
        textPaint.getTextBounds(String.valueOf((int) this.risk), 0, String.valueOf((int)this.risk).length(), textRect);
        if(invalidate){
            invalidate();
        }
    }

    /**
     * Maps 0 to green, 1 to yellow and 2 or 3 to white; any other value leaves the paint's current
     * colour.
     */
    private void setRiskCategory(int riskCategory,boolean invalidate){
        if(progressPaint !=null) {
            if (riskCategory == 0) {
                progressPaint.setColor(Color.GREEN);
            } else if (riskCategory == 1) {
                progressPaint.setColor(Color.YELLOW);
            } else if (riskCategory == 2) {
                progressPaint.setColor(Color.WHITE);
            } else if (riskCategory == 3) {
                progressPaint.setColor(Color.WHITE);
            }
            if (invalidate)
                invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {

        // The arc box is a square on the shorter side less one stroke, inset by a stroke so the
        // round-capped stroke stays inside; for 400 by 300 with stroke 50 it spans 50 to 250 on
        // both axes.
        int x2 =  0, y2 = 0;
        if(newWidth < newHeight){
            x2 = newWidth - strokeWidth;
            y2 = newWidth - strokeWidth;
        }else {
            x2 = newHeight- strokeWidth;
            y2 = newHeight- strokeWidth;
        }

        outerRect =  new RectF(strokeWidth, strokeWidth, x2, y2);
        gaugeRect =  new RectF(outerRect);
        gaugeRect.offsetTo(outerRect.left+ strokeWidth/2, outerRect.top+ strokeWidth/2);
        gaugeRect.right = gaugeRect.width()+strokeWidth/4;
        gaugeRect.bottom = gaugeRect.height()+strokeWidth/4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(outerRect,120,300,false,basePaint);
        // Starts where the base arc starts, at 3 degrees per unit, so a risk of 100 fills the full
        // 300 degrees; the cast drops fractions of a degree.
        canvas.drawArc(outerRect,120,(int)(3*risk),false,progressPaint);
        canvas.drawText(String.valueOf((int) risk), gaugeRect.centerX()- textRect.width()/2,
                gaugeRect.centerY()+ textRect.height()/2, textPaint);
    }
}

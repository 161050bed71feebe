/*
 * Builds a card by inflating the category_card layout into itself and keeping its header text,
 * two-line summary, side image and progress bar. Every constructor runs the same setup, and the
 * three setters pass text or a drawable straight to those children.
 */
package com.zennorex.active.shield.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennorex.active.shield.R;

public class CategoryCardView extends RelativeLayout{


    public CategoryCardView(Context context) {
        super(context);
        initViews();
    }

    public CategoryCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CategoryCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children here, so the lookups
        // below find them only after this call.
        inflate(getContext(), R.layout.category_card, this);
        headerTitle =  (TextView) findViewById(R.id.main_header_title);
        summaryText =  (TextView) findViewById(R.id.main_summary);
        sideImage = (ImageView) findViewById(R.id.img_side_protection);
        statusProgress = (ProgressBar) findViewById(R.id.status_progress);
        summaryText.setLines(2);
    }

    public void setMainTextHeader(String text){
        headerTitle.setText(text);
    };
    public void setMainSummary(String text){
        summaryText.setText(text);
    };

    public void setSideImage(Drawable image){
        sideImage.setImageDrawable(image);
    };
    /**
     * Filled by initViews; the progress bar has no setter, so callers reach it through this public
     * field.
     */
    public TextView headerTitle;
    public TextView summaryText;

    public ImageView sideImage;
    public ProgressBar statusProgress;


}

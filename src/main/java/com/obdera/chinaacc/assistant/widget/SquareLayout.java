/*
 * RelativeLayout that always lays itself out as a square whose side equals its measured width.
 */
package com.obdera.chinaacc.assistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 
 * 
 * 自定义正方形布局
 * 
 */
public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec's size for AT_MOST and EXACTLY, or 0 for UNSPECIFIED, so
        // the width can be read back next.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        // Both specs use this width, so the parent's height is ignored; for example, a width of
        // 300 measures 300 by 300.
        final int childWidthSize = getMeasuredWidth();
        // 高度和宽度一样  
        super.onMeasure(MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY));
    
    }
}

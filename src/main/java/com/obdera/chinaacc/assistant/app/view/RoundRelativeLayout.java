/*
 * Relative layout that fills two wedges in home_bg_color at its top-left and top-right corners, so
 * its top edge looks rounded against a background of that color. As a ViewGroup, its onDraw runs
 * only when the view is not flagged as will-not-draw, for example when it has a background.
 */
package com.obdera.chinaacc.assistant.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.assistant.R;

public class RoundRelativeLayout  extends RelativeLayout{
    private Paint paint;
    private int radius;
    private Path leftPath;
    private Path rightPath;
    private Context context;
    public RoundRelativeLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();

    }

    private void initView(){
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.home_bg_color));
        paint.setAntiAlias(true);
        // The corner radius is 12dp, converted to pixels with the same rounding as dpToPx.
        radius = dpToPx(12);
        leftPath = new Path();
        rightPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both paths are reset and rebuilt on every draw, because the right wedge depends on the
        // current width. The left wedge goes from the corner down to (0,r), then along the arc
        // from 180° to 270° to (r,0).
        leftPath.reset();
        leftPath.moveTo(0,0);
        leftPath.lineTo(0,radius);
        leftPath.arcTo(new RectF(new Rect(0,0,radius*2,radius*2)),180,90);
        leftPath.lineTo(radius,0);
        rightPath.reset();
        rightPath.moveTo(getWidth(),0);
        rightPath.lineTo(getWidth()-radius,0);
        // Mirror of the left wedge. The arc runs from 270° to 360° in the oval at the right edge,
        // ending at (width, r).
        rightPath.arcTo(new RectF(new Rect(getWidth()-radius*2,0,getWidth(),radius*2)),270,90);
        rightPath.lineTo(getWidth(),radius);
        canvas.drawPath(leftPath,paint);
        canvas.drawPath(rightPath,paint);
        // Children are drawn later by dispatchDraw, so they appear above the wedges.
        super.onDraw(canvas);
    }

    public int dpToPx(float dpValue) {
        // Adding 0.5 rounds to the nearest pixel. For example, 12dp at density 1.5 gives exactly
        // 18.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}

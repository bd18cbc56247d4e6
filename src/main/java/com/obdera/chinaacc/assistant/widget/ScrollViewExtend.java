/*
 * ScrollView that leaves mostly horizontal gestures to its children. It totals the absolute x and
 * y movement since each ACTION_DOWN across calls to onInterceptTouchEvent.
 */
package com.obdera.chinaacc.assistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewExtend extends ScrollView {
    public ScrollViewExtend(Context context) {
        super(context);
    }
    public ScrollViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ScrollViewExtend(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Running totals and last positions; ACTION_DOWN resets them for each new gesture.
     */
    private float sumDeltaX;
    private float sumDeltaY;
    private float lastX;
    private float lastY;
    
    // 横向滑动距离大于纵向时不拦截，交给子视图处理
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                sumDeltaX += Math.abs(curX - lastX);
                sumDeltaY += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                // For example, moves of (5, 2) and then (4, 3) give totals 9 against 5, so the
                // gesture is not taken. Otherwise the decision falls to ScrollView's own logic.
                if(sumDeltaX > sumDeltaY){
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                sumDeltaX = 0;
                sumDeltaY = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

}

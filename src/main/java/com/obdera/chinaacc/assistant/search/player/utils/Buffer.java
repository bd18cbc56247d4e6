/*
 * RelativeLayout that fills itself with the player_buffer layout, so it can be created from code
 * or from XML; every constructor stores the context and then runs initView.
 */
package com.obdera.chinaacc.assistant.search.player.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.assistant.R;

public class Buffer extends RelativeLayout {

    private Context context;
    private ImageView imageView;

    public Buffer(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public Buffer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public Buffer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {

        // Inflated without a parent, then given wrap_content params before being added as the only
        // child.
        View view = View.inflate(context, R.layout.player_buffer, null);
        view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        imageView = ((ImageView) view.findViewById(R.id.imageView1));

        addView(view);
    }

}

/*
 * Full-width popup built from the popup_exit_player layout, holding an exit and a cancel button.
 */
package com.obdera.chinaacc.assistant.search.player.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obdera.chinaacc.assistant.R;

public class ExitPopupWindow extends PopupWindow {
    /**
     * 视图
     */
    private View contentView;
    private Button exitButton, cancelButton;

    @SuppressWarnings("deprecation")
    public ExitPopupWindow(Context context, View.OnClickListener clickListener) {
        super(context);

        // Inflated with no parent, so the width and height set below decide the popup's size.
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popup_exit_player, null);

        exitButton = (Button) contentView.findViewById(R.id.bt_exit);
        cancelButton = (Button) contentView.findViewById(R.id.bt_cancel);
        // Both buttons share one listener, so the caller tells them apart by view id, bt_exit or
        // bt_cancel.
        exitButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Semi-transparent black background drawable.
        setBackgroundDrawable(new ColorDrawable(0x44000000));
    }
}

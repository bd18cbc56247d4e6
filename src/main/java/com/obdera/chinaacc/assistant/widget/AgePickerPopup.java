/*
 * Shows a full-screen popup with one number wheel for picking an age, starting from the age stored
 * in UserPrefs. The constructor runs init, which reads the stored age, inflates the layout, finds
 * the views, builds the listener and then wires it to the wheel in setupWheel. Scrolling only
 * updates selectedAge. Confirm writes the age to the settings and to LocalDataDao, then sends it
 * to the caller's Handler. Cancel or a tap on the outside view just closes the popup.
 */
package com.obdera.chinaacc.assistant.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.widget.wheelview.NumberWheelAdapter;
import com.obdera.chinaacc.assistant.widget.wheelview.OnWheelChangedListener;
import com.obdera.chinaacc.assistant.widget.wheelview.WheelView;

/**
 * 
 * 
 * 选择年龄部件
 * 
 */
public class AgePickerPopup extends PopupWindow implements View.OnClickListener {
    private Context context;

    // 外侧
    private View outsideView;
    // 轮盘
    private WheelView wheelView;
    // 确定 取消
    private TextView cancelView;
    private TextView confirmView;

    // 轮盘选择变化监听器
    private OnWheelChangedListener wheelListener;
    private NumberWheelAdapter wheelAdapter;

    // 选中的年龄
    private int selectedAge;

    private LocalDataDao profileUpdater;

    // 全局配置
    private UserPrefs settings;

    // 主页面Handler
    private Handler handler;

    // 在主窗口显示
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The stored age is reread on every showing, so unconfirmed scrolling from an earlier
        // showing is dropped; a non-empty value must parse as a decimal integer or parseInt throws
        // NumberFormatException.
        if (settings.getAge().equals("")) {
            selectedAge = 0;
            
        } else {
            selectedAge = Integer.parseInt(settings.getAge());
        }
        wheelView.setCurrentItem(selectedAge);
        super.showAtLocation(parent, gravity, x, y);
    }

    // 构造函数
    public AgePickerPopup(Context context, Handler handler) {
        super(context);
        this.context = context;
        settings = UserPrefs.getInstance();
        this.handler = handler;
        // 设置动画效果
        setAnimationStyle(R.style.PopupAnimation);
        init();
    }

    // 初始化布局
    private void init() {
        profileUpdater = new LocalDataDao();
        if (settings.getAge().equals("")) {
            selectedAge = 0;
        } else {
            selectedAge = Integer.parseInt(settings.getAge());
        }
        // Filling the screen lets the outside view cover everything around the wheel, so taps
        // there reach onClick and close the popup.
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.FILL_PARENT);
        setOutsideTouchable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.view_select_onewheel, null);
        setContentView(view);
        // PopupWindow needs a non-null background to handle back-key and outside-touch dismissal.
        setBackgroundDrawable(new BitmapDrawable());
        bindViews(view);
        bindListeners();
        setupWheel();
    }

    // 绑定视图
    private void bindViews(View view) {
        outsideView = (View) view.findViewById(R.id.outside);
        wheelView = (WheelView) view.findViewById(R.id.wheel);
        cancelView = (TextView) view.findViewById(R.id.cancel);
        confirmView = (TextView) view.findViewById(R.id.confirm);
    }

    // 绑定监听器
    private void bindListeners() {
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        outsideView.setOnClickListener(this);
        // Only created here; setupWheel attaches it, so bindListeners must run before setupWheel.
        wheelListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                selectedAge = newValue;
            }
        };
    }

    // 设置轮盘
    private void setupWheel() {
        // Built with bounds 0 and 100. Because the index is taken as the age, a stored age outside
        // that range has no matching row.
        wheelAdapter = new NumberWheelAdapter(context, 0, 100);
        // Set before the listener is attached, so restoring the start position does not run
        // onChanged.
        wheelView.setCurrentItem(selectedAge);
        wheelView.addChangingListener(wheelListener);
        wheelView.setViewAdapter(wheelAdapter);
        wheelView.setMidTextColor(context.getResources().getColor(R.color.area_wheel_selected));
        wheelView.setOtherTextColor(context.getResources().getColor(R.color.area_wheel_unselect));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 取消
            case R.id.cancel:
                dismiss();
                break;
            // 确定
            case R.id.confirm:
                // Saves to the settings first, then stores the value for the current user id, then
                // notifies the page. The message carries the age as text; for example, index 25
                // sends "25" with what set to 2.
                settings.setAge(selectedAge + "");
                profileUpdater.updateAge(settings.getUid(), selectedAge + "");
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = selectedAge + "";
                handler.sendMessage(msg);
                dismiss();
                break;
            // 外侧
            case R.id.outside:
                dismiss();
                break;

        }

    }

}

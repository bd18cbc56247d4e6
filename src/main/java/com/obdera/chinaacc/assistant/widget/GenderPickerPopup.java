/*
 * Shows a full-screen popup with one wheel for picking a gender, mapping the stored text "保密", "男"
 * or "女" to rows 0, 1 and 2. The constructor runs init, which reads the stored value, inflates the
 * shared one-wheel layout, finds the views, builds the listener and attaches it in setupWheel.
 * Scrolling only updates selectedGender. Confirm maps the row back to text, saves it to UserPrefs
 * and LocalDataDao, and sends the row number to the caller's Handler. Cancel and the outside view
 * only dismiss.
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
import com.obdera.chinaacc.assistant.widget.wheelview.GenderWheelAdapter;
import com.obdera.chinaacc.assistant.widget.wheelview.OnWheelChangedListener;
import com.obdera.chinaacc.assistant.widget.wheelview.WheelView;

/**
 * 
 * 
 * 选择性别部件
 * 
 */
public class GenderPickerPopup extends PopupWindow implements View.OnClickListener {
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
    private GenderWheelAdapter genderAdapter;

    // 选中的性别
    private int selectedGender;

    private LocalDataDao profileUpdater;

    // 全局配置
    private UserPrefs settings;

    // 主页面Handler
    private Handler handler;

    // 在主窗口显示
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The stored value is reread on every showing. If it matches none of the known texts,
        // selectedGender keeps whatever value it had before.
        if (settings.getSex().equals("") || settings.getSex().equals("保密")) {
            selectedGender = 0;
        } else {
            String sexInCache = settings.getSex();
            if (sexInCache.equals("男")) {
                selectedGender = 1;
            }
            else if(sexInCache.equals("女")){
                selectedGender = 2;
            }
        }
        wheelView.setCurrentItem(selectedGender);
        super.showAtLocation(parent, gravity, x, y);
    }

    // 构造函数
    public GenderPickerPopup(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        settings = UserPrefs.getInstance();
        // 设置动画效果
        setAnimationStyle(R.style.AnimBottom);
        init();
    }

    // 初始化布局
    private void init() {
        profileUpdater = new LocalDataDao();
        if (settings.getSex().equals("") || settings.getSex().equals("保密")) {
            selectedGender = 0;
        } else {
            String sexInCache = settings.getSex();
            if (sexInCache.equals("男")) {
                selectedGender = 1;
            }
            else if(sexInCache.equals("女")){
                selectedGender = 2;
            }
        }
        // Outside-touch mode is left at the PopupWindow default here; the full-screen outside view
        // handles closing.
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.FILL_PARENT);
        View view = LayoutInflater.from(context).inflate(R.layout.view_select_onewheel, null);
        setContentView(view);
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
        // Only created here; setupWheel attaches it, so this must run first.
        wheelListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                selectedGender = newValue;
            }
        };
    }

    // 设置轮盘
    private void setupWheel() {
        genderAdapter = new GenderWheelAdapter(context);
        // Set before the listener is attached, so the start position does not run onChanged.
        wheelView.setCurrentItem(selectedGender);
        wheelView.addChangingListener(wheelListener);
        wheelView.setViewAdapter(genderAdapter);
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
                // Reverses the mapping used in showAtLocation. An index outside 0 to 2 would leave
                // an empty string.
                String sex = "";
                if (selectedGender == 0) {
                    sex = "保密";
                } else if (selectedGender == 1) {
                    sex = "男";
                } else if (selectedGender == 2) {
                    sex = "女";
                }
                settings.setSex(sex);
                profileUpdater.updateSex(settings.getUid(), sex);
                Message msg = handler.obtainMessage();
                msg.what = 3;
                // Sends the row number as text, not the gender word; for example, "女" sends "2",
                // with what set to 3.
                msg.obj = selectedGender + "";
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

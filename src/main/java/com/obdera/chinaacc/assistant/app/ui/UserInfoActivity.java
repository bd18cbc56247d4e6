/*
 * Shows the user's age, region and sex on a profile screen and lets each one be changed through a
 * popup that opens at the bottom. initData reads the stored values from UserPrefs. loadUserInfo
 * turns them into display text and builds the three popups around the shared handler, so each
 * choice comes back as a message. The handler rewrites the matching text view and sets dirty, and
 * onStop calls UserInfoUpdater.update only when dirty is set. The password row opens a separate
 * screen and the back icon closes this one.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.dao.RegionDao;
import com.obdera.chinaacc.assistant.app.request.UserInfoUpdater;
import com.obdera.chinaacc.assistant.app.entity.KeyValue;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.entity.TripleTag;
import com.obdera.chinaacc.assistant.app.util.ScreenUtils;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.widget.AgePickerPopup;
import com.obdera.chinaacc.assistant.widget.AreaPickerPopup;
import com.obdera.chinaacc.assistant.widget.GenderPickerPopup;
import com.obdera.frame.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人信息页面
 */
public class UserInfoActivity extends AppBaseActivity {
    private RelativeLayout ageLayout;
    private RelativeLayout cityLayout;
    private RelativeLayout sexLayout;
    private RelativeLayout pswLayout;
    private LocalDataDao userHelper;
    private Handler handler;
    private TextView ageText, cityText, sexText, titleText;
    private ImageView headLeftIcon;
    private String province, city, age, sex;
    private Intent intent;
    private LinearLayout rootLayout;
    private AgePickerPopup agePopup;
    private GenderPickerPopup sexPopup;
    private AreaPickerPopup cityPopup;
    private UserPrefs userSettings;
    /**
     * Set by every handled popup message, including a choice of 保密. It is never reset to false in
     * this class, so once it is set, every later onStop calls update.
     */
    private boolean dirty = false;
    private UserInfoUpdater userSaver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because it reads the text views, the handler and the age, sex
        // and region strings. The equals calls in loadUserInfo throw NullPointerException if those
        // strings are still null at this point.
        loadUserInfo();
    }

    @Override
    protected void initLayout() {

        setContentView(R.layout.act_user_info);
    }

    @Override
    protected void findViews() {
        rootLayout = (LinearLayout) findViewById(R.id.view);
        ageLayout = (RelativeLayout) findViewById(R.id.rl_age);
        cityLayout = (RelativeLayout) findViewById(R.id.rl_city);
        sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);
        pswLayout = (RelativeLayout) findViewById(R.id.rl_psw);

        ageText = (TextView) findViewById(R.id.tv_age);
        cityText = (TextView) findViewById(R.id.tv_city);
        sexText = (TextView) findViewById(R.id.tv_sex);
        headLeftIcon = (ImageView) findViewById(R.id.iv_head_left);
        titleText = (TextView) findViewById(R.id.tv_head_title);
        titleText.setText("个人资料");
        headLeftIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListeners() {
        ageLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        pswLayout.setOnClickListener(this);
        headLeftIcon.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // 获取屏幕尺寸
        int[] values = ScreenUtils.getScreenSize(activity);
        Logger.debug("dev", "Width::" + values[0] + " , Height::" + values[1]);
        PageExtra.setScreenWidth(values[0]);
        PageExtra.setScreenHeight(values[1]);
        userHelper = new LocalDataDao();
        userSettings = UserPrefs.getInstance();
        // Snapshot of the stored profile that loadUserInfo formats for display; of these fields,
        // only province and city are later overwritten, by a region choice.
        age = userSettings.getAge();
        city = userSettings.getCityName();
        province = userSettings.getProvinceName();
        sex = userSettings.getSex();
        // Created here but used only from onStop, and only when dirty is set.
        userSaver = new UserInfoUpdater(activity);

    }

    // 加载用户的基本信息,并且设置三个弹出窗口
    private void loadUserInfo() {
        // The region data is read synchronously on this thread, so the dialog opens and closes
        // within this one call.
        showLoadingMessage("正在加载,请稍候...");
        RegionDao dao = new RegionDao();
        List<KeyValue> provinces = dao.getProvinces();
        // Maps each province to its cities, with one DAO query per province. KeyValue is the
        // HashMap key, so lookups depend on its equals and hashCode.
        HashMap<KeyValue, List<TripleTag>> data = new HashMap<KeyValue, List<TripleTag>>();
        for (KeyValue p : provinces) {
            data.put(p, dao.getCitiesByProvince(p));
        }

        // All three popups report back through handler; initHandler handles what values 2 (age), 3
        // (sex) and 4 (region).
        agePopup = new AgePickerPopup(activity, handler);
        sexPopup = new GenderPickerPopup(activity, handler);
        cityPopup = new AreaPickerPopup(activity, provinces, data, handler);

        // Only the exact strings 男 and 女 are shown as stored; anything else, including an empty
        // string, shows 保密.
        if (sex.equals("男")) {
            sexText.setText(sex);
        } else if (sex.equals("女")) {
            sexText.setText(sex);
        } else {
            sexText.setText("保密");
        }

        // A region is shown only when both parts are set; for example, a province with an empty
        // city still shows 保密.
        if (province.equals("") || city.equals("")) {
            cityText.setText("保密");
        } else {
            cityText.setText(province + " " + city);
        }
        // An age of "0" and an empty age are both shown as 保密.
        if (age.equals("0") || age.equals("")) {
            ageText.setText("保密");
        } else {
            ageText.setText(age);
        }

        dismissLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        // Each picker opens anchored to the bottom of rootLayout with no offset.
        switch (v.getId()) {
        case R.id.rl_sex:
            sexPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            break;
        case R.id.rl_city:
            cityPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            break;
        case R.id.rl_age:
            agePopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            break;
        case R.id.rl_psw:
            intent = new Intent(activity, ModifyPassWordAct.class);
            startActivity(intent);
            break;
        case R.id.iv_head_left:
            finish();
            // Called right after finish so that the exit uses these two animations.
            activity.overridePendingTransition(R.anim.activity_anim, R.anim.push_bottom_out);
            break;
        default:
            break;
        }
    }

    @Override
    protected void initHandler() {
        // new Handler() binds to the looper of the thread running initHandler, so the text updates
        // in handleMessage run on that thread.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                // 选择年龄
                case 2:
                    // An obj of "0" means the age is kept private. Any other value is shown
                    // through string concatenation, which also works when obj is not a String.
                    if (msg.obj.equals("0")) {
                        ageText.setText("保密");
                    } else {
                        ageText.setText("" + msg.obj);
                    }
                    dirty = true;
                    break;
                // 选择性别
                case 3:

                    // Sex codes are 0 for private, 1 for 男生, and any other value for 女生. Only the
                    // label changes; the sex field keeps its loaded value.
                    if (msg.obj.equals("0")) {
                        sexText.setText("保密");
                    } else if (msg.obj.equals("1")) {
                        sexText.setText("男生");
                    } else {
                        sexText.setText("女生");
                    }
                    dirty = true;
                    break;

                // 选择地区
                case 4:
                    // A region pick carries province and city in the message Bundle, and these
                    // overwrite the values read from UserPrefs. Choosing 保密 leaves both fields
                    // unchanged.
                    if (msg.obj.equals("0")) {
                        cityText.setText("保密");
                    } else {
                        Bundle bundle = msg.getData();
                        province = ((String) bundle.get("province"));
                        city = ((String) bundle.get("city"));
                        cityText.setText(province + " " + city);
                    }
                    dirty = true;
                    break;

                default:
                    break;
                }
                super.handleMessage(msg);
            }

        };
    }

    @Override
    public void onStop() {
        super.onStop();
        // Changes are saved when the screen stops rather than after each choice, so several edits
        // lead to a single update call.
        if (dirty)
            userSaver.update();
    }
}

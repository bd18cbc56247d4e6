/*
 * Shows a full-screen popup with two linked wheels, province and city. The caller supplies the
 * province list and a map from each province to its cities. init restores the saved province and
 * city from UserPrefs through RegionDao. Moving the province wheel swaps the city list and resets
 * the city wheel to its first row. Moving the city wheel picks from the current list. Province row
 * 0 means no region, and row n means provinces.get(n - 1). Confirm runs saveSelection and then
 * sendResult, which persist and report the choice. Cancel and the outside view only dismiss.
 */
package com.obdera.chinaacc.assistant.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.dao.RegionDao;
import com.obdera.chinaacc.assistant.app.entity.KeyValue;
import com.obdera.chinaacc.assistant.app.entity.TripleTag;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.widget.wheelview.CityWheelAdapter;
import com.obdera.chinaacc.assistant.widget.wheelview.OnWheelChangedListener;
import com.obdera.chinaacc.assistant.widget.wheelview.ProvinceWheelAdapter;
import com.obdera.chinaacc.assistant.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 
 * 选择地区部件
 * 
 */
public class AreaPickerPopup extends PopupWindow implements View.OnClickListener {
    private Context context;

    // 外侧
    private View outsideView;
    // 轮盘
    private WheelView provinceWheel;
    private WheelView cityWheel;
    // 确定 取消
    private TextView cancelView;
    private TextView confirmView;

    // 轮盘选择变化监听器
    private OnWheelChangedListener provinceListener;
    private OnWheelChangedListener cityListener;
    private ProvinceWheelAdapter provinceAdapter;
    private CityWheelAdapter cityAdapter;

    // 从轮盘上选取的省市
    private int provinceIndex;
    private int cityIndex;

    // 存在缓存中的省市编号
    private int selectedProvinceIndex;
    private int selectedCityIndex;

    // 省市数据
    private List<TripleTag> cities;
    /**
     * A single empty TripleTag, so the city wheel has one blank row while no province is chosen.
     */
    private List<TripleTag> defaultCities = new ArrayList<TripleTag>();
    private List<KeyValue> provinces;
    private HashMap<KeyValue, List<TripleTag>> areaMap;

    // 选中的省市数据
    private TripleTag selectedCity;
    private KeyValue selectedProvince;

    // 区域数据库模型
    private RegionDao regionDao;

    private Bundle bundle;

    private LocalDataDao profileUpdater;
    
    // 全局配置
    private UserPrefs settings;

    // 主页面Handler对象
    private Handler handler;

    // 在主窗口显示时设置选中项
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Province goes first: if moving it fires its listener, that resets the city wheel to row
        // 0, so the city position set afterwards is the one that stays.
        provinceWheel.setCurrentItem(selectedProvinceIndex);
        cityWheel.setCurrentItem(selectedCityIndex);
        super.showAtLocation(parent, gravity, x, y);
    }

    // 构造函数
    public AreaPickerPopup(Context context, List<KeyValue> provinces, HashMap<KeyValue, List<TripleTag>> areaMap,
            Handler handler) {
        super(context);
        this.context = context;
        this.provinces = provinces;
        this.areaMap = areaMap;
        this.handler = handler;
        settings = UserPrefs.getInstance();
        // 设置动画效果
        setAnimationStyle(R.style.PopupAnimation);
        init();
    }

    // 初始化
    private void init() {
        bundle = new Bundle();
        regionDao = new RegionDao();
        profileUpdater = new LocalDataDao();
        // Added once here, so defaultCities always holds exactly one item.
        defaultCities.add(new TripleTag());
        // With no saved province, both wheels start at row 0 and the confirmed indexes keep their
        // default 0.
        if (settings.getProvinceId().equals("")) {
            provinceIndex = 0;
            cityIndex = 0;
            cities = defaultCities;
        } else {
            String sProvinceId = settings.getProvinceId();
            String sCityId = settings.getCityId();
            selectedProvince = regionDao.getProvince(sProvinceId);
            selectedCity = regionDao.getCity(sCityId);
            cities = areaMap.get(selectedProvince);
            // Adds 1 because row 0 is the no-region row. A province missing from the list gives
            // indexOf -1 and so row 0.
            selectedProvinceIndex = provinceIndex = provinces.indexOf(selectedProvince) + 1;
            selectedCityIndex = cityIndex = cities.indexOf(selectedCity);
        }
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.FILL_PARENT);
        // Unlike the age picker, outside touches are not passed to the window here; closing relies
        // on the outside view's click.
        setOutsideTouchable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.view_wheel, null);
        setContentView(view);
        setBackgroundDrawable(new BitmapDrawable());
        bindViews(view);
        bindListeners();
        setupWheels();

    }

    // 绑定视图
    private void bindViews(View view) {
        outsideView = (View) view.findViewById(R.id.outside);
        provinceWheel = (WheelView) view.findViewById(R.id.wv_province);
        cityWheel = (WheelView) view.findViewById(R.id.wv_city);
        cancelView = (TextView) view.findViewById(R.id.cancel);
        confirmView = (TextView) view.findViewById(R.id.confirm);
    }

    // 绑定监听器
    private void bindListeners() {
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        outsideView.setOnClickListener(this);
        // Created before setupWheels so they exist when attached there; they read cityAdapter and
        // cityWheel, which setupWheels assigns.
        provinceListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Row 0 only shows the blank city. The cities and selectedCity fields keep their
                // previous values.
                if (newValue == 0) {
                    cityAdapter.setItems(defaultCities);
                } else {
                    // Rows are shifted by one against the list; for example, row 3 selects
                    // provinces.get(2).
                    selectedProvince = provinces.get(newValue - 1);
                    cities = areaMap.get(selectedProvince);
                    cityAdapter.setItems(cities);
                    cityWheel.setCurrentItem(0);
                    // Keeps selectedCity in step with the wheel reset just above; the province's
                    // city list must not be empty.
                    selectedCity = cities.get(0);
                }
                cityAdapter.notifyDataChanged();

            }
        };
        cityListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Indexes the list the province listener last loaded, so the city pick always
                // belongs to the selected province.
                selectedCity = cities.get(newValue);
            }
        };
    }

    // 设置轮盘
    private void setupWheels() {
        // Adapters are sized from the lists given here. The city adapter later gets new lists
        // through setItems.
        provinceAdapter = new ProvinceWheelAdapter(context, provinces.size(), provinces, provinceWheel);
        cityAdapter = new CityWheelAdapter(context, cities.size(), cities, cityWheel);
        // Positions are set before either listener is attached, so restoring them does not trigger
        // the province listener's city reset.
        provinceWheel.setCurrentItem(provinceIndex);
        cityWheel.setCurrentItem(cityIndex);
        cityWheel.setViewAdapter(cityAdapter);
        cityWheel.addChangingListener(cityListener);
        cityWheel.setMidTextColor(context.getResources().getColor(R.color.area_wheel_selected));
        cityWheel.setOtherTextColor(context.getResources().getColor(R.color.area_wheel_unselect));
        provinceWheel.setViewAdapter(provinceAdapter);
        provinceWheel.addChangingListener(provinceListener);
        provinceWheel.setMidTextColor(context.getResources().getColor(R.color.area_wheel_selected));
        provinceWheel.setOtherTextColor(context.getResources().getColor(R.color.area_wheel_unselect));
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
                // Saves before sending; both steps read the same selectedProvince and
                // selectedCity.
                saveSelection();
                sendResult();
                dismiss();
                break;
            // 外侧
            case R.id.outside:
                dismiss();
                break;

        }

    }

    // 发送选择结果
    private void sendResult() {
        Message msg = handler.obtainMessage();
        msg.what = 4;
        // Sends "0" for no region. Otherwise it sends "1" plus a Bundle holding the province value
        // under "province" and the city label under "city". The same Bundle field is filled again
        // on each send.
        if (provinceWheel.getCurrentItem() == 0) {
            msg.obj = "0";
        } else {
            msg.obj = "1";
            bundle.putString("province", selectedProvince.getValue());
            bundle.putString("city", selectedCity.getLabel());
            msg.setData(bundle);
        }
        handler.sendMessage(msg);
    }

    // 保存选择
    private void saveSelection() {
        // Stored so the next showAtLocation opens on this row.
        selectedProvinceIndex = provinceWheel.getCurrentItem();
        // 若未选择地区，则清空地区信息
        if (selectedProvinceIndex == 0) {
            // 清空缓存中的省市
            settings.setProvinceId("");
            settings.setCityId("");
            settings.setProvinceName("");
            settings.setCityName("");
            // 在数据库中更新省市
            profileUpdater.updateAddress(settings.getUid(), "");
        }
        // 否则，更新地区信息
        else {
            // Stored so the next showAtLocation opens on this city row.
            selectedCityIndex = cityWheel.getCurrentItem();
            String sProvinceId = selectedProvince.getKey();
            String sCityId = selectedCity.getCode();
            String sProvinceName = selectedProvince.getValue();
            String sCityName = selectedCity.getLabel();
            // 更新缓存中的省市
            settings.setProvinceId(sProvinceId);
            settings.setCityId(sCityId);
            settings.setProvinceName(sProvinceName);
            settings.setCityName(sCityName);
            // 存入数据库
            String address = sProvinceId + "," + sProvinceName + "|" + sCityId + "," + sCityName;
            // 在数据库中更新省市
            profileUpdater.updateAddress(settings.getUid(), address);
        }
    }
}

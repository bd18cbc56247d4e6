/*
 * Process-wide singleton that turns accelerometer readings into shake callbacks. start registers
 * it with the system sensor manager and stop unregisters it. A reading whose x axis passes +7 or
 * -7 fires onShakePositive or onShakeNegative once, then the listener waits for x to come back
 * inside that range before firing again.
 */
package com.obdera.chinaacc.assistant.search.player.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeListener implements SensorEventListener {

    public static ShakeListener instance;
    private SensorManager sensorManager;// 管理器
    private Sensor accelerometer;// 加速度感应器
    private long lastShakeTime;// 上次触发时间
    private static Context context;
    private ShakeCallback callback;
    private boolean shakeTriggered = false;
    private String tag = "ShakeListener";

    public static ShakeListener getInstance(Context ctx) {
        if (instance == null) {
            instance = new ShakeListener();
            // The context is captured only on the first call; later calls ignore their argument.
            context = ctx;
        }
        return instance;
    }

    public void start() {
        // 获得系统服务傳感器服务
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        // 獲得加速度感應器
        if (sensorManager != null && accelerometer == null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // 注册监听
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Expects start to have run, since sensorManager is only set there.
     */
    public void stop() {
        // 取消监听
        sensorManager.unregisterListener(this);
    }

    public void setCallback(ShakeCallback cb) {
        callback = cb;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 现在检测时间
        long currentTime = System.currentTimeMillis();

        long timeInterval = currentTime - lastShakeTime;
        // Dropped readings do not update lastShakeTime, so the window is measured from the last
        // examined reading.
        if (timeInterval < 70) {
            return;
        }
        // 如果两次操作小于70ms则不检测
        lastShakeTime = currentTime;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // Example: x values 8, 9, 2, -8 fire positive once, re-arm at 2, then fire negative; the
        // flag is only set when a callback is present.
        if (x > 7) {
            if (!shakeTriggered && callback != null) {
                callback.onShakePositive();
                shakeTriggered = true;
            }
        } else if (x < -7) {
            if (!shakeTriggered && callback != null) {
                callback.onShakeNegative();
                shakeTriggered = true;
            }
        } else {
            shakeTriggered = false;
        }
    }

    public interface ShakeCallback {

        void onShakeNegative();

        void onShakePositive();
    }
}

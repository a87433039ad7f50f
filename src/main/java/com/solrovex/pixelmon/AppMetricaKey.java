package com.solrovex.pixelmon;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class AppMetricaKey extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        YandexMetricaConfig.Builder configBuilder = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY");
        // Activated here so analytics starts once per process, before any activity opens.
        YandexMetrica.activate(getApplicationContext(), configBuilder.build());

        // Takes the Application so every activity's lifecycle is tracked.
        YandexMetrica.enableActivityAutoTracking(AppMetricaKey.this);
    }
}

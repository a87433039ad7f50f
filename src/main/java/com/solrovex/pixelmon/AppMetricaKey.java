package com.solrovex.pixelmon;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class AppMetricaKey extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Placeholder in the form the library accepts: the app's own AppMetrica API key goes here.
        YandexMetricaConfig.Builder configBuilder = YandexMetricaConfig.newConfigBuilder("00000000-0000-0000-0000-000000000000");
        // Activated here so analytics starts once per process, before any activity opens.
        YandexMetrica.activate(getApplicationContext(), configBuilder.build());

        // Takes the Application so every activity's lifecycle is tracked.
        YandexMetrica.enableActivityAutoTracking(this);
    }
}

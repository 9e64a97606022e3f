package com.beldanex.musicplayer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.beldanex.musicplayer.media.PlayerUtils;

import e.d.a.c.c_2;
import e.d.a.c.d_2;
import e.d.a.c.e_2;
import e.d.a.c.j.g;

public class MyApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate and the code it reaches.
        androidx.multidex.b.l(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //Set up setting value first launch
        SharedPreferences pref = PlayerUtils.getPreferences(this);
        // Only on first launch: lock screen defaults to off, then the flag is cleared so later
        // launches keep user changes.
        if (pref.getBoolean("pref_first_launch", true)) {
            pref.edit().putBoolean("pref_enable_lock_screen", false).apply();
            pref.edit().putBoolean("pref_first_launch", false).apply();
        }
        initImageLoader();
    }

    private void initImageLoader() {
        // Display options, passed to the config below as its defaults.
        c_2 options = new c_2.b()
                .z(false)
                .w(true)
                .E(new e.d.a.c.l.c_2(400))
                .B(true)
                .u();

        e_2.b config = new e_2.b(this);

        // 50 * 1024 * 1024 = 52,428,800 bytes (50 MiB) for both size limits below.
        config.R(3)
                .v()
                .J(new e.d.a.b.b.d.c_2(50 * 1024 * 1024))
                .E(new e.d.a.b.a.c.c_2())
                .Q(3)
                .F(50 * 1024 * 1024)
                .P(g.LIFO)
                .u(options);

        // Must run before any image is requested from d_2.
        d_2.x().C(config.t());
    }

}

/*
 * A splash screen subclass that adds nothing to SplashActivity's creation behaviour.
 */
package me.telos.app.im.module.main;

import android.os.Bundle;

import me.elrania.app.im.activity.SplashActivity;

public class TelosSplashActivity extends SplashActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

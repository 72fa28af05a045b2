package com.torrarix.linkmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserIsUpgradedAndReachesMainActivity() {
        SplashScreen first = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent restart = shadowOf(first).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        assertEquals(7, RuntimeEnvironment.getApplication().getSharedPreferences("com.torrarix.linkmanager.VERSION", Context.MODE_PRIVATE).getInt("version", 1));

        SplashScreen second = Robolectric.buildActivity(SplashScreen.class, restart).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent main = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, main).setup();
    }
}

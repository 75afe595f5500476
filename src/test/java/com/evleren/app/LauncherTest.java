package com.evleren.app;

import static org.junit.Assert.assertEquals;

import com.evleren.app.Activity.activity_intro;
import com.evleren.app.Activity.activity_login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppRunner.class)
public class LauncherTest {

    @Test
    public void launcherLeadsToLogin() throws Exception {
        Robolectric.buildActivity(activity_intro.class).setup();
        assertEquals(activity_login.class, Start.follow().getClass());
    }
}

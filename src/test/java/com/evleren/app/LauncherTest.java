/*
 * Checks that starting the intro activity leads, through Start.follow, to the login activity, with
 * the shared setup that AppTest provides.
 */
package com.evleren.app;

import static org.junit.Assert.assertEquals;

import com.evleren.app.Activity.activity_intro;
import com.evleren.app.Activity.activity_login;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTest {

    @Test
    public void launcherLeadsToLogin() throws Exception {
        Robolectric.buildActivity(activity_intro.class).setup();
        assertEquals(activity_login.class, Start.follow().getClass());
    }
}

package com.evleren.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.evleren.app.Activity.activity_login;
import com.evleren.app.Pages.Home.home;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

    @Test
    public void seededPlayerReachesTheLobby() throws Exception {
        Activity login = Robolectric.buildActivity(activity_login.class).setup().get();
        Host.run(1500);
        Activity main = Host.login(login, "player1", "player123");
        assertTrue(main instanceof MainActivity);
        assertTrue(Host.until(() -> ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.mframelayout) instanceof home, 3000));
        ListView arenas = main.findViewById(R.id.lv_result);
        assertTrue(Host.until(() -> arenas.getAdapter() != null && arenas.getAdapter().getCount() == 1, 3000));
    }
}

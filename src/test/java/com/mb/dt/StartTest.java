package com.mb.dt;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cybelix.activitys.login.LoginActivity;
import com.ixreria.sm.activitys.SMMainActivity;

import org.junit.Test;

import server.User;

/** Job 1 of the start: the splash starts the connection and opens the next screen. */
public class StartTest extends AppTest {
	@Test
	public void launchWithoutSavedLoginOpensLogin() throws Exception {
		Activity next = launch();
		assertEquals(LoginActivity.class, next.getClass());
	}

	@Test
	public void launchWithSavedLoginOpensMainScreen() throws Exception {
		User u = newUser("secret1");
		Activity next = launchLoggedIn(u);
		assertEquals(SMMainActivity.class, next.getClass());
	}
}

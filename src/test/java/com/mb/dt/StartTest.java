/*
 * Checks which screen the splash hands over to: the login screen when no login is saved or the
 * server refuses the saved one, and the main screen when the server accepts it.
 */
package com.mb.dt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.cybelix.activitys.login.LoginActivity;
import com.ixvolin.util.MD5;
import com.ixreria.sm.activitys.SMMainActivity;

import org.junit.Test;

import server.User;

/** The splash starts the connection and opens the next screen. */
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

	@Test
	public void refusedSavedLoginOpensLogin() throws Exception {
		User u = newUser("secret1");
		// The credentials are saved while still valid, so the launch below sends a password the
		// server no longer matches.
		savedLogin(u);
		// the password was changed on another device since this one saved it
		u.password = new MD5().getMD5ofStrUpperCase("secret2");
		Activity next = launch();
		assertEquals(LoginActivity.class, next.getClass());
		// A refused saved login leaves the server holding no session for the user.
		assertNull(server.session(u.name));
	}
}

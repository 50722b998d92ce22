/*
 * Robolectric tests of Login, ForgotLogin and logging off, all against the stub service's users. A
 * login stores the user's code and name in the current sport's preferences, and the menu's last
 * entry switches between "Log off <name>" and "Login" on that basis. Logging off clears those
 * values and re-registers the device's push key with an empty user. The other tests cover a wrong
 * password, forgotten logins, a name with a space and login when no sport is stored.
 */
package com.dravalix.DravaLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravalix.StubTest;
import com.dravalix.wlax.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubservice.StubService;

public class LoginTest extends StubTest {

	/**
	 * Only fills the fields and clicks; callers wait for the asynchronous result themselves.
	 */
	private Login loginWith(String user, String password) {
		Login login = start(Login.class, new Intent());
		((EditText) login.findViewById(R.id.EditUserId)).setText(user);
		((EditText) login.findViewById(R.id.EditPassword)).setText(password);
		login.findViewById(R.id.BtnLogin).performClick();
		return login;
	}

	@Test
	public void rightPasswordStoresTheUserAndOpensMain() {
		loginWith("1001", "coach1");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// The stored userid is StubService.code of the id, not the typed id.
		assertEquals(StubService.code("1001"), sportPrefs().getString("userid", ""));
		assertEquals("Alex", sportPrefs().getString("name", ""));
		nextIntent(Main.class);
	}

	@Test
	public void wrongPasswordSaysInvalidLogin() {
		TextView error = loginWith("1001", "nope").findViewById(R.id.tvError);
		waitFor(() -> error.getText().toString().equals("Invalid login for Lacrosse"));
		// A failed login stores nothing, and the error names the current sport.
		assertFalse(sportPrefs().contains("userid"));
	}

	@Test
	public void forgotLoginShowsTheServiceAnswer() {
		start(Login.class, new Intent()).findViewById(R.id.BtnForgot).performClick();
		ForgotLogin forgot = next(ForgotLogin.class);
		TextView response = forgot.findViewById(R.id.tvResponse);
		for (String email : new String[] { "alex@example.com", "nobody@example.com" }) {
			((EditText) forgot.findViewById(R.id.etEmail)).setText(email);
			forgot.findViewById(R.id.btnLogin).performClick();
			// The expected answer depends on whether the stub's users table has this email, so one
			// test covers both replies.
			String answer = service.first("users", "email", email) != null ? "Your login has been sent to " : "No account was found for ";
			waitFor(() -> response.getText().toString().equals(answer + email));
		}
	}

	@Test
	public void logOffClearsTheUserReRegistersAndOpensLogin() {
		login("1001");
		// A stored push key lets log off re-register the device under it with an empty userid.
		ctx.getSharedPreferences("c2dmPref", 0).edit().putString("registrationKey", "reg-logoff").commit();
		ListView menu = start(Main.class, new Intent()).findViewById(R.id.lstMenu);
		// When logged in, the last menu entry is the log-off one.
		int last = menu.getCount() - 1;
		assertEquals("Log off Alex", ((TextView) menu.getAdapter().getView(last, null, menu).findViewById(R.id.txtMenuTitle)).getText().toString());
		menu.performItemClick(menu.getAdapter().getView(last, null, menu), last, last);
		assertFalse(sportPrefs().contains("userid") || sportPrefs().contains("name"));
		waitFor(() -> {
			Map<String, String> p = service.lastCall.get("RegisterAndroidGCMWithLabel");
			return p != null && "reg-logoff".equals(p.get("deviceid")) && "".equals(p.get("userid"));
		});
		ListView loginMenu = next(Login.class).findViewById(R.id.lstMenu);
		// The login screen's menu shows "Login" at the same index, since logging off leaves the
		// menu length unchanged.
		TextView lastRow = loginMenu.getAdapter().getView(last, null, loginMenu).findViewById(R.id.txtMenuTitle);
		assertEquals("Login", lastRow.getText().toString());
	}

	@Test
	public void aNameWithASpaceIsStoredWhole() {
		// Puts a two-word name on user 1002, restored afterwards.
		service.first("users", "id", "1002").addProperty("name", "Jamie Hawk");
		try {
			loginWith("1002", "parent2");
			waitFor(() -> sportPrefs().contains("name"));
			assertEquals("Jamie Hawk", sportPrefs().getString("name", ""));
		} finally {
			service.first("users", "id", "1002").addProperty("name", "Jamie");
		}
	}

	@Test
	public void withNoSportStoredTheMenuShowsTheLoginAndLogsItOff() {
		mainPrefs().edit().remove("mySport").commit();
		loginWith("1001", "coach1");
		// With no sport stored, the login lands in the "Baseball" preferences, and the menu and
		// log off then use those too.
		waitFor(() -> ctx.getSharedPreferences("Baseball", 0).contains("userid"));
		ListView menu = start(Main.class, new Intent()).findViewById(R.id.lstMenu);
		int last = menu.getCount() - 1;
		assertEquals("Log off Alex", ((TextView) menu.getAdapter().getView(last, null, menu).findViewById(R.id.txtMenuTitle)).getText().toString());
		menu.performItemClick(menu.getAdapter().getView(last, null, menu), last, last);
		assertFalse(ctx.getSharedPreferences("Baseball", 0).contains("userid"));
	}
}

/*
 * Drives the account dialogs as a user would, typing into their fields and clicking, and reads
 * what each failure shows through Robolectric's toast and dialog shadows. Each dialog replaces the
 * last, so customView always reads the newest one. The tests need the backend server started by
 * AppTest; the second stops it and starts it again on its default port. Every expected message
 * ends in a newline.
 */
package com.dravidex.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The account tasks' error codes, as the user sees them. */
public class AccountErrorsTest extends AppTest {

	/** Login, forgot password and sign-up failures each toast their task's message and make no account. */
	@Test
	public void errorCodesToastTheirMessages() throws Exception {
		final LogoMakerActivity activity = startApp();
		// nanoTime makes an email that no earlier run has registered.
		final String email = "rules." + System.nanoTime() + "@example.com";
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.my_account));
		final View login = customView();
		type(login, R.id.email, email);
		type(login, R.id.password, "secret1");
		// An unknown email fails login with the same message as a wrong password.
		assertEquals("Email or Password is wrong.\n", toastAfter(() -> login.findViewById(R.id.login).performClick()));

		login.findViewById(R.id.forgot).performClick();
		final View forgot = customView();
		final View send = forgot.findViewById(R.id.send_password);
		assertEquals("Enter your email.\n", toastAfter(() -> send.performClick()));
		type(forgot, R.id.forgot_password_email, email);
		assertEquals("The email you entered does not exists in the system.\n", toastAfter(() -> send.performClick()));
		// After a failed send the button stays enabled for another try.
		assertTrue(send.isEnabled());

		login.findViewById(R.id.sign_up).performClick();
		final View signUp = customView();
		final View button = signUp.findViewById(R.id.sign_up);
		assertEquals("Please fill all form.\n", toastAfter(() -> button.performClick()));
		// Both email fields match, so only the address format fails.
		type(signUp, R.id.email, "no-email");
		type(signUp, R.id.email_confirm, "no-email");
		type(signUp, R.id.password, "secret1");
		assertEquals("Please enter a valid email address.\n", toastAfter(() -> button.performClick()));
		type(signUp, R.id.email, email);
		type(signUp, R.id.email_confirm, email);
		// With a valid email, the three-letter password is what is rejected.
		type(signUp, R.id.password, "abc");
		assertEquals("Please enter a valid password.\n", toastAfter(() -> button.performClick()));
		type(signUp, R.id.password, "secret1");
		button.performClick();
		// A sign-up that works shows the account view, whose account_email field marks it.
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && customView().findViewById(R.id.account_email) != null);

		// Running the tasks directly checks the server's answers for an email already registered.
		final RegisterTask again = new RegisterTask(email, "secret2", activity);
		again.setListener(activity);
		assertEquals("Email you entered is already in use.\n", toastAfter(() -> again.execute()));
		final LoginTask wrong = new LoginTask(email, "secret2", activity);
		wrong.setListener(activity);
		assertEquals("Email or Password is wrong.\n", toastAfter(() -> wrong.execute()));
	}

	/** Login, forgot password and sign-up each say so when the server can't be reached. */
	@Test
	public void unreachableServerIsReported() throws Exception {
		final LogoMakerActivity activity = startApp();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.my_account));
		final View login = customView();
		type(login, R.id.email, "down@example.com");
		type(login, R.id.password, "secret1");
		String down = "Unable to reach the server, please try again later.\n";
		// The finally starts the server again even when an assert fails, so later tests have one.
		backend.stop();
		try {
			assertEquals(down, toastAfter(() -> login.findViewById(R.id.login).performClick()));
			login.findViewById(R.id.forgot).performClick();
			final View forgot = customView();
			type(forgot, R.id.forgot_password_email, "down@example.com");
			assertEquals(down, toastAfter(() -> forgot.findViewById(R.id.send_password).performClick()));
			final RegisterTask signUp = new RegisterTask("down@example.com", "secret1", activity);
			signUp.setListener(activity);
			assertEquals(down, toastAfter(() -> signUp.execute()));
		} finally {
			backend = BackendServer.start(BackendServer.DEFAULT_PORT);
		}
	}

	private static View customView() {
		// The account dialogs are MaterialDialogs whose content is a custom view.
		return ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
	}

	private static void type(View view, int id, String text) {
		((EditText) view.findViewById(id)).setText(text);
	}

	/** The text of the first toast shown after action. */
	private static String toastAfter(Runnable action) throws Exception {
		// Counting toasts before the action keeps an earlier toast from being taken as its result;
		// waitFor allows the toast to come after action returns.
		final int shown = ShadowToast.shownToastCount();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}
}

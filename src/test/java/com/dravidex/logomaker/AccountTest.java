/*
 * Drives the account flow end to end against the backend server that AppTest starts, through the
 * same dialogs a user opens from the options menu. One test covers a rejected sign-up, a valid
 * one, the purchased-logo list and placing one of its logos, then log out, password reset and log
 * in again. Each step reads the newest dialog's custom view, so the steps must run in this order.
 * Stored prefs (token and email) are checked after each account change. The helpers type text,
 * wait for a dialog that loads over the network, and tap by raw touch events.
 */
package com.dravidex.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account, from the menu's "My account". */
public class AccountTest extends AppTest {

	/** Sign up (emails must match), my logos (paged, tap places), log out, forgot password, log in. */
	@Test
	public void signUpMyLogosLogOutForgotPasswordLogIn() throws Exception {
		final LogoMakerActivity activity = startApp();
		// The nanoTime suffix gives each run an address not yet signed up, since the server stays
		// alive for the whole process.
		String email = "job10." + System.nanoTime() + "@example.com";
		// Order matters: the My logos list is later checked to come back in this exact order.
		Integer[] bought = {7, 2, 9, 4, 11, 1, 5, 12};
		for (int id : bought) {
			LogoMakerActivity.draftsDialog.addPurchasedId(id);
		}
		SharedPreferences prefs = activity.getSharedPreferences("DraviDex", Context.MODE_PRIVATE);
		String tokenKey = activity.getString(R.string.token);

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.my_account));
		customView().findViewById(R.id.sign_up).performClick();
		View signUp = customView();
		type(signUp, R.id.email, email);
		// The confirmation differs by a leading "x", so sign-up must stop with a toast and store
		// no token.
		type(signUp, R.id.email_confirm, "x" + email);
		type(signUp, R.id.password, "secret1");
		signUp.findViewById(R.id.sign_up).performClick();
		assertEquals("The Confirmation Email must match your Email Address", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getString(tokenKey, ""));
		type(signUp, R.id.email_confirm, email);
		signUp.findViewById(R.id.sign_up).performClick();
		// The account dialog appears only after the network sign-up returns, so this waits for it.
		View account = waitForDialog(R.id.account_email);
		assertEquals(email, ((TextView) account.findViewById(R.id.account_email)).getText().toString());
		assertEquals(email, prefs.getString(activity.getString(R.string.useremail), ""));
		assertEquals(32, prefs.getString(tokenKey, "").length());

		// Waits until this dialog's loading bar is hidden before opening it, so the later check on
		// the same bar means the purchase fetch has finished.
		final View loading = activity.myLogosDialog.getCustomView().findViewById(R.id.loadingBar);
		waitFor(() -> loading.getVisibility() == View.GONE);
		account.findViewById(R.id.my_logos).performClick();
		RecyclerView recycler = (RecyclerView) customView().findViewById(R.id.recyclerViewMyLogos);
		waitFor(() -> activity.myLogos.size() == 8 && loading.getVisibility() == View.GONE);
		List<Integer> listed = new ArrayList<Integer>();
		for (SvgLoader logo : activity.myLogos) {
			// Keeps only the text after the last slash, so a thumb URL ending in "/png/7" yields
			// 7.
			listed.add(Integer.valueOf(logo.getThumbUrl().replaceAll(".*/", "")));
		}
		assertEquals(Arrays.asList(bought), listed);
		// Position 6 holds id 5 in the bought order.
		View item = recycler.findViewHolderForAdapterPosition(6).itemView;
		// Taps the item's horizontal centre, 10 px below its top edge.
		tap(recycler, item.getLeft() + item.getWidth() / 2, item.getTop() + 10);
		waitFor(() -> !LogoMakerActivity.editor.state.layers.isEmpty());
		SvgLogo placed = (SvgLogo) LogoMakerActivity.editor.state.layers.get(0);
		// The placed logo's most used colour must match the one expected for logo 5.
		assertEquals("#8E24AA", placed.dominantColor().toUpperCase());

		account.findViewById(R.id.logout).performClick();
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		assertEquals("", prefs.getString(tokenKey, null));
		assertEquals("", prefs.getString(activity.getString(R.string.useremail), null));
		assertNull(LogoMakerActivity.draftsDialog.getPurchasedIds());

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.my_account));
		customView().findViewById(R.id.forgot).performClick();
		View forgot = customView();
		type(forgot, R.id.forgot_password_email, email);
		// The new password is read from standard output, where a line "new password for <email>:
		// ..." is expected; the finally block puts System.out back even if the wait times out.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			forgot.findViewById(R.id.send_password).performClick();
			waitFor(() -> "Your new password has been sent to your email.".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setOut(out);
		}
		// The email is quoted because its dots would otherwise match any character.
		Matcher password = Pattern.compile("new password for " + Pattern.quote(email) + ": (\\S+)").matcher(log.toString());
		assertTrue(log.toString(), password.find());

		// With no token stored, My account opens the login form directly.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.my_account));
		View login = customView();
		type(login, R.id.email, email);
		type(login, R.id.password, password.group(1));
		login.findViewById(R.id.login).performClick();
		account = waitForDialog(R.id.account_email);
		assertEquals(email, ((TextView) account.findViewById(R.id.account_email)).getText().toString());
		assertEquals(32, prefs.getString(tokenKey, "").length());
	}

	private static View customView() {
		return ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
	}

	/**
	 * Checks both that the newest dialog is showing and that it holds the view, since an older
	 * dialog may still be the latest while the request runs.
	 */
	private static View waitForDialog(final int id) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && customView().findViewById(id) != null);
		return customView();
	}

	private static void type(View view, int id, String text) {
		((EditText) view.findViewById(id)).setText(text);
	}

	/**
	 * Sends a down and an up at the same point 50 ms apart with one down time, which the views
	 * treat as a click.
	 */
	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}

/*
 * Runs the logo editor screen. onCreate wires a LogoEditor canvas, a three-page ViewPager (logo,
 * text, save), the bottom color, resize and text panels, a server-backed logo catalog and the
 * account dialogs, then restores either the saved instance state or an optional autosaved draft.
 * The editor and most widgets sit in static fields, so the fragments, static helpers such as
 * saveLogo and the billing listeners all act on whatever the latest onCreate assigned. Network
 * work runs in AsyncTask inner classes started through executeTask. Layers are flattened into a
 * Bundle by saveObjects and rebuilt by restoreObjects.
 */
package com.dravidex.logomaker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.azeesoft.lib.colorpicker.ColorPickerDialog;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.slider.LightnessSlider;
import com.flask.colorpicker.slider.OnValueChangedListener;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import billing.BillingHelper;
import billing.BillingResult;
import billing.Inventory;
import billing.Purchase;

public class LogoMakerActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener, SvgCallback, OnResultListener {

	/**
	 * Static UI references are reassigned on every onCreate; they are shared by every instance of
	 * this activity and outlive it, so code reading them sees the most recently created screen.
	 */
	public static LinearLayout imageListLayout;
	public static CustomViewPager viewPager;
	static FontManager fontManager;
	public static SeekBar letterSpacingSeekBar;
	public static SeekBar curvedHeightSeekBar;
	public static SeekBar waveSeekBar;
	public static SeekBar resizeSeekBar;
	public static SeekBar rotateSeekBar;
	public static Button changeFontButton;
	/**
	 * Login token and email are mirrored from SharedPreferences; an empty token is how showAccount
	 * tells a logged-out user from a logged-in one.
	 */
	public static String userToken;
	public static String userEmail;
	public static int screenWidth;
	public static int editorHeight;
	public static int paddingPx;
	public static BillingHelper billingHelper;
	static Context appContext;
	static DownloadFragment saveFragment;
	public static ColorPickerView colorPickerView;
	private static Pattern hexColorPattern;
	private static Matcher hexColorMatcher;
	public static LogoEditor editor;
	public static DraftsDialog draftsDialog;
	public static LinearLayout svgColorsLayout;
	public static RelativeLayout bottomColorLayout;
	public static LinearLayout colorPanelLayout;
	public static LinearLayout resizePanelLayout;
	public static LinearLayout textPanelLayout;
	public static LinearLayout textOptionsLayout;
	/**
	 * showAds and adsAllowed are always set together by updateAdsFlag; showAds drives the
	 * remove_ads menu items and the ad in the save page.
	 */
	public static boolean showAds = true;
	public static boolean adsAllowed = true;
	/**
	 * Minimum target width for resizing, in pixels; onCreate replaces the default 50 with
	 * dpToPx(50), and the resize seek bar's range starts at this value.
	 */
	public static int minSize = 50;
	/**
	 * Name of the last saved file without extension; the empty string means nothing has been saved
	 * yet, so the share action asks for a name first.
	 */
	public static String lastSaveName = "";
	/**
	 * Assigned in onCreate from the private "DraviDex" preferences; showAccount, showExitDialog
	 * and onDestroy all depend on it being set.
	 */
	static SharedPreferences prefs = null;
	/**
	 * Text typed on the start screen, captured when the start button is pressed.
	 */
	public static String companyName = "";
	public static ColorSeekBar colorSlider = null;
	private static String[] permissions = new String[]{
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE"
	};
	/**
	 * Endless-scroll listeners for the catalog grid and the purchased-logos grid; the fetch tasks
	 * flip their loading flag so that no further page is requested while one is in flight.
	 */
	EndlessScrollListener logoListScrollListener;
	EndlessScrollListener myLogosScrollListener;
	ArrayList<SvgLoader> myLogos;
	PremiumAdapter myLogosAdapter;
	Button addTextButton;
	Button editTextButton;
	MaterialDialog loginDialog;
	MaterialDialog signUpDialog;
	MaterialDialog forgotDialog;
	MaterialDialog accountDialog;
	MaterialDialog myLogosDialog;
	ArrayList<SvgLoader> logoList;
	LogoListAdapter logoListAdapter;
	/**
	 * Handles the result of a purchase flow: failures are dropped silently, and a completed
	 * "logo_premium" purchase is handed to PurchaseVerifier on a background thread together with
	 * its data and signature.
	 */
	@SuppressWarnings("WeakerAccess")
	static BillingHelper.OnIabPurchaseFinishedListener purchaseFinishedListener =
			new BillingHelper.OnIabPurchaseFinishedListener() {
				@Override
				public void onIabPurchaseFinished(BillingResult result, Purchase info) {

					if (result.isFailure()) {
						return;
					}

					// The SKU decides the path; only "logo_premium" leads to verification.
					if (info.getSku().equals("logo_premium")) {
						executeTask(new PurchaseVerifier(info.getPurchaseData(),
								info.getSignature(), info, appContext));
					} else if (info.getSku().equals("logo_simple")) {

					}
				}
			};
	/**
	 * Called after a purchase has been consumed; on success for "logo_premium" it records an event
	 * and asks the save fragment to re-check its purchase status.
	 */
	@SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
	static BillingHelper.OnConsumeFinishedListener consumeFinishedListener =
			new BillingHelper.OnConsumeFinishedListener() {
				@Override
				public void onConsumeFinished(Purchase info, BillingResult result) {

					if (result.isSuccess()) {
						if (info.getSku().equals("logo_premium")) {
							DraviDexApplication.getInstance().trackEvent("Logo Purchase", "Purchased Logo!", "Purchased Logo!");
							saveFragment.checkPurchaseStatus();
						} else if (info.getSku().equals("logo_simple")) {

						}
					}
				}
			};
	/**
	 * Font family map loaded from the assets by bitmapLoader in onCreate.
	 */
	private Map<CharSequence, Vector<String>> fontFamilies = new HashMap<CharSequence, Vector<String>>();
	private LinearLayout bottomPanel;
	private ImageSelectDialog pendingLoader = null;
	private Spinner categorySpinner;
	@SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal"})
	private Intent intent = new Intent();
	private BitmapLoader bitmapLoader = new BitmapLoader();
	private RelativeLayout startLayout;
	private TabLayout tabLayout;
	/**
	 * Tag sent as the tag query parameter when the catalog grid loads further pages.
	 */
	String currentTag = "all";
	/**
	 * Runs after billing setup: if the inventory already holds a "logo_premium" purchase, the same
	 * verification as for a fresh purchase is started, so an earlier purchase is found again at
	 * startup.
	 */
	BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inv) {

			// A failed inventory query leaves the purchase state untouched.
			if (result.isFailure()) {
				return;
			}

			if (inv.hasPurchase("logo_premium")) {
				Purchase purchase = inv.getPurchase("logo_premium");
				executeTask(new PurchaseVerifier(purchase.getPurchaseData(), purchase.getSignature(), purchase, appContext));
			} else if (inv.hasPurchase("logo_simple")) {

			}
		}
	};

	/**
	 * Rebuilds editor layers from the keys written by saveObjects with the same prefix. The prefix
	 * becomes part of a format string, so it must not contain '%'. A null bundle or a missing
	 * count yields an empty vector.
	 */
	private Vector<BaseLayer> restoreObjects(Bundle savedInstanceState, String prefix) {
		Vector<BaseLayer> restoredObjects = new Vector<BaseLayer>();
		int imageObjectCount = 0;

		if (savedInstanceState != null) {
			imageObjectCount = savedInstanceState.getInt(prefix + "imageObjectCount", 0);
		}

		// Each index is restored independently; an entry whose text and SVG source are both empty
		// produces no layer and is skipped.
		for (int i = 0; i < imageObjectCount; ++i) {
			// Missing keys come back as null or 0; pos is only dereferenced when a text or SVG
			// layer is actually built.
			int[] pos = savedInstanceState.getIntArray(String.format(prefix + "ImageObject%dpos", i));
			float rot = savedInstanceState.getFloat(String.format(prefix + "ImageObject%drot", i));
			float scale = savedInstanceState.getFloat(String.format(prefix + "ImageObject%dscale", i));
			String text = savedInstanceState.getString(String.format(prefix + "ImageObject%dtext", i), "");
			String svgSource = savedInstanceState.getString(String.format(prefix + "SvgObject%dsvgData", i), "");

			BaseLayer object = null;

			try {
				// A non-empty text marks a text layer; defaults apply for missing style keys, e.g.
				// size 20 and black.
				if (text.length() > 0) {
					int fontSize = savedInstanceState.getInt(String.format(prefix + "TextObject%dtextSize", i), 20);
					int ic = savedInstanceState.getInt(String.format(prefix + "TextObject%dcolor", i), Color.BLACK);
					int font = savedInstanceState.getInt(String.format(prefix + "TextObject%dtypeface", i), 0);
					boolean isBold = savedInstanceState.getBoolean(String.format(prefix + "TextObject%dbold", i), false);
					boolean isItalic = savedInstanceState.getBoolean(String.format(prefix + "TextObject%ditalic", i), false);
					int letterSpacing = savedInstanceState.getInt(String.format(prefix + "TextObject%dletterSpacing", i), 0);
					int cX = savedInstanceState.getInt(String.format(prefix + "TextObject%dcurveHeight", i), 0);
					int cY = savedInstanceState.getInt(String.format(prefix + "TextObject%dwaveHeight", i), 0);

					object = new TextElement(pos[0], pos[1], fontSize, ic, font, text, isBold, isItalic, letterSpacing, cX, cY, LogoMakerActivity.this);
					object.setScale(scale);
					object.setRotation(rot);
				}

				// A non-empty SVG source marks an SVG layer. It is checked after the text branch,
				// so if both strings were present the SVG layer would replace the text one.
				if (svgSource.length() > 0) {
					float widthOffset = savedInstanceState.getFloat(String.format(prefix + "SvgObject%dsvgSize", i), 250);
					int z = savedInstanceState.getInt(String.format(prefix + "SvgObject%dlogoID", i), 0);
					int styleId = savedInstanceState.getInt(String.format(prefix + "SvgObject%dlogoType", i), 0);

					object = new SvgLogo(svgSource, widthOffset, pos[0], pos[1], z, styleId, LogoMakerActivity.this);
					object.setScale(scale);
					object.setRotation(rot);
				}
			} catch (Exception e) {
				// A failed rebuild is reported and that entry is dropped, while the other entries
				// still restore.
				Toast.makeText(LogoMakerActivity.this, "Internal Error: " + e.toString(), Toast.LENGTH_SHORT).show();
			}

			// Lock, selection, flip and back flags are shared by both layer kinds and are applied
			// only to layers that were built.
			if (object != null) {
				object.locked = savedInstanceState.getBoolean(String.format(prefix + "ImageObject%dlocked", i));
				object.setSelected(savedInstanceState.getBoolean(String.format(prefix + "ImageObject%dselected", i)));
				object.setFlipH(savedInstanceState.getBoolean(String.format(prefix + "ImageObject%dfh", i)));
				object.setFlipV(savedInstanceState.getBoolean(String.format(prefix + "ImageObject%dfv", i)));
				object.setBack(savedInstanceState.getBoolean(String.format(prefix + "ImageObject%dback", i)));
				restoredObjects.add(object);
			}
		}
		return restoredObjects;
	}

	/**
	 * Starts an AsyncTask on the thread pool executor where available, so several tasks (catalog
	 * pages, user logos, categories, purchase checks) run in parallel instead of queueing behind
	 * each other on the serial default executor.
	 */
	@SafeVarargs
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <T> void executeTask(AsyncTask<T, ?, ?> task, T... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		else
			task.execute(params);
	}

	/**
	 * Flattens layers into the bundle under keys such as prefix + "ImageObject3rot". Common
	 * transform flags are written for every layer, and kind-specific keys only for text (type 2)
	 * and SVG (type 3). restoreObjects must read exactly these keys.
	 */
	private void saveObjects(Bundle state, Vector<BaseLayer> objects, String prefix) {
		state.putInt(prefix + "imageObjectCount", objects.size());
		for (int i = 0; i < objects.size(); ++i) {
			// Position is stored as a two-element int array {x, y}, which restoreObjects reads
			// back as pos[0] and pos[1].
			int[] pos = new int[]{objects.get(i).getPosition().x, objects.get(i).getPosition().y};
			state.putIntArray(String.format(prefix + "ImageObject%dpos", i), pos);
			state.putFloat(String.format(prefix + "ImageObject%drot", i), objects.get(i).getRotation());
			state.putFloat(String.format(prefix + "ImageObject%dscale", i), objects.get(i).getScale());
			state.putBoolean(String.format(prefix + "ImageObject%dfv", i), objects.get(i).getFlipV());
			state.putBoolean(String.format(prefix + "ImageObject%dfh", i), objects.get(i).getFlipH());
			state.putBoolean(String.format(prefix + "ImageObject%dselected", i), objects.get(i).isSelected());
			state.putBoolean(String.format(prefix + "ImageObject%dback", i), objects.get(i).isBack());
			state.putBoolean(String.format(prefix + "ImageObject%dlocked", i), objects.get(i).locked);

			try {
				// The type codes decide the cast: 2 is handled as TextElement, 3 as SvgLogo; other
				// types get only the common keys and are skipped on restore.
				if (objects.get(i).type == 2) {
					TextElement textObject = (TextElement) objects.get(i);
					if (textObject != null) {
						state.putInt(String.format(prefix + "TextObject%dtextSize", i), textObject.getTextSize());
						state.putInt(String.format(prefix + "TextObject%dcolor", i), textObject.getTextColor());
						state.putInt(String.format(prefix + "TextObject%dtypeface", i), textObject.getFontIndex());
						state.putString(String.format(prefix + "ImageObject%dtext", i), textObject.getText());
						state.putBoolean(String.format(prefix + "TextObject%dbold", i), textObject.isBold());
						state.putBoolean(String.format(prefix + "TextObject%ditalic", i), textObject.isItalic());
						state.putInt(String.format(prefix + "TextObject%dletterSpacing", i), textObject.getLetterSpacing());
						state.putInt(String.format(prefix + "TextObject%dcurveHeight", i), textObject.getCurveX());
						state.putInt(String.format(prefix + "TextObject%dwaveHeight", i), textObject.getCurveY());
					}
				} else if (objects.get(i).type == 3) {
					// For SVG layers the whole SVG source is stored, so the bundle grows with the
					// size of each logo.
					SvgLogo svgObject = (SvgLogo) objects.get(i);
					if (svgObject != null) {
						state.putFloat(String.format(prefix + "SvgObject%dsvgSize", i), svgObject.getWidthOffset());
						//noinspection ConstantConditions
						state.putString(String.format(prefix + "SvgObject%dsvgData", i), svgObject.getSvgSource());
						state.putInt(String.format(prefix + "SvgObject%dlogoID", i), svgObject.getZ());
						state.putInt(String.format(prefix + "SvgObject%dlogoType", i), svgObject.getStyleId());
					}
				}
			} catch (Exception e) {
				Log.w("DraviDex", e.toString());
				// If reading a layer's details fails, both marker strings are blanked so
				// restoreObjects skips that index rather than rebuilding a half-filled layer.
				state.putString(String.format(prefix + "ImageObject%dtext", i), "");
				state.putString(String.format(prefix + "SvgObject%dsvgData", i), "");
			}
		}
	}

	/**
	 * Renders the canvas and writes it to a picture file, optionally opening a share chooser;
	 * every outcome ends in a toast. Relies on appContext and editor having been set by onCreate.
	 * type 1 gives PNG and any other value gives JPEG; scale and transparent are passed straight
	 * to renderBitmap.
	 */
	@SuppressLint("NewApi")
	public static void saveLogo(String fname, boolean share, int type, double scale, boolean transparent) {
		String response = appContext.getResources().getString(R.string.logo_saved_as) + " ";

		try {

			//Check filename
			char[] forbiddenChars = "|\\?*<\":>+[]/'".toCharArray();

			// Each forbidden character becomes '_', e.g. "my:logo?" is saved as "my_logo_".
			for (char forbiddenChar : forbiddenChars) {
				fname = fname.replace(forbiddenChar, '_');
			}

			// A null bitmap aborts with the first failure message and nothing is written.
			Bitmap bitmap = editor.renderBitmap(type, scale, transparent);

			if (bitmap == null) {
				response = appContext.getResources().getString(R.string.logo_save_fail_1);
				Toast.makeText(appContext, response, Toast.LENGTH_LONG).show();
				return;
			}

			// Storage falls back in order: public Pictures, then DCIM, then the external storage
			// root, and finally the app's internal files directory when none of them exists or is
			// writable.
			File path = appContext.getFilesDir();

			if (isExternalStorageWritable()) {
				//noinspection CatchMayIgnoreException
				try {
					// Any exception or error while resolving the public directory drops straight
					// to the external storage root.
					path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

					if (!path.exists() || !path.canWrite()) {
						path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					}

					if (!path.exists() || !path.canWrite()) {
						path = Environment.getExternalStorageDirectory();
					}
				} catch (Exception | Error e) {
					path = Environment.getExternalStorageDirectory();
				}

				if (!path.exists() || !path.canWrite()) {
					path = appContext.getFilesDir();
				}
			}

			// The extension is derived from type and later decides both the compression format and
			// the share MIME type.
			String ext = ".jpg";

			// 1 selects PNG, anything else JPEG
			if (type == 1) {
				ext = ".png";
			}

			String filePath = path.getAbsolutePath() + File.separator + fname + ext;
			FileOutputStream out;

			// The internal files directory cannot be written by path, so it is opened through
			// openFileOutput; only this branch uses the share flag to pick the file mode, and only
			// on API levels above Lollipop.
			if (path == appContext.getFilesDir()) {
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
					out = appContext.openFileOutput(fname + ext, share ? Context.MODE_WORLD_READABLE : Context.MODE_PRIVATE);
				} else {
					out = appContext.openFileOutput(fname + ext, Context.MODE_PRIVATE);
				}
				Log.v("Test", "Test 1");
			} else {
				File dest = new File(filePath);
				out = new FileOutputStream(dest);
				Log.v("Test", "Test 2");
			}

			// Quality 95 applies to JPEG; PNG is lossless and ignores the quality value.
			if (ext.equals(".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 95, out);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			}

			out.close();

			// The media scanner is told about the new path so the image shows up in gallery apps.
			String scanPaths[] = {filePath};

			if (Build.VERSION.SDK_INT >= 8) {
				MediaScannerConnection.scanFile(appContext, scanPaths, null, null);
			}

			response += fname + ext + " " + appContext.getResources().getString(R.string.saved_end);

			// Remembering the name lets a later share reuse it without asking again.
			LogoMakerActivity.lastSaveName = fname;

			if (share) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				if (ext.equals(".png")) {
					shareIntent.setType("image/png");
				} else {
					shareIntent.setType("image/jpeg");
				}
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath.replace(" ", "%20")));
				shareIntent.putExtra(Intent.EXTRA_TITLE, fname);
				appContext.startActivity(Intent.createChooser(shareIntent, appContext.getResources().getString(R.string.share_logo)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}

		} catch (Exception e) {
			// Both exceptions and errors, such as running out of memory while rendering, turn into
			// the second failure message followed by the error text.
			e.printStackTrace();
			response = appContext.getResources().getString(R.string.logo_save_fail_2) + e.toString();
		} catch (Error e) {
			e.printStackTrace();
			response = appContext.getResources().getString(R.string.logo_save_fail_2) + e.toString();
		}

		Toast.makeText(appContext, response, Toast.LENGTH_LONG).show();
	}

	/**
	 * Maps hardware keys to edits of the selected layer and reports whether the key was consumed.
	 * Arrows move by one pixel, A and D rotate by plus or minus 2 degrees, W and S change scale by
	 * 0.01, space toggles the back flag and delete removes the layer.
	 */
	private boolean handleKeyEvent(KeyEvent event) {
		boolean handled = true;

		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
			editor.moveSelected(-1, 0);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
			editor.moveSelected(1, 0);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
			editor.moveSelected(0, -1);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
			editor.moveSelected(0, 1);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_A) {
			editor.rotateSelected(2f);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_D) {
			editor.rotateSelected(-2f);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_W) {
			editor.scaleSelected(0.01f);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_S) {
			editor.scaleSelected(-0.01f);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_R) {
			// Redo runs but the key is reported as not handled, so the default key processing
			// still sees it.
			editor.redo();
			handled = false;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_SPACE) {
			BaseLayer object = editor.getSelected();

			if (object != null) {
				object.setBack(!object.isBack());
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
			// Only a selected layer is removed; with no selection the key is still consumed.
			BaseLayer object = editor.getSelected();

			if (object != null) {
				editor.removeObject(object);
				editor.invalidate();
			}
		} else {
			handled = false;
		}

		return handled;
	}

	/**
	 * Validate hex with regular expression
	 *
	 * @param hex hex for validation
	 * @return true for six hex digits, the form Color.parseColor reads; false otherwise
	 */
	public static boolean isValidHexColor(String hex) {

		// hexColorPattern is assigned in setupControls, so this must not run before onCreate has
		// called it. The string must include the leading '#': "#1a2B3c" matches, while "1a2B3c"
		// and "#1a2B3c4d" do not. The matcher is kept in a shared static field.
		hexColorMatcher = hexColorPattern.matcher(hex);
		return hexColorMatcher.matches();
	}

	/**
	 * Decides direction from the first character of the locale's display name, e.g. a name
	 * beginning with an Arabic letter yields DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC and thus true;
	 * the display name must be non-empty.
	 */
	public static boolean isRtlLocale(Locale locale) {
		final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
		return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
				directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
	}

	/**
	 * Applies a picked color to the selected layer: a text layer stores the color, adds a color
	 * button and rebuilds its bitmap before redrawing, while an SVG layer replaces its currently
	 * selected color with the new one via recolor. With no selection nothing happens.
	 */
	private void setSelectedColor(int color) {
		BaseLayer object = editor.getSelected();

		if (object != null) {
			if (object.type == 2) {
				TextElement textObject = (TextElement) object;
				textObject.setTextColor(color);
				textObject.addColorButton();
				textObject.rebuildBitmap();
				editor.invalidate();
			} else if (object.type == 3) {
				SvgLogo svgObject = (SvgLogo) object;
				svgObject.recolor(svgObject.getSelectedColor(), color);
			}
		}
	}

	/**
	 * Any non-null purchased-id array, even an empty one, turns ads off; only a null array turns
	 * them back on.
	 */
	public static void updateAdsFlag() {
		if (draftsDialog.getPurchasedIds() != null) {
			showAds = false;
			adsAllowed = false;
		} else {
			showAds = true;
			adsAllowed = true;
		}
	}

	/**
	 * Uses the default locale, so the answer follows the device language setting.
	 */
	public static boolean isDeviceRtl() {
		return isRtlLocale(Locale.getDefault());
	}

	/**
	 * Builds and shows either the login flow or the account dialog, depending on the token stored
	 * in preferences. It is re-entered from onResult after login, registration or result 5, and
	 * each call builds fresh dialogs and reassigns the dialog fields.
	 */
	private void showAccount() {

		// The token is reread on every call, so a token stored by a login or register task is
		// picked up when onResult calls back here.
		userToken = prefs.getString(getString(R.string.token), "");
		userEmail = prefs.getString(getString(R.string.useremail), "");

		if (draftsDialog.getPurchasedIds() != null) {
			for (int i = 0; i < draftsDialog.getPurchasedIds().length; i++) {
				Log.v("Purchased logos", draftsDialog.getPurchasedIds()[i] + "");
			}
		}

		// An empty token means logged out: three dialogs are built (login, sign-up, forgot
		// password) and only the login dialog is shown; the other two are opened from its buttons.
		if ("".equals(userToken)) {
			loginDialog = new MaterialDialog.Builder(LogoMakerActivity.this)
					.title("Login to My Account")
					.customView(R.layout.account_login, true)
					.positiveText("Later")
					.build();

			View view = loginDialog.getCustomView();
			Button loginButton = (Button) view.findViewById(R.id.login);
			Button signUpButton = (Button) view.findViewById(R.id.sign_up);
			Button forgotButton = (Button) view.findViewById(R.id.forgot);
			// The login-or-signup info block is shown only to users who already have purchased
			// ids.
			if (draftsDialog.getPurchasedIds() == null) {
				((LinearLayout) view.findViewById(R.id.loginOrSignupInfo)).setVisibility(View.GONE);
			}

			// The click handlers read signUpDialog and forgotDialog only when clicked, so it is
			// fine that those dialogs are built further down.
			loginButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					View view = loginDialog.getCustomView();
					EditText emailText = ((EditText) view.findViewById(R.id.email));
					EditText passwordText = ((EditText) view.findViewById(R.id.password));

					// The task reports back through onResult, since this activity is set as its
					// listener.
					LoginTask loginTask = new LoginTask(emailText.getText().toString(), passwordText.getText().toString(), appContext);
					loginTask.setListener(LogoMakerActivity.this);
					loginTask.execute();
				}
			});

			signUpButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					signUpDialog.show();
				}
			});

			forgotButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					forgotDialog.show();
				}
			});

			signUpDialog = new MaterialDialog.Builder(LogoMakerActivity.this)
					.title("Create An Account")
					.customView(R.layout.account_sign_up, true)
					.positiveText("Later")
					.build();

			View signUpView = signUpDialog.getCustomView();
			Button registerButton = (Button) signUpView.findViewById(R.id.sign_up);

			if (draftsDialog.getPurchasedIds() == null) {
				((LinearLayout) signUpView.findViewById(R.id.loginOrSignupInfo)).setVisibility(View.GONE);
			}

			registerButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					View view = signUpDialog.getCustomView();
					EditText emailText = (EditText) view.findViewById(R.id.email);
					EditText emailConfirmText = (EditText) view.findViewById(R.id.email_confirm);
					EditText passwordText = (EditText) view.findViewById(R.id.password);

					// Registration starts only when both email fields match exactly; otherwise a
					// toast explains the mismatch and no request is sent.
					if (emailText.getText().toString().equals(emailConfirmText.getText().toString())) {

						RegisterTask registerTask = new RegisterTask(emailText.getText().toString(), passwordText.getText().toString(), appContext);
						registerTask.setListener(LogoMakerActivity.this);
						registerTask.execute();
					} else {
						Toast.makeText(appContext, "The Confirmation Email must match your Email Address", Toast.LENGTH_LONG).show();
					}
				}
			});

			forgotDialog = new MaterialDialog.Builder(LogoMakerActivity.this)
					.title("Forgot Password?")
					.customView(R.layout.account_forgot, true)
					.positiveText("Later")
					.build();

			View forgotPasswordView = forgotDialog.getCustomView();
			// The send button is disabled while the request runs; onResult re-enables it on result
			// 4.
			final Button sendPasswordButton = (Button) forgotPasswordView.findViewById(R.id.send_password);
			sendPasswordButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					View view = forgotDialog.getCustomView();
					EditText emailText = (EditText) view.findViewById(R.id.forgot_password_email);
					ForgotPasswordTask forgotPasswordTask = new ForgotPasswordTask(emailText.getText().toString(), appContext);
					forgotPasswordTask.setListener(LogoMakerActivity.this);
					forgotPasswordTask.execute();
					sendPasswordButton.setEnabled(false);
				}
			});

			loginDialog.show();

		} else {
			// Logged in: shows the account dialog with the stored email, a logout action and a
			// purchased-logos list.
			accountDialog = new MaterialDialog.Builder(LogoMakerActivity.this)
					.title("My Account")
					.customView(R.layout.account_logged_in, true)
					.positiveText("Ok")
					.build();

			View accountView = accountDialog.getCustomView();
			Button myLogosButton = (Button) accountView.findViewById(R.id.my_logos);
			Button logoutButton = (Button) accountView.findViewById(R.id.logout);
			TextView emailView = (TextView) accountView.findViewById(R.id.account_email);

			emailView.setText(userEmail);

			logoutButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					new MaterialDialog.Builder(LogoMakerActivity.this)
							.title("Logout?")
							.content("Are you sure to logout?")
							.positiveText("Yes")
							.negativeText("No")
							.onPositive(new MaterialDialog.SingleButtonCallback() {

								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {

									// Logout clears the in-memory and stored credentials and the
									// purchased ids, then closes both the account dialog and the
									// confirmation.
									userEmail = "";
									userToken = "";
									SharedPreferences.Editor pref = prefs.edit();
									pref.putString(LogoMakerActivity.this.getString(R.string.useremail), "");
									pref.putString(LogoMakerActivity.this.getString(R.string.token), "");
									pref.commit();
									draftsDialog.clearPurchases();
									accountDialog.hide();
									dialog.dismiss();
								}
							}).build().show();
				}
			});

			// The button opens the purchased-logos dialog and reloads its first page;
			// UserLogosTask page 0 clears the current list first.
			myLogosButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					myLogosDialog.show();

					String[] params = new String[1];
					params[0] = getResources().getString(R.string.url_3);
					UserLogosTask userLogosTask = new UserLogosTask(0);
					executeTask(userLogosTask, params);
				}
			});

			// Must be built before any UserLogosTask is created, because the task's constructor
			// looks up the progress bar inside this dialog's view; the first task is started at
			// the end of this branch.
			myLogosDialog = new MaterialDialog.Builder(LogoMakerActivity.this)
					.title("Purchased Logos")
					.customView(R.layout.account_my_logos, false)
					.positiveText("Ok")
					.build();

			View myLogosView = myLogosDialog.getCustomView();
			myLogos = new ArrayList<SvgLoader>();

			RecyclerView recy = (RecyclerView) myLogosView.findViewById(R.id.recyclerViewMyLogos);
			// Column count is floor(canvas width / dpToPx(100)); with a 1080 px canvas on a 1920
			// px-tall screen, dpToPx(100) is about 355.6, giving 3 columns.
			GridLayoutManager gridLayoutManager = new GridLayoutManager(appContext, (int) Math.floor(editor.getCanvasWidth() / dpToPx(100)));
			recy.setLayoutManager(gridLayoutManager);
			myLogosAdapter = new PremiumAdapter(myLogos);
			recy.setAdapter(myLogosAdapter);
			recy.setItemAnimator(new DefaultItemAnimator());
			// Page 0 is loaded explicitly, so the scroll listener only fetches later pages.
			myLogosScrollListener = new EndlessScrollListener(gridLayoutManager) {
				@Override
				public void onLoadMore(int page) {

					if (page != 0) {
						UserLogosTask userLogosTask = new UserLogosTask(page);
						executeTask(userLogosTask, getResources().getString(R.string.url_3));
					}
				}
			};
			recy.addOnScrollListener(myLogosScrollListener);
			// Tapping a purchased logo starts fetching its SVG; the result comes back through this
			// activity's SvgCallback methods.
			recy.addOnItemTouchListener(new RecyclerTapListener(appContext, new RecyclerTapListener.TapListener() {
				@Override
				public void onItemTap(View v, int position) {

					try {
						SvgLoader loader = myLogos.get(position);
						loader.setListener(LogoMakerActivity.this);
						loader.startFetch();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}));

			accountDialog.show();

			// Fetches the first page of purchased logos right away, which also refreshes
			// draftsDialog's purchased ids as results arrive.
			executeTask(new UserLogosTask(0), getResources().getString(R.string.url_3));
		}
	}

	/**
	 * Creates the three-step pager (logo, text, save) and keeps the canvas selection consistent
	 * with the visible step: the logo page selects SVG layers, the text page a text layer, and the
	 * save page clears all selection before updating the ad state.
	 */
	private void setupViewPager() {

		viewPager = (CustomViewPager) findViewById(R.id.view_pager);
		// The save fragment is kept in a static field because the billing listeners and the page
		// change handler call into it.
		saveFragment = new DownloadFragment();
		saveFragment.setCallback(this);
		LogoPagerAdapter adapter = new LogoPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(new ChangeLogoFragment(), "1. Logo");
		adapter.addFragment(new TextFragment(), "2. Text");
		adapter.addFragment(saveFragment, "3. Save");
		viewPager.setAdapter(adapter);
		// Swiping is disabled, so pages change only through the tabs or setCurrentItem.
		viewPager.setPagingEnabled(false);

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		// A limit of 2 keeps all three fragments alive, so switching steps does not recreate them.
		viewPager.setOffscreenPageLimit(2);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@SuppressLint("NewApi")
			@Override
			public void onPageSelected(int position) {

				// On the logo page, when the selection is a text layer or nothing, every SVG layer
				// becomes selected; an SVG selection is left as it is.
				if (position == 0) {
					BaseLayer o = editor.getSelected();

					if (o != null) {
						if (o.type == 2) {
							for (BaseLayer o2 : editor.state.layers) {
								o2.setSelected(false);

								if (o2.type == 3) {
									o2.setSelected(true);
									o2.refresh();
								}
							}
						}
					} else {
						for (BaseLayer o2 : editor.state.layers) {
							if (o2.type == 3) {
								o2.setSelected(true);
								o2.refresh();
							}
						}
					}
					editor.invalidate();
				} else if (position == 1) {
					BaseLayer o = editor.getSelected();

					if (o != null) {
						// On the text page with an SVG selected, all layers are deselected and a
						// text layer is selected. getSelected is re-evaluated on each pass, so
						// once a selected text layer is reported later ones are left alone.
						if (o.type == 3) {
							for (BaseLayer o2 : editor.state.layers) {
								o2.setSelected(false);

								if (o2.type == 2) {
									if (editor.getSelected() == null || editor.getSelected().type != 2) {
										o2.setSelected(true);
										o2.refresh();
									}
								}
							}
						}
					} else {
						// With nothing selected the same rule applies, preferring the first text
						// layer the editor reports as selected.
						for (BaseLayer o2 : editor.state.layers) {
							o2.setSelected(false);

							if (o2.type == 2) {
								if (editor.getSelected() == null) {
									o2.setSelected(true);
									o2.refresh();
								} else if (editor.getSelected().type != 2) {
									o2.setSelected(true);
									o2.refresh();
								}
							}
						}
					}

					editor.invalidate();
				} else if (position == 2) {
					// The save page shows the canvas without selection highlights, which keeps
					// handles out of the rendered output.
					for (BaseLayer o2 : editor.state.layers) {
						o2.setSelected(false);
					}

					editor.invalidate();
					// The ad flag is refreshed from the purchased ids on every visit, so a
					// purchase or logout made meanwhile is reflected in the save page.
					updateAdsFlag();

					if (showAds == false) {
						saveFragment.hideAd();
					} else {
						saveFragment.showAd();
					}

					svgColorsLayout.setVisibility(View.GONE);
					bottomColorLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Shows the terms dialog with the text of the Terms.txt asset; a read failure only logs and
	 * leaves the text view empty.
	 */
	private void showTerms() {

		MaterialDialog dialog = new MaterialDialog.Builder(LogoMakerActivity.this)
				.title("Terms of Use")
				.customView(R.layout.account_terms, true)
				.positiveText("OK")
				.build();

		TextView termsTextView = (TextView) dialog.getCustomView().findViewById(R.id.terms);

		try {
			InputStream inputStream = getAssets().open("Terms.txt");

			try {
				termsTextView.setText(readStream(inputStream));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		dialog.show();
	}

	/**
	 * Only MEDIA_MOUNTED counts as writable; read-only or absent media give false, which keeps
	 * saveLogo on the internal files directory.
	 */
	private static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable;
		boolean mExternalStorageWriteable;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			Log.v("EXTERNAL STORAGE", "available");
			// Can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			Log.v("EXTERNAL STORAGE", "read only");
			// Can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			Log.v("EXTERNAL STORAGE", "none");
			// Can't read or write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		return mExternalStorageAvailable && mExternalStorageWriteable;
	}

	/**
	 * Converts a size to pixels relative to the longer screen side, treating that side as 540
	 * units; e.g. on a 1920x1080 screen, dpToPx(50) = 1920 × 50 / 540 ≈ 177.8.
	 */
	float dpToPx(float dp) {

		return (Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) * dp) / 540;
	}

	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column; a null URI, a null
	 * cursor or any exception yields the empty string.
	 */
	public String getPathFromUri(Uri uri) {
		if (uri == null) return "";

		String path = "";

		try {
			String[] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			if (cursor == null) return "";
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Only the first row is read.
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		} catch (Exception e) {
		}
		return path;
	}

	/**
	 * Reads the whole stream as text line by line and closes it; each line gets a "\n", so "\r\n"
	 * endings become "\n" and non-empty output always ends with a newline.
	 */
	public String readStream(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * Handles the overflow popup menu; it covers the options-menu actions plus share and canvas
	 * size, and always reports the click as consumed.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.terms:
				showTerms();
				break;
			case R.id.drafts:
				draftsDialog.show();
				// The dismiss listener redraws the canvas because loading a draft changes the
				// editor state.
				draftsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						editor.invalidate();
					}
				});
				break;
			case R.id.save:
				// Save jumps to the third pager page.
				viewPager.setCurrentItem(2);
				break;
			case R.id.clear: {
				AlertDialog alertDialog = new AlertDialog.Builder(
						LogoMakerActivity.this).create();
				alertDialog.setTitle(R.string.confirmation);
				alertDialog.setMessage(getResources().getString(
						R.string.clear_question));
				alertDialog.setButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
							                    int which) {

								// Clearing also forgets the last save name, so the next share asks
								// for a file name again.
								LogoMakerActivity.lastSaveName = "";
								editor.clearAll();
								editor.invalidate();
							}
						});
				alertDialog.setButton2(getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
							                    int which) {

							}
						});
				alertDialog.show();
			}
			break;
			case R.id.my_account: {
				showAccount();
			}
			break;
			case R.id.remove_ads:
				new MaterialDialog.Builder(LogoMakerActivity.this)
						.title("Remove Ads?")
						.content("All advertisements will be removed when you purchase a logo. If you've just purchased a logo and still see the ads, just restart the app.")
						.positiveText("OK")
						.onPositive(new MaterialDialog.SingleButtonCallback() {

							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {

								dialog.dismiss();
							}
						}).build().show();
				break;
			case R.id.exit:
				// Exit autosaves the current state under "auto" before ending the process, so the
				// next launch can offer to reload it.
				draftsDialog.save(editor.getStateRef(), "auto", true);
				finish();
				System.runFinalization();
				System.exit(2);
				break;
			case R.id.share:
				// Without a previous save the user is asked for a name (default "Logo_" plus the
				// current millis); either way the share saves a JPEG (type 0) at scale 0.25 with
				// an opaque background.
				if ("".equals(LogoMakerActivity.lastSaveName)) {
					new MaterialDialog.Builder(LogoMakerActivity.this)
							.title(R.string.select_name)
							.content("You can rename the filename if you want.")
							.inputType(InputType.TYPE_CLASS_TEXT)
							.positiveText("Share")
							.negativeText("No")
							.input("Filename", "Logo_" + System.currentTimeMillis(), new MaterialDialog.InputCallback() {
								@Override
								public void onInput(MaterialDialog dialog, CharSequence input) {
									saveLogo(input.toString(), true, 0, 0.25, false);
								}
							}).show();
				} else {
					saveLogo(LogoMakerActivity.lastSaveName, true, 0, 0.25, false);
				}
				break;
			case R.id.canvas_settings:
				// Lets the user pick a canvas size between 80 px and the screen width and editor
				// height; the neutral button restores the default screen-sized canvas.
				MaterialDialog canvasDialog = new MaterialDialog.Builder(LogoMakerActivity.this)
						.title("Canvas Size")
						.customView(R.layout.canvas_settings, true)
						.neutralText("Default Canvas Size")
						.positiveText("Resize Canvas!")
						.onPositive(new MaterialDialog.SingleButtonCallback() {

							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {

								View view = dialog.getCustomView();
								NumberPicker canvasWidth = (NumberPicker) view.findViewById(R.id.numberPickerCanvasWidth);
								NumberPicker canvasHeight = (NumberPicker) view.findViewById(R.id.numberPickerCanvasHeight);
								editor.setCanvasSize(canvasWidth.getValue(), canvasHeight.getValue());
							}
						})
						.onNeutral(new MaterialDialog.SingleButtonCallback() {

							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {

								editor.setCanvasSize(screenWidth, editorHeight);
							}
						})
						.build();

				View view = canvasDialog.getCustomView();
				NumberPicker canvasWidth = (NumberPicker) view.findViewById(R.id.numberPickerCanvasWidth);
				// Pickers are bounded before their value is set so the current canvas size falls
				// within range.
				canvasWidth.setMinValue(80);
				canvasWidth.setMaxValue(screenWidth);
				canvasWidth.setValue(editor.getCanvasWidth());

				NumberPicker canvasHeight = (NumberPicker) view.findViewById(R.id.numberPickerCanvasHeight);
				canvasHeight.setMinValue(80);
				canvasHeight.setMaxValue(editorHeight);
				canvasHeight.setValue(editor.getCanvasHeight());
				canvasDialog.show();
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Receives result codes from the account tasks: 1 and 2 hide the login dialogs and reopen the
	 * account view, 3 confirms a password reset, 4 re-enables the send button, 5 reopens the
	 * account view. Codes 1 to 4 touch dialogs built only on the logged-out path of showAccount.
	 */
	@Override
	public void onResult(int resultId) {

		if (resultId == 1 || resultId == 2) {
			signUpDialog.hide();
			loginDialog.hide();
			forgotDialog.hide();
			showAccount();
			// Ads are re-evaluated after login or registration, since purchases may now be known.
			updateAdsFlag();
		} else if (resultId == 3) {
			signUpDialog.hide();
			loginDialog.hide();
			forgotDialog.hide();
			Toast.makeText(LogoMakerActivity.this, "Your new password has been sent to your email.", Toast.LENGTH_LONG).show();
		} else if (resultId == 4) {
			Button sendPasswordButton = (Button) forgotDialog.getCustomView().findViewById(R.id.send_password);
			sendPasswordButton.setEnabled(true);
		} else if (resultId == 5) {
			showAccount();
		}
	}

	/**
	 * Shared by the back key and the undo button. An open logo list closes back to the start
	 * screen; otherwise one undo step is tried, and only when undo returns false does it go
	 * further back: reopen the logo list if both start and list are hidden, or ask to exit.
	 */
	void showExitDialog() {

		if (imageListLayout.getVisibility() == View.VISIBLE) {
			startLayout.setVisibility(View.VISIBLE);
			imageListLayout.setVisibility(View.GONE);
		} else if (!editor.undo()) {

			// With both screens hidden the user is on the canvas, so going back reopens the logo
			// list and hides the color panels instead of exiting.
			if (imageListLayout.getVisibility() == View.GONE && startLayout.getVisibility() == View.GONE) {

				svgColorsLayout.setVisibility(View.GONE);
				bottomColorLayout.setVisibility(View.INVISIBLE);
				imageListLayout.setVisibility(View.VISIBLE);
				return;
			}

			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle(R.string.confirmation);
			alert.setMessage(getResources().getString(R.string.confirm_exit));

			alert.setButton(getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Confirmed exit counts one more run, as onDestroy does, autosaves and
							// ends the process.
							SharedPreferences.Editor p = prefs.edit();
							p.putInt("runcount", prefs.getInt("runcount", 0) + 1);
							p.commit();
							draftsDialog.save(editor.getStateRef(), "auto", true);
							finish();
							System.runFinalization();
							System.exit(2);
						}
					});

			alert.setButton3(getResources().getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			// The third button opens the drafts dialog instead of exiting, redrawing the canvas
			// when it closes.
			alert.setButton2(getResources().getString(R.string.drafts),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							draftsDialog.show();
							draftsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {

									editor.invalidate();
								}
							});
						}
					});
			alert.show();
			return;
		}
	}

	/**
	 * Categories load asynchronously; the spinner gets its adapter only after CategoryLoadTask
	 * succeeds.
	 */
	public void setupCategorySpinner() {

		categorySpinner = (Spinner) findViewById(R.id.spinner1);
		executeTask(new CategoryLoadTask());
		categorySpinner.setOnItemSelectedListener(new CategorySpinnerListener(this));
	}

	/**
	 * Wires the color picker, text buttons, seek bars, start screen, bottom-panel navigation,
	 * popup menu and undo/redo. It also compiles hexColorPattern, which isValidHexColor depends
	 * on, so it must run during onCreate.
	 */
	void setupControls() {

		colorPickerView = (ColorPickerView) findViewById(R.id.color_picker_view);
		LightnessSlider lightnessSlider = (LightnessSlider) findViewById(R.id.v_lightness_slider);
		colorPickerView.setLightnessSlider(lightnessSlider);
		// Both the color wheel and the lightness slider push the current color to the selected
		// layer through setSelectedColor.
		colorPickerView.addOnColorChangedListener(new OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {

				setSelectedColor(color);
			}
		});
		lightnessSlider.setOnValueChangedListener(new OnValueChangedListener() {
			@Override
			public void onValueChanged(float mColorValue) {

				setSelectedColor(colorPickerView.getSelectedColor());
			}
		});

		// The extra dialog hides opacity and hex entry, so only opaque colors are picked there.
		final ColorPickerDialog colorPickerDialog = ColorPickerDialog.createColorPickerDialog(this);
		colorPickerDialog.hideOpacityBar();
		colorPickerDialog.hideHexaDecimalValue();

		ImageButton openExtraColorDialog = (ImageButton) findViewById(R.id.openExtraColorDialog);
		openExtraColorDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens at the wheel's current color. The picked color is set on the
				// wheel without notifying its listeners and then applied once directly.
				colorPickerDialog.setLastColor(colorPickerView.getSelectedColor());
				colorPickerDialog.show();
				colorPickerDialog.setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
					@Override
					public void onColorPicked(int newColor, String hexVal) {

						colorPickerView.setColor(newColor, false);
						setSelectedColor(newColor);
					}
				});
			}
		});

		// Seek bars are set up after resizing uses minSize and screenWidth, which onCreate assigns
		// before calling this method.
		setupTextButtons();
		setupSeekBars();

		startLayout = (RelativeLayout) findViewById(R.id.start_layout);
		Button startNewLogoButton = (Button) findViewById(R.id.addCompanyName);
		final EditText companyNameText = (EditText) findViewById(R.id.companyNameText);
		// Starting a new logo stores the typed company name, hides the soft keyboard and swaps the
		// start screen for the logo list.
		startNewLogoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				companyName = companyNameText.getText().toString();
				Log.v("Company Name", companyName);

				View view = LogoMakerActivity.this.getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}

				imageListLayout.setVisibility(View.VISIBLE);
				startLayout.setVisibility(View.GONE);
			}
		});

		ImageButton closeImageListLayout = (ImageButton) findViewById(R.id.closeImageListLayout);
		closeImageListLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				imageListLayout.setVisibility(View.GONE);
			}
		});

		ImageButton button = (ImageButton) findViewById(R.id.closeColorPanel);
		colorPanelLayout = (LinearLayout) findViewById(R.id.bottomPanelColorPanel);
		resizePanelLayout = (LinearLayout) findViewById(R.id.bottomPanelResizePanel);
		textPanelLayout = (LinearLayout) findViewById(R.id.bottomPanelTextPanel);
		textOptionsLayout = (LinearLayout) findViewById(R.id.bottomPanelResizePanelTextOptions);

		// The close button steps forward through the panels for the selected layer. Text: text
		// panel, then color, then resize plus text options, then the text page. SVG: color, then
		// resize, then deselect everything and go to the text page.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BaseLayer o = editor.getSelected();

				if (o != null) {
					if (o.type == 2) //Text
					{
						if (textPanelLayout.getVisibility() == View.VISIBLE) {
							textPanelLayout.setVisibility(View.GONE);
							resizePanelLayout.setVisibility(View.GONE);
							colorPanelLayout.setVisibility(View.VISIBLE);
						} else if (colorPanelLayout.getVisibility() == View.VISIBLE) {
							colorPanelLayout.setVisibility(View.INVISIBLE);
							textPanelLayout.setVisibility(View.GONE);
							resizePanelLayout.setVisibility(View.VISIBLE);
							textOptionsLayout.setVisibility(View.VISIBLE);
						} else {
							// Leaving the panels for the text page hides the color area so the
							// page controls are visible.
							editor.invalidate();
							bottomColorLayout.setVisibility(View.INVISIBLE);
							viewPager.setCurrentItem(1);
						}
					} else if (o.type == 3) //SVG
					{
						if (colorPanelLayout.getVisibility() == View.VISIBLE) {
							colorPanelLayout.setVisibility(View.INVISIBLE);
							textPanelLayout.setVisibility(View.GONE);
							textOptionsLayout.setVisibility(View.GONE);
							resizePanelLayout.setVisibility(View.VISIBLE);
						} else {
							// Deselecting every layer before leaving keeps the SVG selection from
							// carrying over to the text page.
							for (BaseLayer o2 : editor.state.layers) {
								o2.setSelected(false);
							}

							editor.invalidate();
							bottomColorLayout.setVisibility(View.INVISIBLE);
							svgColorsLayout.setVisibility(View.GONE);
							viewPager.setCurrentItem(1);
						}
					}
				}
			}
		});

		// The back button walks the same panels in reverse. Text: resize back to color, color back
		// to the text panel, then the logo page. SVG: resize back to color, then deselect
		// everything and reopen the logo list.
		ImageButton selectedPanelButton = (ImageButton) findViewById(R.id.goBackToLogoList);
		selectedPanelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BaseLayer o = editor.getSelected();

				if (o != null) {
					if (o.type == 2) //Text
					{
						if (resizePanelLayout.getVisibility() == View.VISIBLE) {
							textPanelLayout.setVisibility(View.GONE);
							resizePanelLayout.setVisibility(View.GONE);
							colorPanelLayout.setVisibility(View.VISIBLE);
						} else if (colorPanelLayout.getVisibility() == View.VISIBLE) {
							colorPanelLayout.setVisibility(View.INVISIBLE);
							resizePanelLayout.setVisibility(View.GONE);
							textPanelLayout.setVisibility(View.VISIBLE);
						} else {
							editor.invalidate();
							bottomColorLayout.setVisibility(View.INVISIBLE);
							svgColorsLayout.setVisibility(View.GONE);
							viewPager.setCurrentItem(0);
						}
					} else if (o.type == 3) //SVG
					{
						if (resizePanelLayout.getVisibility() == View.VISIBLE) {
							textPanelLayout.setVisibility(View.GONE);
							resizePanelLayout.setVisibility(View.GONE);
							colorPanelLayout.setVisibility(View.VISIBLE);
						} else {
							for (BaseLayer o2 : editor.state.layers) {
								o2.setSelected(false);
							}

							editor.invalidate();
							bottomColorLayout.setVisibility(View.INVISIBLE);
							colorPanelLayout.setVisibility(View.VISIBLE);
							svgColorsLayout.setVisibility(View.GONE);
							imageListLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});

		ImageButton popupMenuButton = (ImageButton) findViewById(R.id.popupMenuButton);
		popupMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				PopupMenu popup = new PopupMenu(LogoMakerActivity.this, v);
				popup.setOnMenuItemClickListener(LogoMakerActivity.this);
				popup.inflate(R.menu.popup_menu);
				popup.show();

				// remove_ads is hidden after the menu is shown, which works because the item is
				// looked up in the popup's live menu.
				if (LogoMakerActivity.showAds == false) {
					Menu popMenu = popup.getMenu();
					MenuItem menuItem = popMenu.findItem(R.id.remove_ads);
					menuItem.setVisible(false);
				}
			}
		});

		ImageButton undoButton = (ImageButton) findViewById(R.id.undoButton);
		undoButton.setOnClickListener(new View.OnClickListener()

		{
			@Override
			public void onClick(View v) {

				// The undo button goes through showExitDialog, so once nothing is left to undo it
				// navigates back or asks to exit.
				showExitDialog();
			}
		});
		ImageButton redoButton = (ImageButton) findViewById(R.id.redoButton);
		redoButton.setOnClickListener(new View.OnClickListener()

		{
			@Override
			public void onClick(View v) {

				editor.redo();
			}
		});

		// The three header buttons are sized with dpToPx(40), so they scale with the longer screen
		// side.
		redoButton.getLayoutParams().width = (int) dpToPx(40f);
		redoButton.getLayoutParams().height = (int) dpToPx(40f);
		undoButton.getLayoutParams().width = (int) dpToPx(40f);
		undoButton.getLayoutParams().height = (int) dpToPx(40f);
		popupMenuButton.getLayoutParams().width = (int) dpToPx(40f);
		popupMenuButton.getLayoutParams().height = (int) dpToPx(40f);

		hexColorPattern = Pattern.compile("^#([A-Fa-f0-9]{6})$");
	}

	/**
	 * Wires adding and editing text layers and the quick color slider for text.
	 */
	void setupTextButtons() {

		addTextButton = (Button) findViewById(R.id.add_text);
		editTextButton = (Button) findViewById(R.id.edit_text);
		changeFontButton = (Button) findViewById(R.id.change_font);

		addTextButton.setOnClickListener(new View.OnClickListener()

		{
			@Override
			public void onClick(View v) {

				new MaterialDialog.Builder(LogoMakerActivity.this)
						.title(R.string.enter_text)
						.inputType(InputType.TYPE_CLASS_TEXT)
						.positiveText("Add")
						.negativeText("Cancel")
						.input("Logo Text", "", new MaterialDialog.InputCallback() {
							@Override
							public void onInput(MaterialDialog dialog, CharSequence input) {

								String txt = input.toString();
								// Input made only of spaces and newlines is rejected, e.g. " \n "
								// adds nothing, while "A" adds a layer.
								if (txt.length() > 0 &&
										txt.replace("\n", "").replace(" ", "").length() > 0) {
									// The state is pushed before adding, so one undo removes the
									// new text layer.
									editor.pushState();

									// New text starts at dpToPx(50) on both axes with size
									// dpToPx(45), using the editor's current color, font and
									// default bold and italic flags, with no spacing, curve or
									// wave.
									int left = (int) dpToPx(50);
									int top = (int) dpToPx(50);
									TextElement to = new TextElement(left, top, (int) dpToPx(45),
											editor.state.color,
											LogoEditor.getCurrentFont(),
											txt, editor.defaultBold, editor.defaultItalic, 0, 0, 0, LogoMakerActivity.this);

									// All other layers are deselected so the new text becomes the
									// only selection and the text controls act on it.
									for (BaseLayer o : editor.state.layers) {
										o.setSelected(false);
									}

									to.setSelected(true);
									to.setBack(false);
									to.setX(to.getWidth()/2);

									editor.addObject(to);
									to.refresh();
									editor.invalidate();
								}
							}
						}).show();
			}
		});

		editTextButton.setOnClickListener(new View.OnClickListener()

		{
			@Override
			public void onClick(View v) {

				BaseLayer o = editor.getSelected();

				// Editing works only when a text layer is selected, and uses the same blank-input
				// rule as adding.
				if (o != null && o.type == 2) {
					final TextElement t = (TextElement) o;
					new MaterialDialog.Builder(LogoMakerActivity.this)
							.title("Edit Text")
							.inputType(InputType.TYPE_CLASS_TEXT)
							.positiveText("Edit")
							.negativeText("Cancel")
							.input("Logo Text", t.getText(), new MaterialDialog.InputCallback() {
								@Override
								public void onInput(MaterialDialog dialog, CharSequence input) {

									String txt = input.toString();
									if (txt.length() > 0 &&
											txt.replace("\n", "").replace(" ", "").length() > 0) {
										t.setText(txt);
										editor.invalidate();
									}
								}
							}).show();
				}
			}
		});

		// A bar of material colors offers quick colors for text layers only; SVG selections ignore
		// it.
		LogoMakerActivity.colorSlider = (ColorSeekBar) findViewById(R.id.colorSlider);
		LogoMakerActivity.colorSlider.setColors(R.array.material_colors);
		LogoMakerActivity.colorSlider.setBarHeight(10);
		LogoMakerActivity.colorSlider.setThumbHeight(40);
		colorSlider.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
			@Override
			public void onColorChange(int barPosition, int alpha, int color) {

				BaseLayer o = editor.getSelected();

				if (o != null) {
					if (o.type == 2) //Text
					{
						TextElement t = (TextElement) o;
						t.setTextColor(color);
						t.addColorButton();
						t.rebuildBitmap();
						// The color wheel is synced without callbacks so setSelectedColor does not
						// apply the same color a second time.
						colorPickerView.setColor(color, false);
						editor.invalidate();
					}
				}
			}
		});
	}

	/**
	 * Billing results are offered to the helper first. The image-pick branch (request 1) runs only
	 * when billingHelper exists and the result is RESULT_OK, whether or not the helper handled the
	 * result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("Dravidex", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (LogoMakerActivity.billingHelper != null) {
			// Pass on the activity result to the helper for handling
			if (!LogoMakerActivity.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d("Dravidex", "onActivityResult handled by IABUtil.");
			}
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
					case 1:
						String path = data.getData().toString();
						if (path != null) {
							if (path.startsWith("content://")) {
								path = getPathFromUri(data.getData());
							} else if (path.startsWith("file://")) {
								path = path.replace("file://", "");
							}
							if (path != "") {
								// The loaded bitmap is placed at the negated canvas offset with
								// rotation 0 and scale 1; a null bitmap adds nothing.
								Bitmap bm = bitmapLoader.loadBitmap(new File(path));
								if (bm != null)
									editor.addImage(bm, -editor.getmCanvasOffset().x, -editor.getmCanvasOffset().y, 0, 1f, 0,
											"", "", path);
							}
						}
						break;
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		editor.getWidth();
	}

	/**
	 * Applies context-menu actions to the selected layer; each branch needs a selection, and the
	 * canvas is redrawn in every case.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		BaseLayer o = editor.getSelected();

		if (item.getItemId() == R.id.toback && o != null) {
			o.setBack(true);
		} else if (item.getItemId() == R.id.tofront && o != null) {
			o.setBack(false);
		} else if (item.getItemId() == R.id.remove && o != null) {
			editor.removeObject(o);
		} else if (item.getItemId() == R.id.flipH && o != null) {
			o.setFlipH(!o.getFlipH());
		} else if (item.getItemId() == R.id.flipV && o != null) {
			o.setFlipV(!o.getFlipV());
		} else if (item.getItemId() == R.id.lock && o != null) {
			o.locked = !o.locked;
		}

		editor.invalidate();
		return super.onContextItemSelected(item);
	}

	/**
	 * Builds the screen in a fixed order: layout and sizes, editor, preferences, drafts, catalog
	 * grid, ad flag, spinner, pager and controls, then state restore, the nag dialog and billing.
	 * Later steps read what earlier ones assigned, e.g. setupControls needs minSize and
	 * screenWidth, and restore needs the editor and draftsDialog.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen and FLAG_SECURE are set before setContentView; FLAG_SECURE keeps the window
		// out of screenshots and non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}

		setContentView(R.layout.main);

		fontManager = new FontManager(this);

		svgColorsLayout = (LinearLayout) findViewById(R.id.svg_colors);
		svgColorsLayout.setVisibility(View.GONE);

		bottomPanel = (LinearLayout) findViewById(R.id.bottomPanel);
		bottomColorLayout = (RelativeLayout) findViewById(R.id.bottomPanelColor);

		// The bottom panel layout is inflated into its container before its height is read below.
		getLayoutInflater().inflate(R.layout.bottom_panel, bottomPanel);

		// Pixel sizes derived from the screen: e.g. on 1920x1080, minSize becomes 177 and
		// paddingPx 71.
		LogoMakerActivity.minSize = (int) dpToPx(50);
		paddingPx = (int) dpToPx(20);

		//Screen settings
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// The editor gets the full screen height minus the bottom panel's layout height.
		editorHeight = getResources().getDisplayMetrics().heightPixels - bottomPanel.getLayoutParams().height;

		editor = (LogoEditor) findViewById(R.id.editor);
		registerForContextMenu(editor);
		// The canvas starts at the editor's full size; the canvas settings dialog and saved state
		// can change it later.
		editor.setCanvasSize(screenWidth, editorHeight);

		DraviDexApplication.getInstance().trackScreen("Home Screen");
		DraviDexApplication.getInstance().getTracker().c(true);

		LogoMakerActivity.prefs = getSharedPreferences("DraviDex", Context.MODE_PRIVATE);

		LogoMakerActivity.userToken = prefs.getString(getString(R.string.token), "");
		LogoMakerActivity.userEmail = prefs.getString(getString(R.string.useremail), "");

		// Fonts and drafts are loaded before the grid and the controls that use them.
		fontFamilies = bitmapLoader.loadFontFamilies(getAssets());
		draftsDialog = new DraftsDialog(this, editor, bitmapLoader);

		logoList = new ArrayList<SvgLoader>();

		imageListLayout = (LinearLayout) findViewById(R.id.imageListLayout);

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		// Same column rule as the purchased-logos grid: floor(canvas width / dpToPx(100)).
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, (int) Math.floor(editor.getCanvasWidth() / dpToPx(100)));
		recyclerView.setLayoutManager(gridLayoutManager);
		logoListAdapter = new LogoListAdapter(logoList);
		recyclerView.setAdapter(logoListAdapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Page 0 of the catalog is not requested here, so this listener only asks for later pages
		// of currentTag.
		logoListScrollListener = new EndlessScrollListener(gridLayoutManager) {
			@Override
			public void onLoadMore(int page) {

				if (page != 0) {
					executeTask(new LogosFetchTask(page), getResources().getString(R.string.url_2) + "?tag=" + currentTag + "&page=" + page);
				}
			}
		};
		recyclerView.addOnScrollListener(logoListScrollListener);

		// The ad flag is set before the pager is built so the first page shows the right state.
		updateAdsFlag();
		setupCategorySpinner();
		setupViewPager();
		setupControls();

		// A fresh start may offer to reload the autosaved draft; a recreated activity instead
		// restores settings and layers from the bundle.
		if (savedInstanceState == null) {

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// When the display is wider than the canvas, the canvas is scaled up by the ratio,
			// e.g. 1080 / 720 = 1.5.
			if (metrics.widthPixels > editor.getCanvasDimensions().width()) {
				editor.setCanvasScale((float) metrics.widthPixels / (float) editor.getCanvasDimensions().width());
			}

			// History is cleared so undo cannot go back past the initial state.
			editor.clearHistory();

			if (draftsDialog.hasAutoSave()) {
				MaterialDialog dialog = new MaterialDialog.Builder(LogoMakerActivity.this)
						.title("Hi!")
						.content(R.string.autoload_question)
						.positiveText("Yes")
						.negativeText("No")
						.onPositive(new MaterialDialog.SingleButtonCallback() {

							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {

								// Accepting loads the "auto" draft into the editor state and hides
								// the start and list screens so the canvas is visible.
								draftsDialog.load(editor.getStateRef());
								int historySize = 0;

								if (savedInstanceState != null) {
									historySize = savedInstanceState.getInt("historySize", 0);
								}

								for (int i2 = 0; i2 < historySize; ++i2) {
									Document state = editor.getStateCopy();
									editor.addHistoryState(state);
								}

								editor.invalidate();
								LogoMakerActivity.this.startLayout.setVisibility(View.GONE);
								imageListLayout.setVisibility(View.GONE);
								dialog.dismiss();
							}
						}).build();

				dialog.show();
			}
		} else {
			// Keys read here match those written in onSaveInstanceState; lastSaveName may come
			// back null if it was absent.
			editor.setCurrentColor(savedInstanceState.getInt("currentColor"));
			editor.setCurrentStrokeWidth(savedInstanceState.getInt("currentStrokeWidth"));
			editor.setPanelCount(savedInstanceState.getInt("currentPanelCount"));
			editor.setDrawGrid(savedInstanceState.getBoolean("drawGrid"));

			editor.setCanvasScale(savedInstanceState.getFloat("canvasScale"));
			editor.setCanvasSize(savedInstanceState.getInt("canvasWidth"),
					savedInstanceState.getInt("canvasHeight"));
			editor.setmCanvasOffset(new Point(savedInstanceState.getInt("canvasX"),
					savedInstanceState.getInt("canvasY")));
			LogoMakerActivity.lastSaveName = savedInstanceState.getString("lastSaveName");

			Vector<BaseLayer> imageObjects = restoreObjects(savedInstanceState, "");

			for (BaseLayer o : imageObjects) {
				editor.addObject(o);
			}
			// History is cleared after re-adding the restored layers so undo cannot remove them
			// one by one.
			editor.clearHistory();

			startLayout.setVisibility(View.GONE);
			imageListLayout.setVisibility(View.GONE);
		}

		NaggerDialog naggerDialog = new NaggerDialog(this, prefs);
		int runcount = prefs.getInt("runcount", 0);

		// The nag dialog appears when the run count leaves remainder 10 modulo 11, i.e. on runs
		// 10, 21, 32 and so on, unless it has been dismissed for good.
		if (naggerDialog.isNaggingDismissed() == false && runcount % 11 == 10) {
			naggerDialog.show();
		}

		String publicKey = this.getResources().getString(R.string.IAP_public_key);

		// Billing setup is asynchronous; when it finishes, the inventory is queried so an earlier
		// premium purchase is verified again, and an IllegalStateException from an unready helper
		// is swallowed.
		LogoMakerActivity.billingHelper = new BillingHelper(this, publicKey);
		LogoMakerActivity.billingHelper.startSetup(new BillingHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(BillingResult result) {

				if (!result.isSuccess()) {
				}

				try {
					LogoMakerActivity.billingHelper.queryInventoryAsync(inventoryListener);
				} catch (IllegalStateException ex) {
					new BillingResult(1, "Helper is not setup.");
				}
			}
		});

		// appContext is assigned only here, at the end; saveLogo and the billing listeners read
		// it, so they must not run before onCreate finishes.
		LogoMakerActivity.appContext = getApplicationContext();

		editor.invalidate();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		BaseLayer o = editor.getSelected();

		// The menu is inflated only once and only with a selection; of the two layer-order items
		// only the one that applies is shown.
		if (menu.size() == 0 && o != null) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.edit_menu, menu);

			menu.findItem(R.id.tofront).setVisible(o.isBack());
			menu.findItem(R.id.toback).setVisible(!o.isBack());

			// The editor is told the touch became a long press, so it is not treated as a move.
			editor.markMoved();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		MenuItem menuItem = menu.findItem(R.id.remove_ads);

		if (showAds == false) {
			menuItem.setVisible(false);
		}

		return true;
	}

	/**
	 * Recycles bitmaps of the current layers and every history state, clears the editor, counts
	 * one more run and disposes of billing. Each history recycle is guarded so one failing layer
	 * does not stop the rest.
	 */
	@Override
	public void onDestroy() {

		for (BaseLayer o2 : editor.getImageObjects()) {
			o2.recycle();
		}

		for (Document s : editor.getHistory()) {
			for (BaseLayer o3 : s.layers) {
				//noinspection CatchMayIgnoreException
				try {
					o3.recycle();
				} catch (Exception e) { }
			}
		}

		editor.clearHistory();
		editor.clearObjects();

		SharedPreferences.Editor p = prefs.edit();
		p.putInt("runcount", prefs.getInt("runcount", 0) + 1);
		p.commit();
		super.onDestroy();

		// The static helper is nulled after disposal, so onActivityResult skips billing and image
		// handling until the next onCreate creates a new one.
		if (billingHelper != null) {
			billingHelper.dispose();
		}
		billingHelper = null;
	}

	/**
	 * The key is consumed only when handleKeyEvent acted on it; otherwise the default handling
	 * applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (handleKeyEvent(event)) return true;

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		if (handleKeyEvent(event)) return true;

		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

	/**
	 * Back is handled on key-up and routed to showExitDialog, which undoes or navigates before
	 * offering to exit.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Handles the options menu with the same actions as the popup except share and canvas size.
	 * The memory class is logged on every selection; the result is always passed on to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ActivityManager acm = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		Log.d("DraviDex", "Memory: " + String.valueOf(acm.getMemoryClass()));
		int[] pss = {android.os.Process.myPid()};
		acm.getProcessMemoryInfo(pss);
		switch (item.getItemId()) {
			case R.id.terms:
				showTerms();
				break;
			case R.id.drafts:
				draftsDialog.show();
				draftsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						editor.invalidate();
					}
				});
				break;
			case R.id.save:
				viewPager.setCurrentItem(2);
				break;
			case R.id.clear: {
				AlertDialog alertDialog = new AlertDialog.Builder(
						LogoMakerActivity.this).create();
				alertDialog.setTitle(R.string.confirmation);
				alertDialog.setMessage(getResources().getString(
						R.string.clear_question));
				alertDialog.setButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
							                    int which) {

								LogoMakerActivity.lastSaveName = "";
								editor.clearAll();
								editor.invalidate();
							}
						});
				alertDialog.setButton2(getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
							                    int which) {

							}
						});
				alertDialog.show();
			}
			break;
			case R.id.my_account: {
				showAccount();
			}
			break;
			case R.id.remove_ads:
				new MaterialDialog.Builder(LogoMakerActivity.this)
						.title("Remove Ads?")
						.content("All advertisements will be removed when you purchase a logo.")
						.positiveText("OK")
						.onPositive(new MaterialDialog.SingleButtonCallback() {

							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {

								dialog.dismiss();
							}
						}).build().show();
				break;
			case R.id.exit:
				draftsDialog.save(editor.getStateRef(), "auto", true);
				finish();
				System.runFinalization();
				System.exit(2);
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Writes editor settings, canvas geometry, the last save name, all layers via saveObjects and
	 * the history size; onCreate reads the same keys when the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);

		outstate.putInt("currentColor", editor.getCurrentColor());
		outstate.putInt("currentStrokeWidth", editor.getCurrentStrokeWidth());
		outstate.putInt("currentPanelCount", editor.getPanelCount());
		outstate.putBoolean("drawGrid", editor.isDrawGrid());

		outstate.putFloat("canvasScale", editor.getCanvasScale());
		outstate.putInt("canvasX", editor.getmCanvasOffset().x);
		outstate.putInt("canvasY", editor.getmCanvasOffset().y);
		outstate.putInt("canvasWidth", editor.getCanvasWidth());
		outstate.putInt("canvasHeight", editor.getCanvasHeight());

		outstate.putString("lastSaveName", LogoMakerActivity.lastSaveName);

		// The empty prefix matches the restoreObjects call in onCreate.
		saveObjects(outstate, editor.getImageObjects(), "");
		Vector<Document> history = editor.getHistory();
		outstate.putInt("historySize", history.size());

		// Each history entry stores only its spacing value, under keys such as "h0panelCount".
		for (int i = 0; i < history.size(); ++i) {
			outstate.putInt(String.format("h%spanelCount", i), history.get(i).spacing);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	/**
	 * Autosaves under "auto" each time the activity stops, which is the draft onCreate offers to
	 * reload on the next fresh start.
	 */
	@Override
	protected void onStop() {

		draftsDialog.save(editor.getStateRef(), "auto", true);
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

	}

	/**
	 * Configures the five edit seek bars. Each listener applies changes only while the user is
	 * dragging (between start and stop of tracking), so setProgress calls made by code, such as
	 * the initial positions set below, never alter the selected layer.
	 */
	void setupSeekBars() {
		letterSpacingSeekBar = (SeekBar) findViewById(R.id.letterSpacingSeekBar);
		curvedHeightSeekBar = (SeekBar) findViewById(R.id.curvedHeightSeekBar);
		waveSeekBar = (SeekBar) findViewById(R.id.waveSeekBar);
		resizeSeekBar = (SeekBar) findViewById(R.id.resizeSeekBar);
		rotateSeekBar = (SeekBar) findViewById(R.id.rotateSeekBar);

		// Letter spacing is hidden on right-to-left devices, so its seek bar is never shown there.
		if (LogoMakerActivity.isDeviceRtl()) {
			LinearLayout letterSpacingLayout = (LinearLayout) findViewById(R.id.letterSpacingSeekBarLayout);
			letterSpacingLayout.setVisibility(View.GONE);
		}

		letterSpacingSeekBar.setMax(50);
		letterSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int value = 0;
			boolean valid = false;

			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {

				if (valid) {
					BaseLayer o = editor.getSelected();

					if (o != null) {
						if (o.type == 2) {
							TextElement txt = (TextElement) o;
							txt.setLetterSpacing(progress);
							editor.invalidate();
						}
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

				valid = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

				valid = false;
			}
		});

		curvedHeightSeekBar.setMax(200);
		curvedHeightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int value = 0;
			boolean valid = false;

			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
				// Progress 96 to 104 snaps to the centre 100, which is written back to the bar.
				// The curve value is progress minus 100, e.g. 150 gives 50 and 30 gives -70.
				if (progress > (100 - 5) && progress < (100 + 5)) {
					progress = 100;
					curvedHeightSeekBar.setProgress(progress);
				}

				if (valid) {
					BaseLayer o = editor.getSelected();

					if (o != null) {
						if (o.type == 2) {
							if (progress > 100) {
								progress = progress - 100;
								value = progress;
							} else if (progress < 100) {
								progress = 100 - progress;
								value = -progress;
							} else if (progress == 100) {
								value = 0;
							}

							TextElement txt = (TextElement) o;
							// Curve and wave are exclusive: setting the curve resets the wave to
							// 0.
							txt.setCurveY(0);
							txt.setCurveX(value);
							editor.invalidate();
						}
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

				valid = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

				valid = false;
			}
		});

		waveSeekBar.setMax(50);
		waveSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int value = 0;
			boolean valid = false;

			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
				// Progress 23 to 27 snaps to 25, the centre. The wave value is progress minus 25,
				// e.g. 40 gives 15 and 10 gives -15; setting it resets the curve to 0.
				if (progress > (25 - 3) && progress < (25 + 3)) {
					progress = 25;
					waveSeekBar.setProgress(progress);
				}

				if (valid) {
					BaseLayer o = editor.getSelected();

					if (o != null) {
						if (o.type == 2) {
							if (progress > 25) {
								progress = progress - 25;
								value = progress;
							} else if (progress < 25) {
								progress = 25 - progress;
								value = -progress;
							} else if (progress == 25) {
								value = 0;
							}

							TextElement txt = (TextElement) o;
							txt.setCurveX(0);
							txt.setCurveY(value);
							editor.invalidate();
						}
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

				valid = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

				valid = false;
			}
		});

		// Initial positions are the neutral centres: no spacing, curve centre 100, wave centre 25.
		letterSpacingSeekBar.setProgress(0);
		curvedHeightSeekBar.setProgress(100);
		waveSeekBar.setProgress(25);

		// Target width spans minSize to screenWidth, e.g. progress 0 means minSize and full
		// progress means the screen width.
		resizeSeekBar.setMax(screenWidth - minSize);
		resizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int value = 0;
			boolean valid = false;

			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
				value = minSize + progress;

				if (valid) {
					BaseLayer o = editor.getSelected();

					if (o != null) {
						if (o.type == 3) {
							SvgLogo svg = (SvgLogo) o;
							svg.setTargetWidth((float) value);
							editor.invalidate();
						} else if (o.type == 2) {
							// For text, the font size that fits the target width is computed and
							// capped at 700, e.g. a fitted size of 812.4 is set as 700.
							if (o.getWidth() != value) {
								TextElement txt = (TextElement) o;
								float size = txt.fitTextSize((float) value);

								if (size < 700) {
									txt.setTextSize((int) size);
								} else {
									txt.setTextSize(700);
								}
								editor.invalidate();
							}
						}
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

				valid = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

				valid = false;
			}
		});

		// Rotation is set in whole degrees from 0 to 360, for text and SVG layers only.
		rotateSeekBar.setMax(360);
		rotateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int value = 0;
			boolean valid = false;

			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
				value = progress;

				if (valid) {
					BaseLayer o = editor.getSelected();

					if (o != null) {
						if (o.type == 2 || o.type == 3) {
							o.setRotation((float) value);
							editor.invalidate();
						}
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

				valid = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

				valid = false;
			}
		});
	}

	/**
	 * Keeps fragments and tab titles in parallel lists by index; addFragment must be called before
	 * the adapter is set on the pager, as setupViewPager does.
	 */
	class LogoPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public LogoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		public void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}

	/**
	 * Loads one page of the logo catalog. onPreExecute clears the list for page 0 and marks the
	 * scroll listener busy; the background step fills a private list, and onPostExecute appends it
	 * to the adapter on the UI thread and clears the busy flag.
	 */
	class LogosFetchTask extends AsyncTask<String, Void, Boolean> {
		int page = 0;
		ProgressBar loadingBar;
		ArrayList<SvgLoader> loaded = new ArrayList<SvgLoader>();

		public LogosFetchTask(int page) {
			super();
			this.page = page;
			this.loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				// params[0] is the full request URL, with the tag and page already in the query
				// string when coming from the scroll listener.
				HttpGet httpGet = new HttpGet(params[0]);
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();

				if (statusCode == 200) {
					String data = EntityUtils.toString(response.getEntity());
					JSONObject jsonObj = new JSONObject(data);
					JSONArray arrayResults = jsonObj.getJSONArray("logos");

					// Each entry needs id, png, svg, tag and type; a missing field throws
					// JSONException and ends the loop, but entries parsed before it are still
					// shown.
					for (int i = 0; i < arrayResults.length(); i++) {
						JSONObject obj = arrayResults.getJSONObject(i);
						SvgLoader loader = new SvgLoader(obj.getInt("id"), obj.getString("png"), obj.getString("svg"), obj.getString("tag"), obj.getInt("type"), LogoMakerActivity.this);
						loaded.add(loader);
					}

					return true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Non-200 responses and caught exceptions return false, which leads to the failure
			// toast.
			return false;
		}

		protected void onLogosFetched(Boolean result) {
			loadingBar.setVisibility(View.GONE);
			// Appending keeps earlier pages; only page 0 starts from an empty list.
			logoList.addAll(loaded);
			logoListAdapter.notifyDataSetChanged();

			if (result == false) {
				Toast.makeText(getApplicationContext(), "Unable to fetch data from server", Toast.LENGTH_LONG).show();
			}
			// Clearing the busy flag lets the scroll listener request the next page.
			logoListScrollListener.setLoading(false);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onLogosFetched(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.loadingBar.setVisibility(View.VISIBLE);
			if (page == 0) {
				logoList.clear();
			}
			logoListScrollListener.setLoading(true);
		}
	}

	/**
	 * Loads one page of the user's purchased logos into the My Logos dialog, following the same
	 * page, busy-flag and append flow as LogosFetchTask. It must be created after myLogosDialog
	 * exists, because the constructor looks up that dialog's progress bar.
	 */
	class UserLogosTask extends AsyncTask<String, Void, Boolean> {
		int page = 0;
		ProgressBar loadingBar;
		String logoIds = "";
		ArrayList<SvgLoader> loaded = new ArrayList<SvgLoader>();

		public UserLogosTask(int page) {
			super();
			this.page = page;
			this.loadingBar = (ProgressBar) LogoMakerActivity.this.myLogosDialog.getCustomView().findViewById(R.id.loadingBar);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				HttpPost httpPost = new HttpPost(params[0]);
				HttpClient client = new DefaultHttpClient();
				// Sends a form POST with the function name, the stored token, the page number and
				// the known purchased ids.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("function", "userlogos"));
				nameValuePairs.add(new BasicNameValuePair("token", LogoMakerActivity.userToken));
				nameValuePairs.add(new BasicNameValuePair("page", Integer.toString(page)));
				nameValuePairs.add(new BasicNameValuePair("logo_ids", logoIds));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = client.execute(httpPost);

				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();

				if (statusCode == 200) {
					String data = EntityUtils.toString(response.getEntity());
					JSONObject jsonObj = new JSONObject(data);
					JSONArray arrayResults = jsonObj.getJSONArray("logos");

					for (int i = 0; i < arrayResults.length(); i++) {
						JSONObject obj = arrayResults.getJSONObject(i);
						SvgLoader loader = new SvgLoader(obj.getInt("id"), obj.getString("png"), obj.getString("svg"), obj.getString("tag"), obj.getInt("type"), LogoMakerActivity.this);
						loaded.add(loader);
						// Each returned id is also recorded in draftsDialog's purchased ids, which
						// in turn switches ads off on the next updateAdsFlag.
						draftsDialog.addPurchasedId(obj.getInt("id"));
					}

					return true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return false;
		}

		protected void onUserLogosFetched(Boolean result) {
			loadingBar.setVisibility(View.GONE);
			myLogos.addAll(loaded);
			myLogosAdapter.notifyDataSetChanged();

			if (result == false) {
				Toast.makeText(getApplicationContext(), "Unable to fetch data from server", Toast.LENGTH_LONG).show();
			}
			myLogosScrollListener.setLoading(false);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onUserLogosFetched(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Ids are joined with a trailing comma, e.g. [3, 7] becomes "3,7,"; with no purchased
			// ids an empty string is sent.
			if (LogoMakerActivity.draftsDialog.getPurchasedIds() != null) {
				for (int i = 0; i < LogoMakerActivity.draftsDialog.getPurchasedIds().length; i++) {
					logoIds += LogoMakerActivity.draftsDialog.getPurchasedIds()[i] + ",";
				}
			}

			this.loadingBar.setVisibility(View.VISIBLE);
			if (page == 0) {
				myLogos.clear();
			}
			myLogosScrollListener.setLoading(true);
		}
	}

	/**
	 * Fetches the category names for the spinner in the background and installs them as its items
	 * on the UI thread.
	 */
	public class CategoryLoadTask extends AsyncTask<Void, Integer, Boolean> {
		List categories = new ArrayList();

		protected Boolean loadCategories(Void... p) {
			// A null or malformed reply throws inside the try and becomes a false result, which
			// shows the internet-connection toast.
			JSONObject json = JsonFetcher.fetchJson(getResources().getString(R.string.url_1));
			JSONArray categoryJSON = null;

			Boolean success = false;

			try {
				categoryJSON = json.getJSONArray("categories");

				for (int i = 0; i < categoryJSON.length(); i++) {
					JSONObject r = categoryJSON.getJSONObject(i);
					categories.add(r.getString("name"));
				}

				success = true;
			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
				success = false;
			} catch (Exception e) {
				success = false;
			}

			return success;
		}

		/**
		 * On success the spinner gets a simple adapter over the names; on failure it keeps its
		 * current adapter.
		 */
		protected void showCategories(Boolean success) {
			if (!success) {
				Toast.makeText(getApplicationContext(), "You need internet connection to load logos to your system.", Toast.LENGTH_LONG).show();
			} else {
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(LogoMakerActivity.this, android.R.layout.simple_spinner_item, categories);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				categorySpinner.setAdapter(dataAdapter);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return loadCategories(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showCategories(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Shows the selected item's text in a short toast; clearing the selection does nothing.
	 */
	public class CategorySelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			Toast.makeText(parent.getContext(), parent.getItemAtPosition(pos).toString(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
}

/*
 * Drives the settings screen through Robolectric the way a user would: a fresh SettingsActivity is
 * built before each test, a row is tapped to open its dialog, boxes are ticked or a list item
 * picked, and a button is pressed. The tests then check the default SharedPreferences, or the
 * wallpaper started from them. The helpers share the screen field, and they drain the main looper
 * after each tap or press so that posted dialog work has finished before anything is read.
 */
package com.selrolio.koigarden3d;

import static com.selrolio.koigarden3d.WallpaperTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.widget.CheckBox;

import host.WallpaperHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen and its background images dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	/**
	 * Ids of the dialog's five checkboxes in position order; a box's index here is the digit
	 * stored for it, so ticking positions 0, 2 and 4 stores "024".
	 */
	private static final int[] BOXES = { R.id.first_checkbox, R.id.second_checkbox, R.id.third_checkbox,
			R.id.forth_checkbox, R.id.fifth_checkbox };

	private PreferenceScreen screen;

	@Before
	public void openSettings() {
		screen = Robolectric.buildActivity(SettingsActivity.class).setup().get().getPreferenceScreen();
	}

	/** Taps the screen's row for a preference, as a user does, and returns the dialog it opens. */
	private AlertDialog open(String key) {
		for (int row = 0; row < screen.getPreferenceCount(); row++) {
			if (screen.getPreference(row).getKey().equals(key)) {
				screen.onItemClick(null, null, row, row);
			}
		}
		// Drains posted work so the dialog is fully shown before its views are looked up.
		idle();
		return (AlertDialog) ((DialogPreference) screen.findPreference(key)).getDialog();
	}

	/**
	 * Positions of the checked boxes in ascending order, so the result compares directly with
	 * lists such as [0, 2, 4].
	 */
	private static List<Integer> ticked(AlertDialog dialog) {
		List<Integer> ticked = new ArrayList<>();
		for (int i = 0; i < BOXES.length; i++) {
			if (((CheckBox) dialog.findViewById(BOXES[i])).isChecked()) {
				ticked.add(i);
			}
		}
		return ticked;
	}

	/**
	 * Unticks every box first, so exactly the given positions end up ticked; with no positions it
	 * leaves all five clear.
	 */
	private static void tick(AlertDialog dialog, int... positions) {
		for (int i = 0; i < BOXES.length; i++) {
			((CheckBox) dialog.findViewById(BOXES[i])).setChecked(false);
		}
		for (int position : positions) {
			((CheckBox) dialog.findViewById(BOXES[position])).setChecked(true);
		}
	}

	/**
	 * Drains the looper after the click so the dialog's close handling has run before prefs are
	 * read.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void choicesMadeOnTheScreenAreWhatTheWallpaperReads() throws Exception {
		// the wallpaper picker finds the service and its settings activity as Android does
		Context context = RuntimeEnvironment.getApplication();
		// The first service answering the wallpaper interface; the asserts below confirm it is
		// LWPService and requires BIND_WALLPAPER.
		ResolveInfo service = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
		assertEquals(Manifest.permission.BIND_WALLPAPER, service.serviceInfo.permission);
		WallpaperInfo wallpaper = new WallpaperInfo(context, service);
		assertEquals(LWPService.class.getName(), wallpaper.getServiceName());
		assertEquals(SettingsActivity.class.getName(), wallpaper.getSettingsActivity());

		List<String> keys = new ArrayList<>();
		for (int row = 0; row < screen.getPreferenceCount(); row++) {
			keys.add(screen.getPreference(row).getKey());
		}
		assertEquals(Arrays.asList("background images", "Recovering speed", "fog", "particles",
				"Particles speed", "particles amount", "particles colors"), keys);

		AlertDialog images = open("background images");
		// Only position 2 ticked stores "2", and the wallpaper's first background must then be
		// fon3.jpg.
		tick(images, 2);
		press(images, DialogInterface.BUTTON_POSITIVE);
		AlertDialog colours = open("particles colors");
		// The third colour entry, which leaves the particles' green channel at 0.3.
		shadowOf(colours).clickOnItem(2);
		idle();

		// The service starts only after both choices are saved, so its first build reads them.
		new WallpaperHost(LWPService.class, 1080, 1920);
		assertEquals(colour("fon3.jpg"), colour(listener().firstBackground));
		assertEquals(0.3f, (float) getField(particles().get(0), "green"), 0f);
	}

	@Test
	public void backgroundImagesStoreTheTickedPositionsAsDigits() {
		AlertDialog dialog = open("background images");
		// Before any choice, only the first box shows as ticked.
		assertEquals(Arrays.asList(0), ticked(dialog));
		tick(dialog, 0, 2, 4);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("024", prefs().getString("background images", null));

		dialog = open("background images");
		assertEquals(Arrays.asList(0, 2, 4), ticked(dialog));
		tick(dialog, 1);
		// Cancelling keeps the stored "024" even though the boxes were changed.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("024", prefs().getString("background images", null));

		dialog = open("background images");
		tick(dialog);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("with none ticked, the first", "0", prefs().getString("background images", null));
	}
}

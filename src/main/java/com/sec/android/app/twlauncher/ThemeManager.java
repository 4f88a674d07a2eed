/*
 * Resolves theme images from PNG files in a fixed directory on external storage, falling back to
 * packaged resources or null. init must run first, because every lookup relies on the static state
 * it sets. It reads the selected theme from shared preferences, where "none" means no theme. When
 * the "tiles" preference is on, it builds a table of default tile resources, and it stores the
 * context and a Random. getBackdrop, getDockIcon, getIcon and get give up early without a theme,
 * while getThemedDrawable and getThemedBitmap look for files regardless.
 */
package com.sec.android.app.twlauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.Random;

public class ThemeManager {
	/**
	 * null means no theme is selected.
	 */
	private static String currentTheme;
	private static Context mContext;
	private static int defaultResources[];
	private static Random random;
	
	public static void init(Context context){
		SharedPreferences shared = context.getSharedPreferences("com.sec.android.app.twlauncher_preferences", Context.MODE_PRIVATE);
		currentTheme = shared.getString("theme", "none");
		if(currentTheme.equals("none"))
			currentTheme = null;
		// The preference defaults to true when absent.
		if (shared.getBoolean("tiles", true)) {
			// default tile drawables
			defaultResources = new int[12];
			defaultResources[0] = R.drawable.home_tile_0;
			defaultResources[1] = R.drawable.home_tile_1;
			defaultResources[2] = R.drawable.home_tile_2;
			defaultResources[3] = R.drawable.home_tile_3;
			defaultResources[4] = R.drawable.home_tile_4;
			defaultResources[5] = R.drawable.home_tile_5;
			defaultResources[6] = R.drawable.home_tile_6;
			defaultResources[7] = R.drawable.home_tile_7;
			defaultResources[8] = R.drawable.home_tile_8;
			defaultResources[9] = R.drawable.home_tile_9;
			defaultResources[10] = R.drawable.home_tile_10;
			defaultResources[11] = R.drawable.home_tile_11;

			defaultResources[10] = R.drawable.home_tile_12;
			defaultResources[11] = R.drawable.home_tile_13;

		}
		mContext = context;
		random = new Random();
	}
	
	/**
	 * Tries tile_<name>.png, then a random tile0 to tile15 file, then a random default tile
	 * resource; e.g. name "clock" first looks for tile_clock.png.
	 */
	public static Drawable getBackdrop(String name) {
		if (currentTheme == null)
			return mContext.getResources().getDrawable(defaultResources[random.nextInt(defaultResources.length)]);

		File f = new File("/sdcard/.TW4Themes/currentTheme/tile_" + name + ".png");

		if (!f.exists())
			f = new File("/sdcard/.TW4Themes/currentTheme/tile" + random.nextInt(16) + ".png");

		if (f.exists())
			return Drawable.createFromPath(f.getAbsolutePath());
		
		return mContext.getResources().getDrawable(defaultResources[random.nextInt(defaultResources.length)]);
	}
	
	public static Bitmap getDockIcon(String name){
		if(currentTheme == null) return null;
		// Without a theme the result is null; decodeFile also returns null for a missing or
		// unreadable file.
		return BitmapFactory.decodeFile("/sdcard/.TW4Themes/currentTheme/dock_" + name + ".png");
	}
	
	/**
	 * The class-name file wins; otherwise the package-name file is decoded without density scaling
	 * and given 128x128 bounds.
	 */
	public static Drawable getIcon(ComponentName compName) {
		if (currentTheme == null)
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Keeps the file's pixel size instead of scaling it for screen density.
		opts.inScaled = false;

		String f = "/sdcard/.TW4Themes/currentTheme/" + compName.getClassName() + ".png";

		if (new File(f).exists()) {
			return Drawable.createFromPath(f);
		} else {
			f = "/sdcard/.TW4Themes/currentTheme/" + compName.getPackageName() + ".png";
			if (new File(f).exists()) {
				Drawable d = new BitmapDrawable(BitmapFactory.decodeFile(f, opts));
				d.setBounds(0, 0, 128, 128);
				return d;
			}
		}
		return null;
	}
	
	public static Drawable get(int type) {
		if (currentTheme == null)
			return null;

		String picName = "/sdcard/.TW4Themes/currentTheme/";
		// Types 0, 1 and 2 select the dock, apps and home images.
		switch (type) {
			case 0:
				picName += "dock.png";
				break;
			case 1:
				picName += "apps.png";
				break;
			case 2:
				picName += "home.png";
				break;
		}
		File f = new File(picName);
		if (f.exists()) {
			return Drawable.createFromPath(picName);
		} 
		return null;
	}
	
	/**
	 * Maps known resource ids to theme file names. Unknown ids return null so callers load the
	 * resource themselves, and known ids fall back to the packaged drawable when no file exists.
	 */
	public static Drawable getThemedDrawable(int resId) {
		String name;
		switch (resId) {
			case R.drawable.add_shortcut:
				name = "add_shortcut";
				break;
			case R.drawable.add_folder:
				name = "add_folder";
				break;
			case R.drawable.add_wallpaper:
				name = "add_wallpaper";
				break;
			case R.drawable.add_widget:
				name = "add_widget";
				break;
			case R.drawable.folder_icon:
				name = "folder_icon";
				break;
			case R.drawable.folder_icon_mainmenu:
				name = "folder_icon_mainmenu";
				break;
			case R.drawable.folder_open:
				name = "folder_open";
				break;
			case R.drawable.menu_add:
				name = "menu_add";
				break;
			case R.drawable.menu_cancel:
				name = "menu_cancel";
				break;
			case R.drawable.menu_discard:
				name = "menu_discard";
				break;
			case R.drawable.menu_edit:
				name = "menu_edit";
				break;
			case R.drawable.menu_preferences:
				name = "menu_preferences";
				break;
			case R.drawable.menu_save:
				name = "menu_save";
				break;
			case R.drawable.menu_search:
				name = "menu_search";
				break;
			case R.drawable.menu_settings:
				name = "menu_settings";
				break;
			case R.drawable.menu_share:
				name = "menu_share";
				break;
			case R.drawable.menu_wallpaper:
				name = "menu_wallpaper";
				break;
			default:
				return null;
		}
		File f = new File("/sdcard/.TW4Themes/currentTheme/" + name + ".png");
		if (f.exists())
			return Drawable.createFromPath(f.getAbsolutePath());
		return mContext.getResources().getDrawable(resId);

	}
	
	/**
	 * Only the page indicator is themable here; it is decoded unscaled, and the result is null
	 * when the file is absent.
	 */
	public static Bitmap getThemedBitmap(int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		String name;
		switch (resId) {
			case R.drawable.page_indicator:
				name = "pageIndicator";
				break;
			default:
				return null;
		}
		File f = new File("/sdcard/.TW4Themes/currentTheme/" + name + ".png");
		if (f.exists())
			return BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
		return null;
	}
	

}

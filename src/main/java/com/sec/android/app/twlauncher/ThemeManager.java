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

/**
 * Theme assets come from fixed files on external storage; init must run before any other method,
 * or the static context and random are null.
 */
public class ThemeManager {
	private static String currentTheme;
	private static Context mContext;
	private static int defaultResources[];
	private static Random random;
	
	public static void init(Context context){
		SharedPreferences shared = context.getSharedPreferences("com.sec.android.app.twlauncher_preferences", Context.MODE_PRIVATE);
		currentTheme = shared.getString("theme", "none");
		// The stored value "none" means no theme, shown everywhere as a null currentTheme.
		if(currentTheme.equals("none"))
			currentTheme = null;
		// With the tiles preference off, defaultResources stays null and getBackdrop throws when
		// it needs a default tile.
		if (shared.getBoolean("tiles", true)) {
			// default tile drawables
			defaultResources = new int[12];
			defaultResources[0] = 2130837551;
			defaultResources[1] = 2130837552;
			defaultResources[2] = 2130837553;
			defaultResources[3] = 2130837554;
			defaultResources[4] = 2130837555;
			defaultResources[5] = 2130837645;
			defaultResources[6] = 2130837683;
			defaultResources[7] = 2130837698;
			defaultResources[8] = 2130837641;
			defaultResources[9] = 2130837646;
			defaultResources[10] = 2130837634;
			defaultResources[11] = 2130837630;

			// These overwrite the last two entries set just above.
			defaultResources[10] = 2130837671;
			defaultResources[11] = 2130837623;

		}
		mContext = context;
		random = new Random();
	}
	
	/**
	 * Order of lookup: a tile named for the caller, then one of 16 numbered tiles picked at
	 * random, then a random default tile.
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
		return BitmapFactory.decodeFile("/sdcard/.TW4Themes/currentTheme/dock_" + name + ".png");
	}
	
	public static Drawable getIcon(ComponentName compName) {
		if (currentTheme == null)
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Turned off so the file keeps its pixel size instead of being scaled for screen density.
		opts.inScaled = false;

		String f = "/sdcard/.TW4Themes/currentTheme/" + compName.getClassName() + ".png";

		// A file named after the class wins over one named after the package; only the package
		// file is decoded unscaled and given 128x128 bounds.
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
	
	/**
	 * Any type other than 0, 1 or 2 leaves the path at the folder itself.
	 */
	public static Drawable get(int type) {
		if (currentTheme == null)
			return null;

		String picName = "/sdcard/.TW4Themes/currentTheme/";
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
	 * Unlike the other getters this does not check currentTheme; known ids fall back to the
	 * packaged drawable, unknown ids return null.
	 */
	public static Drawable get2(int resId) {
		String name;
		switch (resId) {
			case 2130837592:
				name = "add_shortcut";
				break;
			case 2130837583:
				name = "add_folder";
				break;
			case 2130837593:
				name = "add_wallpaper";
				break;
			case 2130837585:
				name = "add_widget";
				break;
			case 2130837586:
				name = "folder_icon";
				break;
			case 2130837643:
				name = "folder_icon_mainmenu";
				break;
			case 2130837588:
				name = "folder_open";
				break;
			case 2130837594:
				name = "menu_add";
				break;
			case 2130837595:
				name = "menu_cancel";
				break;
			case 2130837597:
				name = "menu_discard";
				break;
			case 2130837598:
				name = "menu_edit";
				break;
			case 2130837758:
				name = "menu_preferences";
				break;
			case 2130837601:
				name = "menu_save";
				break;
			case 2130837602:
				name = "menu_search";
				break;
			case 2130837603:
				name = "menu_settings";
				break;
			case 2130837604:
				name = "menu_share";
				break;
			case 2130837605:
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
	 * Only one id is themable here; everything else returns null and callers keep their own
	 * bitmap.
	 */
	public static Bitmap get3(int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		String name;
		switch (resId) {
			case 2130837566:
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

/*
 * Small static helpers for this app's SharedPreferences and fonts. String values come either from
 * the main preferences file named by the prefs_name resource or from a per-sport file named by the
 * "mySport" value in that main file. Missing keys read as an empty string.
 */
package com.dravalix.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.dravalix.wlax.R;

public class StoredPrefs
{
	public static String GetMainPref(Context ctx, String key)
	{
		SharedPreferences settings = ctx.getSharedPreferences(ctx.getString(R.string.prefs_name), Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}
	
	public static String GetSportPref(Context ctx, String key)
	{
		String sport = GetMainPref(ctx, "mySport");
		SharedPreferences settings = ctx.getSharedPreferences(sport, Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}
	
	/**
	 * Any value of which other than "thin", compared ignoring case, loads the bold font. A new
	 * Typeface is created from assets on every call.
	 */
	public static Typeface getFont(Context ctx, String which) {
		Typeface tf;
		if (which.equalsIgnoreCase("thin"))
			tf = Typeface.createFromAsset(ctx.getAssets(),
					ctx.getResources().getString(R.string.thinFont));
		else
			tf = Typeface.createFromAsset(ctx.getAssets(),
					ctx.getResources().getString(R.string.boldFont));
		return tf;
	}
}

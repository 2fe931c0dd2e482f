/*
 * Gives static access to the app's default shared preferences through typed getters and setters,
 * plus a lookup of the device language among the supported ones. initialize must run first: until
 * it sets the preferences, every put returns false and every get returns the caller's default.
 */
package ch.ls.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import ch.ls.core.model.Language;

import java.util.Locale;

public class AppPreferences 
{
	private static final String TAG = AppPreferences.class.getSimpleName();
	
	public static final String KEY_VERSION_NAME = "KEY_VERSION_NAME";

	public static void initialize(Context context)
	{
		try 
		{
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		} catch (Exception e) 
		{
			// A failure is only logged, leaving the preferences null so later calls fall back to
			// false or the given default.
			Log.e(TAG, "Failed to initialize storage: ", e);
		}
	}


	public static SharedPreferences mPreferences;
	
	public static boolean putString(String key, String value)
	{
		// commit writes synchronously, and its boolean result is what each put returns.
		return mPreferences == null ? false : (key == null) ? mPreferences.edit().remove(key).commit() : mPreferences.edit().putString(key, value).commit();
	}
	
	public static boolean putInt(String key, int value)
	{
		return mPreferences == null ? false : mPreferences.edit().putInt(key, value).commit();
	}
	
	public static boolean putFloat(String key, float value)
	{
		return mPreferences == null ? false : mPreferences.edit().putFloat(key, value).commit();
	}
	
	public static boolean putLong(String key, long value)
	{		
		return mPreferences == null ? false : mPreferences.edit().putLong(key, value).commit();
	}
	
	public static boolean putBool(String key, boolean value)
	{		
		return mPreferences == null ? false : mPreferences.edit().putBoolean(key, value).commit();
	}
	
	public static String getString(String key, String defValue)
	{
		// Reads never fail on a missing initialize; they hand back the default passed in.
		return mPreferences != null ? mPreferences.getString(key, defValue) : defValue;
	}
	
	public static int getInt(String key, int defValue)
	{
		return mPreferences != null ? mPreferences.getInt(key, defValue) : defValue;
	}
	
	public static float getFloat(String key, float defValue)
	{
		return mPreferences != null ? mPreferences.getFloat(key, defValue) : defValue;		
	}
	
	public static Long getLong(String key, long defValue)
	{		
		return mPreferences == null ? defValue : mPreferences.getLong(key, defValue);		
	}
	
	public static boolean getBoolean(String key, boolean defValue)
	{		
		return mPreferences != null ? mPreferences.getBoolean(key, defValue) : defValue;
	}


	/**
	 *
	 * @return the language of the device, but only if it is supported, otherwise English
	 */
	public static Language getDeviceLanguage() {
		// Only the language part of the default locale is compared with each supported key, so the
		// region is ignored and the first match in the supported order wins.
		String lang = Locale.getDefault().getLanguage();
		for (Language supported : Language.getApiSupported())
			if (supported.key().equals(lang))
				return supported;
		return Language.ENGLISH;
	}

}

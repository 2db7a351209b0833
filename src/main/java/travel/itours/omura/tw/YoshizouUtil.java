/*
 * Holds one static helper that keeps a random UUID string in the private itours preferences.
 */
package travel.itours.omura.tw;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class YoshizouUtil {

	/**
	 * This install's device id, made on the first call and kept in the preferences.
	 */
	public static String getUUID(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("itours", Context.MODE_PRIVATE);
		String uuid = prefs.getString("uuid", null);
		// The id is missing on the first call and after the app's data is cleared. commit writes
		// it synchronously, so later calls read the same value.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}
}

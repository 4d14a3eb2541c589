package in.mjg.frontendmasters.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.common.base.Charsets;

import in.mjg.frontendmasters.models.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class BaseService {

	protected static final String TAG = "BaseService";

	/**
	 * Each logged-in user has a separate preferences file keyed by id. Without a user, "anonymous"
	 * is used, so data saved before login is not visible after it.
	 */
	public static SharedPreferences getPreferences(Context context){
		User user = User.getCurrent(context);
		String id = user != null ? String.valueOf(user.getId()) : "anonymous";
		return context.getSharedPreferences("in.mjg.frontendmasters.store." + id, 0);
	}

	public static boolean isGooglePlayServicesAvailable(Context context) {

		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

		if (apiAvailability.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
			return false;
		}
		return true;
	}

	/**
	 * Load a map stored in the preferences as a serialized object.
	 *
	 * @param context    An active application context
	 * @param dictionary The preference key the map is stored under
	 */
	protected static <K, Q> Map<K, Q> loadDictionary(Context context, String dictionary) {
		String value = getPreferences(context).getString(dictionary, null);
		if (value == null) {
			return new HashMap<K, Q>();
		}
		try {
			// ISO-8859-1 maps every byte to one char and back, so the serialized bytes survive
			// being stored as a String. Another charset could alter them.
			byte[] bytes = value.getBytes(Charsets.ISO_8859_1);
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			ObjectInputStream ins = new ObjectInputStream(bais);
			@SuppressWarnings("unchecked")
			Map<K, Q> dict = (Map<K, Q>) ins.readObject();
			return dict;
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
			Log.e(TAG, "" + Log.getStackTraceString(e));
			return new HashMap<K, Q>();
		}
	}

	/**
	 * Save a map to the preferences.  This saves the dictionary by turning the map
	 * into a serialized object and storing its bytes as an ISO-8859-1 string.
	 *
	 * @param context    An active application context
	 * @param dictionary The preference key the map is stored under
	 * @param dict       A key value map to write to the preferences
	 */
	protected static <K, Q> void saveDictionary(Context context, String dictionary, Map<K, Q> dict) {
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// If serialization fails, nothing is committed and the previously stored value stays.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream outs = new ObjectOutputStream(baos);
			outs.writeObject(dict);
			byte[] bytes = baos.toByteArray();
			editor.putString(dictionary, new String(bytes, Charsets.ISO_8859_1));
			// commit writes synchronously on the calling thread.
			editor.commit();
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
			Log.e(TAG, "" + Log.getStackTraceString(e));
		}
	}

	protected Context context;

	public void init(Context context) {
		this.context = context;
	}
}

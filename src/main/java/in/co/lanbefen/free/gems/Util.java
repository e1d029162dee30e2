/*
 * Wraps a Context to read the phone's device id from TelephonyManager.
 */
package in.co.lanbefen.free.gems;

import android.content.Context;
import android.telephony.TelephonyManager;

public class Util {

	private final Context context;

	public Util(Context context) {
		this.context = context;
	}

	/**
	 * The phone's device id, or null when it can't be read.
	 */
	public String imei() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}
}

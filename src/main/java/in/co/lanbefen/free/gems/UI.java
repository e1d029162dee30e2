/*
 * Generic view lookup, without a cast at each call site.
 */
package in.co.lanbefen.free.gems;

import android.view.View;

public final class UI {

	private UI() {
	}

	/**
	 * findViewById with the cast left to the caller's type.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(final View parent, final int id) {
		// The cast is unchecked: a mismatched type throws ClassCastException at the caller's
		// assignment.
		return (T) parent.findViewById(id);
	}
}

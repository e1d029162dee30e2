/*
 * Holds one shared static list of app records. The class cannot be instantiated, and each Data is
 * fixed once it is built.
 */
package in.co.lanbefen.free.gems;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps that the app list shows, filled by AppListFragment and read by AppListAdapter.
 */
public final class Travels {

	/**
	 * The reference is final but the contents change. It is a plain ArrayList with no locking, so
	 * filling and reading it must happen on one thread.
	 */
	public static final List<Data> IMG_DESCRIPTIONS = new ArrayList<Data>();

	private Travels() {
	}

	public static final class Data {
		public final int guid;
		public final String imageFilename;
		public final String title;
		public final String pakage;
		public final String description;
		public final int app_amount;
		public final String imgurl;

		public Data(int guid, String imageFilename, String title, String pakage,
				String description, int app_amount, String imgurl) {
			this.guid = guid;
			this.imageFilename = imageFilename;
			this.title = title;
			this.pakage = pakage;
			this.description = description;
			this.app_amount = app_amount;
			this.imgurl = imgurl;
		}
	}
}

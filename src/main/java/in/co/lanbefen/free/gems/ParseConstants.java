/*
 * Holds string keys for fields of Parse user objects, so other classes can use them by name.
 */
package in.co.lanbefen.free.gems;

public final class ParseConstants {

	/* Field name of the "username" field in the user object */
		public static final String KEY_USERNAME = "username";
		public static final String KEY_FRIENDS_RELATION = "friendsRelation";
		
}

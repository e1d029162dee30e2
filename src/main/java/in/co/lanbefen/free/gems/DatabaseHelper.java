/*
 * Keeps a local SQLite database with two tables: app entries keyed by a unique guid with an
 * in_parse flag, and a one-column sign-up table. Callers share one instance from getInstance. Each
 * data method fetches the writable database into a static field, which close later closes. Query
 * methods return live Cursors that the caller must close. A schema version change drops and
 * recreates both tables and loses every row, and deleteAllTableData takes the same path.
 */
package in.co.lanbefen.free.gems;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
  protected static final String DATABASE_Name = "free_recharge_email.db";
  /**
   * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which empties
   * both tables.
   */
  protected static final int DATABASE_Version = 3;
  private static DatabaseHelper mInstance = null;
  protected static final String APP_DETAIL_TABLE = "App_Detail";
  /**
   * guid is UNIQUE, so inserting a row with an existing guid fails instead of adding a duplicate.
   */
  protected static final String TABLE_AppDetail =
      "CREATE TABLE "
          + APP_DETAIL_TABLE
          + "(guid INTEGER UNIQUE, title VARCHAR, pakage VARCHAR, description VARCHAR, try_app_amount INTEGER, imgurl VARCHAR, in_parse VARCHAR)";

  protected static final String SIGN_UP_TABLE = "SignUp_Detail";
  protected static final String TABLE_SIGN_UP_DETAIL =
      "CREATE TABLE " + SIGN_UP_TABLE + "(signup VARCHAR)";
  /**
   * Static and shared by all instances; every data method overwrites it with the writable
   * database, and close closes whatever it last held.
   */
  static SQLiteDatabase db;

  public DatabaseHelper(Context context) {
    super(context, DATABASE_Name, null, DATABASE_Version);
  }

  public static DatabaseHelper getInstance(Context context) {
    if (mInstance == null) {
      // Uses the application context so the singleton does not keep a caller's Activity alive.
      mInstance = new DatabaseHelper(context.getApplicationContext());
    }
    return mInstance;
  }

  public long UpdateData(String TABLE, ContentValues contentValues, String whereClause, String[] whereArgs){
    db = getWritableDatabase();
    // Returns the number of rows changed; a null whereClause updates every row in the table.
    return db.update(TABLE, contentValues, whereClause, whereArgs);
  }

  /**
   * Returns -1 on failure, such as a duplicate guid; nullColumnHack lets an empty row be inserted.
   */
  public long InsertData(String TABLE, ContentValues contentValues, String nullColumnHack) {
    db = getWritableDatabase();
    return db.insert(TABLE, nullColumnHack, contentValues);
  }

  @Override
  public void close() {
    if (db != null) {
      db.close();
    }
  }

  /**
   * Returns rows still marked in_parse = 'no', leaving out the app's own package.
   */
  public Cursor getAppDetailTableData() {
    db = getWritableDatabase();
    return db.rawQuery(
        "SELECT * FROM "
            + APP_DETAIL_TABLE
            + " WHERE pakage != 'in.co.lanbefen.free.gems' AND in_parse = 'no'",
        null);
  }

  public Cursor getAppDetail(int guid) {
    db = getWritableDatabase();
    // guid is an int, so concatenation yields a numeric literal, for example guid 42 gives "guid =
    // 42".
    return db.rawQuery(
        "SELECT * FROM "
            + APP_DETAIL_TABLE
            + " WHERE pakage != 'in.co.lanbefen.free.gems' AND guid = "
            + guid,
        null);
  }

  public void deleteAllTableData() {
    db = getWritableDatabase();
    // Drops and recreates the tables rather than deleting rows, the same reset as onUpgrade.
    db.execSQL("DROP TABLE IF EXISTS " + APP_DETAIL_TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + SIGN_UP_TABLE);
    onCreate(db);
  }

  public Cursor getSignUpDetailData() {
    db = getWritableDatabase();
    return db.rawQuery("SELECT * FROM " + SIGN_UP_TABLE, null);
  }

  public void deleteSkipSignUpData() {
    db = getWritableDatabase();
    // Removes every sign-up row but keeps the table.
    db.execSQL("DELETE FROM " + SIGN_UP_TABLE);
  }

  @Override
  public void onCreate(SQLiteDatabase sqlitedatabase) {
    // SQLiteOpenHelper calls this only when the database file is first created, and again after
    // each drop.
    sqlitedatabase.execSQL(TABLE_AppDetail);
    sqlitedatabase.execSQL(TABLE_SIGN_UP_DETAIL);
  }

  public void open() {
    db = getWritableDatabase();
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS " + APP_DETAIL_TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + SIGN_UP_TABLE);
    onCreate(db);
  }
}

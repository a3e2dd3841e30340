/*
 * Manages the local SQLite database swooshDb.db at schema version 29 through Android's
 * SQLiteOpenHelper, which calls onCreate on a device with no database and onUpgrade when the
 * stored version is lower. onCreate builds nine tables, lets MyHelper.prepopulateTables fill them,
 * then seeds four "permanent" rows in options. onUpgrade works in three stages: a target below 27
 * wipes and rebuilds everything, crossing 27 patches options and adds two key columns, and a
 * switch on oldVersion applies the steps since 27. A schema change needs both a matching onUpgrade
 * step and a higher DATABASE_VERSION, or existing installs never see it.
 */
package co.uk.ralvavex.swooshapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.uk.ralvavex.swooshapp.MyHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper; changing it opens a different, empty database instead
     * of upgrading the current one.
     */
    private static final String DATABASE_NAME = "swooshDb.db";

    /**
     * Compared with the version stored in the file: a lower stored value triggers onUpgrade(db,
     * stored, 29).
     */
    private static final int DATABASE_VERSION = 29;

    public SQLiteHelper(Context context) {
        // The null cursor factory means queries return the platform's default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Key/value store where type tags each entry; the rows seeded below all use "permanent".
        db.execSQL("CREATE TABLE options ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "key TEXT NOT NULL, "
                + "value TEXT NOT NULL, "
                + "type TEXT NOT NULL"
                + ");"
        );

        // keyboardId is a plain INTEGER PRIMARY KEY, an alias of the rowid, so callers may set it
        // and SQLite assigns one if they don't.
        db.execSQL("CREATE TABLE keyboard ("
                + "keyboardId INTEGER PRIMARY KEY, "
                + "row INTEGER, "
                + "col INTEGER, "
                + "lsRow INTEGER, "
                + "lsCol INTEGER, "
                + "poRow INTEGER, "
                + "poCol INTEGER, "
                + "rowMargin INTEGER, "
                + "colMargin INTEGER);"
        );

        db.execSQL("CREATE TABLE key ("
                + "keyId INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "keyboardId INTEGER, "
                + "label text, "
                + "func INTEGER, "
                + "endpoint TEXT,"
                + "value INTEGER, "
                + "data TEXT, "
                + "row INTEGER, "
                + "col INTEGER, "
                + "textColor text, "
                + "gradStart text, "
                + "gradEnd text, "
                + "rowSpan INTEGER, "
                + "colSpan INTEGER, "
                + "cornerColor text, "
                + "cornerPosition text, "
                + "aLevel INTEGER, "
                + "aType INTEGER"
                + ");"
        );

        db.execSQL("CREATE TABLE keyboardTabs ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "keyboardId INTEGER, "
                + "label text, "
                + "tabOrder INTEGER);"
        );

        // The composite key allows one row per (id, type) pair, so inserting the same pair twice
        // fails.
        db.execSQL("CREATE TABLE keyboardDefaults ("
                + "id INTEGER, "
                + "type INTEGER, "
                + "PRIMARY KEY (id, type));"
        );

        db.execSQL("CREATE TABLE product ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "desc text, "
                + "subGroup INTEGER, "
                + "prodGroup INTEGER, "
                + "pluClass INTEGER "
                + ");"
        );

        // name is the primary key, so each setting holds a single value.
        db.execSQL("CREATE TABLE settings (" +
                "name TEXT PRIMARY KEY, " +
                "value text" +
                ");"
        );

        db.execSQL("CREATE TABLE keyStates (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "func INTEGER, " +
                "recordId INTEGER, " +
                "disabled TEXT, " +
                "alert TEXT, " +
                "count INTEGER, " +
                "edgeText TEXT, " +
                "edgePos text, " +
                "edgeColor text, " +
                "edgeSize INTEGER, " +
                "text TEXT" +
                ");"
        );
        db.execSQL("CREATE TABLE apiCalls (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "requestClass TEXT, " +
                "apiParams TEXT, " +
                "callType TEXT, " +
                "status TEXT" +
                ");");

        // Prepopulation runs first; the four options rows below are inserted afterwards.
        MyHelper.prepopulateTables(db);
        // One ContentValues is reused and cleared before each row so no column from the previous
        // row leaks into the next insert.
        ContentValues contentValues = new ContentValues();

        contentValues.clear();
        contentValues.put("key", "tillRollPosition");
        contentValues.put("value", "right");
        contentValues.put("type", "permanent");
        db.insert("options", null, contentValues);

        contentValues.clear();
        contentValues.put("key", "resetTime");
        contentValues.put("value", "0");
        contentValues.put("type", "permanent");
        db.insert("options", null, contentValues);

        contentValues.clear();
        contentValues.put("key", "resetCount");
        contentValues.put("value", "0");
        contentValues.put("type", "permanent");
        db.insert("options", null, contentValues);

        contentValues.clear();
        contentValues.put("key", "lastDeRegisterTime");
        contentValues.put("value", "0");
        contentValues.put("type", "permanent");
        db.insert("options", null, contentValues);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A target below 27 drops all nine tables and rebuilds them through onCreate, losing every
        // stored row.
        if (newVersion < 27) {
            db.execSQL("DROP TABLE IF EXISTS options");
            db.execSQL("DROP TABLE IF EXISTS keyboard");
            db.execSQL("DROP TABLE IF EXISTS key");
            db.execSQL("DROP TABLE IF EXISTS keyboardTabs");
            db.execSQL("DROP TABLE IF EXISTS keyboardDefaults");
            db.execSQL("DROP TABLE IF EXISTS product");
            db.execSQL("DROP TABLE IF EXISTS settings");
            db.execSQL("DROP TABLE IF EXISTS keyStates");
            db.execSQL("DROP TABLE IF EXISTS apiCalls");
            onCreate(db);
        }
        // Runs when an upgrade crosses version 27, for example 26 to 29: tillRollPosition is
        // re-tagged "permanent", the other three options rows are added, and key gets its data and
        // endpoint columns. For an old version of 27 or higher this block is skipped.
        if (oldVersion < 27 && newVersion >= 27) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("type", "permanent");
            // Only the type column is set, so the existing value of tillRollPosition is kept.
            db.update("options", contentValues, "key = ?", new String[]{"tillRollPosition"} );

            contentValues.clear();
            contentValues.put("key", "resetTime");
            contentValues.put("value", "0");
            contentValues.put("type", "permanent");
            db.insert("options", null, contentValues);

            contentValues.clear();
            contentValues.put("key", "resetCount");
            contentValues.put("value", "0");
            contentValues.put("type", "permanent");
            db.insert("options", null, contentValues);

            contentValues.clear();
            contentValues.put("key", "lastDeRegisterTime");
            contentValues.put("value", "0");
            contentValues.put("type", "permanent");
            db.insert("options", null, contentValues);

            db.execSQL("ALTER TABLE key ADD COLUMN data TEXT");
            db.execSQL("ALTER TABLE key ADD COLUMN endpoint TEXT");
        }
        // Per-version steps keyed on the stored version; an old version below 27 reaches default
        // because the blocks above already handled it.
        switch (oldVersion) {
            case 27:
                // A stored version of 27 only needs the endpoint column; data is not added here.
                db.execSQL("ALTER TABLE key ADD COLUMN endpoint TEXT");
                break;
            case 28:
                db.execSQL("CREATE TABLE card_payments (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "orderId INTEGER NOT NULL, " +
                        "slipNumber TEXT, " +
                        "terminalId TEXT, " +
                        "transactionCurrency TEXT, " +
                        "result INTEGER, " +
                        "date TEXT, " +
                        "time TEXT, " +
                        "maskedCardNumber TEXT, " +
                        "currencyExchangeRate TEXT, " +
                        "cardSource TEXT, " +
                        "cardBrandName TEXT, " +
                        "terminalCurrency TEXT, " +
                        "applicationVersion TEXT, " +
                        "tipAmount INTEGER, " +
                        "transactionAmount INTEGER, " +
                        "transactionAmountInTerminalCurrency INTEGER, " +
                        "status TEXT NOT NULL," +
                        "isRefund INTEGER NOT NULL DEFAULT 0" +
                        ");"
                );
                // no break: version 29 drops the table again, as a fresh install has none
            case 29:
                db.execSQL("DROP TABLE IF EXISTS card_payments");
                break;
            default:
                break;
        }
    }
}

/*
 * Wraps one writable SQLite database with table-level read and write helpers for options, keyboard
 * layouts with their keys and tabs, products, default keyboards, settings, key states and a queue
 * of API calls. The constructor opens the database once, every method works through that shared
 * handle, and close() ends it, so no other method can be used afterwards. Readers copy cursor rows
 * into model objects and close each cursor before returning. A missing row gives back an empty
 * model, an empty string, 0 or null, depending on the method. The bulk loaders for products,
 * keyboard defaults, settings and key states put all their inserts inside one transaction. Queued
 * API calls carry the status strings "pending" or "in_progress" and are read lowest id first.
 */
package co.uk.ralvavex.swooshapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import co.uk.ralvavex.swooshapp.model.ApiCall;
import co.uk.ralvavex.swooshapp.model.Key;
import co.uk.ralvavex.swooshapp.model.KeyState;
import co.uk.ralvavex.swooshapp.model.Keyboard;
import co.uk.ralvavex.swooshapp.model.KeyboardDefault;
import co.uk.ralvavex.swooshapp.model.KeyboardTab;
import co.uk.ralvavex.swooshapp.model.OptionsTable;
import co.uk.ralvavex.swooshapp.model.Product;
import co.uk.ralvavex.swooshapp.model.Setting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;

public class SQLiteDAO {
    private SQLiteHelper dbHelper;
    /**
     * The one handle that every query and write in this class uses; it is obtained in the
     * constructor and released by close().
     */
    private SQLiteDatabase db;
    /**
     * The writable handle is fetched here, once, so the methods below can use db directly without
     * opening anything.
     */
    public SQLiteDAO(Context context){
        dbHelper = new SQLiteHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * This is the same shared handle, not a copy, so a caller that closes it also ends every
     * method of this object.
     */
    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Once the handle is closed, SQLiteDatabase rejects further use, so every other method of this
     * instance fails after this call.
     */
    public void close() {
        db.close();
    }

    /**
     * Works as an upsert by key. Any row with this key is deleted before the insert, so at most
     * one row per key remains. For example, addOption("k","1","t") followed by
     * addOption("k","2","u") leaves a single row with value 2 and type u.
     */
    public void addOption(String key, String value, String type) {
        ContentValues v = new ContentValues();
        v.put("key", key);
        v.put("value", value);
        v.put("type", type);
        db.delete("options", "key = ?", new String[]{key});
        db.insert("options", null, v);
    }

    /**
     * Changes only the value column and leaves type as it was. If no row has this key, nothing is
     * written, whereas addOption always inserts.
     */
    public void updateOption(String key, String value) {
        ContentValues v = new ContentValues();
        v.put("value", value);
        db.update("options", v, "key = ?", new String[]{key});
    }

    public void deleteOption(String key) {
        db.delete("options", "key = ?", new String[]{key});
    }

    /**
     * Removes every option stored under the given type, so a group of options added with one type
     * can be cleared in one call.
     */
    public void deleteOptionsByType(String type) {
        db.delete("options", "type = ?", new String[]{type});
    }

    /**
     * Returns the value of the first row whose key matches. When no such row exists it returns the
     * empty string rather than null.
     */
    public String getOption(String key) {
        String[] cols = new String[]{"_id", "key", "value", "type"};
        Cursor c = this.db.query("options", cols, "key = ?", new String[]{key}, null, null, null);
        OptionsTable opt = null;

        // moveToFirst returns false on an empty result, which leaves opt null and sends the method
        // to the empty-string default below.
        if (c.moveToFirst()) {
            // we have an option
            opt = new OptionsTable();
            opt.setId(c.getInt(0));
            opt.setKey(c.getString(1));
            opt.setValue(c.getString(2));
            opt.setType(c.getString(3));
        }
        c.close();

        String value = "";
        if (opt != null) {
            value = opt.getValue();
        }

        return value;
    }

    /**
     * Writes one keyboard row and then one key row per key. Each key row is tagged with the
     * keyboard's id so that getKeyboard can collect it again. Nothing is deleted first;
     * deleteKeyboards and deleteKeys clear the two tables written here.
     */
    public void addKeyboard(Keyboard kb){
        ContentValues keyboardContentValues = new ContentValues();
        keyboardContentValues.put("keyboardId", kb.getId());
        keyboardContentValues.put("row", kb.getRow());
        keyboardContentValues.put("col", kb.getCol());
        keyboardContentValues.put("lsRow", kb.getLsRow());
        keyboardContentValues.put("lsCol", kb.getLsCol());
        keyboardContentValues.put("poRow", kb.getPoRow());
        keyboardContentValues.put("poCol", kb.getPoCol());
        keyboardContentValues.put("rowMargin", kb.getRowMargin());
        keyboardContentValues.put("colMargin", kb.getColMargin());
        db.insert("keyboard", null, keyboardContentValues);

        // keyId is not among the values put here, so whatever the key table stores for it is what
        // getKeyboard and getKey later read back.
        for (Key key : kb.getKeys()) {
            ContentValues v = new ContentValues();
            v.put("keyboardId", kb.getId());
            v.put("label", key.getLabel());
            v.put("func", key.getFunc());
            v.put("value", key.getValue());
            v.put("endpoint", key.getEndpoint());
            v.put("data", key.getData());
            v.put("row", key.getRow());
            v.put("col", key.getCol());
            v.put("textColor", key.getTextColor());
            v.put("gradStart", key.getGradStart());
            v.put("gradEnd", key.getGradEnd());
            v.put("rowSpan", key.getRowSpan());
            v.put("colSpan", key.getColSpan());
            v.put("aLevel", key.getaLevel());
            v.put("aType", key.getaType());
            v.put("cornerColor", key.getCornerColor());
            v.put("cornerPosition", key.getCornerPosition());

            db.insert("key", null, v);
        }
    }

    /**
     * Returns a populated keyboard with keys
     */
    public Keyboard getKeyboard(long keyboardId) {
        // An id that matches nothing still returns a Keyboard, with default fields and no keys.
        // Callers therefore cannot detect a missing keyboard with a null check.
        Keyboard keyboard = new Keyboard();
        String[] cols = new String[]{"keyboardId", "row", "col", "lsRow", "lsCol", "poRow", "poCol", "rowMargin",
                "colMargin"};
        Cursor c = this.db.query("keyboard", cols, "keyboardId = ?", new String[]{String.valueOf(keyboardId)}, null, null, null);

        // The getCount guard means an unknown id skips both the field copying and the key query.
        if (c.getCount() > 0) {
            c.moveToFirst();

            //Iterate through the keyboards
            while (!c.isAfterLast()) {
                // Columns are looked up by name, not position, so the order of names in cols does
                // not have to match the order of these setters.
                keyboard.setId(c.getLong(c.getColumnIndex("keyboardId")));
                keyboard.setRow(c.getInt(c.getColumnIndex("row")));
                keyboard.setCol(c.getInt(c.getColumnIndex("col")));
                keyboard.setLsRow(c.getInt(c.getColumnIndex("lsRow")));
                keyboard.setLsCol(c.getInt(c.getColumnIndex("lsCol")));
                keyboard.setPoRow(c.getInt(c.getColumnIndex("poRow")));
                keyboard.setPoCol(c.getInt(c.getColumnIndex("poCol")));
                keyboard.setRowMargin(c.getInt(c.getColumnIndex("rowMargin")));
                keyboard.setColMargin(c.getInt(c.getColumnIndex("colMargin")));

                //Iterate through the keys
                String[] keyCols = new String[]{"keyId", "label", "func", "endpoint", "value", "data", "row", "col",
                        "textColor", "gradStart", "gradEnd", "rowSpan", "colSpan", "aLevel", "aType", "cornerColor",
                        "cornerPosition"};
                // Keys are filtered on the keyboardId argument, which matches the id addKeyboard
                // stored on each key row. They are added through addKey in cursor order, since no
                // ORDER BY is given.
                Cursor keyCursor = this.db.query("key", keyCols, "keyboardId = ?", new String[] {String.valueOf(keyboardId)}, null, null, null);
                if (keyCursor.getCount() > 0) {
                    keyCursor.moveToFirst();

                    while (!keyCursor.isAfterLast()) {
                        Key key = new Key();

                        key.setKeyId(keyCursor.getInt(keyCursor.getColumnIndex("keyId")));
                        key.setLabel(keyCursor.getString(keyCursor.getColumnIndex("label")));
                        key.setFunc(keyCursor.getInt(keyCursor.getColumnIndex("func")));
                        key.setEndpoint(keyCursor.getString(keyCursor.getColumnIndex("endpoint")));
                        key.setValue(keyCursor.getLong(keyCursor.getColumnIndex("value")));
                        key.setData(keyCursor.getString(keyCursor.getColumnIndex("data")));
                        key.setRow(keyCursor.getInt(keyCursor.getColumnIndex("row")));
                        key.setCol(keyCursor.getInt(keyCursor.getColumnIndex("col")));
                        key.setTextColor(keyCursor.getString(keyCursor.getColumnIndex("textColor")));
                        key.setGradStart(keyCursor.getString(keyCursor.getColumnIndex("gradStart")));
                        key.setGradEnd(keyCursor.getString(keyCursor.getColumnIndex("gradEnd")));
                        key.setRowSpan(keyCursor.getInt(keyCursor.getColumnIndex("rowSpan")));
                        key.setColSpan(keyCursor.getInt(keyCursor.getColumnIndex("colSpan")));
                        key.setCornerColor(keyCursor.getString(keyCursor.getColumnIndex("cornerColor")));
                        key.setCornerPosition(keyCursor.getString(keyCursor.getColumnIndex("cornerPosition")));
                        key.setaLevel(keyCursor.getInt(keyCursor.getColumnIndex("aLevel")));
                        key.setaType(keyCursor.getInt(keyCursor.getColumnIndex("aType")));

                        keyboard.addKey(key);

                        keyCursor.moveToNext();
                    }
                }
                // Each key cursor is closed before the outer cursor advances, so at most two
                // cursors are open at once.
                keyCursor.close();

                c.moveToNext();
            }
        }
        c.close();

        return keyboard;
    }

    /**
     * Returns a populated Key
     */
    public Key getKey(int keyId) {
        // An unknown keyId returns a blank Key rather than null. The column list and setters
        // repeat those in getKeyboard, so a change to the key table must be made in both places.
        Key key = new Key();
        String[] keyCols = new String[]{"keyId", "label", "func", "endpoint", "value", "data", "row", "col",
                "textColor", "gradStart", "gradEnd", "rowSpan", "colSpan", "aLevel", "aType", "cornerColor",
                "cornerPosition"};
        Cursor keyCursor = this.db.query("key", keyCols, "keyId = ?", new String[]{String.valueOf(keyId)}, null, null, null);
        if (keyCursor.moveToFirst()) {
            key.setKeyId(keyCursor.getInt(keyCursor.getColumnIndex("keyId")));
            key.setLabel(keyCursor.getString(keyCursor.getColumnIndex("label")));
            key.setFunc(keyCursor.getInt(keyCursor.getColumnIndex("func")));
            key.setEndpoint(keyCursor.getString(keyCursor.getColumnIndex("endpoint")));
            key.setValue(keyCursor.getLong(keyCursor.getColumnIndex("value")));
            key.setData(keyCursor.getString(keyCursor.getColumnIndex("data")));
            key.setRow(keyCursor.getInt(keyCursor.getColumnIndex("row")));
            key.setCol(keyCursor.getInt(keyCursor.getColumnIndex("col")));
            key.setTextColor(keyCursor.getString(keyCursor.getColumnIndex("textColor")));
            key.setGradStart(keyCursor.getString(keyCursor.getColumnIndex("gradStart")));
            key.setGradEnd(keyCursor.getString(keyCursor.getColumnIndex("gradEnd")));
            key.setRowSpan(keyCursor.getInt(keyCursor.getColumnIndex("rowSpan")));
            key.setColSpan(keyCursor.getInt(keyCursor.getColumnIndex("colSpan")));
            key.setCornerColor(keyCursor.getString(keyCursor.getColumnIndex("cornerColor")));
            key.setCornerPosition(keyCursor.getString(keyCursor.getColumnIndex("cornerPosition")));
            key.setaLevel(keyCursor.getInt(keyCursor.getColumnIndex("aLevel")));
            key.setaType(keyCursor.getInt(keyCursor.getColumnIndex("aType")));
        }
        keyCursor.close();

        return key;
    }

    /**
     * The model's order is stored in the tabOrder column. No tab id is written; getKeyboardTabs
     * reads one back from the id column.
     */
    public void addKeyboardTab(KeyboardTab kt) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("keyboardId", kt.getKeyboardId());
        contentValues.put("label", kt.getLabel());
        contentValues.put("tabOrder", kt.getOrder());

        db.insert("keyboardTabs", null, contentValues);
    }

    /**
     * Returns every tab as an empty or filled list, never null. No ORDER BY is given, so the list
     * is not sorted by tabOrder.
     */
    public ArrayList<KeyboardTab> getKeyboardTabs() {
        ArrayList<KeyboardTab> keyboardTabs = new ArrayList<KeyboardTab>();
        String[] cols = new String[]{"id", "keyboardId", "label", "tabOrder"};
        Cursor c = this.db.query("keyboardTabs", cols, null, null, null, null, null);

        if (c.getCount() > 0) {
            c.moveToFirst();

            while (!c.isAfterLast()) {
                KeyboardTab keyboardTab = new KeyboardTab();
                keyboardTab.setTabId(c.getInt(c.getColumnIndex("id")));
                keyboardTab.setKeyboardId(c.getLong(c.getColumnIndex("keyboardId")));
                keyboardTab.setLabel(c.getString(c.getColumnIndex("label")));
                keyboardTab.setOrder(c.getInt(c.getColumnIndex("tabOrder")));
                keyboardTabs.add(keyboardTab);
                c.moveToNext();
            }
        }
        c.close();

        return keyboardTabs;
    }

    /**
     * field is placed into the WHERE clause as a column name, while relation is bound as a
     * parameter. For example, field "subGroup" with relation 5 runs "subGroup = ?" bound to "5".
     * Results are sorted by desc ascending, and an empty list comes back when nothing matches.
     */
    public ArrayList<Product> getProductsByRelation(long relation, String field) {
        ArrayList<Product> products = new ArrayList<Product>();

        String[] cols = new String[]{"id", "desc", "subGroup", "prodGroup", "pluClass"};
        Cursor c = this.db.query("product", cols, field + " = ?", new String[] {String.valueOf(relation)}, null, null, "desc ASC");
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Product product = new Product();
                product.setId(c.getLong(c.getColumnIndex("id")));
                product.setDesc(c.getString(c.getColumnIndex("desc")));
                product.setSubGroup(c.getInt(c.getColumnIndex("subGroup")));
                product.setProdGroup(c.getInt(c.getColumnIndex("prodGroup")));
                product.setPluClass(c.getInt(c.getColumnIndex("pluClass")));
                products.add(product);
                c.moveToNext();
            }
        }
        c.close();

        return products;
    }

    /**
     * Same query and mapping as getProductsByRelation, with the column fixed to pluClass.
     */
    public ArrayList<Product> getProductsByPluClass(int prodClass) {
        ArrayList<Product> products = new ArrayList<Product>();

        String[] cols = new String[]{"id", "desc", "subGroup", "prodGroup", "pluClass"};
        Cursor c = this.db.query("product", cols, "pluClass = ?", new String[] {String.valueOf(prodClass)}, null, null, "desc ASC");
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Product product = new Product();
                product.setId(c.getLong(c.getColumnIndex("id")));
                product.setDesc(c.getString(c.getColumnIndex("desc")));
                product.setSubGroup(c.getInt(c.getColumnIndex("subGroup")));
                product.setProdGroup(c.getInt(c.getColumnIndex("prodGroup")));
                product.setPluClass(c.getInt(c.getColumnIndex("pluClass")));
                products.add(product);
                c.moveToNext();
            }
        }
        c.close();

        return products;
    }

    /**
     * All inserts run in one transaction. setTransactionSuccessful is reached only if the loop
     * finishes, so an exception thrown mid-loop makes endTransaction roll back every product from
     * this call. insert reports a failed row by returning -1 instead of throwing, so such a row is
     * skipped while the others still commit.
     */
    public void addProducts(ArrayList<Product> products) {
        ContentValues v;
        db.beginTransaction();
        try {
            for (Product p : products) {
                v = new ContentValues();
                // The product's own id is written explicitly, so getProduct finds a product by the
                // same id the model carries.
                v.put("id", p.getId());
                v.put("desc", p.getDesc());
                v.put("subGroup", p.getSubGroup());
                v.put("prodGroup", p.getProdGroup());
                v.put("pluClass", p.getPluClass());

                db.insert("product", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * An unknown id yields a Product with default fields rather than null.
     */
    public Product getProduct(long productId) {
        Product product = new Product();

        String[] cols = new String[]{"id", "desc", "subGroup", "prodGroup", "pluClass"};
        Cursor c = this.db.query("product", cols, "id = ?", new String[] {String.valueOf(productId)}, null, null, null);
        if (c.moveToFirst()) {
            product.setId(c.getLong(c.getColumnIndex("id")));
            product.setDesc(c.getString(c.getColumnIndex("desc")));
            product.setSubGroup(c.getInt(c.getColumnIndex("subGroup")));
            product.setProdGroup(c.getInt(c.getColumnIndex("prodGroup")));
            product.setPluClass(c.getInt(c.getColumnIndex("pluClass")));
        }
        c.close();

        return product;
    }

    /**
     * Each row pairs a keyboard id with a type, and getDefaultKeyboard reads the id back by type.
     * Transaction and failure handling match addProducts.
     */
    public void addKeyboardDefaults(ArrayList<KeyboardDefault> keyboardDefaults) {
        ContentValues v;
        db.beginTransaction();
        try {
            for (KeyboardDefault kd : keyboardDefaults) {
                v = new ContentValues();
                v.put("id", kd.getId());
                v.put("type", kd.getType());

                db.insert("keyboardDefaults", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the id from the first row for this type, or 0 when none exists. c.getLong(0) relies
     * on "id" staying first in cols.
     */
    public long getDefaultKeyboard(int type) {
        long keyboardId = 0;
        String[] cols = new String[]{"id", "type"};
        Cursor c = this.db.query("keyboardDefaults", cols, "type = ?", new String[] {String.valueOf(type)}, null, null, null);

        if (c.moveToFirst()) {
            keyboardId = c.getLong(0);
        }
        c.close();
        return keyboardId;
    }

    /**
     * Clears only the keyboard table; keys stay until deleteKeys is called.
     */
    public void deleteKeyboards() {
        db.delete("keyboard", null, null);
    }

    public void deleteKeys() {
        db.delete("key", null, null);
    }

    public void deleteKeyboardTabs() {
        db.delete("keyboardTabs", null, null);
    }

    public void deleteKeyboardDefaults() {
        db.delete("keyboardDefaults", null, null);
    }

    public void deleteProducts() {
        db.delete("product", null, null);
    }
    /**
     * Settings are appended without removing older ones. If two rows share a name, getSettingValue
     * returns whichever one the query yields first. Transaction handling matches addProducts.
     */
    public void addSettings(ArrayList<Setting> settings) {
        ContentValues v;
        db.beginTransaction();
        try {
            for (Setting s : settings) {
                v = new ContentValues();
                v.put("name", s.getName());
                v.put("value", s.getValue());

                db.insert("settings", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the stored value. It returns the empty string when the name is missing or when the
     * value is null or empty, since TextUtils.isEmpty covers both cases.
     */
    public String getSettingValue(String key) {
        String[] cols = new String[]{"name", "value"};
        // String.valueOf on a null key produces the text "null", so a null key is matched against
        // a setting with that literal name.
        Cursor c = this.db.query("settings", cols, "name = ?", new String[] {String.valueOf(key)}, null, null, null);

        Setting setting = null;
        if (c.moveToFirst()) {
            setting = new Setting();
            setting.setName(c.getString(0));
            setting.setValue(c.getString(1));
        }
        c.close();

        String value = "";
        if (setting != null && !TextUtils.isEmpty(setting.getValue())) {
            value = setting.getValue();
        }

        return value;
    }

    public void deleteSettings() {
        db.delete("settings", null, null);
    }

    /**
     * Replaces the whole table. The delete runs before the transaction and outside it, so if an
     * insert throws, the old states are already gone and the new ones are rolled back, which
     * leaves the table empty.
     */
    public void addKeyStates(ArrayList<KeyState> keyStates) {
        db.delete("keyStates", null, null);
        ContentValues v;
        db.beginTransaction();
        try {
            for (KeyState ks : keyStates) {
                v = new ContentValues();
                v.put("func", ks.getFunc());
                v.put("recordId", ks.getRecordId());
                // Booleans are stored as the text "true" or "false". getKeyStates turns them back
                // with Boolean.parseBoolean, which reads any other text, including null, as false.
                v.put("disabled", String.valueOf(ks.isDisabled()));
                v.put("alert", String.valueOf(ks.isAlert()));
                v.put("count", ks.getCount());
                v.put("edgeText", ks.getEdgeText());
                v.put("edgePos", ks.getEdgePos());
                v.put("edgeColor", ks.getEdgeColor());
                v.put("edgeSize", ks.getEdgeSize());
                v.put("text", ks.getText());

                db.insert("keyStates", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns every stored state in query order, or an empty list if there are none.
     */
    public ArrayList<KeyState> getKeyStates() {
        ArrayList<KeyState> keyStates = new ArrayList<KeyState>();
        String[] cols = new String[]{"func", "recordId", "disabled", "alert", "count", "edgeText", "edgePos", "edgeColor", "edgeSize", "text"};
        Cursor c = this.db.query("keyStates", cols, null, null, null, null, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                KeyState keyState = new KeyState();
                keyState.setFunc(c.getInt(c.getColumnIndex("func")));
                keyState.setRecordId(c.getLong(c.getColumnIndex("recordId")));
                keyState.setDisabled(Boolean.parseBoolean(c.getString(c.getColumnIndex("disabled"))));
                keyState.setAlert(Boolean.parseBoolean(c.getString(c.getColumnIndex("alert"))));
                keyState.setCount(c.getInt(c.getColumnIndex("count")));
                keyState.setEdgeText(c.getString(c.getColumnIndex("edgeText")));
                keyState.setEdgePos(c.getString(c.getColumnIndex("edgePos")));
                keyState.setEdgeColor(c.getString(c.getColumnIndex("edgeColor")));
                keyState.setEdgeSize(c.getInt(c.getColumnIndex("edgeSize")));
                keyState.setText(c.getString(c.getColumnIndex("text")));

                keyStates.add(keyState);
                c.moveToNext();
            }
        }
        c.close();

        return keyStates;
    }

    public void deleteKeyStates() {
        db.delete("keyStates", null, null);
    }

    /**
     * Queues a call and returns the new row id from insert, or -1 if the insert failed. apiParams
     * is stored as plain text, which the readers below parse as JSON.
     */
    public long addApiCall(String requestClass, String apiParams, String callType, String status) {
        ContentValues v = new ContentValues();
        v.put("requestClass", requestClass);
        v.put("apiParams", apiParams);
        v.put("callType", callType);
        v.put("status", status);
        return db.insert("apiCalls", null, v);
    }

    /**
     * Picks the single pending call with the lowest id, or returns null when none is pending.
     */
    public ApiCall getNextApiCall() {
        ApiCall apiCall = null;
        String []cols = new String[]{"id", "requestClass", "apiParams", "callType", "status"};
        // The limit "1" makes the query return at most one row, so only the lowest pending id is
        // read.
        Cursor c = this.db.query("apiCalls", cols, "status = ?", new String[]{"pending"}, null, null, "id" + " ASC", "1");
        if (c.moveToFirst()) {
            apiCall = new ApiCall();
            // Columns are read by position, so indexes 0 to 4 must stay in step with cols. Index
            // 2, apiParams, is skipped here and parsed on its own below.
            apiCall.setApiId(c.getInt(0));
            apiCall.setRequestClass(c.getString(1));
            apiCall.setCallType(c.getString(3));
            apiCall.setStatus(c.getString(4));
            ObjectMapper mapper = new ObjectMapper();
            try {
                // If the stored text is not valid JSON, the exception is printed and the call is
                // still returned, with its params left unset.
                apiCall.setApiParams(mapper.readValue(c.getString(2), HashMap.class));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        c.close();

        return apiCall;
    }

    /** checks for API calls in progress
     * @return true if found, false if not found
     */
    public boolean checkApiCallInProgress() {
        // Only the row count matters here; none of the selected column values is read.
        boolean exists = false;
        String []cols = new String[]{"id", "requestClass", "apiParams", "callType", "status"};
        Cursor c = this.db.query("apiCalls", cols, "status = ?", new String[]{"in_progress"}, null, null, null, null);
        if (c.getCount() > 0) {
            exists = true;
        }
        c.close();

        return exists;
    }

    /**
     * Returns the in_progress call with the lowest id, or null if none is in progress. The row
     * mapping and JSON parsing match getNextApiCall.
     */
    public ApiCall getLastApiCall() {
        ApiCall apiCall = null;
        String []cols = new String[]{"id", "requestClass", "apiParams", "callType", "status"};
        Cursor c = this.db.query("apiCalls", cols, "status = ?", new String[]{"in_progress"}, null, null, "id" + " ASC", "1");
        if (c.moveToFirst()) {
            apiCall = new ApiCall();
            apiCall.setApiId(c.getInt(0));
            apiCall.setRequestClass(c.getString(1));
            apiCall.setCallType(c.getString(3));
            apiCall.setStatus(c.getString(4));
            ObjectMapper mapper = new ObjectMapper();
            try {
                apiCall.setApiParams(mapper.readValue(c.getString(2), HashMap.class));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        c.close();

        return apiCall;
    }

    /**
     * Removes only the calls in one status, for example "in_progress", and leaves the rest queued.
     * The overload with no argument clears every call.
     */
    public void deleteApiCalls(String status) {
        db.delete("apiCalls", "status = ?", new String[]{status});
    }

    public void deleteApiCalls() {
        db.delete("apiCalls", null, null);
    }

    /**
     * Sets a call's status, for example from "pending" to "in_progress", which decides which
     * reader above picks it up. An id with no row changes nothing.
     */
    public void updateApiCallStatus(int apiCallId, String status) {
        ContentValues v = new ContentValues();
        v.put("status", status);
        db.update("apiCalls", v, "id = ?", new String[]{String.valueOf(apiCallId)});
    }

    /**
     * Overwrites the stored JSON text that getNextApiCall and getLastApiCall parse into a map.
     */
    public void updateApiCallParams(int apiCallId, String apiParams) {
        ContentValues v = new ContentValues();
        v.put("apiParams", apiParams);
        db.update("apiCalls", v, "id = ?", new String[]{String.valueOf(apiCallId)});
    }

}

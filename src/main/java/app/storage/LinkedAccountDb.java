/*
 * SQLite helper over two tables. linkedAccount holds asset id, tracker mac, name, coordinates and
 * time, all stored as text. unLinkedAccount holds only mac and name. Each public method opens a
 * writable database and closes it before returning. A schema version change drops both tables, so
 * all saved rows are lost.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.LocationRecord;

import java.util.ArrayList;

public class LinkedAccountDb extends SQLiteOpenHelper {

    /**
     * clearUnlinkedAccounts and loadLinkedAccounts share this field, while the two save methods
     * use a local variable instead.
     */
    SQLiteDatabase database;

    public LinkedAccountDb(Context context) {
        // The database is named "linkedAccountData" at version 1. Raising the version number
        // triggers onUpgrade.
        super(context, "linkedAccountData", null, 1);
    }

    public void clearUnlinkedAccounts(){
        database = getWritableDatabase();
        // A null where clause removes every row, and only from unLinkedAccount.
        database.delete("unLinkedAccount", null, null);
        database.close();
    }

    public void saveLinkedAccount(LocationRecord account) {
        SQLiteDatabase database = getWritableDatabase();

        ContentValues value = new ContentValues();
        value.put("asset_id_number", account.assetId);
        value.put("tracker_id_number", account.mac);
        value.put("tracker_name", account.trackerName);
        value.put("latitude", account.latitude);
        value.put("longitude", account.longitude);
        value.put("time", account.time);

        // Inserting does not remove duplicates. Saving asset "A1" twice leaves two rows, and
        // loadLinkedAccounts collapses them.
        database.insert("linkedAccount", null, value);
        database.close();
    }

    public void saveUnlinkedAccount(LocationRecord account){
        SQLiteDatabase database = getWritableDatabase();

        ContentValues value = new ContentValues();
        value.put("tracker_id_number", account.mac);
        value.put("tracker_name", account.trackerName);

        database.insert("unLinkedAccount", null, value);
        database.close();
    }

    public ArrayList<LocationRecord> loadLinkedAccounts() {

        database = getWritableDatabase();

        // GROUP BY yields one row per asset id. The tracker, coordinate and time values for a
        // group come from one of that group's rows, with no ordering applied.
        String selectQuery = "select * from linkedAccount GROUP BY asset_id_number";
        Cursor cursor = database.rawQuery(selectQuery, null);

        ArrayList<LocationRecord> linkedAccounts = new ArrayList<>();
        // An empty result skips the loop and returns an empty list.
        if (cursor.getCount() != 0) {
            // The cursor starts before the first row, so this first moveToNext lands on row one.
            if (cursor.moveToNext()) {
                do {
                    LocationRecord account = new LocationRecord();
                    account.assetId = cursor.getString(cursor.getColumnIndex("asset_id_number"));
                    account.mac = cursor.getString(cursor.getColumnIndex("tracker_id_number"));
                    account.trackerName = cursor.getString(cursor.getColumnIndex("tracker_name"));
                    // Coordinates are read back as text and parsed into doubles. For example, the
                    // text "12.5" becomes 12.5.
                    account.latitude = Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude")));
                    account.longitude = Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude")));
                    account.time = cursor.getString(cursor.getColumnIndex("time"));
                    linkedAccounts.add(account);
                } while (cursor.moveToNext());
            }
        }
        database.close();
        cursor.close();
        return linkedAccounts;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // No column is a key, so nothing stops duplicate rows.
        String create_table = " CREATE TABLE linkedAccount(asset_id_number TEXT,tracker_id_number TEXT,tracker_name TEXT," +
                "latitude TEXT,longitude TEXT,time TEXT)";

        String create_table_unlinked = " CREATE TABLE unLinkedAccount(tracker_id_number TEXT,tracker_name TEXT)";
        sqLiteDatabase.execSQL(create_table);
        sqLiteDatabase.execSQL(create_table_unlinked);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Both tables are dropped whatever the old and new version numbers are, and then recreated
        // empty.
        sqLiteDatabase.execSQL(" DROP TABLE IF EXISTS linkedAccount");
        sqLiteDatabase.execSQL(" DROP TABLE IF EXISTS unLinkedAccount");
        onCreate(sqLiteDatabase);
    }
}

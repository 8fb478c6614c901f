/*
 * Keeps a local SQLite cache in one file: most tables hold a single JSON text blob under an
 * integer key, while latestactivities, offlinepayment and refundsubscription hold structured rows.
 * Callers pass a table name and column names to the generic add, get and delete methods, so the
 * caller chooses the table on each call, and column order is fixed by the CREATE statements in
 * onCreate. Read methods access columns by position, so changing a CREATE statement means changing
 * the matching getString indexes as well. Every method catches any exception, prints its stack
 * trace, and returns a default value: an empty string, zero, null, an empty model or an empty
 * list.
 */
package com.elratia.it.ElratiaDataBaseHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elratia.it.models.ActivitiesArrayListModel;
import com.elratia.it.models.OfflinePaymentModel;
import com.elratia.it.models.RefundSubscriptionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Each public method opens its own database handle through getWritableDatabase or
 * getReadableDatabase. No method keeps a cursor or a handle in a field, so calls can come in any
 * order after construction.
 */
public class ElratiaDataBaseHelperClass extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this number with the version stored in the file. If the stored
     * version is lower, the helper runs onUpgrade, which wipes every table, so raising this number
     * discards all cached data on existing installs.
     */
    private static final int DATABASE_VERSION = 9;

    public static final String DATABASE_NAME = "elratia.db";

    /**
     * These table names must match the names written literally in the CREATE and DROP statements
     * below, because those SQL strings do not use the constants.
     */
    public static final String TABLE_USERPROFILE = "userprofile";
    public static final String TABLE_MCARDDATA = "mcarddata";
    public static final String TABLE_OFFLINEDATA = "offlinedata";
    public static final String TABLE_OFFLINEREWARDS = "offlinereward";
    public static final String TABLE_LATEST_ACTIVITIES = "latestactivities";
    public static final String TABLE_ACTIVITYTAB = "activitytab";
    public static final String TABLE_REWARDTAB = "rewardtab";
    public static final String TABLE_REWARDWHEEL = "rewardwheel";
    public static final String TABLE_MYAPPS = "myapps";
    public static final String TABLE_OFFLINEPAYMENT = "offlinepayment";
    public static final String TABLE_REFUNDSUBSCRIPTION = "refundsubscription";

    /**
     * These column names must match the literal column names in the CREATE statements.
     * ContentValues and the WHERE clauses use the constants, while the read methods ignore names
     * and use column positions.
     */
    public static final String KEY_USERPROFILE_ID = "userprofile_id";
    public static final String KEY_USERPROFILE_JSON = "userprofile_json";
    public static final String KEY_MCARDID = "mcard_id";
    public static final String KEY_MCARDQR = "mcardqr_json";
    public static final String KEY_OFFLINEURLID = "offlinedata_id";
    public static final String KEY_OFFLINEURL = "offline_data";
    public static final String KEY_OFFLINE_REWARD_URLID = "offline_reward_data_id";
    public static final String KEY_OFFLINE_REWARD_URL = "offline_reward_data";
    public static final String KEY_LATEST_ACTIVITIES_DATA = "latestactivities_data";
    public static final String KEY_LATEST_ACTIVITIES_START_DATE = "latestactivities_start_date";
    public static final String KEY_LATEST_ACTIVITIES_END_DATE = "latestactivities_end_date";
    public static final String KEY_ACTIVITYTAB_ID = "activitytab_id";
    public static final String KEY_ACTIVITYTAB_DATA = "activitytab_data";
    public static final String KEY_REWARDTAB_ID = "rewardtab_id";
    public static final String KEY_REWARDTAB_DATA = "rewardtab_data";
    public static final String KEY_REWARDWHEELLID = "rewardwheel_id";
    public static final String KEY_REWARDWHEELJSON = "rewardwheel_json";
    public static final String KEY_MYAPPS_ID = "myapps_id";
    public static final String KEY_MYAPPS_JSON = "myapps_json";
    public static final String KEY_OFFLINEPAYMENT_ID = "offlinepayment_id";
    public static final String KEY_OFFLINEPAYMENT_PACKAGE = "offlinepayment_package";
    public static final String KEY_OFFLINEPAYMENT_UPGRADE_METHOD = "offlinepayment_upgrade_method";
    public static final String KEY_OFFLINEPAYMENT_PAYMENT_TYPE = "offlinepayment_payment_type";
    public static final String KEY_OFFLINEPAYMENT_SUBSCR_AMOUNT = "offlinepayment_subscr_amount";
    public static final String KEY_OFFLINEPAYMENT_AMOUNT = "offlinepayment_amount";
    public static final String KEY_OFFLINEPAYMENT_CURRENCY = "offlinepayment_currency";
    public static final String KEY_OFFLINEPAYMENT_ORDER_ID = "offlinepayment_order_id";
    public static final String KEY_OFFLINEPAYMENT_PURCHASE_TIME = "offlinepayment_purchase_time";
    public static final String KEY_OFFLINEPAYMENT_PURCHASE_TOKEN = "offlinepayment_purchase_token";
    public static final String KEY_OFFLINEPAYMENT_PLAN_ID = "offlinepayment_plan_id";
    public static final String KEY_OFFLINEPAYMENT_FEES = "offlinepayment_fees";
    public static final String KEY_OFFLINEPAYMENT_PAID = "offlinepayment_paid";
    public static final String KEY_OFFLINEPAYMENT_DETAILS = "offlinepayment_details";
    public static final String KEY_REFUNDSUBSCRIPTION_ID = "refundsubscription_id";
    public static final String KEY_REFUNDSUBSCRIPTION_PURCHASE_TOKEN = "refundsubscription_purchase_token";
    public static final String KEY_REFUNDSUBSCRIPTION_TRANSACTION_ID = "refundsubscription_transaction_id";
    public static final String KEY_REFUNDSUBSCRIPTION_REFUND_AT = "refundsubscription_refund_at";
    public static final String KEY_REFUNDSUBSCRIPTION_REFUND_AMOUNT = "refundsubscription_refund_amount";
    public static final String KEY_REFUNDSUBSCRIPTION_CURRENCY = "refundsubscription_currency";

    /**
     * No CursorFactory is passed, so cursors are the platform default. SQLiteOpenHelper opens the
     * file lazily, so onCreate or onUpgrade only runs on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public ElratiaDataBaseHelperClass(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // In SQLite an INTEGER PRIMARY KEY column is an alias for the rowid. It is unique, and if
        // an insert leaves it out, SQLite assigns a value itself.
        String CREATE_USERPROFILE_TABLE = "CREATE TABLE userprofile(userprofile_id INTEGER PRIMARY KEY, userprofile_json TEXT)";
        db.execSQL(CREATE_USERPROFILE_TABLE);

        String CREATE_TABLE_MCARDDATA = "CREATE TABLE mcarddata(mcard_id INTEGER PRIMARY KEY, mcardqr_json TEXT)";
        db.execSQL(CREATE_TABLE_MCARDDATA);

        String CREATE_TABLE_OFFLINEDATA = "CREATE TABLE offlinedata(offlinedata_id INTEGER PRIMARY KEY, offline_data TEXT)";
        db.execSQL(CREATE_TABLE_OFFLINEDATA);

        String CREATE_TABLE_OFFLINE_REWARDDATA = "CREATE TABLE offlinereward(offline_reward_data_id INTEGER PRIMARY KEY, offline_reward_data TEXT)";
        db.execSQL(CREATE_TABLE_OFFLINE_REWARDDATA);

        // This table has no key column. A row is found by its start-date text, both in
        // updateListRow and in getActivity, so several rows with the same start date can exist
        // side by side.
        String CREATE_TABLE_LATEST_ACTIVITIES = "CREATE TABLE latestactivities( latestactivities_data TEXT, latestactivities_start_date TEXT , latestactivities_end_date TEXT)";
        db.execSQL(CREATE_TABLE_LATEST_ACTIVITIES);

        String CREATE_TABLE_ACTIVITYTAB = "CREATE TABLE activitytab(activitytab_id INTEGER PRIMARY KEY, activitytab_data TEXT)";
        db.execSQL(CREATE_TABLE_ACTIVITYTAB);

        String CREATE_TABLE_REWARDTAB = "CREATE TABLE rewardtab(rewardtab_id INTEGER PRIMARY KEY, rewardtab_data TEXT)";
        db.execSQL(CREATE_TABLE_REWARDTAB);

        String CREATE_TABLE_REWARDWHEEL = "CREATE TABLE rewardwheel(rewardwheel_id INTEGER PRIMARY KEY, rewardwheel_json TEXT)";
        db.execSQL(CREATE_TABLE_REWARDWHEEL);

        String CREATE_MYAPPS_TABLE= "CREATE TABLE myapps(myapps_id INTEGER PRIMARY KEY, myapps_json TEXT)";
        db.execSQL(CREATE_MYAPPS_TABLE);

        // The fourteen columns here are in the same order that getOfflinePaymentRow reads, indexes
        // 0 to 13. All columns except the id are TEXT, so amounts and times come back as strings.
        String CREATE_OFFLINEPAYMENT_PAYMENT = "CREATE TABLE offlinepayment(offlinepayment_id INTEGER PRIMARY KEY, offlinepayment_package TEXT, offlinepayment_upgrade_method TEXT, offlinepayment_payment_type TEXT, offlinepayment_subscr_amount TEXT, offlinepayment_amount TEXT, offlinepayment_currency TEXT,offlinepayment_order_id TEXT,offlinepayment_purchase_time TEXT ,offlinepayment_purchase_token TEXT ,offlinepayment_plan_id TEXT ,offlinepayment_fees TEXT, offlinepayment_paid TEXT, offlinepayment_details TEXT)";
        db.execSQL(CREATE_OFFLINEPAYMENT_PAYMENT);

        // Every column here is TEXT and there is no primary key. Inserting the same refund twice
        // therefore stores two rows, and getrefundSubscriptionRow returns whichever row the cursor
        // gives last.
        String CREATE_REFUNDSUBSCRIPTION = "CREATE TABLE refundsubscription(refundsubscription_id TEXT, refundsubscription_purchase_token TEXT, refundsubscription_transaction_id TEXT, refundsubscription_refund_at TEXT, refundsubscription_refund_amount TEXT, refundsubscription_currency TEXT)";
        db.execSQL(CREATE_REFUNDSUBSCRIPTION);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All eleven tables are dropped on any version change, with no data migration, and then
        // onCreate rebuilds them empty. IF EXISTS lets this run even when an older schema never
        // had a given table.
        db.execSQL("DROP TABLE IF EXISTS userprofile");
        db.execSQL("DROP TABLE IF EXISTS mcarddata");
        db.execSQL("DROP TABLE IF EXISTS offlinedata");

        db.execSQL("DROP TABLE IF EXISTS latestactivities");
        db.execSQL("DROP TABLE IF EXISTS activitytab");
        db.execSQL("DROP TABLE IF EXISTS rewardtab");
        db.execSQL("DROP TABLE IF EXISTS rewardwheel");
        db.execSQL("DROP TABLE IF EXISTS myapps");
        db.execSQL("DROP TABLE IF EXISTS offlinereward");
        db.execSQL("DROP TABLE IF EXISTS offlinepayment");
        db.execSQL("DROP TABLE IF EXISTS refundsubscription");

        // Rebuilding through onCreate keeps the upgraded schema the same as the schema of a fresh
        // install.
        onCreate(db);
    }

    /**
     * Stores a JSON blob with its key column fixed at "1", so each single-blob table holds one row
     * at most. For INTEGER PRIMARY KEY tables, a second call hits the uniqueness rule on id 1.
     * SQLiteDatabase.insert then returns -1 instead of throwing, and the old blob stays. To
     * replace the blob, empty the table first, for example with deleteTable.
     */
    public void addRow(String JSON_DATA, String TABLE_NAME, String param_key1, String param_key2) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            // The id is given as the text "1". In an INTEGER PRIMARY KEY column SQLite turns it
            // into the integer 1.
            values.put(param_key1, "1");
            values.put(param_key2, JSON_DATA);
            // The insert result is ignored, so a failed insert gives no sign to the caller.
            db.insert(TABLE_NAME, null, values);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike addRow, this method sets only the data column, so SQLite assigns a fresh rowid on
     * each call and the table grows one row per call. This is the only insert here that can add
     * many rows to a keyed table. The param_key1 argument is accepted but not written.
     */
    public void addOfflineRewardRow(String JSON_DATA, String TABLE_NAME, String param_key1, String param_key2) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            // With the key column left out, an INTEGER PRIMARY KEY table assigns the next rowid.
            // For example, a table holding ids 1 and 2 gets 3.
            values.put(param_key2, JSON_DATA);
            db.insert(TABLE_NAME, null, values);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one activity row to TABLE_NAME, using the latestactivities column names no matter which
     * table is given. The table has no key, so repeated calls with the same start date add
     * duplicate rows rather than replacing the old one.
     */
    public void addListRow(String TABLE_NAME, String JSON_DATA,String START_DATE,String END_DATE) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            // Inserting List Items in Table
            values.put(KEY_LATEST_ACTIVITIES_DATA, JSON_DATA);
            values.put(KEY_LATEST_ACTIVITIES_START_DATE, START_DATE);
            values.put(KEY_LATEST_ACTIVITIES_END_DATE, END_DATE);
            // Any table name passed here must have the three latestactivities columns, or the
            // insert fails and returns -1.
            db.insert(TABLE_NAME, null, values);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies all fourteen model fields into one offlinepayment row, including the id from the
     * model. Two calls with the same id therefore conflict on the primary key, and the second
     * insert does not store its row.
     */
    public void addOfflinePaymentRow(String TABLE_NAME, OfflinePaymentModel offlinePaymentModel) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            // Inserting payment row in Table

            values.put(KEY_OFFLINEPAYMENT_ID, offlinePaymentModel.getOfflinepayment_id());
            values.put(KEY_OFFLINEPAYMENT_PACKAGE, offlinePaymentModel.getOfflinepayment_package());
            values.put(KEY_OFFLINEPAYMENT_UPGRADE_METHOD, offlinePaymentModel.getOfflinepayment_upgrade_method());
            values.put(KEY_OFFLINEPAYMENT_PAYMENT_TYPE, offlinePaymentModel.getOfflinepayment_payment_type());
            values.put(KEY_OFFLINEPAYMENT_SUBSCR_AMOUNT, offlinePaymentModel.getOfflinepayment_subscr_amount());
            values.put(KEY_OFFLINEPAYMENT_AMOUNT, offlinePaymentModel.getOfflinepayment_amount());
            values.put(KEY_OFFLINEPAYMENT_CURRENCY, offlinePaymentModel.getOfflinepayment_currency());
            values.put(KEY_OFFLINEPAYMENT_ORDER_ID, offlinePaymentModel.getOfflinepayment_orderId());
            values.put(KEY_OFFLINEPAYMENT_PURCHASE_TIME, offlinePaymentModel.getOfflinepayment_purchaseTime());
            values.put(KEY_OFFLINEPAYMENT_PURCHASE_TOKEN, offlinePaymentModel.getOfflinepayment_purchaseToken());
            values.put(KEY_OFFLINEPAYMENT_PLAN_ID, offlinePaymentModel.getOfflinepayment_plan_id());
            values.put(KEY_OFFLINEPAYMENT_FEES, offlinePaymentModel.getOfflinepayment_fees());
            values.put(KEY_OFFLINEPAYMENT_PAID, offlinePaymentModel.getOfflinepayment_paid());
            values.put(KEY_OFFLINEPAYMENT_DETAILS, offlinePaymentModel.getOfflinepayment_details());

            // No read-back happens after the insert. getOfflinePaymentRow later rebuilds the model
            // by column position, not by these names.
            db.insert(TABLE_NAME, null, values);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the six refund fields from the model into one row. The refund table has no key, so
     * every call adds a row.
     */
    public void addrefundsubscriptionRow(String TABLE_NAME, RefundSubscriptionModel refundSubscriptionModel) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(KEY_REFUNDSUBSCRIPTION_ID, refundSubscriptionModel.getRefundsubscription_id());
            values.put(KEY_REFUNDSUBSCRIPTION_PURCHASE_TOKEN, refundSubscriptionModel.getRefundsubscription_purchase_token());
            values.put(KEY_REFUNDSUBSCRIPTION_TRANSACTION_ID, refundSubscriptionModel.getRefundsubscription_transaction_id());
            values.put(KEY_REFUNDSUBSCRIPTION_REFUND_AT, refundSubscriptionModel.getRefundsubscription_refund_at());
            values.put(KEY_REFUNDSUBSCRIPTION_REFUND_AMOUNT, refundSubscriptionModel.getRefundsubscription_refund_amount());
            values.put(KEY_REFUNDSUBSCRIPTION_CURRENCY, refundSubscriptionModel.getRefundsubscription_currency());

            // Like the other inserts, a failure here only shows up as a -1 return value, which
            // this method discards.
            db.insert(TABLE_NAME, null, values);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the data and end date of every row whose start date equals START_DATE exactly. If
     * no row matches, nothing changes and no row is added, so a caller has to insert with
     * addListRow first. The start date itself is never changed.
     */
    public void updateListRow(String TABLE_NAME, String JSON_DATA,String START_DATE,String END_DATE) {
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_LATEST_ACTIVITIES_DATA, JSON_DATA);
            values.put(KEY_LATEST_ACTIVITIES_END_DATE, END_DATE);
            // The update uses an exact match, while getActivity uses a LIKE prefix match. A row
            // found by getActivity with a shorter prefix is only updated when the full stored
            // start date is passed here.
            db.update(TABLE_NAME, values, (KEY_LATEST_ACTIVITIES_START_DATE + " = ?"), new String[]{START_DATE});
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Counts rows by loading every row into a cursor and asking for its size. The table name is
     * joined into the SQL text instead of being bound, so it must be a real table name such as one
     * of the TABLE_ constants.
     */
    public int getTableCount(String table_name) {
        int count = 0;
        try {
            String countQuery = "SELECT  * FROM " + table_name;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);
            // getCount forces the cursor to step through the whole result, so the cost grows with
            // the table size. It returns 0 for an empty table and also when the query fails.
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Walks every row and keeps overwriting the response, so the method returns column 1 of the
     * last row the cursor yields. It returns an empty string if the table is empty or the query
     * fails. For the single-blob tables filled by addRow, column 1 is the JSON text.
     */
    public String getRow(String TABLE_NAME) {
        String response = "";
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_NAME;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // moveToFirst returns false on an empty result, which skips the loop and keeps the
            // empty-string default.
            if (cursor.moveToFirst()) {
                do {
                    response = cursor.getString(1);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns column 1 of only the first row the cursor gives, unlike getRow, which keeps the
     * last. Together with getOfflineRewardsId this reads one pending entry of the many that
     * addOfflineRewardRow can store.
     */
    public String getOfflineRewardsFirstRow(String TABLE_NAME) {
        String response = "";
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_NAME;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                // Column 1 is the data column of a two-column table. In offlinereward that is
                // offline_reward_data.
                response = cursor.getString(1);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns column 0, the key, of the first row as text, or an empty string when there is none.
     * It uses the same unordered SELECT as getOfflineRewardsFirstRow, so both point to the same
     * row as long as nothing writes between the two calls. Passing this id to
     * deleteOfflineRewardsRow then removes that entry.
     */
    public String getOfflineRewardsId(String TABLE_NAME) {
        String id = "";
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_NAME;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                // getString on an INTEGER column returns its decimal text, for example "3" for
                // rowid 3. That form is what the bound WHERE argument in deleteOfflineRewardsRow
                // compares against.
                id = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Rebuilds an OfflinePaymentModel from the last row the cursor yields. It returns null when
     * the table is empty or the query fails, so callers must check for null before using the
     * result.
     */
    public OfflinePaymentModel getOfflinePaymentRow(String TABLE_NAME) {
        OfflinePaymentModel offlinePaymentModel = null;
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_NAME;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // Indexes 0 to 13 follow the column order of the offlinepayment CREATE statement.
            // Adding or reordering a column there shifts every field read here.
            if (cursor.moveToFirst()) {
                do {
                    String offlinepayment_id = cursor.getString(0);
                    String offlinepayment_package = cursor.getString(1);
                    String offlinepayment_upgrade_method = cursor.getString(2);
                    String offlinepayment_payment_type = cursor.getString(3);
                    String offlinepayment_subscr_amount = cursor.getString(4);
                    String offlinepayment_amount = cursor.getString(5);
                    String offlinepayment_currency = cursor.getString(6);
                    String offlinepayment_order_id = cursor.getString(7);
                    String offlinepayment_purchase_time = cursor.getString(8);
                    String offlinepayment_purchase_token = cursor.getString(9);
                    String offlinepayment_plan_id = cursor.getString(10);
                    String offlinepayment_fees = cursor.getString(11);
                    String offlinepayment_paid = cursor.getString(12);
                    String offlinepayment_details = cursor.getString(13);

                    // A new model is built on each pass, so earlier rows are thrown away and only
                    // the last row's values survive.
                    offlinePaymentModel = new OfflinePaymentModel(offlinepayment_id, offlinepayment_package, offlinepayment_upgrade_method, offlinepayment_payment_type, offlinepayment_subscr_amount, offlinepayment_amount, offlinepayment_currency, offlinepayment_order_id, offlinepayment_purchase_time, offlinepayment_purchase_token, offlinepayment_plan_id, offlinepayment_fees, offlinepayment_paid, offlinepayment_details);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offlinePaymentModel;
    }

    /**
     * Works like getOfflinePaymentRow for the six refund columns. It returns the model built from
     * the last row, or null when the table is empty or the read fails.
     */
    public RefundSubscriptionModel getrefundSubscriptionRow(String TABLE_NAME) {
        RefundSubscriptionModel refundSubscriptionModel = null;
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_NAME;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    String refundsubscription_id = cursor.getString(0);
                    String refundsubscription_purchase_token = cursor.getString(1);
                    String refundsubscription_transaction_id = cursor.getString(2);
                    String refundsubscription_refund_at = cursor.getString(3);
                    String refundsubscription_refund_amount = cursor.getString(4);
                    String refundsubscription_currency = cursor.getString(5);

                    // Indexes 0 to 5 match the refundsubscription column order, and each pass
                    // replaces the previous model.
                    refundSubscriptionModel = new RefundSubscriptionModel(refundsubscription_id, refundsubscription_purchase_token, refundsubscription_transaction_id, refundsubscription_refund_at, refundsubscription_refund_amount, refundsubscription_currency);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return refundSubscriptionModel;
    }

    /**
     * Deletes rows whose offline_reward_data_id equals the given id. The column name is fixed, so
     * TableName must have that column, which in practice means offlinereward. An id that matches
     * nothing deletes nothing.
     */
    public void deleteOfflineRewardsRow(String TableName, String id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // The id is bound as an argument instead of being joined into the SQL. SQLite's type
            // affinity lets the text "3" match the integer key 3.
            String whereClause = "offline_reward_data_id=?";
            String[] whereArgs = new String[]{
                    String.valueOf(id)
            };
            db.delete(TableName, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row but keeps the table and its schema. addRow relies on this, because it can
     * only store a new blob once the fixed id-1 row is gone.
     */
    public void deleteTable(String TableName) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Passing null as the WHERE clause deletes all rows.
            db.delete(TableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first latestactivities row whose start date begins with start_date. For example,
     * passing "A1" matches stored values "A1" and "A10", and the cursor's first match is returned.
     * If nothing matches, the result is an empty model from the no-argument constructor, never
     * null.
     */
    public ActivitiesArrayListModel getActivity(String start_date,String end_date) {
        ActivitiesArrayListModel activitiesArrayListModel = new ActivitiesArrayListModel();
        try {
            String selectQuery = "SELECT " + ElratiaDataBaseHelperClass.KEY_LATEST_ACTIVITIES_DATA + "," + ElratiaDataBaseHelperClass.KEY_LATEST_ACTIVITIES_START_DATE + "," + ElratiaDataBaseHelperClass.KEY_LATEST_ACTIVITIES_END_DATE + "  FROM " + ElratiaDataBaseHelperClass.TABLE_LATEST_ACTIVITIES + "  WHERE " + ElratiaDataBaseHelperClass.KEY_LATEST_ACTIVITIES_START_DATE+ " LIKE ?" ;
            SQLiteDatabase db = this.getWritableDatabase();
            // Prefix match on the start date, passed as a bound argument
            Cursor cursor = db.rawQuery(selectQuery, new String[]{start_date + "%"});
            // Only the first match is copied. Later matches, such as duplicates added by
            // addListRow, are ignored.
            if (cursor.moveToFirst()) {
                activitiesArrayListModel.setJsonData(cursor.getString(0));
                activitiesArrayListModel.setStart_date(cursor.getString(1));
                activitiesArrayListModel.setEnd_date(cursor.getString(2));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activitiesArrayListModel;
    }

    /**
     * Loads every latestactivities row into a new list in cursor order. An empty table or a failed
     * query gives an empty list, not null.
     */
    public List<ActivitiesArrayListModel> getActivities() {
        List<ActivitiesArrayListModel> arrayListActivitiesArrayListModel = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + ElratiaDataBaseHelperClass.TABLE_LATEST_ACTIVITIES;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    // The column positions 0, 1 and 2 are the data, start date and end date
                    // columns, in the order they are declared in CREATE_TABLE_LATEST_ACTIVITIES.
                    ActivitiesArrayListModel activitiesArrayListModel = new ActivitiesArrayListModel(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                    arrayListActivitiesArrayListModel.add(activitiesArrayListModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayListActivitiesArrayListModel;
    }

}

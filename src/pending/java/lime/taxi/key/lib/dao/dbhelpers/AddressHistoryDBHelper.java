/*
 * Stores used addresses in the addresshistory table of the database opened by LimeTaxiDBHelper,
 * through raw SQLiteDatabase calls. writeAddressToHistory first trims the table. It then updates
 * the row matching the address's idx and type, or inserts a new row with a timestamp, coordinates,
 * the selected flag and a description. getLastAddressList probes the table and rebuilds it empty
 * if the probe fails, then turns each row back into an Address through LimeAddressProvider. Rows
 * are identified by the pair type and idx, which deleteAddressFromHistory also uses.
 */
package lime.taxi.key.lib.dao.dbhelpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.HistoryAddressRec;
import lime.taxi.key.lib.ngui.address.provider.LimeAddressProvider;
import lime.taxi.key.lib.utils.AppLogger;
import lime.taxi.taxiclient.webAPIv2.Point;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeBuildingAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeCityAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimePlaceAddress;

public class AddressHistoryDBHelper {

    private static final String SELECTED = "selected";
    private static final String FROMTO = "fromto";
    private static final String TYPE = "type";
    private static final String IDX = "idx";
    private static final String COMMENT = "comment";
    private static final String LAT = "lat";
    private static final String LON = "lon";
    private static final String CREATETIME = "createtime";
    public static final String DESCRIPTION = "description";
    public static final String TABLE_NAME = "addresshistory";

    /**
     * LimeTaxiDBHelper also uses this to create and rebuild the table. createtime is declared
     * double, so the millisecond string written by writeAddressToHistory is stored as a number and
     * sorts numerically.
     */
    public static final String CREATE_TABLE =
            "create table "
                    + TABLE_NAME
                    + " ( "
                    + CREATETIME + " double"
                    + ", " + FROMTO + " TEXT"
                    + ", " + IDX + " integer"
                    + ", " + TYPE + " TEXT"
                    + ", " + LAT + " double"
                    + ", " + LON + " double"
                    + ", " + COMMENT + " TEXT"
                    + ", " + SELECTED + " integer"
                    + ", " + DESCRIPTION + " TEXT"
                    + " );";

    /**
     * Created on the first getInstance call and reused after that; it works through the single
     * LimeTaxiDBHelper instance.
     */
    private static AddressHistoryDBHelper sInstance;
    private final AppLogger logger = AppLogger.getInstance();
    private final LimeTaxiDBHelper dbHelper = LimeTaxiDBHelper.getInstance();

    private AddressHistoryDBHelper() {
        // Replaces the process-wide handler for uncaught exceptions with the logger when the
        // singleton is first built.
        Thread.setDefaultUncaughtExceptionHandler(logger);
    }

    public static AddressHistoryDBHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AddressHistoryDBHelper();
        }
        return sInstance;
    }

    public void deleteAddressFromHistory(String type, int idx) {
        logger.log(true, "deleteAddressToHistory start type="+type+", idx="+idx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Matches on both type and idx, since idx alone can repeat across address types; idx is
        // bound as its decimal text.
        db.delete(TABLE_NAME,TYPE +
                "=?" +
                " and " +IDX + " = ?",
                new String[]{type, Integer.toString(idx)});
        logger.log(true, "deleteAddressToHistory end");
    }

    public void deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where clause removes every row but keeps the table.
        db.delete(TABLE_NAME,null,null);
    }

    public List<HistoryAddressRec> getLastAddressList() {

        logger.log(true, "getLastAddressList start");

        List<HistoryAddressRec> res = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        // probe read: on failure the table is recreated
        try {
            // Same column list as the real read below. If any column is missing, as in a table
            // from before description existed, the query throws and the table is recreated,
            // discarding the stored history.
            String s = "select "
                    + CREATETIME + " as _createtime"
                    + ", " + IDX + " as _idx"
                    + ", " + TYPE + " as _type"
                    + ", " + SELECTED + " as _selected"
                    + ", " + COMMENT + " as _comment"
                    + ", " + LAT + " as _lat"
                    + ", " + LON + " as _lon"
                    + ", " + DESCRIPTION + " as _description "
                    + " FROM " + TABLE_NAME
                    + " order by 1 asc ";
            cursor = db.rawQuery(s, null);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            logger.logException(false, "getLastAddressList read 1 error = ", e);
            // Dropping before creating replaces a table of the wrong shape with the current
            // CREATE_TABLE.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL(CREATE_TABLE);
        }
        try {
            String s = "select "
                    + CREATETIME + " as _createtime"
                    + ", " + IDX + " as _idx"
                    + ", " + TYPE + " as _type"
                    + ", " + SELECTED + " as _selected"
                    + ", " + COMMENT + " as _comment"
                    + ", " + LAT + " as _lat"
                    + ", " + LON + " as _lon"
                    + ", " + DESCRIPTION + " as _description "
                    + " FROM " + TABLE_NAME
                    + " order by 1 asc ";
            // Second attempt on the now valid table; a failure here leaves cursor null and the
            // method returns an empty list.
            cursor = db.rawQuery(s, null);
        } catch (Exception e) {
            logger.logException(false, "getLastAddressList read 2 error = ", e);
            cursor = null;
        }
        if (cursor != null && cursor.getCount() != 0) {
            if(cursor.moveToFirst()) {
                do {
                    int i = cursor.getColumnIndex("_idx");
                    int idx = cursor.getInt(i);
                    int ci = cursor.getColumnIndex("_comment");
                    String comment = cursor.getString(ci);
                    int ti = cursor.getColumnIndex("_type");
                    String type = cursor.getString(ti);
                    SerializedLimeAddress sa = null;
                    // Only the type strings city, place and building map to an address class; any
                    // other type leaves sa null when it reaches LimeAddressProvider.toAddress.
                    switch (type) {
                        case "city":{
                                sa = new SerializedLimeCityAddress(idx,comment);
                                break;
                        }
                        case "place":{
                                sa = new SerializedLimePlaceAddress(idx,comment);
                                break;
                        }
                        case "building":{
                                sa = new SerializedLimeBuildingAddress(idx,comment);
                                break;
                        }
                    }

                    Address a = LimeAddressProvider.toAddress(sa);
                    // Rows whose address cannot be rebuilt, or that rebuild as the empty type, are
                    // skipped rather than returned.
                    if(a != null && !a.getSerializedAddress().getType().equals("empty")) {
                        String description = cursor.getString(cursor.getColumnIndex("_description"));
                        // selected is stored as an integer, so only the value 1 counts as true.
                        boolean selected = cursor.getInt(cursor.getColumnIndex("_selected")) ==1;
                        HistoryAddressRec r = new HistoryAddressRec(a,description,selected);
                        res.add(r);
                        logger.log(true, "getLastAddressList read r="+r);
                    }
                } while (cursor.moveToNext());
            }
            if(!cursor.isClosed()) {
                cursor.close();
            }
            logger.log(true, "getLastAddressList end res.size="+res.size());
        }
        // Covers the empty result, where the cursor was opened but the read block above was
        // skipped.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return res;
    }

    public void writeAddressToHistory (Address address, String from) {

        logger.log(true, "writeAddressToHistory start fromType="+from+",adr="+address);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // A null address and the shared nullAddress are never written.
        if(address == null || address == Address.nullAddress) {
            // do nothing
        } else {

            // keep at most 100 records, selected and newest first
            db.delete(TABLE_NAME,"ROWID not in ( select ROWID  from " + TABLE_NAME +
                            " order by " + SELECTED + " DESC, " + CREATETIME + " desc limit 100)",
                    null);
            // The cast requires a SerializedLimeAddress; its idx and type form the row key for
            // both the lookup and the update below.
            SerializedLimeAddress sa = (SerializedLimeAddress) address.getSerializedAddress();
            String[] selectionArgs = {Integer.toString(sa.getIdx()), sa.getType()};
            String sql = "select IDX FROM " + TABLE_NAME+
                    " WHERE " +
                    " " + IDX + " = ?"+
                    " and "+TYPE+ "=? ";
            Cursor cursor = db.rawQuery(sql,selectionArgs);
            ContentValues values = new ContentValues();
            // The refreshed timestamp moves an existing row ahead of older rows in the
            // newest-first pruning order on later writes.
            values.put(CREATETIME,
                    Long.toString(Calendar.getInstance().getTime().getTime()));
            values.put(FROMTO, from);

            values.put(IDX,sa.getIdx());
            values.put(TYPE, sa.getType());

            Point point = address.getPoint();
            // Without a point, LAT and LON are left out: an insert leaves them NULL and an update
            // keeps their old values.
            if (point != null) {
                values.put(LAT, point.getLat());
                values.put(LON, point.getLon());
            }

            // Selected rows rank first in the pruning above, so they survive ahead of newer
            // unselected rows.
            values.put(SELECTED, address.getMeta().isSelected());
            values.put(DESCRIPTION, address.getMeta().getDescription());

            // An existing row is overwritten in place, so each type and idx pair stays single and
            // FROMTO records the latest use.
            if(cursor != null && cursor.getCount()>0) {
                // update
                db.update(TABLE_NAME, values, " "+IDX + " = ?" +
                        " and " +TYPE+
                        "=? ", selectionArgs);
                cursor.close();
            } else {
                // insert
                db.insert(TABLE_NAME, null, values);
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        logger.log(true, "writeAddressToHistory ok");
    }
}

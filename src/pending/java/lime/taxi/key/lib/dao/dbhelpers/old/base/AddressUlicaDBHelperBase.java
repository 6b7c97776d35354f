/*
 * Holds the SQL schema and column names for a street table and its FTS3 full-text index. It also
 * holds a base select that joins each street to its FTS row, its city and its category, and column
 * positions for reading that select's rows.
 */
package lime.taxi.key.lib.dao.dbhelpers.old.base;

import lime.taxi.key.lib.utils.AppLogger;

public abstract class AddressUlicaDBHelperBase {

    public static final String TABLE_NAME         = "ulica";
    /**
     * idx is the key that the FTS table's docid must match in baseSelect.
     */
    public static final String CREATE_TABLE       = "create TABLE " + TABLE_NAME +" (idx integer primary key, name TEXT, comment TEXT, ulicacategoryid integer, displaypriority integer,cityid integer );";

    public static final String TABLE_NAME_FTS       = "ulica_fts";
    /**
     * An FTS3 virtual table; its rows are tied to streets by docid equal to the street idx.
     */
    public static final String CREATE_TABLE_FTS     = "create VIRTUAL TABLE " +TABLE_NAME_FTS+" USING fts3(name, ulicacatabbrs, cityname );";


    protected static final String IDX = "idx";
    protected static final String NAME = "name";
    protected static final String COMMENT = "comment";
    protected static final String ULICACATEGORYID = "ulicacategoryid";
    protected static final String DISPLAYPRIORITY = "displaypriority";
    protected static final String CITYID = "cityid";

    /**
     * Positions of the columns in baseSelect rows: 0 to 5 street fields, 6 to 9 city fields, 10
     * and 11 category fields, 12 the offsets data. The aliases in the select (c_02, uc_03 and so
     * on) do not match these names, so rows are read by position.
     */
    protected static int c_IDX = 0;
    protected static int c_NAME = 1;
    protected static int c_COMMENT = 2;
    protected static int c_ULICACATEGORYID = 3;
    protected static int c_DISPLAYPRIORITY = 4;
    protected static int c_CITYID = 5;
    protected static int c_CITY_NAME = 6;
    protected static int c_CITY_DEFAULTCITY = 7;
    protected static int c_CITY_LATITUDE = 8;
    protected static int c_CITY_LONGITUDE = 9;
    protected static int c_ULICACAT_NAME = 10;
    protected static int c_ULICACAT_ABBRS = 11;
    protected static int c_offsdata = 12;

    protected static final String DOCID_FTS = "docid";
    protected static final String NAME_FTS = "name";
    protected static final String ULICACAT_ABBRS_FTS = "ulicacatabbrs";
    protected static final String CITY_NAME_FTS = "cityname";

    protected AppLogger logger = AppLogger.getInstance();

    /**
     * The inner join keeps only streets that have an FTS row; the outer joins keep streets without
     * a city or category, with nulls in those columns. offsets() returns match positions, which
     * FTS3 only produces when the query has a MATCH on ulica_fts.
     */
    protected static final String baseSelect = "select " +
            "d."+IDX+", " +
            "d."+NAME+", " +
            "d."+COMMENT+", " +
            "d."+ULICACATEGORYID+", " +
            " d."+DISPLAYPRIORITY+", " +
            " d."+CITYID+", " +
            "c.name as c_02, " +
            "c.defaultcity as c_03, " +
            "c.latitude as c_05, " +
            "c.longitude as c_06, " +
            " uc.name as uc_02, " +
            "uc.abbrs as uc_03, "
            +" offsets("+TABLE_NAME_FTS+") as offsdata " +
            " FROM "+TABLE_NAME+" d " +
            " JOIN ulica_fts f ON d.idx = f.docid" +
            " LEFT OUTER JOIN city c on c.idx = d." + CITYID +
            " LEFT OUTER JOIN ulicacat uc on uc.idx = d." + ULICACATEGORYID;

    /**
     * Protected so only subclasses create instances.
     */
    protected AddressUlicaDBHelperBase() {
    }

}

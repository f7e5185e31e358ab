/*
 * Holds the table names, the scene content URI and the CREATE statements for the scene and object
 * tables that DBOpenHelper builds and reads. Each object row points at its scene through s_id,
 * with ON DELETE CASCADE.
 */
package com.Bralatro.iMeter.sketch3.db;

public class DAOConfig {
    /**
     * Spelled as in both CREATE statements and the foreign-key reference, so a rename must change
     * all of them together.
     */
    public static final String Mc_Scene_Table = "mcScenceTable";
    /**
     * Its path is the scene-table pattern that the provider registers as MC_SCENCE_DIR.
     */
    public static final String Query_Mc_Scene_Table = "content://com.LandaRex.McRoom/mcScenceTable";

    public static final String Create_Mc_Scene_Table = "CREATE TABLE IF NOT EXISTS mcScenceTable ("
            + "id integer primary key autoincrement, "
            + "s_name varchar(20) NOT NULL,"
            + "s_img_url varchar(255)"
            + ");";

    public static final String Mc_Object_Table = "mcObjectTable";
    /**
     * Only the start point is required; the end point may be null and o_type falls back to 0.
     */
    public static final String Create_Mc_Object_Table = "CREATE TABLE IF NOT EXISTS mcObjectTable ("
            + "id integer primary key autoincrement, "
            + "o_startX REAL NOT NULL,"
            + "o_startY REAL NOT NULL,"
            + "o_endX REAL,"
            + "o_endY REAL,"
            + "o_type integer NOT NULL DEFAULT 0,"
            + "o_measure TEXT,"
            + "s_id integer,"
            + "o_c varchar(32),"
            + "FOREIGN KEY(s_id) REFERENCES mcScenceTable(id) ON DELETE CASCADE "
            + ");";

}

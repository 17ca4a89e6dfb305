package ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static ui.DashboardTest.click;
import static ui.DashboardTest.onEdt;
import static ui.DashboardTest.row;
import static ui.DashboardTest.windows;

import config.koneksiDB;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

// Needs stubs/start.sh: web_scrapper, and user_login whose subscriptions table has no rows.
class SaveDataTest {

    /**
     * The name is appended as-is, so callers can add a WHERE clause, as in the restore test.
     */
    static int count(String table) throws Exception {
        ResultSet rs = koneksiDB.getConnection().createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
        rs.next();
        return rs.getInt(1);
    }

    @Test
    void saveWithoutSubscriptionSavesNothingAndKeepsTheTable() throws Exception {
        // Snapshot of both row counts, compared after the save attempt.
        int names = count("scrap_name"), details = count("scrap_detail");
        Dashboard db = DashboardTest.open();
        onEdt(() -> {
            db.tablearray("1005006000001", "Mechanical Keyboard", new ArrayList<>(List.of("k_80x80.jpg")), "Keyboard", "152", "399000");
            click(db, "jButton3");
            click(db, "btn_savescrap");
        });
        // Gives any save a second to reach the database before the counts are compared.
        Thread.sleep(1000);
        assertEquals(Arrays.asList(names, details), Arrays.asList(count("scrap_name"), count("scrap_detail")));
        // The unsaved row must still be in the table.
        assertEquals(1, db.table_scrap.getRowCount());
    }

    @Test
    void restoreRecreatesMissingTablesAndKeepsSemicolonsInsideStatements() throws Exception {
        Statement st = koneksiDB.getConnection().createStatement();
        // Moves the real tables aside so the restore has to recreate them. The finally block moves
        // them back.
        st.executeUpdate("RENAME TABLE scrap_name TO keep_name, scrap_detail TO keep_detail");
        try {
            koneksiDB.Restoredbfromsql("web_scrapper.sql");
            assertEquals(Arrays.asList(0, 0), Arrays.asList(count("scrap_name"), count("scrap_detail")));
            // Semicolons appear in a comment, inside a string literal and inside a DELIMITER $$
            // block; a restore must not split statements at any of them.
            Files.writeString(Paths.get("target", "dump.sql"), "-- Dump web_scrapper; scrap dan produk\n"
                    + "INSERT INTO scrap_name VALUES ('T2', 'Keyboard; Mouse', NOW());\nDELIMITER $$\n"
                    + "CREATE PROCEDURE hitung_scrap() BEGIN SELECT COUNT(*) FROM scrap_name; SELECT COUNT(*) FROM scrap_detail; END$$\n"
                    + "DELIMITER ;\n");
            koneksiDB.Restoredbfromsql("target/dump.sql");
            // Both counts equal 1 only if the literal kept its semicolon and the procedure was
            // created whole.
            assertEquals(Arrays.asList(1, 1), Arrays.asList(count("scrap_name WHERE scrap_name = 'Keyboard; Mouse'"),
                    count("information_schema.ROUTINES WHERE ROUTINE_NAME = 'hitung_scrap'")));
        } finally {
            // The recreated tables must be dropped before the rename, because RENAME fails while
            // the target names exist.
            st.executeUpdate("DROP PROCEDURE IF EXISTS hitung_scrap");
            st.executeUpdate("DROP TABLE IF EXISTS scrap_name, scrap_detail");
            st.executeUpdate("RENAME TABLE keep_name TO scrap_name, keep_detail TO scrap_detail");
        }
    }

    @Test
    void scrappedDataListsSavedProductsWithTheirScrapName() throws Exception {
        Statement st = koneksiDB.getConnection().createStatement();
        // VALUE is accepted as a synonym of VALUES by MariaDB.
        st.executeUpdate("INSERT INTO scrap_name VALUE('T1','Scrapped T1',NOW())");
        st.executeUpdate("INSERT INTO scrap_detail VALUE('T1','1005006000004','Wireless Keyboard','Mini','f1','','','','',"
                + "'link video','Baru','75','99900','rate','99900')");
        try {
            Dashboard db = DashboardTest.open();
            onEdt(() -> click(db, "jMenuItem1"));
            Edit_Data ed = windows(Edit_Data.class).get(0);
            // The last row is checked because rows already in the database may come first.
            assertEquals(Arrays.asList("Scrapped T1", "1005006000004", "Wireless Keyboard", "Mini", "f1", "", "", "", "", "75", "99900"),
                    row(ed.table_data, ed.table_data.getRowCount() - 1));
        } finally {
            // Details are deleted before their scrap_name row.
            st.executeUpdate("DELETE FROM scrap_detail WHERE id_scrap='T1'");
            st.executeUpdate("DELETE FROM scrap_name WHERE id_scrap='T1'");
        }
    }
}

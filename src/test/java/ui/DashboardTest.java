package ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

// Needs stubs/start.sh (MariaDB, the AliExpress stand-in, chromedriver) and a display.
class DashboardTest {

    /**
     * Only fields declared on the runtime class itself are found, not inherited ones. An unknown
     * name fails as IllegalStateException.
     */
    static Object get(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void click(Object o, String button) {
        ((AbstractButton) get(o, button)).doClick();
    }

    /**
     * Blocks until the task has finished on the event thread. It must not be called from the event
     * thread itself.
     */
    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Polls every 100 ms, so 180 seconds means up to 1800 checks. The final assert checks once
     * more, so a condition met on the last poll still passes.
     */
    static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean(), "timed out");
    }

    /**
     * Windows that are disposed or not yet shown are left out.
     */
    static <T> List<T> windows(Class<T> type) {
        return Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing())
                .map(type::cast).collect(Collectors.toList());
    }

    static Dashboard open() throws Exception {
        // The one-element array lets the lambda hand back the frame built on the event thread.
        Dashboard[] db = new Dashboard[1];
        onEdt(() -> db[0] = new Dashboard());
        return db[0];
    }

    static List<String> row(JTable table, int i) {
        List<String> cells = new ArrayList<>();
        for (int c = 0; c < table.getColumnCount(); c++) {
            cells.add(String.valueOf(table.getValueAt(i, c)));
        }
        return cells;
    }

    static List<String> column(JTable table, int c) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < table.getRowCount(); i++) {
            cells.add(String.valueOf(table.getValueAt(i, c)));
        }
        return cells;
    }

    // START SCRAP, a mode, the text and Limit Page, START
    static void start(Dashboard db, String mode, String text, String pages) throws Exception {
        onEdt(() -> {
            click(db, "jButton2");
            click(db, mode);
            ((JTextArea) get(db, "keyword_idstore")).setText(text);
            ((JTextField) get(db, "text_limitpage")).setText(pages);
            // All steps run in one event-thread task, so the mode, text and page limit are set
            // before the start click.
            click(db, "btnStartScrap");
        });
    }

    // the same, then waits for "Finish"
    static void scrape(Dashboard db, String mode, String text, String pages) throws Exception {
        start(db, mode, text, pages);
        waitFor(() -> db.log_activity.getText().contains("Finish"), 180);
        // the driver is quit, so no chromedriver is left running
        waitFor(() -> ProcessHandle.current().descendants().noneMatch(p -> p.info().command().orElse("").contains("chromedriver")), 10);
    }

    /**
     * Builds a photo URL from the id followed by one letter, e.g. id 1005006000001 with 'a' gives
     * ".../kf/S1005006000001a.jpg_400x400.jpg".
     */
    static String photo(String id, char n) {
        return "https://aliexpress.com/kf/S" + id + n + ".jpg_400x400.jpg";
    }

    @Test
    void startGreetsTheSessionUser() throws Exception {
        List<Dashboard> before = windows(Dashboard.class);
        Dashboard.main(new String[0]);
        // main may show its window later, so the test waits, then removes the earlier windows to
        // find the new one.
        waitFor(() -> windows(Dashboard.class).size() > before.size(), 20);
        List<Dashboard> open = windows(Dashboard.class);
        open.removeAll(before);
        assertEquals(System.getProperty("user.name"), ((JLabel) get(open.get(0), "txt_username")).getText());
    }

    @Test
    void newScrapOpensAnotherEmptyDashboard() throws Exception {
        Dashboard db = open();
        onEdt(() -> db.setVisible(true));
        int before = windows(Dashboard.class).size();
        onEdt(() -> click(db, "jMenuItem3"));
        List<Dashboard> open = windows(Dashboard.class);
        assertEquals(before + 1, open.size());
        // The new window is taken as the last one in the list.
        assertEquals(0, open.get(open.size() - 1).table_scrap.getRowCount());
    }

    @Test
    void byKeywordFillsTheTableWithEveryMatchOfThePagesAsked() throws Exception {
        Dashboard db = open();
        scrape(db, "byKeyword", "keyboard\nusb mouse", "2");
        JTable t = db.table_scrap;
        assertEquals(Arrays.asList("1005006000001", "1005006000002", "1005006000003", "1005006000004",
                "1005006000005", "1005006000007", "1005006000009", "1005006000006"), column(t, 0));
        String p1 = "1005006000001", p3 = "1005006000003", p5 = "1005006000005";
        assertEquals(Arrays.asList(p1, "Mechanical Keyboard 87 Keys RGB Backlit",
                "Keyboard mekanikal dengan switch biru. \nMerek: Acme Jenis: Mekanikal",
                photo(p1, 'a'), photo(p1, 'b'), photo(p1, 'c'), "", "", "152", "399000"), row(t, 0));
        assertEquals(Arrays.asList(p3, "Silicone Keyboard Cover for Laptop", "Pelindung keyboard anti debu. \nBahan: Silikon",
                photo(p3, 'a'), "", "", "", "", "1200", "15000"), row(t, 2));
        // subList(3, 10) covers the five photos, stock and price.
        assertEquals(Arrays.asList(photo(p5, 'a'), photo(p5, 'b'), photo(p5, 'c'), photo(p5, 'd'), photo(p5, 'e'), "30", "450000"),
                row(t, 4).subList(3, 10));
        // The count label must match the eight rows listed above.
        assertEquals("8", ((JLabel) get(db, "txt_count_product")).getText());
    }

    @Test
    void byStoreIdScrapesTheStoreOverTwoPages() throws Exception {
        Dashboard db = open();
        scrape(db, "byStoreId", "1102906577", "2");
        assertEquals(Arrays.asList("1005006000001", "1005006000004", "1005006000005", "1005006000006", "1005006000009"),
                column(db.table_scrap, 0));
        assertEquals(Arrays.asList("Wireless Keyboard Mini 2.4G", "99900"),
                Arrays.asList(db.table_scrap.getValueAt(1, 1), db.table_scrap.getValueAt(1, 9)));
    }

    @Test
    void scrapStoreIdLogsEverySecondStoreOfEachPageWithoutRepeats() throws Exception {
        Dashboard db = open();
        // "monitor" finds a card without a store link first
        scrape(db, "scrapStoreId", "keyboard\nmonitor", "2");
        // Keeps only lines made wholly of digits, which are the store ids.
        List<String> ids = Arrays.stream(db.log_activity.getText().split("\n"))
                .filter(l -> l.matches("\\d+")).collect(Collectors.toList());
        assertEquals(Arrays.asList("1102906577", "4400400400", "1102906577", "2200200200"), ids);
        // This mode fills no product rows.
        assertEquals(0, db.table_scrap.getRowCount());
    }

    static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            // Nested containers are searched depth-first, but k itself wins when its own text
            // matches.
            AbstractButton b = k instanceof Container ? button((Container) k, text) : null;
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
                return (AbstractButton) k;
            } else if (b != null) {
                return b;
            }
        }
        return null;
    }

    static JOptionPane prompt(Dashboard db) {
        for (JDialog d : windows(JDialog.class)) {
            if (d.getOwner() == db) {
                // The option pane is taken to be the first component of the dialog's content pane.
                return (JOptionPane) d.getContentPane().getComponent(0);
            }
        }
        return null;
    }

    @Test
    void blankTitleRaisesTheCaptchaPromptAndYesReadsTheSolvedPage() throws Exception {
        // Each mode gets a fresh Dashboard, so state from the first pass cannot leak into the
        // second.
        for (String[] mode : new String[][] {{"byStoreId", "3300300300"}, {"byKeyword", "laptop stand"}}) {
            Dashboard db = open();
            start(db, mode[0], mode[1], "1");
            waitFor(() -> prompt(db) != null, 60);
            assertEquals("Please handle the capctcha then click Yes!!", prompt(db).getMessage());
            Thread.sleep(4000); // the stand-in's captcha passes after 2 seconds
            onEdt(() -> button(prompt(db), "Yes").doClick());
            waitFor(() -> db.log_activity.getText().contains("Finish"), 60);
            List<String> r = row(db.table_scrap, 0);
            assertEquals(Arrays.asList("1005006000008", "Laptop Stand Aluminium", "7", "10000"),
                    Arrays.asList(r.get(0), r.get(1), r.get(8), r.get(9)));
        }
    }
}

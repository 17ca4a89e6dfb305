package ui;

import config.koneksiDB;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.swing.table.DefaultTableModel;

public class Edit_Data extends javax.swing.JFrame {

    /**
     * The connection is opened as a field initialiser, so it exists before the constructor body
     * calls tampilData.
     */
    Connection con = koneksiDB.getConnection();
    ResultSet rs;

    /**
     * Creates new form Edit_Data
     */
    public Edit_Data() {
        initComponents();
        // tampilData must run after initComponents, because table_data is only assigned there and
        // would otherwise still be null.
        tampilData();
    }

//    tampilkan data product yang sudah disimpan beserta nama scrap nya
    private void tampilData() {
        // This cast holds because initComponents always installs a DefaultTableModel.
        DefaultTableModel dataModel = (DefaultTableModel) table_data.getModel();
        // With an inner join, a detail row whose id_scrap has no scrap_name row is not listed.
        // Cells are read by column name, so the order of d.* does not matter.
        String sql = "SELECT n.scrap_name, d.* FROM scrap_detail d JOIN scrap_name n ON n.id_scrap = d.id_scrap";
        try {
            rs = con.createStatement().executeQuery(sql);
            while (rs.next()) {
                // The eleven values follow the eleven header columns in order; foto1 to foto5 fill
                // "Link product 1" to "Link product 5".
                dataModel.addRow(new Object[]{rs.getString("scrap_name"), rs.getString("id_product"),
                    rs.getString("title"), rs.getString("description"), rs.getString("foto1"),
                    rs.getString("foto2"), rs.getString("foto3"), rs.getString("foto4"),
                    rs.getString("foto5"), rs.getString("stock"), rs.getString("harga")});
            }
        } catch (Exception e) {
            // On an error, any rows already added stay in the table.
            System.out.println(e);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        table_data = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Scrapped Data");
        setMinimumSize(new java.awt.Dimension(1366, 768));

        table_data.setBackground(new java.awt.Color(171, 221, 255));
        table_data.setFont(new java.awt.Font("Ubuntu", 0, 10)); // NOI18N
        table_data.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Scrap Name", "Product ID", "Product Name", "Description", "Link product 1", "Link product 2", "Link product 3", "Link product 4", "Link product 5", "Stock", "Harga"
            }
        ));
        jScrollPane1.setViewportView(table_data);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 1366, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 768, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Public so that tests can read the rows.
     */
    public javax.swing.JTable table_data;
    // End of variables declaration//GEN-END:variables
}

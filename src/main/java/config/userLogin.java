package config;

import java.sql.Connection;
import java.sql.DriverManager;

public class userLogin {

    private static Connection mysqlconfig;

    //    koneksi ke database lisensi (tabel subscriptions)
    public static Connection getConnection() {
        try {
            String url = "jdbc:mysql://localhost:3306/user_login";
            String user = "root";
            String pass = "";
            mysqlconfig = DriverManager.getConnection(url, user, pass);
        } catch (Exception e) {
            System.out.println("Koneksi ke server lisensi gagal: " + e.getMessage());
        }
        return mysqlconfig;
    }
}

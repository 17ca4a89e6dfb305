package config;

import java.sql.Connection;
import java.sql.DriverManager;

public class userLogin {

    //    koneksi ke database lisensi (tabel subscriptions)
    public static Connection getConnection() {
        try {
            return DriverManager.getConnection("jdbc:mysql://localhost:3306/user_login", "root", "");
        } catch (Exception e) {
            System.out.println("Koneksi ke server lisensi gagal: " + e.getMessage());
            return null;
        }
    }
}

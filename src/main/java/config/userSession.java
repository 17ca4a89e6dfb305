package config;

public class userSession {

    //    tidak ada halaman login: user session adalah user yang menjalankan program
    public static String getUsername() {
        return System.getProperty("user.name");
    }

    //    tanggal expired tidak diketahui di sini
    public static String getExdate() {
        return null;
    }
}

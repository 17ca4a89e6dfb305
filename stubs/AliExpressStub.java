// Stand-in for AliExpress, which can't be reached from here: an HTTPS server on
// 127.0.0.1:443 that builds store, search and product pages from a catalogue file,
// with the markup that ui.Dashboard selects. A product whose id is marked "!" in the catalogue
// sits behind a captcha page, which passes itself after 2 seconds, as if the user solved it.
// Run: java stubs/AliExpressStub.java [catalogue] (from the project root; stubs/start.sh makes its keystore and starts it).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AliExpressStub {

    static final int PAGE_SIZE = 4;
    static final char[] PASSWORD = "changeit".toCharArray();
    static List<String[]> catalogue = new ArrayList<>();
    static List<String> captcha = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        String file = args.length > 0 ? args[0] : "stubs/catalogue.tsv";
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] p = line.split("\t", -1);
                if (p[0].startsWith("!")) {
                    p[0] = p[0].substring(1);
                    captcha.add(p[0]);
                }
                catalogue.add(p);
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream("stubs/aliexpress.p12"), PASSWORD);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", AliExpressStub::handle);
        server.start();
        System.out.println("AliExpress stand-in on https://127.0.0.1:443, " + catalogue.size() + " products");
    }

    static void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
        Matcher store = Pattern.compile("/store/(\\d+)/search/(\\d+)\\.html").matcher(path);
        Matcher search = Pattern.compile("/w/wholesale-.*\\.html").matcher(path);
        Matcher item = Pattern.compile("/item/(\\d+)\\.html").matcher(path);
        String body;
        int status = 200;
        if (store.matches()) {
            body = storePage(store.group(1), Integer.parseInt(store.group(2)));
        } else if (search.matches()) {
            body = searchPage(param(query, "SearchText"), Integer.parseInt(param(query, "page")));
        } else if (item.matches()) {
            // Any request for an item with captcha=ok in its query skips the captcha page, even on
            // the first visit, so the stub's captcha never blocks a client that adds that
            // parameter. AliExpress's real captcha cannot be passed by a query parameter.
            boolean solved = param(query, "captcha").equals("ok");
            body = captcha.contains(item.group(1)) && !solved ? captchaPage(item.group(1)) : itemPage(item.group(1));
        } else {
            status = 404;
            body = page("Not found", "<h1>404 Not Found</h1>");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "text/html; charset=utf-8" : "text/plain");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String param(String query, String name) {
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) {
                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return name.equals("page") ? "1" : "";
    }

    // one page (1-based) of the given rows
    static List<String[]> onPage(List<String[]> rows, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return from >= rows.size() ? List.of() : rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
    }

    static String storePage(String storeId, int page) {
        List<String[]> rows = new ArrayList<>();
        for (String[] p : catalogue) {
            if (p[1].equals(storeId)) {
                rows.add(p);
            }
        }
        StringBuilder sb = new StringBuilder("<div style=\"display:grid;grid-template-columns:repeat(4, 1fr)\">");
        for (String[] p : onPage(rows, page)) {
            sb.append("<div exp_type=\"XRcmd-ItemExposure\"><a ae_button_type=\"new_all_items_XRcmd-ItemClick\" href=\"//www.aliexpress.com/item/")
                    .append(p[0]).append(".html\">").append(p[2]).append("</a></div>");
        }
        return page("Store " + storeId, sb.append("</div>").toString());
    }

    static String searchPage(String searchText, int page) {
        List<String> words = Arrays.asList(searchText.toLowerCase().trim().split("\\s+"));
        List<String[]> rows = new ArrayList<>();
        for (String[] p : catalogue) {
            if (!searchText.isBlank() && words.stream().allMatch(p[2].toLowerCase()::contains)) {
                rows.add(p);
            }
        }
        StringBuilder sb = new StringBuilder("<div class=\"list--galleryWrapper--29HRJT4\">");
        for (String[] p : onPage(rows, page)) {
            sb.append("<div class=\"list--gallery--C2f2tvm search-item-card-wrapper-gallery\">")
                    .append("<a class=\"multi--container--1UZxxHY cards--card--3PJxwBm search-card-item\" href=\"//www.aliexpress.com/item/")
                    .append(p[0]).append(".html\">").append(p[2]).append("</a>");
            if (!p[1].isEmpty()) {
                sb.append("<a class=\"cards--storeLink--XkKUQFS\" href=\"//www.aliexpress.com/store/").append(p[1])
                        .append("\">Store ").append(p[1]).append("</a>");
            }
            sb.append("</div>");
        }
        return page(searchText, sb.append("</div>").toString());
    }

    static String itemPage(String id) {
        for (String[] p : catalogue) {
            if (p[0].equals(id)) {
                StringBuilder sb = new StringBuilder("<div class=\"pdp-body pdp-wrap\">");
                sb.append("<div class=\"slider--slider--uRpGJpg\"><div class=\"slider--img--K0YbWW2 slider--active--ETznpbf\"><img src=\"")
                        .append(p[8]).append("\"></div>");
                for (int i = 8; i < p.length; i++) {
                    sb.append("<div class=\"slider--item--FefNjlj\"><div class=\"slider--img--K0YbWW2\"><img src=\"")
                            .append(p[i]).append("\"></div></div>");
                }
                sb.append("</div><div class=\"title--wrap--UUHae_g\"><h1>").append(p[2]).append("</h1></div>")
                        .append("<span class=\"price--currentPriceText--V8_y_b5 pdp-comp-price-current product-price-value\">").append(p[6]).append("</span>");
                if (!p[7].isEmpty()) {
                    sb.append("<span class=\"price--originalText--gxVO5_d\">").append(p[7]).append("</span>");
                }
                sb.append("<div class=\"quantity--info--jnoo_pD\">").append(p[5]).append(" tersedia</div>")
                        .append("<button class=\"comet-v2-btn comet-v2-btn-slim comet-v2-btn-large specification--btn--Y4pYc4b comet-v2-btn-important\">Lihat lebih banyak</button>")
                        .append("<div data-pl=\"product-specs\">").append(p[4]).append("</div>")
                        .append("<button class=\"comet-v2-btn comet-v2-btn-slim comet-v2-btn-large extend--btn--TWsP5SV comet-v2-btn-important\">Lihat lebih banyak</button>")
                        .append("<div class=\"description--wrap--LscZ0He\">").append(p[3]).append("</div>");
                return page(p[2], sb.append("</div>").toString());
            }
        }
        return page("Not found", "<h1>Maaf, halaman ini tidak ditemukan</h1>");
    }

    // a captcha in place of the product page: no title; it reloads the product page after 2 seconds
    static String captchaPage(String id) {
        return page("Captcha", "<meta http-equiv=\"refresh\" content=\"2;url=/item/" + id + ".html?captcha=ok\">"
                + "<div class=\"pdp-body pdp-wrap\"><div class=\"title--wrap--UUHae_g\"></div><p>Geser untuk verifikasi</p></div>");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }
}

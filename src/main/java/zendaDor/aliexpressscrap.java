/*
 * Drives a Chrome browser through a store's numbered search pages, opens each listed product page,
 * and adds one row per product to the dashboard's scrap table. checkIdProductStore owns the driver
 * for the whole run and quits it in finally, even when a lookup throws. Each page is read by
 * handing the browser's current page source to Jsoup, so a parse reflects whatever was rendered at
 * that moment. Each product row goes through tablearray, which writes into the table model of the
 * Dashboard given to the constructor.
 */
package zendaDor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

import ui.Dashboard;

public class aliexpressscrap {

    /**
     * Dashboard whose table_scrap model receives every scraped row; the constructor stores it
     * without a null check, so a null only fails at the first tablearray call.
     */
    Dashboard ui1;

    public aliexpressscrap(Dashboard ui1) {
        this.ui1 = ui1;
    }

    /**
     * Visits search pages 1 to 12 of store idToko and then every product listed on each page; a
     * page with no li.item entries adds nothing and the loop moves to the next page number.
     */
    public void checkIdProductStore(String idToko) throws IOException {
        System.setProperty("webdriver.chrome.driver", "C:\\Users\\user\\Documents\\NetBeansProjects\\aliexpress-scrap\\library\\chromedriver-win64\\chromedriver.exe"); //put in your path  
        ChromeOptions options = new ChromeOptions();
        options.addArguments("--remote-allow-origins=*");
        options.addArguments("--enable-javascript");
        options.addArguments("lang=idn");
        options.addArguments("--disable-dev-shm-usage");
        options.addArguments("disable-infobars");
        options.addArguments("--disable-extensions"); // disabling extensions
        options.addArguments("--disable-gpu"); // disabling GPU acceleration
        options.addArguments("--no-sandbox");

        // The driver is created before the try, so a failure while starting Chrome leaves nothing
        // for finally to quit.
        ChromeDriver driver = new ChromeDriver(options);

        try {
            driver.navigate().to("https://id.aliexpress.com/item/1005004270271215.html");
            // click the ship-to country flag
            WebElement wb = driver.findElement(By.cssSelector(".ship-to--cssFlag--3qFf5C9.country-flag-y2023.ID"));

            // The flag is clicked once, before any store page loads; findElement throws if the
            // selector no longer matches, which ends the run through finally.
            wb.click();

            int loopingPage = 12;
            for (int i = 1; i <= loopingPage; i++) {

                String page = "https://id.aliexpress.com/store/" + idToko + "/search/" + i + ".html";
                System.out.println("page : " + page);
                driver.navigate().to(page);
                Document html = Jsoup.parse(driver.getPageSource());
                // An attribute selector with class= matches the whole class string exactly, so an
                // element whose class list gains or reorders a name is no longer found.
                Elements onListProductStore = html.select("ul[class=items-list util-clearfix]");
                System.out.println(onListProductStore.select("li[class=item]").size());

                int productCount = onListProductStore.select("li[class=item]").size();

                if (productCount > 0) {
                    for (Element e : onListProductStore.select("li[class=item]")) {
                        // The id is the value of the first input under div.info; with no such
                        // input attr returns an empty string and the product URL is built without
                        // an id.
                        String idProduct = e.select("div[class=info] input").attr("value");
                        System.out.println("id product ke" + idProduct);

                        String urlProduk = "https://id.aliexpress.com/item/" + idProduct + ".html";

                        // Navigating here replaces the store page in the shared driver, but
                        // iteration continues safely because the listing was already parsed into
                        // onListProductStore.
                        driver.navigate().to(urlProduk);

                        Document html2 = Jsoup.parse(driver.getPageSource());
                        Elements inProductDetail = html2.select("div[class=pdp-body pdp-wrap]");
                        System.out.println("test detail produk");
                        for (Element f : inProductDetail.select("div[class=pdp-body pdp-wrap]")) {
                            System.out.println("in detail produk");
                            String title = f.select("div[class=title--wrap--Ms9Zv4A]").text();
                            System.out.println("Title : " + title);
                            String description = html2.select("span[data-spm-anchor-id=a2g0o.detail.1000023.i1.2b3a5b2eL3mUYU]").text();
                            System.out.println("Description : " + description);
                            String productSpecs = html2.select("div[data-pl=product-specs]").text();
                            String allDescription = description + " \n" + productSpecs;
                            System.out.println("product specs : " + productSpecs);
                            List<String> productImage = new ArrayList<>();
                            Document html3 = Jsoup.parse(driver.getPageSource());
                            Elements productImageElement = html3.select("div[class=slider--box--TJYmEtw]");
                            String stock = html2.select("div[class=quantity--info--Lv_Aw6e]").text();
                            System.out.println("Stock : " + stock);
                            String getPrice = html2.select("span[class=price--originalText--Zsc6sMv]").text();
                            String[] splitPrice = getPrice.replace(",", "").split(" ");
                            // the amount is the second token, without its leading symbol and thousands separators; 0 without an original price
                            double conversionPrice = splitPrice.length > 1 ? Double.parseDouble(splitPrice[1].substring(1)) * 16000 : 0;
                                            System.out.println(conversionPrice);
                             tablearray(title, allDescription, stock, conversionPrice);
                        }

                    }
                }
            }
        } finally {
            driver.quit();
        }
    }

    public void checkIdProductByKeyword(String keyword) {

    }

    /**
     * Builds a nine-value row in this order: title, description, five fixed "LINK Image"
     * placeholders, stock, then price; the table's columns are expected to follow the same order.
     */
    public void tablearray(String title, String description,String Stock,double price) {
        System.out.println(title);        
        DefaultTableModel dataModel = (DefaultTableModel) ui1.table_scrap.getModel();
        List<Object> tablearray = new ArrayList<>();
        ui1.table_scrap.setAutoCreateColumnsFromModel(true);
        
            tablearray.add(title);
            tablearray.add(description);
            tablearray.add("LINK Image");
            tablearray.add("LINK Image");
            tablearray.add("LINK Image");
            tablearray.add("LINK Image");
            tablearray.add("LINK Image");
            tablearray.add(Stock);
            tablearray.add(price);

            // toArray keeps the insertion order above, which becomes the column order of the new
            // row.
            dataModel.addRow(tablearray.toArray());

    }

}

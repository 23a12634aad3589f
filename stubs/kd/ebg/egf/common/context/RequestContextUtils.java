// Stand-in for the host platform's request context: the settings bank.charset and bank.url.
package kd.ebg.egf.common.context;

public class RequestContextUtils {
    public static String getCharset() {
        return System.getProperty("bank.charset", "GBK");
    }

    public static String getBankUrl() {
        return System.getProperty("bank.url", "http://127.0.0.1:8090/");
    }
}

// Stand-in for the host platform's string helpers; split keeps empty tokens.
package kd.ebg.egf.common.utils.string;

public class StringUtils {
    public static String[] split(String text, String separators) {
        return org.apache.commons.lang3.StringUtils.splitPreserveAllTokens(text, separators);
    }

    public static boolean isEmpty(String text) {
        return org.apache.commons.lang3.StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(text);
    }
}

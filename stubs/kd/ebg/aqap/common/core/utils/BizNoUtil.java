// Stand-in for the host platform's business number helper: a purpose reads <text>_KD_<id>.
package kd.ebg.aqap.common.core.utils;

import org.apache.commons.lang3.StringUtils;

public class BizNoUtil {
    private static final String MARKER = "_KD_";

    public static String getId(String purpose) {
        return StringUtils.substringAfter(purpose, MARKER);
    }

    public static String getMsg(String purpose) {
        return StringUtils.substringBefore(purpose, MARKER);
    }
}

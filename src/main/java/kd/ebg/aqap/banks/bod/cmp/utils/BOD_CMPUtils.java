/*
 * Helpers of the bod/cmp interface.
 */
package kd.ebg.aqap.banks.bod.cmp.utils;

import java.net.URLDecoder;
import java.nio.charset.Charset;

import kd.ebg.egf.common.context.RequestContextUtils;

import org.apache.commons.lang3.StringUtils;

public class BOD_CMPUtils {
    /**
     * The bank replies with the form body respData=, holding the XML URL-encoded in the request
     * charset; this gives the XML text.
     */
    public static String parseRecvMsg(String message) {
        String respData = StringUtils.substringAfter(message, "respData=");
        return URLDecoder.decode(respData, Charset.forName(RequestContextUtils.getCharset()));
    }
}

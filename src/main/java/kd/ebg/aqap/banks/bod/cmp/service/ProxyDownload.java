/*
 * Fetches a record file that the bank front-end keeps for a reply with file_flag 1.
 */
package kd.ebg.aqap.banks.bod.cmp.service;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class ProxyDownload {
    public String doBiz(String fileName) {
        try (InputStream in = new URL(RequestContextUtils.getBankUrl() + "download/" + fileName).openStream()) {
            return new String(in.readAllBytes(), RequestContextUtils.getCharset());
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}

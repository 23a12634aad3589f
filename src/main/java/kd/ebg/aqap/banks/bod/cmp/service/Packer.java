/*
 * Builds the request message of the bod/cmp interface: the XML head and the outer form envelope.
 */
package kd.ebg.aqap.banks.bod.cmp.service;

import java.net.URLEncoder;
import java.nio.charset.Charset;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer {
    /**
     * The root element with a head that carries the business code and the request sequence ID.
     */
    public static Element createHead(String trCode, String requestSeqID) {
        Element root = new Element("root");
        Element head = JDomUtils.addChild(root, "head");
        JDomUtils.addChild(head, "tr_code", trCode);
        JDomUtils.addChild(head, "req_no", requestSeqID);
        return root;
    }

    /**
     * The form body reqData=, holding the declaration and the XML URL-encoded in the request charset.
     */
    public static String buildCommonMsg(String xml) {
        String charset = RequestContextUtils.getCharset();
        String message = "<?xml version=\"1.0\" encoding=\"" + charset + "\"?>" + xml;
        return "reqData=" + URLEncoder.encode(message, Charset.forName(charset));
    }
}

/*
 * Reads the head of a bod/cmp reply.
 */
package kd.ebg.aqap.banks.bod.cmp.service;

import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

public class Parser {
    public static BankResponse parserHead(Element root) {
        Element head = root.getChild("head");
        // A reply must have a head element, or this throws NullPointerException. A missing
        // ret_code or ret_info gives null.
        return new BankResponse(head.getChildTextTrim("ret_code"), head.getChildTextTrim("ret_info"));
    }
}

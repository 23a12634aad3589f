// Stand-in for the host platform's request header.
package kd.ebg.egf.common.framework.bank.info;

public class BankHeader {
    private final String requestSeqID;
    private final String bankVersionID;

    public BankHeader(String requestSeqID, String bankVersionID) {
        this.requestSeqID = requestSeqID;
        this.bankVersionID = bankVersionID;
    }

    public String getRequestSeqID() {
        return requestSeqID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }
}

// Stand-in for the host platform's bank account.
package kd.ebg.egf.common.framework.bank.info;

public class BankAcnt {
    private final String accNo;

    public BankAcnt(String accNo) {
        this.accNo = accNo;
    }

    public String getAccNo() {
        return accNo;
    }
}

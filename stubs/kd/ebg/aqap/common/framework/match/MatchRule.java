// Stand-in for the host platform's match rule: a receipt number is the account, the date and the
// CRC32 of the detail's JSON text.
package kd.ebg.aqap.common.framework.match;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public class MatchRule {
    private static final MatchRule INSTANCE = new MatchRule();

    public static MatchRule getInstance() {
        return INSTANCE;
    }

    public String getReceiptNo(String accNo, String transDate, String json) {
        CRC32 crc = new CRC32();
        crc.update(json.getBytes(StandardCharsets.UTF_8));
        return accNo + transDate + "-" + Long.toHexString(crc.getValue());
    }
}

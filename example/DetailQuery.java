// The start: does the host platform's part of one account transaction detail query through DetailImpl.
// Arguments: <acno> <currency> <startDate yyyy-MM-dd> <endDate yyyy-MM-dd> [bankVersionID]

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.ebg.aqap.banks.bod.cmp.service.detail.DetailImpl;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankAcnt;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * Runs one detail query from the command line and prints each detail as one line of values
 * separated by " | ", then the number of details.
 */
public class DetailQuery {
    public static void main(String[] args) {
        // The plug-in is driven only through its abstract base, so the query is made with the
        // base's calls alone.
        AbstractDetailImpl impl = new DetailImpl();
        System.out.println(impl.getBizCode() + " " + impl.getBizDesc() + " " + impl.getDeveloper());
        // The current time in milliseconds serves as the request sequence ID. The optional fifth
        // argument is the bank version ID, and it is null when fewer than five arguments are
        // given.
        BankHeader header = new BankHeader(String.valueOf(System.currentTimeMillis()), args.length > 4 ? args[4] : null);
        // At least four arguments are needed, or indexing throws. Dates must be ISO text such as
        // 2026-12-01. A DateTimeParseException from a bad date is not caught below.
        BankDetailRequest request = new BankDetailRequest(header, new BankAcnt(args[0]), args[1],
                LocalDate.parse(args[2]), LocalDate.parse(args[3]));
        ConnectionFactory factory = new ConnectionFactory();
        // The factory is configured before pack and send, so any headers the plug-in adds go out
        // with the request.
        impl.configFactory(factory);
        try {
            // Pack, send, recv and parse must run in this order. Parse is given the same request
            // that was packed.
            List<DetailInfo> details = impl.parse(request, impl.recv(factory.send(impl.pack(request)))).getDetails();
            for (DetailInfo d : details) {
                // Objects.toString turns null fields into empty text, so an amount that is absent
                // prints as nothing. The business reference number is read from the detail's
                // system fields.
                System.out.println(Stream.of(d.getTransTime(), d.getAccNo(), d.getCurrency(), d.getDebitAmount(),
                        d.getCreditAmount(), d.getBalance(), d.getOppAccNo(), d.getOppAccName(), d.getExplanation(),
                        d.getPayBankDetailSeqID(), d.getBankDetailNo(), d.getSysFields().get("bizRefNo"), d.getReceiptNo())
                        .map(value -> Objects.toString(value, "")).collect(Collectors.joining(" | ")));
            }
            System.out.println(details.size() + " details");
        } catch (EBServiceException e) {
            // Only service exceptions are caught here. Their message is printed and the process
            // exits with status 1.
            System.out.println(e.getMessage());
            System.exit(1);
        }
    }
}

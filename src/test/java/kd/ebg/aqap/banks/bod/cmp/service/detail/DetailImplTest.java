/*
 * These tests check DetailImpl's pack and parse against replies built by hand. One test also makes
 * a full round trip over HTTP through a local bank front-end. The helpers build records of 45
 * values, each ending in '|', and wrap them in a respData= form body. That way parse always sees
 * the text recv returns from a real reply. The tests cover the request XML, both record layouts,
 * duplicate and undated records, refusals, empty bodies and a reply whose records come as a
 * downloaded file.
 */
package kd.ebg.aqap.banks.bod.cmp.service.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import bank.BankFrontEnd;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankAcnt;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.junit.Test;

public class DetailImplTest {
    /**
     * Replies are encoded in GBK, and the packed request is decoded in GBK. The tests therefore
     * assume the request charset is GBK.
     */
    private static final Charset GBK = Charset.forName("GBK");
    /**
     * JUnit 4 builds a new test instance for each test method, so no test shares plug-in state
     * with another.
     */
    private final DetailImpl impl = new DetailImpl();

    /**
     * Only the bank version ID and the end date vary between tests. The sequence ID, account,
     * currency and start date of 2026-12-01 are fixed.
     */
    private static BankDetailRequest request(String bankVersionID, String endDate) {
        return new BankDetailRequest(new BankHeader("SEQ1", bankVersionID), new BankAcnt("769000000001"), "CNY",
                LocalDate.parse("2026-12-01"), LocalDate.parse(endDate));
    }

    /** One record's 45 values, each followed by '|': pairs of offset and value, the rest empty. */
    private static String record(Object... offsetValues) {
        // The arguments must come in pairs of an Integer offset from 0 to 44 and a String value.
        // An odd count or an offset of 45 or more throws.
        String[] values = new String[45];
        Arrays.fill(values, "");
        for (int i = 0; i < offsetValues.length; i += 2) {
            values[(Integer) offsetValues[i]] = (String) offsetValues[i + 1];
        }
        // The result holds 45 separators whether or not values are set. For example, record(0,
        // "H1") gives "H1" followed by 45 bars.
        return String.join("|", values) + "|";
    }

    /** The bank's reply form body; records after the skipped block of field names. */
    private static InputStream reply(String code, String info, String... records) {
        // A call with no records leaves out the body element. The empty record() is placed first
        // as the row of field names that parse skips, and record_num counts only the records after
        // it.
        String body = records.length == 0 ? "" : "<body><record_num>" + records.length
                + "</record_num><field_num>45</field_num><serial_record>" + record() + String.join("", records)
                + "</serial_record></body>";
        // file_flag is always 0, so parse reads serial_record from the reply itself. Code and info
        // go into the XML unescaped, so they must not hold markup.
        String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?><root><head><ret_code>" + code + "</ret_code><ret_info>"
                + info + "</ret_info><file_flag>0</file_flag></head>" + body + "</root>";
        return new ByteArrayInputStream(("respData=" + URLEncoder.encode(xml, GBK)).getBytes(GBK));
    }

    @Test
    public void packPutsCodeSequenceAccountCurrencyAndDates() {
        String message = impl.pack(request(null, "2026-12-03"));
        assertTrue(message.startsWith("reqData="));
        // The substring skips the eight characters of "reqData=" before the URL-decoding.
        Element root = JDomUtils.string2Root(URLDecoder.decode(message.substring(8), GBK), "GBK");
        assertEquals("200110", root.getChild("head").getChildText("tr_code"));
        assertEquals("SEQ1", root.getChild("head").getChildText("req_no"));
        Element body = root.getChild("body");
        // The dates are packed as yyyyMMdd with no separators, so 2026-12-01 becomes 20261201.
        assertEquals(Arrays.asList("769000000001", "CNY", "20261201", "20261203"), Arrays.asList(body.getChildText("acno"),
                body.getChildText("cur_code"), body.getChildText("start_date"), body.getChildText("end_date")));
    }

    @Test
    public void firstLayoutSplitsPurposeNumbersRepeatsAndDropsUndatedRecords() {
        // The first layout puts the reference at 0, the detail number at 1, the account at 2, the
        // currency at 3, the date at 4, the time at 5, the opposite account at 8, the balance at
        // 25, the purpose at 34, the debit at 43 and the credit at 44.
        String paid = record(0, "H1", 1, "S1", 2, "769000000001", 3, "CNY", 4, "20261201", 5, "093015", 8, "622200000011",
                25, "100.00", 34, "货款_KD_PAY0001", 43, "12.50");
        String undated = record(1, "S2", 2, "769000000001", 43, "0.00", 44, "1.00");
        // The same record is given twice, and a record with no date comes last. Two details come
        // back, so the undated record is dropped rather than refused.
        List<DetailInfo> details = impl.parse(request(null, "2026-12-03"),
                impl.recv(reply("0", "ok", paid, paid, undated))).getDetails();
        assertEquals(2, details.size());
        DetailInfo detail = details.get(0);
        assertEquals("622200000011", detail.getOppAccNo());
        assertEquals(new BigDecimal("12.50"), detail.getDebitAmount());
        // An empty credit value gives null, not zero.
        assertNull(detail.getCreditAmount());
        assertEquals(new BigDecimal("100.00"), detail.getBalance());
        // The date 20261201 and the time 093015 combine to 2026-12-01T09:30:15.
        assertEquals(LocalDateTime.parse("2026-12-01T09:30:15"), detail.getTransTime());
        // The purpose is split at _KD_. The part after the marker becomes the pay sequence ID and
        // the part before it becomes the explanation.
        assertEquals("PAY0001", detail.getPayBankDetailSeqID());
        assertEquals("货款", detail.getExplanation());
        assertEquals("H1", detail.getSysFields().get("bizRefNo"));
        assertEquals("S1", detail.getBankDetailNo());
        // The second identical record gets the first one's receipt number with the suffix -0001,
        // which keeps the two apart.
        assertEquals(detail.getReceiptNo() + "-0001", details.get(1).getReceiptNo());
    }

    @Test
    public void secondLayoutReadsMovedFieldsAndRefusesUndatedRecords() {
        // The bank version ID "bod_cmp" selects the second layout.
        BankDetailRequest request = request("bod_cmp", "2026-12-03");
        // In the second layout the detail number is at 0, the account at 1, the currency at 2, the
        // date at 3, the time at 4 and the reference at 5. The purpose and the amounts keep their
        // offsets.
        String credit = record(0, "S1", 1, "769000000001", 2, "CNY", 3, "20261202", 4, "101200", 5, "H1", 34, "利息",
                44, "8.00");
        DetailInfo detail = impl.parse(request, impl.recv(reply("0", "ok", credit))).getDetails().get(0);
        assertEquals("769000000001", detail.getAccNo());
        assertEquals("S1", detail.getBankDetailNo());
        assertEquals("H1", detail.getSysFields().get("bizRefNo"));
        assertEquals(LocalDateTime.parse("2026-12-02T10:12:00"), detail.getTransTime());
        assertNull(detail.getDebitAmount());
        assertEquals(new BigDecimal("8.00"), detail.getCreditAmount());
        String undated = record(0, "S2", 1, "769000000001", 44, "1.00");
        // In this layout an undated record makes the whole parse throw, where the first layout
        // only drops it.
        assertThrows(EBServiceException.class, () -> impl.parse(request, impl.recv(reply("0", "ok", credit, undated))));
    }

    @Test
    public void refusalThrowsWithCodeAndInfoAndEmptyBodyHasNoDetails() {
        EBServiceException e = assertThrows(EBServiceException.class,
                () -> impl.parse(request(null, "2026-12-03"), impl.recv(reply("E001", "账号不存在"))));
        // The exception message must carry both the bank's return code and its return text.
        assertTrue(e.getMessage(), e.getMessage().contains("E001") && e.getMessage().contains("账号不存在"));
        // A success code with no body gives an empty list, not an exception.
        assertTrue(impl.parse(request(null, "2026-12-03"), impl.recv(reply("0", "ok"))).getDetails().isEmpty());
    }

    @Test
    public void queryThroughBankFrontEndDownloadsRecordFile() throws Exception {
        // Port 0 lets the system choose a free port. bank.url then points the connection and the
        // download at that port.
        HttpServer server = BankFrontEnd.start(0);
        System.setProperty("bank.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            BankDetailRequest request = request(null, "2026-12-31");
            ConnectionFactory factory = new ConnectionFactory();
            impl.configFactory(factory);
            List<DetailInfo> details = impl.parse(request, impl.recv(factory.send(impl.pack(request)))).getDetails();
            // The ledger filter checks only the account and the currency, not the dates. The test
            // therefore relies on every matching ledger row lying within the queried range.
            List<String[]> ledger = Files.readAllLines(Path.of("stubs/bank/ledger.txt")).stream()
                    .map(line -> line.split("\\|")).filter(row -> row[2].equals("769000000001") && row[3].equals("CNY")).toList();
            // With more than three matching rows the front-end replies with a file name instead of
            // inline records. This makes the test cover the download path.
            assertTrue(ledger.size() > 3);
            assertEquals(ledger.size(), details.size());
            for (int i = 0; i < ledger.size(); i++) {
                assertEquals(ledger.get(i)[1], details.get(i).getBankDetailNo());
                // Each matching ledger row must hold numbers in both column 43 and column 44,
                // because new BigDecimal cannot take empty text. The details must also come back
                // in ledger order.
                assertEquals(new BigDecimal(ledger.get(i)[43]), details.get(i).getDebitAmount());
                assertEquals(new BigDecimal(ledger.get(i)[44]), details.get(i).getCreditAmount());
            }
        } finally {
            // The server is stopped and bank.url is cleared even when an assertion fails, so later
            // tests fall back to the default bank URL.
            server.stop(0);
            System.clearProperty("bank.url");
        }
    }
}

/*
 * Builds and reads the bank's account transaction detail query for business code 200110. pack puts
 * the account, currency and date range into an XML body, and Packer wraps it. recv passes the raw
 * reply through BOD_CMPUtils before parse sees it. parse checks the head's response code, then
 * takes pipe-separated records either inline or from a downloaded file, and picks one of two
 * positional field layouts by bank version ID. Each record becomes a DetailInfo, and receipt
 * numbers get a counter suffix so repeats within one response stay distinct.
 */
package kd.ebg.aqap.banks.bod.cmp.service.detail;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bod.cmp.service.Packer;
import kd.ebg.aqap.banks.bod.cmp.service.Parser;
import kd.ebg.aqap.banks.bod.cmp.service.ProxyDownload;
import kd.ebg.aqap.banks.bod.cmp.utils.BOD_CMPUtils;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.utils.DetailSysFiled;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(DetailImpl.class);
    /**
     * Separator handed to StringUtils.split, which turns the whole record payload into one flat
     * array that both parsers index by position.
     */
    private static final String FIELD_SEPARATOR = "|";

    /**
     * The head carries the business code and the request sequence ID; the body carries only
     * account number, bank currency code and the two bounding dates.
     */
    public String pack(BankDetailRequest request) {


        //创建报文头
        Element root = Packer.createHead("200110", request.getHeader().getRequestSeqID());

        //body节点
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "acno", request.getAcnt().getAccNo());
        JDomUtils.addChild(body, "cur_code", request.getBankCurrency());

        // Both dates use the eight-digit yyyyMMdd form, with no separators and no time part.
        JDomUtils.addChild(body, "start_date", request.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(body, "end_date", request.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));


        // The XML is serialized without a declaration, in the request context's charset, because
        // Packer.buildCommonMsg adds the outer message envelope.
        String xmlMessage = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());

        return Packer.buildCommonMsg(xmlMessage);

    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {


        // Stays empty, and is returned as an empty response, whenever the body is empty,
        // record_num is 0, or file_flag is neither "0" nor "1".
        List<DetailInfo> totalList = new ArrayList<>(16);
        //解析为xml文件节点
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        //解析报文头
        BankResponse response =  Parser.parserHead(root);

        // Only the code "0" counts as success; any other code stops parsing with a service
        // exception that carries the bank's code and message.
        if (!"0".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(
                            ResManager.loadKDString(
                                    "明细查询失败，响应码：%1$s，响应信息：%2$s。",
                                    "DetailImpl_4",
                                    "ebg-aqap-banks-bod-cmp",
                                    new Object[0]
                            ),
                            response.getResponseCode(),
                            response.getResponseMessage()
                    )
            );
        }

        Element head = root.getChild("head");
        Element body = root.getChild("body");

        // A body that is missing or has no child elements means no transactions, not an error.
        if (null == body || null == body.getChildren() || body.getChildren().size() == 0) {
            //无数据
            return new EBBankDetailResponse(totalList);
        }

        String file_flag = head.getChildTextTrim("file_flag");
        log.info("交易明细返回file_flag:为" + file_flag);

        // Both counts drive positional indexing in the parsers, so they must be present and
        // numeric; Integer.parseInt throws NumberFormatException otherwise.
        int record_num = Integer.parseInt(body.getChildTextTrim("record_num"));
        int field_num = Integer.parseInt(body.getChildTextTrim("field_num"));
        String data;
        String fileName;

        if (0 == record_num) {
            return new EBBankDetailResponse(totalList);
        }

        // With file_flag "0" the records arrive inline in serial_record. With "1" only a file name
        // is returned, and ProxyDownload fetches the same pipe-separated text.
        if ("0".equalsIgnoreCase(file_flag)) {
            data = body.getChildTextTrim("serial_record");

            // The version ID is compared case-insensitively. "BOD_CMP" selects the second layout
            // and every other ID uses the first, in both the inline and the file branch.
            if ("BOD_CMP".equalsIgnoreCase(request.getHeader().getBankVersionID())){
                totalList = parserDetailData2(data, record_num, field_num);
            }else {
                totalList = parserDetailData(data, record_num, field_num);
            }

        } else if ("1".equalsIgnoreCase(file_flag)) {
            fileName = body.getChildTextTrim("file_name");
            ProxyDownload proxyDownload = new ProxyDownload();
            data = proxyDownload.doBiz(fileName);

            if ("BOD_CMP".equalsIgnoreCase(request.getHeader().getBankVersionID())){
                totalList = parserDetailData2(data, record_num, field_num);
            }else {
                totalList = parserDetailData(data, record_num, field_num);
            }
        }

        return new EBBankDetailResponse(totalList);
    }

    @Override
    public String getDeveloper() {
        return "kdev";
    }

    @Override
    public String getBizCode() {
        // Must match the code that pack writes into the request head.
        return "200110";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账户交易明细查询", "DetailImpl_2",
                "ebg-aqap-banks-bod-cmp", new Object[0]);
    }

    /**
     * Record i, counting from 1, starts at index i*field_num, so the first field_num entries are
     * never read as a record. With field_num 45, record 1 uses indices 45–89 and record 2 uses
     * 90–134. The array therefore needs at least (record_num+1)*field_num entries, and because
     * offsets up to 44 are read, a smaller field_num makes records overlap.
     */
    private List<DetailInfo> parserDetailData(String data, int record_num, int field_num) {

        List<DetailInfo> totalList = new ArrayList<>(1);
        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(1);
        String fields[] = StringUtils.split(data, FIELD_SEPARATOR);

        for (int i = 1; i <= record_num; i++) {
            String host_serial_no = fields[i * field_num + 0];
            String serial_no = fields[i * field_num + 1];
            String acno = fields[i * field_num + 2];
            String cur_code = fields[i * field_num + 3];

            String tr_acdt = fields[i * field_num + 4];
            String tr_time = fields[i * field_num + 5];
            String tr_bankno = fields[i * field_num + 6];
            String acname = fields[i * field_num + 7];

            String opp_acno = fields[i * field_num + 8];
            String opp_cur_code = fields[i * field_num + 9];
            String opp_acname = fields[i * field_num + 10];
            String opp_bankname = fields[i * field_num + 11];

            String opp_bankno = fields[i * field_num + 12];
            String tr_type = fields[i * field_num + 13];
            String csh_dra_flag = fields[i * field_num + 14];
            String bank_flag = fields[i * field_num + 15];
            String area_flag = fields[i * field_num + 16];
            String fee_amt = fields[i * field_num + 17];

            String tr_from = fields[i * field_num + 18];
            String trans_flag = fields[i * field_num + 19];
            String old_serial_no = fields[i * field_num + 20];
            String old_acdt = fields[i * field_num + 21];

            String cash_flag = fields[i * field_num + 22];
            String crdr_flag = fields[i * field_num + 23];
            String amt = fields[i * field_num + 24];
            String balance = fields[i * field_num + 25];

            String last_bal = fields[i * field_num + 26];
            String freeze_amt = fields[i * field_num + 27];
            String cert_type = fields[i * field_num + 28];
            String cert_batchno = fields[i * field_num + 29];

            String cert_no = fields[i * field_num + 30];
            String tr_code = fields[i * field_num + 31];
            String user_no = fields[i * field_num + 32];
            String sub_no = fields[i * field_num + 33];

            String purpose = fields[i * field_num + 34];
            String postscript = fields[i * field_num + 35];
            String tr_timestamp = fields[i * field_num + 36];

            String reserved1 = fields[i * field_num + 37];
            String reserved2 = fields[i * field_num + 38];

            String tr_bankname = fields[i * field_num + 39];
            String bank_no = fields[i * field_num + 40];
            String bankname = fields[i * field_num + 41];
            String printcount = fields[i * field_num + 42];

            String payamt = fields[i * field_num + 43];
            String rcvamt = fields[i * field_num + 44];

            DetailInfo detail = new DetailInfo();
            detail.setAccNo(acno);
            detail.setAccName(acname);
            detail.setTransType(tr_type);
            detail.setOppAccNo(opp_acno);
            detail.setOppAccName(opp_acname);
            detail.setOppBankName(opp_bankname);
            detail.setCurrency(cur_code);

            // Balance is set only when the bank sent a value; an empty string would make the
            // BigDecimal constructor throw.
            if (StringUtils.isNotEmpty(balance)) {
                detail.setBalance(new BigDecimal(balance));
            }

            // A purpose containing the marker "_KD_" is split by BizNoUtil into a payment detail
            // sequence ID and the remaining explanation text; any other purpose becomes the
            // explanation unchanged.
            if (StringUtils.isNotEmpty(purpose) && purpose.contains("_KD_")) {
                String bankDetailSeqId = BizNoUtil.getId(purpose);
                String explanation = BizNoUtil.getMsg(purpose);
                detail.setPayBankDetailSeqID(bankDetailSeqId);
                detail.setExplanation(explanation);
            } else {
                detail.setExplanation(purpose);
            }
            // Debit and credit come from the payamt and rcvamt columns, not from amt and
            // crdr_flag, which are only copied into the JSON map below. An empty column leaves
            // that amount unset.
            if (StringUtils.isNotEmpty(payamt)) {
                detail.setDebitAmount(new BigDecimal(payamt));
            }
            if (StringUtils.isNotEmpty(rcvamt)) {
                detail.setCreditAmount(new BigDecimal(rcvamt));
            }

            // The host serial number goes into the bizRefNo system field only when present.
            if (!StringUtils.isEmpty(host_serial_no)) {
                DetailSysFiled.set(detail, "bizRefNo", host_serial_no);
            }

            // A record with an empty or unparseable date is logged and dropped with continue. It
            // is never added to the list and never enters the receipt counter, so the list can
            // hold fewer than record_num entries.
            try {
                if (StringUtils.isEmpty(tr_acdt)){
                    log.error("银行返回的交易日期为空");
                    continue;
                }
                // Date and time are joined before parsing, so tr_acdt must be eight digits and
                // tr_time six. For example, a tr_time of "093015" gives 09:30:15 on that day.
                detail.setTransTime(LocalDateTime.parse(tr_acdt + tr_time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
                detail.setTransDate(LocalDate.parse(tr_acdt, DateTimeFormatter.ofPattern("yyyyMMdd")));
            }catch (Exception e){
                log.error(e.toString(),e);
                continue;
            }

            // The bank serial_no becomes the detail number, while host_serial_no went to bizRefNo
            // above.
            detail.setBankDetailNo(serial_no);

            //Map数据插入
            JSONObject jsonObject = new JSONObject();
            // The same JSON text is stored as the detail's jsonMap and passed to MatchRule for the
            // receipt number. Changing its keys or values changes what getReceiptNo receives.
            jsonObject.put("accNo", acno);
            jsonObject.put("tr_acdt", tr_acdt);
            jsonObject.put("serial_no", serial_no);
            jsonObject.put("summary", purpose);
            jsonObject.put("postscript", postscript);
            jsonObject.put("remark1", reserved1);
            jsonObject.put("remark2", reserved2);

            // This layout adds six keys that the second layout's map lacks. The key "balacne" is
            // written as it stands.
            jsonObject.put("host_serial_no", host_serial_no);
            jsonObject.put("opp_acno", opp_acno);
            jsonObject.put("tr_time", tr_time);
            jsonObject.put("amt", amt);
            jsonObject.put("crdr_flag", crdr_flag);
            jsonObject.put("balacne", balance);

            detail.setJsonMap(jsonObject.toJSONString());
            //回单号生成
            String receiptNo = MatchRule.getInstance().getReceiptNo(acno, tr_acdt, jsonObject.toJSONString());
            // countMap lives for one call only. The first record with a given receipt number
            // stores 0 and keeps it unchanged; the second becomes "-0001" and the third "-0002",
            // using four-digit zero padding.
            if (countMap.containsKey(receiptNo)) {
                int count = countMap.get(receiptNo);
                count += 1;
                countMap.put(receiptNo, count);
                receiptNo += "-" + String.format("%04d", count);
            } else {
                countMap.put(receiptNo, 0);
            }
            detail.setReceiptNo(receiptNo);

            totalList.add(detail);
        }

        return totalList;

    }

    /**
     * Uses the same i*field_num indexing and skipped first block as parserDetailData, but offsets
     * 0–5 are in a different order: serial number, account, currency, date, time, host serial.
     * Offsets from 7 upward match the first layout, and offsets 6, 9, 12 and 14–24 are not read.
     */
    private List<DetailInfo> parserDetailData2(String data, int record_num, int field_num) {

        List<DetailInfo> totalList = new ArrayList<>(1);
        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(1);
        String fields[] = StringUtils.split(data, FIELD_SEPARATOR);

        for (int i = 1; i <= record_num; i++) {
            String serial_no = fields[i * field_num + 0];
            String acno = fields[i * field_num + 1];
            String cur_code = fields[i * field_num + 2];
            String tr_acdt = fields[i * field_num + 3];

            String tr_time = fields[i * field_num + 4];
            String host_serial_no = fields[i * field_num + 5];
            String acname = fields[i * field_num + 7];
            String opp_acno = fields[i * field_num + 8];

            String opp_acname = fields[i * field_num + 10];
            String opp_bankname = fields[i * field_num + 11];
            String tr_type = fields[i * field_num + 13];
            String balance = fields[i * field_num + 25];

            String purpose = fields[i * field_num + 34];
            String postscript = fields[i * field_num + 35];
            String reserved1 = fields[i * field_num + 37];
            String reserved2 = fields[i * field_num + 38];

            String payamt = fields[i * field_num + 43];
            String rcvamt = fields[i * field_num + 44];

            DetailInfo detail = new DetailInfo();
            detail.setAccNo(acno);
            detail.setAccName(acname);
            detail.setTransType(tr_type);
            detail.setOppAccNo(opp_acno);
            detail.setOppAccName(opp_acname);
            detail.setOppBankName(opp_bankname);
            detail.setCurrency(cur_code);

            if (StringUtils.isNotEmpty(balance)) {
                detail.setBalance(new BigDecimal(balance));
            }
            // As in the first layout, an empty amount column leaves that amount unset.
            if (StringUtils.isNotEmpty(payamt)) {
                detail.setDebitAmount(new BigDecimal(payamt));
            }
            if (StringUtils.isNotEmpty(rcvamt)) {
                detail.setCreditAmount(new BigDecimal(rcvamt));
            }
            if (StringUtils.isNotEmpty(purpose) && purpose.contains("_KD_")) {
                String bankDetailSeqId = BizNoUtil.getId(purpose);
                String explanation = BizNoUtil.getMsg(purpose);
                detail.setPayBankDetailSeqID(bankDetailSeqId);
                detail.setExplanation(explanation);
            } else {
                detail.setExplanation(purpose);
            }
            if (!StringUtils.isEmpty(host_serial_no)) {
                DetailSysFiled.set(detail, "bizRefNo", host_serial_no);
            }

            // Here an empty or bad date is not skipped: the service exception aborts the whole
            // parse, so one faulty record means no details at all are returned for the query.
            try {
                if (StringUtils.isEmpty(tr_acdt)){
                    log.error("银行返回的交易日期为空");
                    throw EBExceiptionUtil.serviceException(
                            ResManager.loadKDString("银行返回的交易日期为空", "DetailImpl_3",
                                    "ebg-aqap-banks-bod-cmp", new Object[0]));
                }
                detail.setTransTime(LocalDateTime.parse(tr_acdt + tr_time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
                detail.setTransDate(LocalDate.parse(tr_acdt, DateTimeFormatter.ofPattern("yyyyMMdd")));
            }catch (Exception e){
                throw EBExceiptionUtil.serviceException(e);
            }
            // The bank serial_no becomes the detail number; host_serial_no was stored as bizRefNo
            // earlier.
            detail.setBankDetailNo(serial_no);

            //Map数据插入
            JSONObject jsonObject = new JSONObject();
            // The map has only the seven shared keys, so receipt numbers come from different input
            // than in the first layout even for the same transaction.
            jsonObject.put("accNo", acno);
            jsonObject.put("tr_acdt", tr_acdt);
            jsonObject.put("serial_no", serial_no);
            jsonObject.put("summary", purpose);
            jsonObject.put("postscript", postscript);
            jsonObject.put("remark1", reserved1);
            jsonObject.put("remark2", reserved2);
            detail.setJsonMap(jsonObject.toJSONString());
            //回单号生成
            String receiptNo = MatchRule.getInstance().getReceiptNo(acno, tr_acdt, jsonObject.toJSONString());
            if (countMap.containsKey(receiptNo)) {
                int count = countMap.get(receiptNo);
                count += 1;
                countMap.put(receiptNo, count);
                receiptNo += "-" + String.format("%04d", count);
            } else {
                countMap.put(receiptNo, 0);
            }
            detail.setReceiptNo(receiptNo);

            totalList.add(detail);
        }

        return totalList;

    }

    /**
     * The superclass reads the stream into a string; BOD_CMPUtils.parseRecvMsg then converts the
     * bank's reply into the XML text that parse expects.
     */
    @Override
    public String recv(InputStream inputStream) {
        return BOD_CMPUtils.parseRecvMsg(super.recv(inputStream));
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Every connection built for this query sends the request with a form-urlencoded content
        // type header.
        factory.addHeader("Content-Type", "application/x-www-form-urlencoded");
    }

}

// Stand-in for the bank's front-end server: answers the 200110 detail query from ledger.txt beside
// this file and serves the record files it writes at /download/<name>. Settings: bank.url (its port),
// bank.charset, and bank.version (BOD_CMP sends the second field layout).
package bank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Element;

public class BankFrontEnd {
    private static final Path LEDGER = Path.of("stubs", "bank", "ledger.txt");
    private static final int INLINE_MAX = 3;
    private static final Map<String, String> FILES = new ConcurrentHashMap<>();
    private static final AtomicInteger FILE_COUNT = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(URI.create(RequestContextUtils.getBankUrl()).getPort());
        System.out.println("bank front-end listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BankFrontEnd::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Charset charset = Charset.forName(RequestContextUtils.getCharset());
        String path = exchange.getRequestURI().getPath();
        String reply = path.startsWith("/download/") ? FILES.get(path.substring("/download/".length()))
                : "respData=" + URLEncoder.encode(answer(new String(exchange.getRequestBody().readAllBytes(), charset)), charset);
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(charset);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String answer(String form) throws IOException {
        String charset = RequestContextUtils.getCharset();
        Element request = JDomUtils.string2Root(URLDecoder.decode(StringUtils.substringAfter(form, "reqData="), charset), charset);
        Element query = request.getChild("body");
        String trCode = request.getChild("head").getChildTextTrim("tr_code");
        Element root = new Element("root");
        Element head = JDomUtils.addChild(root, "head");
        JDomUtils.addChild(head, "tr_code", trCode);
        JDomUtils.addChild(head, "req_no", request.getChild("head").getChildTextTrim("req_no"));
        if (!"200110".equals(trCode)) {
            setReturn(head, "E999", "不支持的交易码");
            return xml(root);
        }
        String acno = query.getChildTextTrim("acno");
        List<String> lines = Files.readAllLines(LEDGER, StandardCharsets.UTF_8);
        List<List<String>> rows = new ArrayList<>();
        boolean accountKnown = false;
        for (String line : lines.subList(1, lines.size())) {
            List<String> row = columns(line);
            String date = row.get(4);
            accountKnown |= row.get(2).equals(acno);
            if (row.get(2).equals(acno) && row.get(3).equals(query.getChildTextTrim("cur_code"))
                    && date.compareTo(query.getChildTextTrim("start_date")) >= 0 && date.compareTo(query.getChildTextTrim("end_date")) <= 0) {
                rows.add(row);
            }
        }
        if (!accountKnown) {
            setReturn(head, "E001", "账号不存在");
            return xml(root);
        }
        StringBuilder text = new StringBuilder();
        rows.add(0, columns(lines.get(0)));
        for (List<String> row : rows) {
            if ("BOD_CMP".equals(System.getProperty("bank.version"))) {
                row.add(5, row.remove(0));
            }
            row.forEach(value -> text.append(value).append('|'));
        }
        boolean inline = rows.size() - 1 <= INLINE_MAX;
        setReturn(head, "0", "交易成功");
        JDomUtils.addChild(head, "file_flag", inline ? "0" : "1");
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "record_num", String.valueOf(rows.size() - 1));
        JDomUtils.addChild(body, "field_num", String.valueOf(rows.get(0).size()));
        if (inline) {
            JDomUtils.addChild(body, "serial_record", text.toString());
        } else {
            String fileName = "detail" + FILE_COUNT.incrementAndGet() + ".txt";
            FILES.put(fileName, text.toString());
            JDomUtils.addChild(body, "file_name", fileName);
        }
        return xml(root);
    }

    private static void setReturn(Element head, String code, String info) {
        JDomUtils.addChild(head, "ret_code", code);
        JDomUtils.addChild(head, "ret_info", info);
    }

    private static String xml(Element root) {
        String charset = RequestContextUtils.getCharset();
        return "<?xml version=\"1.0\" encoding=\"" + charset + "\"?>" + JDomUtils.root2StringWithoutXMLDeclaration(root, charset);
    }

    private static List<String> columns(String line) {
        return new ArrayList<>(Arrays.asList(StringUtils.removeEnd(line, "|").split("\\|", -1)));
    }
}

/*
 * Exercises the two FastRestTemplate classes, FaceResponseErrorHandler, HttpResult and HtmlUtils
 * against a JDK HttpServer on a free loopback port. Most checks send a request and look for
 * fragments of the server's echo, so the method, the encoded URI, the Content-Type, the body and
 * the X-Verify header can be seen exactly as they went out. A request counter shows that a PUT is
 * sent only once. A port that was bound and then released gives a URL with no listener, which is
 * used for the failure cases.
 */
package top.doudou.common.tool.rpc.rest.template;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

import top.doudou.common.tool.exception.ConnectionException;
import top.doudou.common.tool.exception.CustomException;
import top.doudou.common.tool.file.html.HtmlUtils;
import top.doudou.common.tool.rpc.httpclient.common.HttpResult;

/**
 * 对着测试在本机起的 HTTP 服务:/page 回页面,/code?N 回 code 为 N 的 JSON,/json 把请求体当 JSON 回,
 * 其余回不带字符集的 text/plain "方法 uri 内容类型\n请求体\nX-Verify: 请求头"
 */
class ToolHttpClientTest {

    /**
     * The relative src and href links here are the ones urlToFile is expected to turn into
     * absolute URLs on this server.
     */
    private static final String PAGE = "<html><body><img src=\"/a.png\"><a href=\"/b\">b</a></body></html>";

    private static HttpServer server;

    private static String base;

    /**
     * Counts every request the server handles; it is read before and after one call to show that
     * exactly one request was made.
     */
    private static final AtomicInteger requests = new AtomicInteger();

    /** 值里带 & + = # % 和中文的查询参数,及其只编码一次后应有的样子 */
    private static final Map<String, String> QUERY = Map.of("amp", "x&y", "plus", "1+1=2", "hash", "no#1", "cn", "中文", "pct", "50%");

    /**
     * Each value is percent-encoded once. A second pass would turn % into %25, for example x%26y
     * into x%2526y, and these fragments would then not match.
     */
    private static final String[] QUERY_SENT = {"amp=x%26y", "plus=1%2B1%3D2", "hash=no%231", "cn=%E4%B8%AD%E6%96%87", "pct=50%25"};

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            requests.incrementAndGet();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            // /code puts the raw query string in as the code number, so /code?500 answers with
            // code 500.
            String answer = path.equals("/page") ? PAGE
                    : path.equals("/code") ? "{\"code\":" + ex.getRequestURI().getQuery() + ",\"message\":\"m\"}"
                    : path.equals("/json") ? body
                    : ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Content-Type") + "\n" + body
                    + "\nX-Verify: " + ex.getRequestHeaders().getFirst("X-Verify");
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", path.equals("/page") ? "text/html;charset=UTF-8" : path.equals("/json") ? "application/json" : "text/plain");
            // The length comes from the UTF-8 bytes rather than the string length, so Chinese text
            // in a body is not cut short.
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    /**
     * A Date field, used to check that the static client writes and reads dates as yyyy-MM-dd
     * HH:mm:ss text.
     */
    public static class When {
        public Date when;
    }

    /**
     * The null field none is expected to be left out of the query, giving name=tom%20cat&age=3
     * with the space written as %20.
     */
    public static class Query {
        public String name = "tom cat";
        public Integer age = 3;
        public String none;
    }

    private File file() throws IOException {
        return Files.write(dir.resolve("up.txt"), "file-content".getBytes(StandardCharsets.UTF_8)).toFile();
    }

    /**
     * Binds a free port and closes the socket straight away, so nothing is expected to listen at
     * the returned URL and connecting there fails.
     */
    private static String deadUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/g";
        }
    }

    private static HttpHeaders verify() {
        HttpHeaders headers = new HttpHeaders();
        headers.set("X-Verify", "yes");
        return headers;
    }

    /**
     * The whole echo is passed as the assertion message, so a failure shows what the server
     * received.
     */
    private static void has(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text.contains(part), text);
        }
    }

    /**
     * The instance client from the rpc package; its echoes are checked against the exact request
     * line, content type and headers each call produced.
     */
    @Test
    void rpcFastRestTemplate() throws IOException {
        top.doudou.common.tool.rpc.FastRestTemplate rest = new top.doudou.common.tool.rpc.FastRestTemplate();
        has(rest.get(base + "/g", String.class), "GET /g ");
        // A space in a map value is sent as %20, not as +.
        has(rest.getForEntity(base + "/g", Map.of("k", "v 1"), String.class), "GET /g?k=v%201 ");
        has(rest.getForEntity(base + "/g", new Query(), String.class), "GET /g?name=tom%20cat&age=3 ");
        has(rest.getForEntity(base + "/g", QUERY, String.class), QUERY_SENT);
        // getForBody sends a GET that carries a JSON body, and the body is echoed after the
        // Content-Type line.
        has(rest.getForBody(base + "/g", Map.of("a", 1), String.class), "GET /g application/json\n{\"a\":1}");
        has(rest.postForEntity(base + "/p", new Query(), String.class), "POST /p application/json\n", "\"name\":\"tom cat\"");
        // fromPost sends the map as a multipart form, each field a part with a name header and its
        // value between CRLFs.
        has(rest.fromPost(base + "/f", Map.of("k", "v"), String.class), "POST /f multipart/form-data", "name=\"k\"", "\r\nv\r\n");
        HttpHeaders form = new HttpHeaders();
        form.setContentType(MediaType.MULTIPART_FORM_DATA);
        // The {id} in the URL is expanded from the map to 4, and the file's content must appear in
        // the echoed body.
        has(rest.postUploadFile(base + "/u/{id}", form, Map.of("id", 4), new FileSystemResource(file()), String.class),
                "POST /u/4 multipart/form-data\nfile-content");
        // The count is taken just before the PUT; exactly one more request afterwards means the
        // call was neither repeated nor retried.
        int sent = requests.get();
        has(rest.put(base + "/t", verify(), Map.of("a", 2), String.class), "PUT /t application/json\n{\"a\":2}\nX-Verify: yes");
        assertEquals(sent + 1, requests.get());
        has(rest.delete(base + "/d/{id}", Map.of(), Map.of("id", 5), String.class), "DELETE /d/5 ");
        String dead = deadUrl();
        // A refused connection surfaces as ConnectionException and not as a raw I/O error.
        assertThrows(ConnectionException.class, () -> rest.get(dead, String.class));
    }

    @Test
    void restTemplateFastRestTemplate() throws Exception {
        has(FastRestTemplate.get(base + "/g", String.class), "GET /g ");
        has(FastRestTemplate.getForEntity(base + "/g", Map.of("k", "v 1"), String.class), "GET /g?k=v%201 ");
        has(FastRestTemplate.getForEntity(base + "/g", new Query(), String.class), "GET /g?name=tom%20cat&age=3 ");
        has(FastRestTemplate.getForBody(base + "/g", Map.of("a", 1), String.class), "GET /g application/json\n{\"a\":1}");
        has(FastRestTemplate.postForEntity(base + "/p", new Query(), String.class), "POST /p application/json\n", "\"name\":\"tom cat\"");
        has(FastRestTemplate.fromPost(base + "/f", Map.of("k", "v"), String.class), "POST /f multipart/form-data", "name=\"k\"", "\r\nv\r\n");
        LinkedMultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        parts.add("file", new FileSystemResource(file()));
        // fromUploadFile sends the resource as a part named file, carrying its file name up.txt.
        has(FastRestTemplate.fromUploadFile(base + "/u", parts, new HttpHeaders(), String.class),
                "POST /u multipart/form-data", "name=\"file\"; filename=\"up.txt\"", "file-content");
        int sent = requests.get();
        has(FastRestTemplate.put(base + "/t", verify(), Map.of("a", 2), String.class), "PUT /t application/json\n{\"a\":2}\nX-Verify: yes");
        assertEquals(sent + 1, requests.get());
        // request takes query parameters and a JSON body together. The echo must show each
        // parameter encoded once, with the Chinese key and value unchanged in the body.
        String answer = FastRestTemplate.request(base + "/r", HttpMethod.POST, null, new HashMap<>(QUERY), JSONObject.parseObject("{\"名字\":\"赵六\"}"), String.class);
        has(answer, QUERY_SENT);
        has(answer, "{\"名字\":\"赵六\"}");
        has(FastRestTemplate.delete(base + "/d/{id}", Map.of(), Map.of("id", 5), String.class), "DELETE /d/5 ");
        // With empty headers the uploaded content is echoed under text/plain, unlike the rpc
        // client's call given multipart headers.
        has(FastRestTemplate.postUploadFile(base + "/u/{id}", new HttpHeaders(), Map.of("id", 4), new FileSystemResource(file()), String.class),
                "POST /u/4 text/plain\nfile-content");
        When when = new When();
        when.when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-06 07:08:09");
        // The Date goes out as yyyy-MM-dd HH:mm:ss text, not as an epoch number.
        has(FastRestTemplate.postForEntity(base + "/p", when, String.class), "{\"when\":\"2024-05-06 07:08:09\"}");
        // /json returns the body it received, so the same text has to parse back into an equal
        // Date.
        assertEquals(when.when, FastRestTemplate.getForBody(base + "/json", Map.of("when", "2024-05-06 07:08:09"), When.class).when);
        String dead = deadUrl();
        assertThrows(ConnectionException.class, () -> FastRestTemplate.get(dead, String.class));
    }

    @Test
    void faceErrorHandlerAndHttpResult() throws IOException {
        // hasError 已读过响应体,所以用能重读响应体的请求工厂
        RestTemplate rest = new RestTemplate(new BufferingClientHttpRequestFactory(new SimpleClientHttpRequestFactory()));
        rest.setErrorHandler(new FaceResponseErrorHandler());
        // Code 200 in the JSON body lets the response through unchanged.
        assertEquals("{\"code\":200,\"message\":\"m\"}", rest.getForObject(base + "/code?200", String.class));
        // Code 500 in the body throws even though the HTTP status is 200, and the message carries
        // the body.
        has(assertThrows(RuntimeException.class, () -> rest.getForObject(base + "/code?500", String.class)).getMessage(),
                "{\"code\":500,\"message\":\"m\"}");
        // 200 却答空体(/json 回空请求体)或非 JSON 也算出错
        for (String url : new String[]{base + "/json", base + "/g"}) {
            has(assertThrows(RuntimeException.class, () -> rest.getForObject(url, String.class)).getMessage(), "出现异常了");
        }

        // HttpResult reads the status and headers from an Apache HttpClient response, and a header
        // that is absent gives null.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(new HttpGet(base + "/g"))) {
            HttpResult<String> result = new HttpResult<>(response);
            assertEquals(200, result.getStatusCode());
            assertEquals("text/plain", result.getHeaders("Content-Type").getValue());
            assertNull(result.getHeaders("X-None"));
        }
    }

    @Test
    void htmlUtilsWritesPagesAndPdfs() throws IOException {
        // htmlStrToFile writes the string to a new file placed directly in the given folder.
        File html = HtmlUtils.htmlStrToFile("<p>hi</p>", dir.toString());
        assertEquals(dir.toFile(), html.getParentFile());
        assertEquals("<p>hi</p>", Files.readString(html.toPath()));
        File page = HtmlUtils.urlToFile(base + "/page", dir.resolve("page.html").toString());
        // Each quoted root-relative link gets the base prefix, so src="/a.png" becomes
        // src=base/a.png on this server.
        assertEquals(PAGE.replace("\"/", "\"" + base + "/"), Files.readString(page.toPath()));
        // 路径里带空格的 wkhtmltopdf
        Path wk = Files.createDirectories(dir.resolve("wk bin")).resolve("wkhtmltopdf");
        // The wrapper only forwards its arguments to wkhtmltopdf on PATH, so success shows that a
        // path containing a space reaches the command intact.
        Files.writeString(wk, "#!/bin/sh\nexec wkhtmltopdf \"$@\"\n");
        assertTrue(wk.toFile().setExecutable(true));
        for (String pdf : new String[]{HtmlUtils.htmlToPdf(html.getPath(), wk.toString(), dir.toString(), "a.pdf"),
                HtmlUtils.urlToPdf(base + "/page", wk.toString(), dir.toString(), "b.pdf")}) {
            // Each returned path must name a file that starts with the PDF signature %PDF.
            assertEquals("%PDF", new String(Files.readAllBytes(Path.of(pdf)), 0, 4, StandardCharsets.US_ASCII));
        }
        // --version is passed as the input, so no PDF file is produced and the call is expected to
        // raise CustomException.
        assertThrows(CustomException.class, () -> HtmlUtils.htmlToPdf("--version", "wkhtmltopdf", dir.toString(), "c.pdf"));
        String dead = deadUrl();
        // An unreachable URL also has to end in an exception.
        assertThrows(RuntimeException.class, () -> HtmlUtils.urlToPdf(dead, "wkhtmltopdf", dir.toString(), "d.pdf"));
        // 带引号的 //host 链接保留引号
        assertEquals("<img src=\"http://cdn.example/x.png\">", HtmlUtils.replace(base, "<img src=\"//cdn.example/x.png\">"));
    }
}

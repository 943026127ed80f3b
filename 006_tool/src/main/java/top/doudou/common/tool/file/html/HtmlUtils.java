/*
 * Saves HTML to disk and converts pages to PDF by running an external wkhtmltopdf executable.
 * htmlStrToFile and urlToFile choose a target file; urlToFile first fetches the page and turns its
 * relative links into absolute http ones through replace. htmlToPdf and urlToPdf both delegate to
 * htmlOrUrlToPdf. That method builds the argument list from getFormal, runs the process, drains
 * its output through drainAndLog and returns the PDF path.
 */
package top.doudou.common.tool.file.html;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.doudou.common.tool.rpc.rest.template.FastRestTemplate;
import top.doudou.common.tool.exception.CustomException;
import top.doudou.common.tool.exception.ExceptionUtils;
import top.doudou.core.random.RandomUtils;
import top.doudou.core.util.UrlUtil;
import top.doudou.core.util.file.FileReadAndWriteUtil;
import top.doudou.core.util.file.FileUtil;

public class HtmlUtils {
    private static final Logger log = LoggerFactory.getLogger(HtmlUtils.class);

    public HtmlUtils() {
    }

    public static File htmlStrToFile(String html, String localHtmlPath) throws IOException {
        File file = new File(localHtmlPath);
        // When the target is an existing directory, a file named from RandomUtils.randomTimeStr
        // plus ".html" is used inside it; otherwise the path is taken as given.
        if (file.isDirectory()) {
            file = new File(file.getPath() + File.separator + RandomUtils.randomTimeStr() + ".html");
        }

        File writtenFile = FileReadAndWriteUtil.writeObjToFile(html, file);
        log.info(writtenFile.getPath());
        return writtenFile;
    }

    public static File urlToFile(String url, String localHtmlPath) throws IOException {
        File file = new File(localHtmlPath);
        if (file.isDirectory()) {
            file = new File(file.getPath() + File.separator + RandomUtils.randomTimeStr() + ".html");
        }

        // The page is fetched as a string and its links are rewritten before writing, so relative
        // resource paths in the saved copy point back to the source host.
        String html = FastRestTemplate.get(url, String.class);
        html = replace(url, html);
        File writtenFile = FileReadAndWriteUtil.writeObjToFile(html, file);
        log.info(writtenFile.getPath());
        return writtenFile;
    }

    /**
     * Runs one conversion with a fixed page address, executable path and output folder.
     */
    public static void main(String[] args) throws IOException {
        String html = "https://blog.example/p/page.html";
        String wkhtmltopdfPath = "D:\\Program Files\\wkhtmltopdf\\bin\\wkhtmltopdf.exe";
        htmlToPdf(html, wkhtmltopdfPath, "D:\\test", "test3.pdf");
    }

    public static String htmlToPdf(String sourceHtmlUrl, String wkhtmltopdfPath, String pdfPath, String pdfFileName) {
        return htmlOrUrlToPdf(sourceHtmlUrl, wkhtmltopdfPath, pdfPath, pdfFileName);
    }

    public static String urlToPdf(String htmlUrl, String wkhtmltopdfPath, String pdfPath, String pdfFileName) {
        return htmlOrUrlToPdf(htmlUrl, wkhtmltopdfPath, pdfPath, pdfFileName);
    }

    private static String htmlOrUrlToPdf(String source, String wkhtmltopdfPath, String pdfPath, String pdfFileName) {
        // A source starting with "-" would be read by wkhtmltopdf as an option, so it is refused
        // along with null or blank input.
        if (source == null || source.trim().isEmpty() || source.trim().startsWith("-")) {
            throw new CustomException("html的地址不正确");
        }
        StringBuilder cmd = getFormal(wkhtmltopdfPath);
        String filePath = pdfPath + File.separator + pdfFileName;
        File file = new File(filePath);
        // The output file is created up front when absent, and a creation failure is reported with
        // its message.
        if (!file.exists()) {
            try {
                FileUtil.createNewFile(file);
            } catch (IOException e) {
                throw new CustomException("创建文件失败，失败的原因为：{}", new Object[]{e.getMessage()});
            }
        }

        // Only the options are split on whitespace, so a wkhtmltopdfPath containing spaces stays
        // one argument.
        List<String> command = new ArrayList<>(Arrays.asList(cmd.substring(wkhtmltopdfPath.length()).trim().split("\\s+")));
        // The options become separate tokens such as "--footer-center" and "[page]/[topage]". The
        // final argument order is executable, options, source, then output path.
        command.add(0, wkhtmltopdfPath);
        command.add(source);
        command.add(filePath);
        Process pdfProcess = null;

        String result;
        try {
            pdfProcess = Runtime.getRuntime().exec(command.toArray(new String[0]));
            // Both streams are read to their end before waitFor, with stderr first, so all process
            // output is logged line by line.
            drainAndLog(pdfProcess.getErrorStream());
            drainAndLog(pdfProcess.getInputStream());
            // 退出码非0且没有写出内容才算失败(缺少某个资源时也非0,但PDF照样写出)
            if (pdfProcess.waitFor() != 0 && file.length() == 0) {
                throw new RuntimeException("生成PDF失败");
            }
            result = filePath;
        } catch (IOException | InterruptedException ex) {
            log.info("生成PDF失败,错误的原因为：" + ex.getMessage());
            throw new RuntimeException("生成PDF失败");
        } finally {
            if (null != pdfProcess) {
                // The process is destroyed in every outcome, including the failure paths that
                // throw.
                pdfProcess.destroy();
            }

        }

        return result;
    }

    /**
     * Returns the executable path followed by header and footer lines, a "[page]/[topage]" footer,
     * spacing of 2, and 20mm top and 12mm bottom margins. The doubled spaces do no harm because
     * htmlOrUrlToPdf splits on runs of whitespace.
     */
    private static StringBuilder getFormal(String wkhtmltopdfPath) {
        StringBuilder cmd = new StringBuilder();
        cmd.append(wkhtmltopdfPath);
        cmd.append(" ");
        cmd.append(" --header-line");
        cmd.append("  --footer-line");
        cmd.append("  --footer-center [page]/[topage]");
        cmd.append("  --header-spacing 2 ");
        cmd.append("  --footer-spacing 2 ");
        cmd.append("  --margin-top 20mm  ");
        cmd.append("  --margin-bottom 12mm  ");
        return cmd;
    }

    private static void drainAndLog(InputStream is) {
        try {
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);

            String line;
            // The loop body is empty: the update clause logs each line until readLine returns null
            // at end of stream.
            for(line = null; (line = br.readLine()) != null; log.info("html转PDF  当前的内容是：" + line.toString())) {
            }
        } catch (IOException e) {
            // Read errors are logged and swallowed, so the caller still goes on to waitFor.
            log.error(ExceptionUtils.toString(e));
        }

    }

    public static String replace(String url, String htmlStr) {
        String host = UrlUtil.getHost(url);
        String src = "src=\"" + "http://" + host + "/";
        String href = "href=\"" + "http://" + host + "/";
        return htmlStr.replaceAll("src=//", "src=http://").replaceAll("href=//", "href=http://").replaceAll("action=//", "action=http://").replaceAll("src=\"//", "src=\"http://").replaceAll("href=\"//", "href=\"http://").replaceAll("action=\"//", "action=\"http://").replaceAll("src=\"/", src).replaceAll("href=\"/", href);
    }
}

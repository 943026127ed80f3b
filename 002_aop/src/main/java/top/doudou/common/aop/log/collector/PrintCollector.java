/*
 * Turns a LogData record into one text block and sends it to standard output and, asynchronously,
 * to a file named per date and time. collect appends fields through addLogInfo, which moves the
 * parameter, respond and content entries onto their own lines. getFileName builds the target path
 * from AopLogProperties and creates the file if it is missing. The injected properties bean must
 * be present before collect runs, because getFileName reads it on every call.
 */
package top.doudou.common.aop.log.collector;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;

import java.io.File;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import top.doudou.common.aop.log.AopLogProperties;
import top.doudou.common.aop.log.LogData;
import top.doudou.core.util.file.WriteLogToFile;
import top.doudou.core.util.time.DateTimeUtil;

@Component
public class PrintCollector implements LogCollector {
    private int count = 1;
    private int lineSize =200;
    private static final String aopName = "aop.log";
    @Autowired
    private AopLogProperties aopLogProperties;
    @Override
    public void collect(LogData data) {
        // Optional fields are appended only when non-empty, so a missing value leaves no label
        // behind.
        StringBuilder stringBuilder = new StringBuilder("--->   ");
        String reqCode = data.getReqCode();
        if (StringUtils.isNotEmpty(reqCode)) {
            stringBuilder.append("【" + reqCode + "】 ");
        }
        Date logDate = data.getLogDate();
        if(null!=logDate){
            addLogInfo(stringBuilder,DateUtil.date(logDate).toString());
        }
        String method = data.getHttpMethod();
        if(StringUtils.isNotEmpty(method)){
            addLogInfo(stringBuilder,"   " + method);
        }
        String type = data.getType();
        if(StringUtils.isNotEmpty(type)){
            addLogInfo(stringBuilder,"   " + type);
        }
        String interfaceName = data.getInterfaceName();
        if(StringUtils.isNotEmpty(interfaceName)){
            addLogInfo(stringBuilder,"   " + interfaceName);
        }
        String reqUrl = data.getReqUrl();
        if(StringUtils.isNotEmpty(reqUrl)){
            addLogInfo(stringBuilder,"   url:"+reqUrl);
        }
        // Cost and success are primitives with no empty state, so they always appear; a cost of 0
        // prints "cost:0ms".
        long costTime = data.getCostTime();
        addLogInfo(stringBuilder,"   cost:" + costTime+"ms");
        boolean success = data.isSuccess();
        addLogInfo(stringBuilder,"   hasSuccess:" + success);
        // Args is read here but appended later, after the thread name, so that it lands among the
        // detail lines at the end.
        String args = data.getArgs();
        String clientIp = data.getClientIp();
        if(StringUtils.isNotEmpty(clientIp)){
            addLogInfo(stringBuilder,"   clientIp:" + clientIp);
        }
        String userAgent = data.getUserAgent();
        if(StringUtils.isNotEmpty(userAgent)){
            addLogInfo(stringBuilder,"  userAgent:" + userAgent);
        }
        String reqSource = data.getReqSource();
        if(StringUtils.isNotEmpty(reqSource)){
            addLogInfo(stringBuilder,"   reqSource:" + reqSource);
        }
        Map<String, String> headers = data.getHeaders();
        if(null!=headers&&headers.size()>0){
            // Headers print via Map.toString, for example "header:{host=x}".
            addLogInfo(stringBuilder,"   header:" + headers);
        }
        String threadName = data.getThreadName();
        if(StringUtils.isNotEmpty(threadName)){
            addLogInfo(stringBuilder,"   threadName:" + threadName);
        }
        if (StringUtils.isNotEmpty(args)) {
            // The prefix always ends in a space, so the message contains " parameter:", which
            // addLogInfo needs to start a new line; with reqCode "R1" the output gets "\n--->
            // 【R1】 parameter:x".
            addLogInfo(stringBuilder, (StringUtils.isNotEmpty(reqCode) ? "【" + reqCode + "】 " : " ") + "parameter:" + args);
        }
        Object respond = data.getRespond();
        if (null != respond) {
            addLogInfo(stringBuilder, (StringUtils.isNotEmpty(reqCode) ? "【" + reqCode + "】 " : " ") + "respond:" + respond);
        }
        String content = data.getContent();
        if (StringUtils.isNotEmpty(content)) {
            addLogInfo(stringBuilder, (StringUtils.isNotEmpty(reqCode) ? "【" + reqCode + "】 " : " ") + "content:" + content);
        }
        stringBuilder.append("\n");
        // The same text goes to the console and to the file, which getFileName resolves anew on
        // each call.
        System.out.println(stringBuilder.toString());
        WriteLogToFile.asyncLogToFile(getFileName(), stringBuilder.toString(), false);

    }
    /**
     * Matching is by substring on the whole message, so a URL or header value containing "
     * content:" also starts a new line.
     */
    public void addLogInfo(StringBuilder stringBuilder,String msg){
        // parameter, respond and content entries go on their own line
        if(msg.contains(" respond:")||msg.contains(" parameter:")||msg.contains(" content:")){
            stringBuilder.append("\n--->");
            stringBuilder.append("   " + msg);
        }else{
            stringBuilder.append(msg);
        }
    }

    /**
     * Keeps the directory and name of the configured path but prefixes the name with the current
     * date-time and "_"; for example, /logs/aop.log becomes /logs/<datetime>_aop.log.
     */
    private String getFileName() {
        File file = new File(aopLogProperties.getFilePath(aopLogProperties.getAopLog()));
        // Resolving to an absolute file first gives a bare name such as "aop.log" a parent
        // directory, since getParent on the relative path would return null.
        String newFilePath =  file.getAbsoluteFile().getParent()+ File.separator +DateTimeUtil.getThisDateTime() + "_" + file.getName();
        File newFile = new File(newFilePath);
        if (!newFile.exists()) {
            FileUtil.touch(newFilePath);
        }
        return newFilePath;
    }
}

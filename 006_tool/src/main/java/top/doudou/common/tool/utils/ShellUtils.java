package top.doudou.common.tool.utils;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.doudou.common.tool.exception.CustomException;

public class ShellUtils {

    private static final Logger log = LoggerFactory.getLogger(ShellUtils.class);

    private static final String DEFAULTCHART = "UTF-8";

    /**
     * 登录
     * @param ip ip
     * @param username username
     * @param password password
     * @return Connection
     */
    public static Connection login(String ip, String username, String password,int port) {
        // Returns the connection only when password authentication succeeds. A rejected login and
        // a connect error both close the connection and end in the same CustomException.
        Connection connection = null;
        try {
            connection = new Connection(ip,port);
            //连接
            connection.connect();
            //认证
            boolean isSuccess = connection.authenticateWithPassword(username, password);
            if (isSuccess) {
                return connection;
            }
            log.info("认证失败,账号或者密码错误,当前ip:{}  用户名是：{}", ip, username);
            connection.close();
        } catch (Exception e) {
            log.info("=========登录失败=========,错误的原因为：{}",e.getMessage());
            connection.close();
        }
        throw new CustomException("认证失败，用户名或者密码错误",401);
    }

    /**
     * 执行命令
     * @param ip ip
     * @param username username
     * @param password password
     * @return String
     */
    public static String executeCmd(String ip, String username, String password,int port, String cmd) {
        Connection connection = ShellUtils.login(ip, username, password,port);
        return ShellUtils.executeCmd(connection, cmd);
    }

    /**
     * 执行命令
     * @param connection connection
     * @return String
     */
    public static String executeCmd(Connection connection, String cmd) {
        String result ="";
        try {
            if(connection != null){
                Session session = connection.openSession();
                session.execCommand(cmd);
                // 标准错误由 StreamGobbler 的线程读走,写满通道窗口也不会卡住远端命令
                new StreamGobbler(session.getStderr());
                result = processStdout(session.getStdout(), DEFAULTCHART);
                connection.close();
                session.close();
            }
        } catch (Exception e) {
            log.error("执行命令失败,"+ "链接conn:" + connection + ",执行的命令：" + cmd + " \u00a0" + e);
            connection.close();
            throw new CustomException("执行命令失败", e);
        }
        return result;    }

    /**
     * 解析脚本执行返回的结果集
     * @param in 输入流对象
     * @param charset 编码
     * @return String
     */
    private static String processStdout(InputStream in, String charset){
        // Every line read gets a trailing "\n", so non-empty output always ends with a newline. On
        // a read error the lines read so far are still returned.
        InputStream stdout = new StreamGobbler(in);
        StringBuffer buffer = new StringBuffer();;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(stdout,charset))) {
            String line = null;
            while ((line = br.readLine()) != null) {
                buffer.append(line + "\n");
            }
        } catch (Exception e) {
            log.error("解析脚本出错：{}",e.getMessage());
        }
        return buffer.toString();
    }

}

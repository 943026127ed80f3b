/*
 * Connection settings for tests that reach local services: Redis standalone and cluster ports, a
 * MariaDB URL with user and password, and an SSH port with user and password. Every value except
 * HOST can be replaced by the system property named beside it, which is read once when the class
 * loads.
 */
package top.doudou.common.tool;

/**
 * scripts/services.sh 在本机启动的服务的设置;同名系统属性可覆盖,默认值与脚本一致
 */
public class ToolTestServices {
    public static final String HOST = "127.0.0.1";
    public static final int REDIS_PORT = Integer.getInteger("tool.redis.port", 6379);
    public static final int REDIS_CLUSTER_PORT = Integer.getInteger("tool.redis.cluster.port", 7000);
    public static final String DB_URL = System.getProperty("tool.db.url", "jdbc:mariadb://127.0.0.1:3306/doudou");
    public static final String DB_USER = System.getProperty("tool.db.user", "doudou");
    public static final String DB_PASSWORD = System.getProperty("tool.db.password", "doudou");
    public static final int SSH_PORT = Integer.getInteger("tool.ssh.port", 2222);
    public static final String SSH_USER = System.getProperty("tool.ssh.user", "doudoussh");
    public static final String SSH_PASSWORD = System.getProperty("tool.ssh.password", "doudoussh");
}

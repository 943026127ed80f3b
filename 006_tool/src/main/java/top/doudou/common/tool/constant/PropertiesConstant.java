/*
 * Holds configuration property keys as string constants: the server port, servlet context path,
 * Spring application name and a custom flag for enabling Swagger.
 */
package top.doudou.common.tool.constant;

public class PropertiesConstant {

    /** server.port */
    public static final String PORT = "server.port";

    /** server.servlet.context-path */
    public static final String CONTEXT_PATH = "server.servlet.context-path";

    /** spring.application.name */
    public static final String APPLICATION_NAME = "spring.application.name";

    /** whether swagger is enabled */
    public static final String CUSTOM_SWAGGER = "custom.swagger.enabled";

}

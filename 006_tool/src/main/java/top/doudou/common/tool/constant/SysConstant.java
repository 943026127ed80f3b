/*
 * Holds shared constants: an Excel response content type, the super-admin role code and a
 * recursion count of 10.
 */
package top.doudou.common.tool.constant;

import java.io.Serializable;

/**
 * 系统常用全局变量
 */

public class SysConstant implements Serializable {

    public final static String FILE_CONTENT_TYPE = "application/vnd.ms-excel;charset=UTF-8";

    public final static String SUPER_ADMIN_ROLE_CODE = "ADMIN";

    public final static int AUTH_DATA_RECURSION_NUM = 10;
}

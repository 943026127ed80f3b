/*
 * Appends a push-result flag to the caller's StringBuilder, false with the error text when one is
 * given, else true, and returns the whole log.
 */
package top.doudou.common.tool.utils;

public class LogHandlerUtils {

	public static String addNoticeIsFail(StringBuilder log , String errorMsg ) {
		if (null != errorMsg) {
			log.append("     推送是否成功：false     错误的消息为：" + errorMsg);
		} else {
			log.append("     推送是否成功：true");
		}
		return log.toString();
	}

	public static String addNoticeIsFail(StringBuilder log , Exception e ) {
		if (null != e) {
			log.append("     推送是否成功：false     错误的消息为：" + e.getMessage());
		} else {
			log.append("     推送是否成功：true");
		}
		return log.toString();
	}

}

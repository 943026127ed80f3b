/*
 * Runtime exception for business rule failures, carrying only a message.
 */
package top.doudou.common.tool.exception;

/**
 * <pre>
 *     业务异常.
 * </pre>
 */
public class BusinessException extends CustomException {

  public BusinessException(String message) {
    super(message);
  }
}

/*
 * Exception for verification-code failures, carrying only a message.
 */
package top.doudou.common.tool.exception;

/**
 * <pre>
 *      验证码异常.
 * </pre>
 */
public class ValidateCodeException extends CustomException {

  public ValidateCodeException(String message) {
    super(message);
  }
}

/*
 * Exception for bad parameters. A message with extra arguments goes through the inherited message
 * helper first; a lone message or a cause passes straight to CustomException.
 */
package top.doudou.common.tool.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 *     参数异常.
 * </pre>
 */
public class ParameterException extends CustomException {
  private static final Logger log = LoggerFactory.getLogger(ParameterException.class);

  public ParameterException(String message) {
    super(message);
  }

  public ParameterException(String message, Object... parameters) {
    super(message(message, parameters));
  }

  public ParameterException(Throwable cause) {
    super(cause);
  }

}

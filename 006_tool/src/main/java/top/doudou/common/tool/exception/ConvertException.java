/*
 * Exception for failed type conversions. It takes a message, a message plus parameters run through
 * the inherited message helper, or a cause.
 */
package top.doudou.common.tool.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 *      类型转变异常.
 * </pre>
 */
public class ConvertException extends CustomException {

  private static final Logger log = LoggerFactory.getLogger(ConvertException.class);

  public ConvertException(String message) {
    super(message);
  }

  public ConvertException(String message, Object... parameters) {
    super(message(message, parameters));
  }

  public ConvertException(Throwable cause) {
    super(cause);
  }
}

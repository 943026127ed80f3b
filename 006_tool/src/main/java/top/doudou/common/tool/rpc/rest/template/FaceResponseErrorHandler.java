/*
 * Error handler for Spring's RestTemplate. A response counts as successful only when its HTTP
 * status is 200 and its body parses into a Result whose code is 200. For any other response,
 * handleError throws a RuntimeException whose message includes the body text.
 */
package top.doudou.common.tool.rpc.rest.template;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

import top.doudou.core.respond.Result;
import top.doudou.core.util.StrUtils;

public class FaceResponseErrorHandler implements ResponseErrorHandler {

    /**
     * hasError 这个方法是为了对请求返回的错误进行捕获，并且自己处理。
     * 如果发现返回的状态有异常，就会执行 handleError 方法。
     */
    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        // A 200 status counts as an error unless the body is JSON whose code field is 200. Any
        // other status is always an error.
        if (response.getStatusCode().value() == 200) {
            System.out.println("接口调用返回的状态值为200");
            // This reads the whole body stream while deciding whether the response is an error.
            String result = StrUtils.convertStreamToString(response.getBody());
            Result jsonResponse;
            try {
                // Gson returns null for an empty body, so an empty 200 response takes the error
                // branch below.
                jsonResponse = new Gson().fromJson(result, Result.class);
            } catch (JsonSyntaxException e) {
                // Malformed JSON is treated the same as a missing body, so the response is marked
                // as an error.
                jsonResponse = null;
            }
            if (jsonResponse == null || jsonResponse.getCode() != 200) {
                System.out.println("接口调用返回的状态值不为200");
                return true;
            } else {
                return false;
            }
        } else {
            // Non-200 statuses are only logged here, then fall through to the return below.
            System.out.println("接口调用返回的状态值为：" + response.getStatusCode().value() + "   当前接口请求有问题");
        }return true;
    }

    /**
     * handleError 将出错的响应以运行时异常抛出。
     */
    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        // The body text is appended to the exception message.
        throw  new RuntimeException("出现异常了"+ StrUtils.convertStreamToString(response.getBody()));
    }
}

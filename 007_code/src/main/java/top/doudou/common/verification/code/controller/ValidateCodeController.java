package top.doudou.common.verification.code.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

import top.doudou.common.verification.code.adapter.ValidateCodeProcessorAdapter;

/**
 * 验证码生成接口
 *
 */
@RestController
@Api(value = "验证码", tags = {"验证码"})
public class ValidateCodeController {
    @Autowired
    private ValidateCodeProcessorAdapter validateCodeProcessorAdapter;

    /**
     * 创建校验码
     *
     * @param request
     * @param response
     * @description 1、接收/code/sms 或者 /code/image请求
     * 2、调用validateCodeProcessor中的create方法进行校验码的生成
     */
    @ApiOperation(value = "生成验证码", notes = "生成验证码")
    @ApiImplicitParams({
            // The mobile parameter matters because the SMS storage key includes it. Validation has
            // to send the same mobile, or the code is not found.
            @ApiImplicitParam(name = "type", value = "验证码的类型(短信验证码SMS/图片验证码IMAGE/其他验证码类型OTHER,如果为短信验证码需要增加mobile参数)", dataType = "ValidateCodeType", required = true),
    })
    @GetMapping(value = "/code/{type}")
    public void createCode(@PathVariable("type") String type, HttpServletRequest request,
                           HttpServletResponse response) {
        // The path variable selects the processor. The processor then generates, sends and stores
        // the code in that order, so a refused send stores nothing.
        validateCodeProcessorAdapter.findValidateCodeProcessor(type).create(request, response);
    }
}

/*
 * Holds SMS verification-code settings as plain mutable fields with getters and setters. The
 * defaults are length 4, expireIn 60, dayMax 5 and coolingTime 20, plus a url list that starts as
 * null. equals, hashCode and toString cover all five fields.
 */
package top.doudou.common.verification.code.properties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import jdk.nashorn.internal.ir.annotations.Ignore;

/**
 * 短信验证码的配置类
 *
 */
@ApiModel(value = "短信验证码的参数信息")
public class SmsCodeProperties implements Serializable {
    /** 验证码的长度(默认为4位) */
    @ApiModelProperty(value = "验证码的长度")
    private int length = 4;
    /** 过期时间 */
    @ApiModelProperty(value = "过期时间")
    private int expireIn = 60;
    @ApiModelProperty(value = "24h内同一手机号最多发送好多条短信")
    private int dayMax = 5;
    @ApiModelProperty(value = "好多秒内不能重复发送")
    private int coolingTime = 20;

    /**
     * Nothing gives this field a default, so getUrls returns null until setUrls is called.
     */
    @Ignore
    private List<String> urls;

    public int getLength() {
        return this.length;
    }

    /**
     * The processor's save reads this value, through the SMS settings, as the expiry passed to the
     * store for SMS codes.
     */
    public int getExpireIn() {
        return this.expireIn;
    }

    public int getDayMax() {
        return this.dayMax;
    }

    public int getCoolingTime() {
        return this.coolingTime;
    }

    public List<String> getUrls() {
        return this.urls;
    }

    public void setLength(final int length) {
        this.length = length;
    }

    public void setExpireIn(final int expireIn) {
        this.expireIn = expireIn;
    }

    public void setDayMax(final int dayMax) {
        this.dayMax = dayMax;
    }

    public void setCoolingTime(final int coolingTime) {
        this.coolingTime = coolingTime;
    }

    public void setUrls(final List<String> urls) {
        this.urls = urls;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SmsCodeProperties)) return false;
        final SmsCodeProperties other = (SmsCodeProperties) o;
        // canEqual lets a subclass that overrides it refuse equality with a plain instance, which
        // keeps equals symmetric.
        if (!other.canEqual(this)) return false;
        if (this.getLength() != other.getLength()) return false;
        if (this.getExpireIn() != other.getExpireIn()) return false;
        if (this.getDayMax() != other.getDayMax()) return false;
        if (this.getCoolingTime() != other.getCoolingTime()) return false;
        final Object this$urls = this.getUrls();
        final Object other$urls = other.getUrls();
        // Two null url lists count as equal; otherwise the list's own equals decides.
        if (this$urls == null ? other$urls != null : !this$urls.equals(other$urls)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SmsCodeProperties;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result times 59 plus the value. With the defaults, 1*59+4
        // gives 63, then 63*59+60 gives 3777, and so on.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getLength();
        result = result * PRIME + this.getExpireIn();
        result = result * PRIME + this.getDayMax();
        result = result * PRIME + this.getCoolingTime();
        final Object $urls = this.getUrls();
        // A null list adds 43, so instances with null urls still hash consistently with equals.
        result = result * PRIME + ($urls == null ? 43 : $urls.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The url list is printed through its own toString, or as null.
        return "SmsCodeProperties(length=" + this.getLength() + ", expireIn=" + this.getExpireIn() + ", dayMax=" + this.getDayMax() + ", coolingTime=" + this.getCoolingTime() + ", urls=" + this.getUrls() + ")";
    }
}

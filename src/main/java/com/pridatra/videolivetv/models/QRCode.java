package com.pridatra.videolivetv.models;

/**
 * 登录二维码：code 及扫码页地址 url
 */
public class QRCode {
    /**
     * Plain holder; both fields stay null until assigned.
     */
    public String code;
    public String url;
}

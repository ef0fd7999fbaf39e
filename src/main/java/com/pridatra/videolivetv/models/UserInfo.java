/*
 * Holds just one field, the anchor's nickname.
 */
package com.pridatra.videolivetv.models;

/**
 * 主播信息
 */
public class UserInfo {
    public String nickName;
}

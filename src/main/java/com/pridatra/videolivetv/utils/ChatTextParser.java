/*
 * Null gives an empty string; whitespace runs, newlines included, become one space and the ends
 * are trimmed.
 */
package com.pridatra.videolivetv.utils;

/**
 * 聊天弹幕文本：弹幕只显示一行，换行与连续空白合为一个空格
 */
public class ChatTextParser {

    public static String parse(String text) {
        return text == null ? "" : text.replaceAll("\\s+", " ").trim();
    }
}

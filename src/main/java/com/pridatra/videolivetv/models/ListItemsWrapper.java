/*
 * Generic holder whose items list stays null until something assigns it.
 */
package com.pridatra.videolivetv.models;

import java.util.List;

/**
 * 列表数据：data.items
 */
public class ListItemsWrapper<T> {
    public List<T> items;
}

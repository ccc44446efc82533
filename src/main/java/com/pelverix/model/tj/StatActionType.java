package com.pelverix.model.tj;

/**
 * Kinds of user action recorded for statistics.
 */
public enum StatActionType {
    view,//视图
    click,//点击
    login


}

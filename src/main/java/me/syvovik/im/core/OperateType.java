package me.syvovik.im.core;

/**
 * The operations a cache store performs under its lock.
 */
public enum OperateType {
    PUT,
    GET,
    RMV,
    CLEAR,
    CONTAINS,
    SET_IF_NOT_EXIST
}

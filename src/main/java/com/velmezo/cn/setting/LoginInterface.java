package com.velmezo.cn.setting;

/**
 * The type of WebChat's login listener field. No code calls a method on it.
 */
public interface LoginInterface {
}

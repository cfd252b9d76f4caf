/*
 * SEARCH_URL is built once when the class loads, so later changes to hostUrl do not reach it.
 */
package com.calleto.androidgzz.constant;

public class URL {

    public static String hostUrl = "https://www.kuaidi100.com";
    public static String SEARCH_URL = hostUrl +"/query";
}

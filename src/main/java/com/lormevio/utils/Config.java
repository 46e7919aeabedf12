package com.lormevio.utils;

/**
 * The fund server's addresses. The system property lormevio.server replaces the base address,
 * so that runs and tests reach the stand-in server on this machine.
 */
public final class Config {
    public static final String BASE_URL = System.getProperty("lormevio.server", "http://funds-api.example/");

    public static final String URL_START = BASE_URL + "app/start";
    public static final String URL_ACCOUNT_LIST = BASE_URL + "account/list";
    public static final String URL_ACCOUNT_SETDEFAULT = BASE_URL + "account/setdefault";
    public static final String URL_ACCOUNT_DELETE = BASE_URL + "account/delete";
    public static final String URL_ACCOUNT_ADD = BASE_URL + "account/add";
    public static final String URL_SUPPORT_ORGS = BASE_URL + "orgs/list";
    public static final String URL_GJJ_BRANCHES = BASE_URL + "gjj/branches";
}

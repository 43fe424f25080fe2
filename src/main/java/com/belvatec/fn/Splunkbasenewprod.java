package com.belvatec.fn;

/**
 * Settings of the app-performance agent: its app key and the collector and screenshot services,
 * which point at this machine.
 */
public final class Splunkbasenewprod {
  public static final String BASEKEY = "YOUR_EUM_APP_KEY";
  public static final String CURL = "http://127.0.0.1:7001";
  public static final String SURL = "http://127.0.0.1:7002";
}

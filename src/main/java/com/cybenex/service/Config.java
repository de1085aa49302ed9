/*
 * Holds the server's API base address and image base address.
 */
package com.cybenex.service;

/**
 * 服务器地址信息
 */
public class Config {
  public static String host = "http://server.example/admin/app/index.php/";
  public static String imghost = "http://server.example/admin/app/";
}

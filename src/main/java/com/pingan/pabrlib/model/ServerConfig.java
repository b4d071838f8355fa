package com.pingan.pabrlib.model;

/**
 * The server's answer to getConfig.
 */
public class ServerConfig {
}

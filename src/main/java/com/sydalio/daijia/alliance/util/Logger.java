/*
 * Accepts a tag and a message and does nothing with either.
 */
package com.sydalio.daijia.alliance.util;

public class Logger {

    public static void log(String tag, String msg) {}

}

/*
 * Returns a 32-character string for any input. A null text or a missing algorithm surfaces as an
 * unchecked RuntimeException.
 */
package com.sydalio.daijia.alliance.util;

import java.security.MessageDigest;

public class DigestUtils {

    /*
    摘要: 字符串UTF-8字节的MD5, 小写十六进制
     */
    public static String digest(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The & 0xff turns a negative byte such as -1 into 255, printed as ff; %02x pads
                // 10 to 0a.
                stringBuilder.append(String.format("%02x", b & 0xff));
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}

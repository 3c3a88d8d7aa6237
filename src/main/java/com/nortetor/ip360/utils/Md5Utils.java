/*
 * Hashes the string's bytes with MD5 and returns the 16-byte digest as lowercase hexadecimal text;
 * if the MD5 algorithm is unavailable, the stack trace is printed and an empty string comes back.
 */
package com.nortetor.ip360.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/********************************
 * desc: 计算字符串的MD5值
 *******************************/
public class Md5Utils {

    public static String toMd5(String str){
        String result = new String();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes());
            byte b[] = messageDigest.digest();
            StringBuffer buffer = new StringBuffer("");
            for (int j = 0; j < b.length; j++) {
                // Java bytes are signed, so negative values are shifted into 0–255; for example,
                // -1 becomes 255 and is written as ff.
                int i = b[j];
                if (i < 0) {  //如果字节小于0，也就是负数
                    i += 256;
                }
                // This pads one-digit values, so 10 gives 0a and every byte adds exactly two
                // characters, 32 in all.
                if (i < 16) {  //不足两位时补0
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(i));  //将字节转换为16进制
            }
            result = buffer.toString();
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}

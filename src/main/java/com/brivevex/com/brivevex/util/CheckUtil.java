/*
 * Makes and checks four-digit codes. Each digit is drawn independently from 0 to 9. checkNum joins
 * the digits, so {0,4,7,1} becomes "0471", and compares that exactly with the trimmed input.
 */
package com.brivevex.com.brivevex.util;

import java.util.Random;

/** The image captcha: four random digits, shown by view.CheckView. */
public class CheckUtil {

    private static final Random RANDOM = new Random();

    public static int[] getCheckNum() {
        int[] num = new int[4];
        for (int i = 0; i < num.length; i++) {
            num[i] = RANDOM.nextInt(10);
        }
        return num;
    }

    public static boolean checkNum(String input, int[] num) {
        StringBuilder sb = new StringBuilder();
        for (int n : num) {
            sb.append(n);
        }
        return sb.toString().equals(input.trim());
    }
}

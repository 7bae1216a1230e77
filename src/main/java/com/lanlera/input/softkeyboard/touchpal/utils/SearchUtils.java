/*
 * Builds random lowercase test words; generateRandomWord picks a length of 1 to 10 with
 * probability 8/10, otherwise 11 to 60.
 */
package com.lanlera.input.softkeyboard.touchpal.utils;

import java.util.Random;

public class SearchUtils {
    static public String generateRandomWord() {
        Random random = new Random();
        int large = random.nextInt(10);
        int len;
        if (large < 8) {
            len = random.nextInt(10) + 1;
        } else {
            len = random.nextInt(50) + 11;
        }
        return generateRandomWordByLen(len);
    }

    static public String generateRandomWordByLen(int len) {
        String res = "";
        Random random = new Random();
        for (int i = 0; i < len; i++) {
            // nextInt(26) offset from 'a' gives only the letters a to z; a len of zero or less
            // returns an empty string.
            res += (char)(random.nextInt(26) + 'a');
        }
        return res;
    }
}

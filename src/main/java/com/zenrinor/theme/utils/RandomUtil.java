package com.zenrinor.theme.utils;

import java.util.ArrayList;
import java.util.Collections;

public class RandomUtil {

    /**
     * Distinct random indexes below size, count of them, or size where that is fewer.
     */
    public static ArrayList<Integer> getSomeDiffIntegerList(int size, int count) {
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            indexes.add(i);
        }
        Collections.shuffle(indexes);
        return new ArrayList<Integer>(indexes.subList(0, Math.min(size, count)));
    }
}

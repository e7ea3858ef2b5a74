/*
 * One static list serves the whole process, and every method locks on the class, so additions from
 * request callbacks and picks from the page never interleave.
 */
package com.ks.kaishustory.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 摸一摸页面的提示语音 (地址) 池：请求到的语音放进来，每次随机取一条。
 */
public class OneTouchVoiceDataUtils {

    private static final List<String> sVoices = new ArrayList<>();
    private static final Random sRandom = new Random();

    public static synchronized void addVoice(String voice) {
        if (voice != null && voice.length() > 0) {
            sVoices.add(voice);
        }
    }

    /** 随机一条，池空时为 null */
    public static synchronized String getOneVoice() {
        // nextInt(size) gives an index from 0 to size - 1; duplicates are kept, so a voice added
        // twice is twice as likely to be picked.
        return sVoices.isEmpty() ? null : sVoices.get(sRandom.nextInt(sVoices.size()));
    }

    public static synchronized void clearAllVoices() {
        sVoices.clear();
    }
}

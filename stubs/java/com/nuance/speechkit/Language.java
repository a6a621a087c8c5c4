package com.nuance.speechkit;

/**
 * Stand-in for Nuance SpeechKit (speech service): a recognition language code such as "eng-USA".
 */
public class Language {
    private final String code;

    public Language(String code) {
        this.code = code;
    }
}

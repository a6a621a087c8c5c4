package com.nuance.speechkit;

/**
 * Stand-in for Nuance SpeechKit (speech service): an audio format description.
 */
public class PcmFormat {
    private final SampleFormat sampleFormat;
    private final int sampleRate;
    private final int channels;

    public PcmFormat(SampleFormat sampleFormat, int sampleRate, int channels) {
        this.sampleFormat = sampleFormat;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    public enum SampleFormat {
        SignedLinear16
    }
}

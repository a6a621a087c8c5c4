package com.nuance.speechkit;

/** Stand-in for Nuance SpeechKit (speech service): how the end of speech is detected. */
public enum DetectionType {
    Short
}

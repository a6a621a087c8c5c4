package com.nuance.speechkit;

/** Stand-in for Nuance SpeechKit (speech service): the kind of recognition asked for. */
public enum RecognitionType {
    DICTATION
}

package com.nuance.speechkit;

/**
 * Stand-in for Nuance SpeechKit (speech service): a recognition that never reports anything.
 */
public class Transaction {

    public void cancel() {
    }

    public void stopRecording() {
    }

    /** Receives recognition events; this stand-in sends none. */
    public static abstract class Listener {
    }

    public static class Options {
        private RecognitionType recognitionType;
        private DetectionType detection;
        private Language language;

        public void setRecognitionType(RecognitionType recognitionType) {
            this.recognitionType = recognitionType;
        }

        public void setDetection(DetectionType detection) {
            this.detection = detection;
        }

        public void setLanguage(Language language) {
            this.language = language;
        }
    }
}

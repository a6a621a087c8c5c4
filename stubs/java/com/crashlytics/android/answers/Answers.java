package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics Answers (analytics service): logCustom records nothing and sends nothing.
 */
public class Answers extends Kit {

    private static Answers instance;

    public Answers() {
        instance = this;
    }

    public static Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent event) {
    }
}

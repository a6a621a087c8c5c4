package com.nuance.speechkit;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for Nuance SpeechKit (speech service): only what NuanceManager calls. It reaches no
 * server and recognises nothing; recognize returns a Transaction that never reports.
 */
public class Session {

    public Transaction recognize(Transaction.Options options, Transaction.Listener listener) {
        return new Transaction();
    }

    public static class Factory {
        public static Session session(Context context, Uri serverUri, String appKey) {
            return new Session();
        }
    }
}

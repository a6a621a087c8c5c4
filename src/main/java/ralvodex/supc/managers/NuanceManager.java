/*
 * Wraps a speech recognition session in static state. setContext supplies the context, recognize
 * opens a dictation transaction in Arabic or US English, and cancel or stopRecording act on the
 * latest transaction. The state changes only through setState, cancel and stopRecording; recognize
 * leaves it as it is.
 */
package ralvodex.supc.managers;

import android.content.Context;
import android.net.Uri;

import com.nuance.speechkit.DetectionType;
import com.nuance.speechkit.Language;
import com.nuance.speechkit.PcmFormat;
import com.nuance.speechkit.RecognitionType;
import com.nuance.speechkit.Session;
import com.nuance.speechkit.Transaction;

import ralvodex.supc.utils.LanguageUtils;

public class NuanceManager {

    /**
     * The id, host and port are compile-time constants, so this URI sees their values although it
     * is declared above them.
     */
    private static final Uri SERVER_URI = Uri.parse("nmsps://" + NuanceManager.APP_ID + "@" + NuanceManager.SERVER_HOST + ":" + NuanceManager.SERVER_PORT);

    private static final String APP_KEY = "YOUR_APP_KEY"; //Your application key

    private static final String CONTEXT_TAG               = "!NLU_CONTEXT_TAG!";
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String SERVER_HOST = "sslsandbox.nmdp.nuancemobility.net";
    private static final String SERVER_PORT = "443";

    /**
     * 16-bit signed linear samples at 16000 Hz, one channel.
     */
    private static final PcmFormat PCM_FORMAT = new PcmFormat(PcmFormat.SampleFormat.SignedLinear16, 16000, 1);

    private static Transaction recoTransaction;
    private static Session speechSession = null;
    private static State state = State.IDLE;

    private static Context ctx;

    public static void setContext(Context context) {
        ctx = context;
    }

    private static Session getSpeechSessionInstance(Context ctx) {
        // The session is built once, from the context current at the first recognize call, and
        // reused afterwards.
        if (speechSession != null) {
            return speechSession;
        } else {
            speechSession = Session.Factory.session(ctx, SERVER_URI, APP_KEY);
            return speechSession;
        }
    }

    public static State getRecognitionState() {
        return state;
    }

    public static void setState(State newState) {
        state = newState;
    }

    /**
     * cancel the recognition
     */
    public static void cancel() {
        // Needs a prior recognize call, since recoTransaction is null until then.
        recoTransaction.cancel();
        setState( State.IDLE );
    }

    public static void stopRecording() {
        recoTransaction.stopRecording();
        setState( State.PROCESSING );
    }

    public static void recognize(Transaction.Listener recoListener) {
        Transaction.Options options = new Transaction.Options();
        options.setRecognitionType( RecognitionType.DICTATION);
        options.setDetection( DetectionType.Short );

        if( LanguageUtils.isArabic() ) {
            options.setLanguage(new Language("ara-SAU"));
        }
        else {
            options.setLanguage( new Language("eng-USA"));  // can change to eng-GBR
        }

        // ctx must be set before the first call, because the session is created from it; the new
        // transaction replaces the stored one.
        recoTransaction = getSpeechSessionInstance(ctx).recognize(options, recoListener);
    }

    public enum State
    {
        IDLE, LISTENING, PROCESSING
    }
}

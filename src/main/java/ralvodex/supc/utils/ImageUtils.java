package ralvodex.supc.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

public class ImageUtils {

    /**
     * True when some app takes the image capture intent.
     */
    public static boolean isCameraIntentAvailable(Context context) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(context.getPackageManager()) != null;
    }
}

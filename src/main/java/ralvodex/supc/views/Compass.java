package ralvodex.supc.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Compass button over the map; its image is turned by the map's rotation angle in degrees.
 */
public class Compass extends AppCompatImageView {

    public Compass(Context context) {
        super(context);
    }

    public Compass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Compass(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRotationAngle(double angle) {
        setRotation((float) angle);
    }

    public void reset() {
        setRotation(0);
    }
}

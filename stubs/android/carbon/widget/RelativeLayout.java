/* Stand-in for the Carbon UI library's RelativeLayout: a plain RelativeLayout whose corners can be rounded. */
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RelativeLayout extends android.widget.RelativeLayout {
    public RelativeLayout(Context context) {
        super(context);
    }

    public RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Rounds the corners (children and background included) to the radius, in pixels.
     */
    public void setCornerRadius(float cornerRadius) {
        Corners.round(this, cornerRadius);
    }
}

/* Stand-in for the Carbon UI library's EditText: a plain EditText whose corners can be rounded. */
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class EditText extends android.widget.EditText {
    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Rounds the corners (background included) to the radius, in pixels.
     */
    public void setCornerRadius(float cornerRadius) {
        Corners.round(this, cornerRadius);
    }
}

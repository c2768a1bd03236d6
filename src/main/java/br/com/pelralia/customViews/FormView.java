/*
 * Form field built on the carbon EditText that styles itself on creation with the app background,
 * the normal typeface, text and hint colours, a pixel text size, a corner radius and fixed
 * padding. Its height rule turns a wrap-content height into 40 dp. It runs in both configure and
 * setLayoutParams, because layout params are usually still absent while the constructor runs and
 * only arrive when the view is added to a parent.
 */
package br.com.pelralia.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import br.com.pelralia.R;
import br.com.pelralia.utils.PelraliaApplication;
import br.com.pelralia.utils.Utils;

import carbon.widget.EditText;

public class FormView extends EditText {
    public FormView(Context context) {
        super(context);
        this.configure();
    }

    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.configure();
    }

    public FormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.configure();
    }

    public FormView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.configure();
    }

    private void configure() {
        this.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.background));
        this.setTypeface(PelraliaApplication.normal);
        if(this.getLayoutParams() != null && this.getLayoutParams().height == RelativeLayout.LayoutParams.WRAP_CONTENT)
            this.getLayoutParams().height = (int) Utils.dpToPx(this.getContext(), 40);

        // Padding is 12 dp on the sides and 6 dp at top and bottom, converted to pixels and
        // truncated by the int casts.
        int horizontalPadding = (int) Utils.dpToPx(this.getContext(), 12);
        int verticalPadding = (int) Utils.dpToPx(this.getContext(), 6);
        this.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        this.setTextColor(ContextCompat.getColor(this.getContext(), R.color.textDark));
        this.setHintTextColor(ContextCompat.getColor(this.getContext(), R.color.textLight));
        // getDimensionPixelSize already returns pixels, so the unit is given as PX to keep the
        // size from being scaled a second time.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_medium));
        this.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.corner));
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // Edits the params object in place after the superclass stores it. Any other height, such
        // as MATCH_PARENT or a fixed size, is left as given.
        if(this.getLayoutParams() != null && this.getLayoutParams().height == RelativeLayout.LayoutParams.WRAP_CONTENT)
            this.getLayoutParams().height = (int) Utils.dpToPx(this.getContext(), 40);
    }
}

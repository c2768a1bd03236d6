/*
 * Builds a dialog from the shared dialog_base layout: a content area that takes a caller's view,
 * plus confirm and cancel buttons that the setters make visible. The expected order is construct,
 * setContent, optional cleanBackground, create, set up the buttons, then show. The two static
 * dialogWithMessage helpers follow this order for a text message and return null when the activity
 * is missing or not running, so callers must check the result. Listeners passed to the helpers are
 * wrapped so the dialog dismisses after the caller's code runs.
 */
package br.com.pelralia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import br.com.pelralia.R;
import br.com.pelralia.customViews.CustomButtonView;

public class DialogBuilder {
    /**
     * Public so callers can restyle the buttons directly after the builder looks them up.
     */
    public CustomButtonView confirmButton;
    public CustomButtonView cancelButton;
    private Dialog dialog;
    private View masterLayout;
    private RelativeLayout content;
    private View layout;
    private LayoutInflater mInflater;
    private boolean cleanBackground;

    public DialogBuilder(Context context) {
        dialog = new Dialog(context);
        // Android requires window features to be requested before the dialog gets its content,
        // which is why this is done here and not in create.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent; the layout only gets a parent when create sets it as the
        // dialog content.
        layout = mInflater.inflate(R.layout.dialog_base, null);

        masterLayout = layout.findViewById(R.id.master_layout);

        content = layout.findViewById(R.id.content);
        confirmButton = layout.findViewById(R.id.confirm_button);
        cancelButton = layout.findViewById(R.id.cancel_button);
    }

    public static Dialog dialogWithMessage(final Activity activity, CharSequence message) {
        // Shows nothing and returns null unless the activity is non-null and
        // Utils.isActivityRunning accepts it.
        if (activity != null && Utils.isActivityRunning(activity)) {
            DialogBuilder builder = new DialogBuilder(activity);
            View view = View.inflate(activity, R.layout.dialog_sample, null);
            TextView textView = view.findViewById(R.id.text);
            textView.setText(message);

            builder.setContent(view);
            Dialog dialog = builder.create();

            // The button can be set after create because create only attaches the already-built
            // layout, and the button view is the same object.
            builder.setConfirmButton("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return dialog;
        }
        return null;
    }

    public static Dialog dialogWithMessage(Activity activity, String message, String yes, @Nullable View.OnClickListener yesListener, String no, @Nullable View.OnClickListener noListener) {
        if (activity != null && Utils.isActivityRunning(activity)) {
            DialogBuilder builder = new DialogBuilder(activity);
            View view = View.inflate(activity, R.layout.dialog_sample, null);
            TextView textView = view.findViewById(R.id.text);

            textView.setText(message);
            builder.setContent(view);

            final Dialog dialog = builder.create();

            View.OnClickListener closer = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            };

            // A null label leaves that button unconfigured, and a null listener makes the button
            // only dismiss. For example, yes "Sim" with listener L gives a confirm button that
            // runs L and then dismisses.
            if (yes != null) {
                View.OnClickListener listener = closer;
                if (yesListener != null) {
                    listener = new View.OnClickListener() {
                        public void onClick(View view) {
                            yesListener.onClick(view);
                            closer.onClick(view);
                        }
                    };
                }
                builder.setConfirmButton(yes, listener);
            }
            if (no != null) {
                View.OnClickListener listener = closer;
                if (noListener != null) {
                    listener = new View.OnClickListener() {
                        public void onClick(View view) {
                            noListener.onClick(view);
                            closer.onClick(view);
                        }
                    };
                }
                builder.setCancelButton(no, listener);
            }

            dialog.show();
            return dialog;
        }
        return null;
    }

    /**
     * Each setter makes its button visible, sets the label and replaces any earlier listener.
     */
    public void setConfirmButton(String text, View.OnClickListener listener) {
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(text);
        confirmButton.setOnClickListener(listener);
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(text);
        cancelButton.setOnClickListener(listener);
    }

    /**
     * Each call adds another child to the content RelativeLayout at full width and wrapped height,
     * without removing views added earlier.
     */
    public void setContent(View view) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        view.setLayoutParams(params);
        content.addView(view);
    }

    /**
     * true makes the master layout transparent and false makes it white; the choice is also
     * recorded in the cleanBackground field.
     */
    public void cleanBackground(boolean clean) {
        if (clean) {
            layout.findViewById(R.id.master_layout).setBackgroundResource(android.R.color.transparent);
            cleanBackground = true;
        } else {
            layout.findViewById(R.id.master_layout).setBackgroundColor(Color.WHITE);
            cleanBackground = false;
        }
    }

    public Dialog create() {
        dialog.setContentView(layout);
        // The window's own background is made transparent, so only the layout's background, white
        // or transparent, is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}

/* Part of the stand-ins for the Carbon UI library's widgets: the rounding behind their setCornerRadius. */
package carbon.widget;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

final class Corners {
    private Corners() {
    }

    /**
     * Clips the view to a round rect of its size with the given radius. The outline follows later
     * size changes, as the view rebuilds it on each one.
     */
    static void round(View view, float radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}

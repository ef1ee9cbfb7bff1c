package app.list;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public abstract class Views {
    /**
     * The activity a view was inflated in, found through the context wrappers; null when there is
     * none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (T) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

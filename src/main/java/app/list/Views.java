package app.list;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import java.util.function.Supplier;

public abstract class Views {
    /**
     * The activity a view was inflated in, found through the context wrappers; null when there is
     * none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T getActivity(View view) {
        Context context = view.getContext();
        // Stops at the first context that is not a wrapper, such as the application.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                // The cast to T is not checked here; a caller expecting another activity type
                // fails only where it uses the result.
                return (T) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The view with the id in the activity's content, or null.
     */
    public static View find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * The view with the id in the view's subtree (the view itself included), or null.
     */
    public static View find(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * Like find, but a missing view is an error.
     */
    public static View requireView(View view, int id) {
        final View found = view.findViewById(id);
        if (found == null) {
            // The message gives the id in hex.
            throw new IllegalStateException("No view with id 0x" + Integer.toHexString(id));
        }
        return found;
    }

    /**
     * The view with the id under the parent, or, when there is none, what the factory returns (the
     * factory attaches it itself).
     */
    public static View findOrCreate(ViewGroup parent, int id, Supplier<? extends View> factory) {
        final View view = parent.findViewById(id);
        // The new view is not added to the parent here.
        return view != null ? view : factory.get();
    }

    public static View getRootView(View view) {
        return view.getRootView();
    }
}

/*
 * For each generated *Binding class, calls its static inflate by reflection and checks that the
 * root and every public instance field hold views of their declared types. Each non-root view must
 * be the same object that findViewById returns for its id. Then the first non-root bound view is
 * removed from the tree, and calling bind on the same root must fail with a NullPointerException
 * naming that view's resource entry. The final count pins the number of binding classes, so adding
 * or removing one means changing the constant.
 */
package app.fenvedex.amdehaymanot.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ContextThemeWrapper;

import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import app.fenvedex.amdehaymanot.R;

/** Every binding class inflates its layout and hands on its views; bind names a missing one. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    /**
     * The theme wrapper lets layouts that use theme attributes inflate.
     */
    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AmdeHaymanot));

    @Test
    public void everyBindingInflatesItsLayoutAndBindThrowsForAMissingView() throws Exception {
        // list() returns null when the directory is missing, and the loop below then throws
        // NullPointerException.
        String[] classes = new File("target/classes/app/fenvedex/amdehaymanot/databinding").list();
        int checked = 0;
        for (String file : classes) {
            // Only top-level *Binding classes are tested; any other file in the directory is
            // passed over.
            if (!file.endsWith("Binding.class")) continue;
            Class<?> type = Class.forName("app.fenvedex.amdehaymanot.databinding." + file.replace(".class", ""));
            ViewBinding binding = (ViewBinding) type.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            View root = binding.getRoot();
            assertTrue(type.getName(), type.getMethod("getRoot").getReturnType().isInstance(root));

            View firstBound = null;
            // getFields yields public fields, inherited ones included; static fields are skipped
            // below.
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                View view = (View) field.get(binding);
                assertNotNull(type.getSimpleName() + "." + field.getName(), view);
                assertTrue(field.getType().isInstance(view));
                // Fields holding the root itself are compared by identity and are not looked up by
                // id.
                if (view != root) {
                    assertSame(type.getSimpleName() + "." + field.getName(), view, root.findViewById(view.getId()));
                    if (firstBound == null) firstBound = view;
                }
            }
            checked++;
            // A binding whose only views are root still counts, but it has no view to remove.
            if (firstBound == null) continue;

            // the same layout without that view: bind names its id
            String name = root.getResources().getResourceEntryName(firstBound.getId());
            ((ViewGroup) firstBound.getParent()).removeView(firstBound);
            // The view was already detached from the inflated tree, so bind now runs over the same
            // root with one id missing. The entry name was read while the view was still attached.
            Method bind = type.getMethod("bind", View.class);
            try {
                bind.invoke(null, root);
                fail(type.getSimpleName() + " bound without " + name);
            } catch (InvocationTargetException e) {
                // Reflection wraps the failure in InvocationTargetException. Its cause must be a
                // NullPointerException whose message ends with "/" plus the entry name, so for an
                // entry n the message ends with "/n".
                assertTrue(e.getCause().getMessage(), e.getCause() instanceof NullPointerException
                        && e.getCause().getMessage().endsWith("/" + name));
            }
        }
        // This must equal the number of *Binding.class files found, each one counted whether or
        // not it went through the bind check.
        assertEquals(19, checked);
    }
}

/*
 * Checks under Robolectric that the resources the build links agree with the constants compiled
 * into R, and that the manifest declares every compiled Activity and BroadcastReceiver subclass in
 * the app's package. The first test reads R's nested classes by reflection and looks each field up
 * by name. The second walks the compiled class files on disk, loads each class and asks the
 * package manager for it. Both tests gather every mismatch into a list and assert that the list is
 * empty, so one run reports all failures at once.
 */
package app.fenvedex.amdehaymanot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** The build's joins: resources keep R.java's ids, and the manifest declares every component. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyCreatedResourceHasItsRJavaId() throws Exception {
        Resources res = context.getResources();
        int found = 0;
        List<String> wrong = new ArrayList<>();
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                String name = field.getName();
                int linked = res.getIdentifier(name, type.getSimpleName(), context.getPackageName());
                // Resource names containing dots are spelled with underscores in R, so
                // R.style.Theme_AmdeHaymanot is retried as "Theme.AmdeHaymanot" when the first
                // lookup returns 0.
                if (linked == 0) linked = res.getIdentifier(name.replace('_', '.'), type.getSimpleName(), context.getPackageName());
                // A 0 from both spellings means the name resolved to nothing; such fields are
                // neither counted nor compared.
                if (linked == 0) continue; // a resource that the project does not create
                found++;
                // Passing null works because R's fields are static, so this reads the compiled
                // constant itself.
                if (linked != field.getInt(null)) {
                    wrong.add(type.getSimpleName() + "." + name + ": linked 0x" + Integer.toHexString(linked));
                }
            }
        }
        // Requiring more hits than R.id alone has fields keeps the test from passing when almost
        // every lookup fails and the list of wrong ids stays empty.
        assertTrue("no resource of R.java was linked", found > R.id.class.getDeclaredFields().length);
        assertEquals(List.of(), wrong);
    }

    @Test
    public void everyActivityAndReceiverIsDeclared() throws Exception {
        PackageManager pm = context.getPackageManager();
        // This path is relative, so the test must run from the project root after the classes are
        // compiled into target/classes.
        Path root = new File("target/classes").toPath();
        List<String> undeclared = new ArrayList<>();
        int checked = 0;
        try (Stream<Path> files = Files.walk(root.resolve("app/fenvedex/amdehaymanot"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                // For example, target/classes/app/fenvedex/amdehaymanot/X$Y.class becomes
                // app.fenvedex.amdehaymanot.X$Y, so nested classes are checked as well.
                String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                // Passing false loads the class without running its static initializers.
                Class<?> cls = Class.forName(name, false, getClass().getClassLoader());
                ComponentName component = new ComponentName(context, name);
                try {
                    if (Activity.class.isAssignableFrom(cls)) {
                        checked++;
                        pm.getActivityInfo(component, 0);
                    } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
                        checked++;
                        pm.getReceiverInfo(component, 0);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    undeclared.add(name);
                }
            }
        }
        // This guards against walking an empty or wrong directory, which would leave nothing
        // undeclared.
        assertTrue(checked > 0);
        assertEquals(List.of(), undeclared);
    }
}

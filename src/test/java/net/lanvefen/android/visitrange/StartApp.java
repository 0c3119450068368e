/*
 * Launches the main activity, then prints its lifecycle state, toolbar title, drawer entries,
 * navigation destination and the view tree of the fragment on screen. Afterwards it tries to
 * render the whole window into a bitmap. print() walks the view tree depth-first, adding two
 * spaces of indent per level so nesting shows in the output. The rendering step catches every
 * Throwable, so the run always finishes and reports why no image was written.
 */
package net.lanvefen.android.visitrange;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;

import net.lanvefen.android.visitrange.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, its host here, as the launcher would, and prints what the
 * screen shows; saves target/main-screen.png when native graphics work. Not part of the tests:
 * run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The launch intent comes from the package manager, the way the launcher builds it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Idling lets posted fragment transactions and dialogs settle before anything is read.
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Activity: " + activity.getClass().getName() + " (" + activity.getLifecycle().getCurrentState() + ")");
        System.out.println("Toolbar title: " + toolbar.getTitle());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < drawer.size(); i++) {
            // A separator is written only before the second and later titles.
            items.append(i == 0 ? "" : ", ").append(drawer.getItem(i).getTitle());
        }
        System.out.println("Drawer: " + items);
        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        System.out.println("Destination: " + navController.getCurrentDestination().getLabel());
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The nav host's primary navigation fragment is the destination currently shown.
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        print(shown.getView(), "  ");
        // The about dialog is not always shown, so its absence prints nothing.
        DialogFragment about = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AboutDialogFragment");
        if (about != null) {
            System.out.println("Dialog: " + ((TextView) about.getDialog().findViewById(R.id.alertTitle)).getText());
        }
        View window = activity.getWindow().getDecorView();
        try {
            // createBitmap throws when the decor view has zero width or height. The catch below
            // turns that, like any native graphics failure, into a printed note.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window saved: " + png.getAbsolutePath() + " (" + window.getWidth() + "x" + window.getHeight() + ")");
        } catch (Throwable e) {
            System.out.println("No PNG: native graphics do not work here (" + e + ")");
        }
    }

    private static void print(View view, String indent) {
        // Views without an id print no name. Others show their resource entry name after "#".
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        // Both INVISIBLE and GONE count as hidden.
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + view.getClass().getSimpleName() + id + shown);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

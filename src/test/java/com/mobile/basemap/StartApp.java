package com.mobile.basemap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The way to start the app here (README): Robolectric is its host. Starts the backend stand-in on
 * this machine, starts the launcher activity that the manifest names, follows the activities it
 * hands on to, and leaves the screen the user would see under target/start/ (screen.txt, the view
 * tree; screen.png, where the graphics mode draws). Not a test: surefire's default patterns skip it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the JVM's own TLS, which trusts the AMP licence stand-in's certificate (surefire's javax.net.ssl.trustStore):
// Robolectric's Conscrypt provider can't set up JSSE's named groups
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity shown = null;
        for (int hops = 0; intent != null && hops < 5; hops++) {
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            shown = controller.get();
            settle();
            intent = shadowOf(shown).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                intent = null;
            }
        }
        File out = new File(System.getProperty("basemap.start.out", "target/start"));
        out.mkdirs();
        View root = shown.getWindow().getDecorView();
        try (PrintWriter w = new PrintWriter(new File(out, "screen.txt"), "UTF-8")) {
            w.println(shown.getClass().getName());
            dump(root, "", w);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screen of " + shown.getClass().getName() + " written to " + out.getAbsolutePath());
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static void dump(View view, String indent, PrintWriter w) throws IOException {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #").append(view.getId());
            }
        }
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        w.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", w);
            }
        }
    }
}

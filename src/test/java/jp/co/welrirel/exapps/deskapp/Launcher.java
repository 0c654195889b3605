/*
 * Starts one Activity under Robolectric as a home-screen tap would, and reports what came up.
 * start picks the class from the screen property and points the server host property at a local
 * loopback server. It builds the Activity through its lifecycle, then alternates looper idling
 * with hostGl, so any GLSurfaceView renderer gets a surface and three frames on a recording GL. It
 * then walks each window root with print, lists dialogs, the latest toast and started intents, and
 * renders each root to a PNG with writePng. A finally block stops the server and puts back the
 * earlier host property on every path out.
 */
package jp.co.welrirel.exapps.deskapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.welrirel.stub.server.LoopbackServer;
import jp.co.welrirel.stubs.gl.RecordingGL;
import jp.co.welrirel.NativeGraphics;
import org.junit.experimental.categories.Category;

/**
 * The program's start: builds DeskApp (or the Activity that -Dscreen names) with the launcher
 * intent under Robolectric, plays the GL host for any GL view, prints the visible windows, views,
 * texts and dialogs, and writes a PNG of each window under target/screens/.
 * <p>
 * Run: {@code mvn -q test -Dtest=Launcher -Dscreen=desk}. -Dscreen takes {@code desk} or an
 * Activity class name (full, or relative to {@code jp.co.welrirel.}). The device is Robolectric's
 * plain one, so the desk's device check stays in force.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Category(NativeGraphics.class)
@Config(qualifiers = "w480dp-h800dp")
public class Launcher {

    /**
     * Class that the default screen value desk resolves to; any other value goes through the
     * prefix rule in start.
     */
    private static final String DESK = "jp.co.welrirel.exapps.deskapp.DeskApp";

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "desk");
        // Example: desk gives DESK, jp.co.x.Foo is used as is, and exapps.tools.ToolApp becomes
        // jp.co.welrirel.exapps.tools.ToolApp. Only a leading jp. counts as a full name.
        String name = screen.equals("desk") ? DESK
                : screen.startsWith("jp.") ? screen : "jp.co.welrirel." + screen;
        Context app = RuntimeEnvironment.getApplication();

        // 1. What the run needs from stubs/: the loopback server as the server host.
        String hostBefore = System.getProperty(LoopbackServer.HOST_PROPERTY);
        // The old value was read just above because this call changes what the server host
        // property points at; the finally block puts it back, clearing it if it was null.
        LoopbackServer server = new LoopbackServer().start().useAsServerHost();
        System.out.println("== start " + name + " (server " + server.hostAndPort() + ", model "
                + android.os.Build.MODEL + ")");
        // Everything after the server has started sits in this try, so each return below still
        // reaches server.stop.
        try {
            // 2. The Activity with the launcher intent.
            Class<?> found;
            try {
                found = Class.forName(name);
            } catch (ClassNotFoundException e) {
                // Not in the build yet (pom.xml excludes): nothing to start.
                System.out.println("!! " + name + " is not in the build");
                // assumeTrue with false throws, so JUnit reports the test as skipped; the return
                // is needed because the compiler does not know that, and found would be
                // unassigned.
                Assume.assumeTrue(name + " is not in the build", false);
                return;
            }
            // Erasure means this cast is not checked at run time, so a class that is not an
            // Activity is not caught here.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) found;
            // Same action, category and component that a launcher sends, so code that reads
            // getIntent sees a launch.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName(app, name);
            ActivityController<? extends Activity> controller;
            Activity activity;
            try {
                // setup drives create, start, postCreate, resume and visible; a RuntimeException
                // from any of them ends the run with a printed trace rather than a failed test.
                controller = Robolectric.buildActivity(type, intent).setup();
                activity = controller.get();
            } catch (RuntimeException e) {
                System.out.println("!! start failed: " + e);
                e.printStackTrace(System.out);
                return;
            }
            // The first idle lets start-up work posted to the main looper run before the GL views
            // are searched; the second runs whatever the frames posted.
            idle();
            hostGl(activity.getWindow().getDecorView());
            idle();

            // 3. Windows, views, texts and dialogs.
            List<View> windows = new ArrayList<View>(WindowManagerGlobal.getInstance().getWindowViews());
            System.out.println("== windows: " + windows.size());
            for (int i = 0; i < windows.size(); i++) {
                View root = windows.get(i);
                System.out.println("-- window " + i + " " + root.getClass().getSimpleName()
                        + (root.isShown() ? "" : " (hidden)"));
                print(root, "  ");
            }
            // getShownDialogs includes dialogs shown earlier and since dismissed, hence the
            // showing or closed mark.
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            System.out.println("== dialogs: " + dialogs.size());
            for (Dialog dialog : dialogs) {
                System.out.println("-- " + dialog.getClass().getSimpleName()
                        + (dialog.isShowing() ? " (showing)" : " (closed)"));
                if (dialog.getWindow() != null) {
                    printTexts(dialog.getWindow().getDecorView(), "  ");
                }
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            }
            // getNextStartedActivity removes the intent it returns, so looping until null prints
            // each started intent once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            while (next != null) {
                System.out.println("== started: " + next);
                next = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("== finishing: " + activity.isFinishing());

            // 4. A PNG of each window's root view.
            File dir = new File(System.getProperty("screens.dir", "target/screens"));
            dir.mkdirs();
            for (int i = 0; i < windows.size(); i++) {
                // Window 0 of screen desk gives desk.png, later windows desk-1.png, desk-2.png;
                // dots become underscores, so a.B gives a_B.png.
                String file = screen.replace('.', '_') + (i == 0 ? "" : "-" + i) + ".png";
                writePng(windows.get(i), new File(dir, file));
            }
        } finally {
            server.stop();
            // Tests that run after this one in the same JVM get the server host they had.
            if (hostBefore == null) {
                System.clearProperty(LoopbackServer.HOST_PROPERTY);
            } else {
                System.setProperty(LoopbackServer.HOST_PROPERTY, hostBefore);
            }
        }
    }

    /** Runs the main looper, giving background tasks (AsyncTask threads) a few short turns. */
    private static void idle() throws InterruptedException {
        // Five rounds of idle plus a 20 ms sleep give other threads about 100 ms to post results;
        // the last idle runs what they posted during the final sleep.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the GL host: gives each GL view's renderer a surface and a few frames on a recording GL. */
    private static void hostGl(View view) throws Exception {
        // Depth-first from the decor view: a GLSurfaceView is hosted and not descended into, and
        // other ViewGroups are walked child by child.
        if (view instanceof GLSurfaceView) {
            Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
            field.setAccessible(true);
            GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(view);
            if (renderer == null) {
                return;
            }
            RecordingGL recorder = new RecordingGL();
            GL11 gl = RecordingGL.create(recorder);
            // A view not yet laid out reports 0, so a floor of 1 keeps the surface size positive:
            // 0x0 becomes 1x1.
            int width = Math.max(view.getWidth(), 1);
            int height = Math.max(view.getHeight(), 1);
            try {
                // Callbacks follow GLSurfaceView's order: created, changed with the size, then
                // frames; null takes the place of the EGL config.
                renderer.onSurfaceCreated(gl, null);
                renderer.onSurfaceChanged(gl, width, height);
                for (int i = 0; i < 3; i++) {
                    renderer.onDrawFrame(gl);
                    idle();
                }
            } catch (RuntimeException e) {
                System.out.println("!! GL frame failed: " + e);
                e.printStackTrace(System.out);
            }
            // A TreeMap sorts the call names, so two glClear calls and one glViewport print as
            // {glClear=2, glViewport=1} on every run.
            Map<String, Integer> counts = new TreeMap<String, Integer>();
            for (RecordingGL.Call call : recorder.calls()) {
                Integer n = counts.get(call.name);
                counts.put(call.name, n == null ? 1 : n + 1);
            }
            System.out.println("== GL " + view.getClass().getSimpleName() + " " + width + "x" + height
                    + ", 3 frames: " + counts);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hostGl(group.getChildAt(i));
            }
        }
    }

    /**
     * Prints one line per visible view, indented two more spaces per level: class name, id entry
     * name, size and the quoted text of a non-empty TextView. A view that is not VISIBLE is left
     * out with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getName();
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for an id with no resource entry, such as a
                // generated one; the id is then shown in hex.
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                line += " #" + Integer.toHexString(view.getId());
            }
        }
        line += " " + view.getWidth() + "x" + view.getHeight();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Like print, but only non-empty TextViews, all at one indent, so a dialog shows as a flat
     * list of its texts.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " \""
                    + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static void writePng(View root, File file) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        // Only a root with a missing side is measured and laid out exactly, falling back to 480 by
        // 800; a root already laid out is drawn as is.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value 100 has no effect; closing in finally keeps a
            // failed compress from leaving the file open.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("== png: " + file.getPath() + " " + width + "x" + height);
    }
}

/*
 * Stand-in for the phone and the player's finger: runs the app in Robolectric, its host.
 * It launches an activity (the manifest's launcher, or -Dconsole.activity=NAME, NAME full or
 * ".Relative" to the package) and runs the commands of -Dconsole.script (a file, or commands
 * separated by ';' or new lines):
 *   tap X Y      finger down and up at screen pixel X,Y (on the top dialog if one shows)
 *   back         the Back key
 *   press TEXT   clicks the button labelled TEXT in the showing dialogs or the screen
 *   wait MS      lets MS milliseconds pass (the app's clock and real time for its threads)
 *   show [FILE]  prints the foreground activity, showing dialogs, the visible views with their
 *                texts (a WebView with the URL it was given last), the sounds played since the last
 *                show and the music playing, and writes
 *                a PNG of the screen (default target/console/screen-N.png)
 * Run: mvn -q test -Dtest=Console -Dconsole.script="wait 2500; show"
 * Like a phone it creates a SurfaceView's surface while the view shows in the resumed activity
 * (drawn into a bitmap that the PNG shows), reports finished sound loads, plays media and gives
 * the top activity its window focus back when the last showing dialog closes.
 */
package console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Console.PhoneSurfaceView.class, Console.PhoneSoundPool.class})
public class Console {
    static final List<String> sounds = Collections.synchronizedList(new ArrayList<>());
    final List<MediaPlayer> players = new ArrayList<>();
    final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    final Set<PhoneSurface> created = new HashSet<>();
    Application app;
    int shots;
    boolean dialogShown;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every media source reports a fixed duration of 60000 ms and no preparation delay, unlike
        // a phone, where the duration comes from the file itself.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String name = System.getProperty("console.activity", "");
        String script = System.getProperty("console.script", "show");
        if (new File(script).isFile()) script = new String(Files.readAllBytes(new File(script).toPath()), "UTF-8");
        Intent intent;
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
            intent = new Intent(main).setClassName(app.getPackageName(), info.activityInfo.name);
        } else {
            intent = new Intent().setClassName(app.getPackageName(), name.startsWith(".") ? app.getPackageName() + name : name);
        }
        System.out.println("launch " + intent.getComponent().getClassName());
        try {
            launch(intent);
            settle();
            for (String line : script.split("[;\n]")) {
                line = line.trim();
                if (stack.isEmpty()) break;
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                command(line);
                settle();
            }
        } finally {
            surfaces(null);
            while (!stack.isEmpty()) {
                stack.pop().close();
            }
        }
    }

    void command(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        Dialog dialog = topDialog();
        if (w[0].equals("tap")) {
            String[] xy = arg.split("\\s+");
            float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
            Window.Callback target = dialog != null ? dialog : top();
            touch(target, MotionEvent.ACTION_DOWN, x, y);
            step(50);
            touch(target, MotionEvent.ACTION_UP, x, y);
        } else if (w[0].equals("back")) {
            // Calls onBackPressed directly and sends no Back key event. Key listeners and
            // onKeyDown/onKeyUp of the activity or dialog never see it, unlike on a phone.
            if (dialog != null) dialog.onBackPressed(); else top().onBackPressed();
        } else if (w[0].equals("press")) {
            View button = null;
            for (Dialog d : showingDialogs()) {
                if (button == null) button = find(d.getWindow().getDecorView(), arg);
            }
            if (button == null) button = find(top().getWindow().getDecorView(), arg);
            if (button == null) throw new IllegalArgumentException("no button labelled " + arg);
            button.performClick();
        } else if (w[0].equals("wait")) {
            long end = System.currentTimeMillis() + Long.parseLong(arg);
            while (System.currentTimeMillis() < end && !stack.isEmpty()) step(20);
        } else if (w[0].equals("show")) {
            show(arg.isEmpty() ? "target/console/screen-" + (++shots) + ".png" : arg);
        } else {
            throw new IllegalArgumentException("unknown command " + line);
        }
    }

    void touch(Window.Callback target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Lets ms pass: real time for the app's own threads, the app's clock for its handlers. */
    void step(long ms) throws Exception {
        Thread.sleep(ms);
        // Real time passes first and the main looper's clock catches up afterwards. Threads and
        // handlers therefore do not advance side by side as on a phone.
        ShadowLooper.shadowMainLooper().idleFor(ms, TimeUnit.MILLISECONDS);
        settle();
    }

    Activity top() {
        return stack.peek().get();
    }

    void launch(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("(nothing on this phone handles " + intent + ")");
                return;
            }
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            surfaces(null);
            below.pause();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(type, intent).setup());
        if (below != null && !below.get().isFinishing()) below.stop();
    }

    /** Starts what the app asked to start, ends what finished, resumes the top, makes surfaces. */
    void settle() throws Exception {
        for (boolean changed = true; changed && !stack.isEmpty(); ) {
            ShadowLooper.shadowMainLooper().idle();
            changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                launch(next);
                changed = true;
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing()) {
                    boolean wasTop = c == stack.peek();
                    if (wasTop) surfaces(null);
                    c.close();
                    stack.remove(c);
                    if (stack.isEmpty()) System.out.println("(the app has no activity left)");
                    if (wasTop && !stack.isEmpty()) {
                        try {
                            shadowOf(top()).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                        } catch (RuntimeException notStartedForResult) {
                        }
                        stack.peek().restart().resume();
                    }
                    changed = true;
                }
            }
        }
        // Focus is only handed back, on the step where the last showing dialog goes away. This
        // code never itself sends a focus loss when a dialog opens.
        if (!stack.isEmpty() && dialogShown && topDialog() == null) stack.peek().windowFocusChanged(true);
        dialogShown = topDialog() != null;
        if (!stack.isEmpty()) surfaces(top());
    }

    /** Like a phone, only the shown SurfaceViews of the resumed activity (or none) have a surface. */
    void surfaces(Activity resumed) {
        List<PhoneSurface> now = new ArrayList<>();
        if (resumed != null) collect(resumed.getWindow().getDecorView(), now);
        for (PhoneSurface s : new ArrayList<>(created)) {
            if (!now.contains(s)) {
                created.remove(s);
                for (SurfaceHolder.Callback cb : new ArrayList<>(s.getCallbacks())) cb.surfaceDestroyed(s);
            }
        }
        for (PhoneSurface s : now) {
            if (created.add(s)) {
                for (SurfaceHolder.Callback cb : new ArrayList<>(s.getCallbacks())) {
                    cb.surfaceCreated(s);
                    // surfaceChanged is sent once, with the view's size at creation. Later size
                    // changes of the view send none, unlike a phone, which reports each change.
                    cb.surfaceChanged(s, 1, s.view.getWidth(), s.view.getHeight());
                }
            }
        }
    }

    void collect(View v, List<PhoneSurface> out) {
        if (!v.isShown()) return;
        if (v instanceof SurfaceView) out.add((PhoneSurface) ((SurfaceView) v).getHolder());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    List<Dialog> showingDialogs() {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) out.add(0, d);
        }
        return out;
    }

    Dialog topDialog() {
        List<Dialog> d = showingDialogs();
        return d.isEmpty() ? null : d.get(0);
    }

    View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && v.isClickable() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    void show(String png) throws Exception {
        Activity a = top();
        System.out.println("activity " + a.getClass().getName());
        print(a.getWindow().getDecorView(), "  ");
        for (Dialog d : showingDialogs()) {
            System.out.println("dialog " + d.getClass().getName());
            print(d.getWindow().getDecorView(), "  ");
        }
        synchronized (sounds) {
            System.out.println("sounds " + sounds);
            sounds.clear();
        }
        for (MediaPlayer p : players) {
            ShadowMediaPlayer s = shadowOf(p);
            if (s.getState() == ShadowMediaPlayer.State.STARTED) {
                System.out.println("music " + name(s.getSourceResId()) + " playing");
            }
        }
        View decor = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        List<PhoneSurface> surfaces = new ArrayList<>();
        collect(decor, surfaces);
        for (PhoneSurface s : surfaces) s.drawOn(canvas);
        for (Dialog d : showingDialogs()) {
            View dv = d.getWindow().getDecorView();
            int[] at = new int[2];
            dv.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            dv.draw(canvas);
            canvas.restore();
        }
        File file = new File(png).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png " + file);
    }

    void print(View v, String indent) {
        if (!v.isShown()) return;
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) line.append(" #").append(name(v.getId()));
        line.append(" [").append(at[0]).append(',').append(at[1]).append(' ')
            .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof WebView) line.append(" url ").append(shadowOf((WebView) v).getLastLoadedUrl());
        System.out.println(line);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    String name(int id) {
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return Integer.toString(id);
        }
    }

    /** A SurfaceView whose surface is a bitmap the app draws into from any thread. */
    @Implements(SurfaceView.class)
    public static class PhoneSurfaceView extends ShadowSurfaceView {
        @RealObject SurfaceView view;
        PhoneSurface holder;

        @Implementation
        protected SurfaceHolder getHolder() {
            if (holder == null) holder = new PhoneSurface(view);
            return holder;
        }
    }

    static class PhoneSurface extends ShadowSurfaceView.FakeSurfaceHolder {
        final SurfaceView view;
        final ReentrantLock lock = new ReentrantLock();
        Bitmap bitmap;

        PhoneSurface(SurfaceView view) {
            this.view = view;
        }

        @Override
        public Canvas lockCanvas() {
            lock.lock();
            // A new bitmap is made whenever the view's size differs, so what was drawn before a
            // resize is lost. Views of zero size get a 1x1 bitmap.
            if (bitmap == null || bitmap.getWidth() != view.getWidth() || bitmap.getHeight() != view.getHeight()) {
                bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // Only releases the lock taken in lockCanvas and posts nothing to a display. The
            // drawing is only seen when show copies the bitmap onto its PNG, and the same bitmap
            // is kept from frame to frame.
            lock.unlock();
        }

        void drawOn(Canvas canvas) {
            lock.lock();
            try {
                int[] at = new int[2];
                view.getLocationOnScreen(at);
                if (bitmap != null) canvas.drawBitmap(bitmap, at[0], at[1], null);
            } finally {
                lock.unlock();
            }
        }
    }

    /** Reports each load as finished, as the phone does shortly after load(), and logs plays. */
    @Implements(SoundPool.class)
    public static class PhoneSoundPool extends ShadowSoundPool {
        final Map<Integer, Integer> resources = new ConcurrentHashMap<>();

        @Implementation
        protected int load(Context context, int resId, int priority) {
            int id = super.load(context, resId, priority);
            resources.put(id, resId);
            // Every load is reported as a success, posted to the main looper, even where a phone
            // would report a failed load.
            new Handler(Looper.getMainLooper()).post(() -> notifyResourceLoaded(resId, true));
            return id;
        }

        @Implementation
        protected int _play(int soundID, float left, float right, int priority, int loop, float rate, int playerIId) {
            Integer resId = resources.get(soundID);
            // Only sounds loaded through this overload of load are named in the log. A play of any
            // other sound ID passes through unrecorded.
            if (resId != null) sounds.add(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(resId));
            return super._play(soundID, left, right, priority, loop, rate, playerIId);
        }
    }
}

/*
 * Drives the game's activities under Robolectric the way a player would. Taps on the title screen
 * and in GameActivity are given in 320×480 design coordinates and scaled to the emulated display.
 * The Intent each tap starts is read back and built into the next activity. The helpers wait on
 * wall-clock time, sleeping between main-looper idles, so work outside the test thread can run
 * while shots, flashes and countdowns play out. Progress kept by SettingsDbHelper links the
 * screens: tests seed it to offer Continue, and check it after quitting or clearing a chapter.
 */
package com.elroria.findtheasanuma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.garbevan.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game's jobs, played through its own activities; the test stands in for the phone
 * (it gives GameView its surface) and the player's finger.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /**
     * Rebuilt before each test; tapTitleButton reads its display size and the activities it
     * started.
     */
    private TitleActivity title;

    @Before
    public void openTitle() {
        // setup() takes the activity through create, start and resume, so it can take touches at
        // once.
        title = Robolectric.buildActivity(TitleActivity.class).setup().get();
    }

    @Test
    public void launcherLeadsThroughTheStartScreenToTheTitle() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs every main-looper task due within three seconds of the Robolectric clock, which
        // includes the splash starting MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity start = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        start.findViewById(R.id.start_button).performClick();
        assertEquals(TitleActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newGameStartsAtStageZeroWithFiveBullets() {
        // With nothing saved, the tap at design y 264 starts the game directly; game() fails if
        // the Intent is for another activity.
        GameActivity game = game(tapTitleButton(264));
        assertEquals(0, game.gameView.stage);
        assertEquals(5, game.gameView.chances);
    }

    @Test
    public void continueResumesTheSavedStageOrStartsAnew() {
        // Stage 7 with 3 bullets saved, so the same tap now opens a Continue dialog instead of
        // starting a game.
        new SettingsDbHelper(title).saveProgress(7, 3);
        tapTitleButton(264);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's follow-up work runs on the main looper; idling first makes the started
        // Intent readable.
        shadowOf(Looper.getMainLooper()).idle();
        GameActivity resumed = game(shadowOf(title).getNextStartedActivity());
        assertEquals(7, resumed.gameView.stage);
        assertEquals(3, resumed.gameView.chances);

        // Resumed by hand, as on coming back from the game, before the second tap.
        title.onResume();
        tapTitleButton(264);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, game(shadowOf(title).getNextStartedActivity()).gameView.stage);
    }

    @Test
    public void aHitGivesTwoUpToFiveAndAMissCostsOne() throws Exception {
        // Stage 1 with five bullets: a hit gives two, capped at five (5 + 2 = 7 becomes 5), and
        // the stage moves to 2.
        GameActivity game = play(1, 5);
        shoot(game, 40, 156);
        assertEquals(5, game.gameView.chances);
        assertEquals(2, game.gameView.stage);
        // the left button, once the win flash is over, starts the next stage
        idleFor(700);
        // 700 ms after the hit the flash is over, so this tap starts the next stage; 2500 ms
        // covers its countdown. The shot at (200, 40) then misses: 5 bullets become 4.
        shoot(game, 60, 400);
        idleFor(2500);
        shoot(game, 200, 40);
        assertEquals(4, game.gameView.chances);
        assertEquals(0, game.gameView.gameState);
    }

    @Test
    public void quittingAfterAWinKeepsTheProgressForContinue() throws Exception {
        GameActivity game = play(1, 2);
        shoot(game, 40, 156);
        idleFor(700);
        // After the win flash, the tap at x 240 on the same row quits rather than continuing;
        // waitFor gives the finish time to happen.
        shoot(game, 240, 400);
        waitFor(() -> game.isFinishing());
        // The settings map holds progress as strings, read back through a fresh helper on the same
        // database.
        assertEquals("2", new SettingsDbHelper(title).getSettings().get("continue"));
        assertEquals("3", new SettingsDbHelper(title).getSettings().get("bullet"));
        tapTitleButton(264);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theLastMissedBulletEndsInTheResultScreen() throws Exception {
        // One bullet left, so the miss at (200, 40) ends the game.
        GameActivity game = play(1, 1);
        shoot(game, 200, 40);
        assertEquals(2, game.gameView.gameState);
        waitFor(() -> game.isFinishing());
        Intent result = shadowOf(game).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        // Any touch-down on the result screen finishes it.
        screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aHitOnTheLastStageShowsTheEnding() throws Exception {
        // A hit here sets gameState 4. endingView is filled in later, so it is polled, and the
        // activity must still be open.
        GameActivity game = play(52, 5);
        shoot(game, 291, 148);
        assertEquals(4, game.gameView.gameState);
        waitFor(() -> game.endingView != null);
        assertFalse(game.isFinishing());
        assertNotNull(game.endingView);
    }

    @Test
    public void clearingAChapterUnlocksItsPicture() throws Exception {
        GameActivity game = play(5, 5);
        // Clearing stage 5 writes pic1 = "1". MyRankActivity reads the same settings into rankMap,
        // where pic2 is still "0".
        shoot(game, 135, 220);
        assertEquals("1", new SettingsDbHelper(title).getSettings().get("pic1"));
        MyRankActivity book = Robolectric.buildActivity(MyRankActivity.class).setup().get();
        assertEquals("1", book.rankMap.get("pic1"));
        assertEquals("0", book.rankMap.get("pic2"));
    }

    @Test
    public void achievementsOfflineSayNotSignedIn() {
        // With no sign-in, the button at y 320 shows a dialog with the not-signed-in text and
        // starts no activity.
        tapTitleButton(320);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView message = dialog.findViewById(R.id.TextView01);
        assertEquals(title.getString(R.string.PN_UI_SERVERERROR_not_signed_in_message), message.getText().toString());
        assertNull(shadowOf(title).getNextStartedActivity());
        // OK closes the dialog, and the title gets its window focus back, as on a phone
        dialog.findViewById(R.id.PositiveButton).performClick();
        title.onWindowFocusChanged(true);
        // With the dialog closed and focus back, the title takes taps again: y 410 starts
        // CrewAppActivity.
        assertEquals(CrewAppActivity.class.getName(), tapTitleButton(410).getComponent().getClassName());
    }

    @Test
    public void theLastButtonOpensTheCrewApp() {
        assertEquals(CrewAppActivity.class.getName(), tapTitleButton(410).getComponent().getClassName());
    }

    /** Taps the title's button at design height y and returns the activity it started, if any. */
    private Intent tapTitleButton(int y) {
        // Scales design coordinates to the display. On a 480×800 screen, x 100 becomes 150 and y
        // 264 becomes 440.
        double scaleX = title.getWindowManager().getDefaultDisplay().getWidth() / 320.0;
        double scaleY = title.getWindowManager().getDefaultDisplay().getHeight() / 480.0;
        title.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) (100 * scaleX), (float) (y * scaleY), 0));
        // Returns null if the tap started nothing. Reading an Intent removes it, so a later call
        // sees only newer starts.
        return shadowOf(title).getNextStartedActivity();
    }

    private static GameActivity game(Intent intent) {
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    /** Starts the stage, gives the game loop its surface as the phone does, and waits out the countdown. */
    private GameActivity play(int stage, int bullets) throws Exception {
        // The stage and bullet extras skip the title menu and any saved progress.
        GameActivity game = game(new Intent(title, GameActivity.class).putExtra("stage", stage).putExtra("bullet", bullets));
        game.gameView.surfaceCreated((android.view.SurfaceHolder) null);
        // 2500 ms of real time, with main-looper idles, lets the countdown end before any shot is
        // taken.
        idleFor(2500);
        return game;
    }

    private static void shoot(GameActivity game, int x, int y) {
        double scaleX = game.getWindowManager().getDefaultDisplay().getWidth() / 320.0;
        double scaleY = game.getWindowManager().getDefaultDisplay().getHeight() / 480.0;
        float px = (float) (x * scaleX), py = (float) (y * scaleY);
        // Down then up at the same point, as one tap.
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, px, py, 0));
    }

    private static void idleFor(long ms) throws Exception {
        // Waits on the wall clock, running due main-looper tasks every 20 ms; the sleep lets other
        // threads advance.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after ten seconds with "timed out". A condition already true returns without
        // idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

package com.ixteto.fenvitec15.main;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.preference.PreferenceManager;

import app.fenvitec.render.Card;
import app.fenvitec.render.Transform;
import app.game.GameConfig;
import app.game.TurnController;
import app.game2.GameState;
import app.game2.Player;
import app.render.GameView;

import com.ixteto.fenvitec15.R;
import com.ixteto.fenvitec15.res.ResultsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayMatchTest {

    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void playsARound() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pref_speed_i", 2).commit();
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity a = c.get();
        GameView view = a.findViewById(R.id.gameView);
        view.renderer.onSurfaceCreated(null, null);
        view.renderer.onSurfaceChanged(null, 480, 800);
        long t0 = System.currentTimeMillis();
        int plays = 0;
        while (System.currentTimeMillis() - t0 < 120000) {
            idle(100);
            Intent next = shadowOf(a).peekNextStartedActivityForResult() == null ? null : shadowOf(a).peekNextStartedActivityForResult().intent;
            if (next != null) { System.out.println("RESULTS after " + (System.currentTimeMillis()-t0) + " ms, plays " + plays); break; }
            TurnController tc = TurnController.getInstance();
            if ((System.currentTimeMillis()-t0) % 2000 < 100) System.out.println("t=" + (System.currentTimeMillis()-t0) + " cur=" + GameState.getInstance().currentPlayer + " wait=" + (tc!=null && tc.isWaitingForInput()) + " table=" + GameState.getInstance().table.size()+ " hand0=" + GameState.getInstance().getPlayer(0).hand.size());
            if (tc != null && tc.isWaitingForInput()) {
                Player p = GameState.getInstance().getPlayer(0);
                Card card;
                synchronized (p.hand) { card = p.hand.isEmpty() ? null : p.hand.get(0); }
                if (card == null) continue;
                float sx = card.x * GameConfig.screenWidth / GameConfig.scaleX;
                float sy = (GameConfig.scaleY - card.y) * GameConfig.screenHeight / GameConfig.scaleY;
                long now = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sx, sy, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, sx, sy, 0));
                plays++;
                idle(700);
                androidx.fragment.app.Fragment f = a.getSupportFragmentManager().findFragmentByTag("sols");
                if (f != null) { System.out.println("PICKER"); android.widget.ListView lv = (android.widget.ListView) f.getView(); lv.performItemClick(null, 0, 0); idle(500);}
            }
        }
        System.out.println("table " + GameState.getInstance().table.size());
    }
}

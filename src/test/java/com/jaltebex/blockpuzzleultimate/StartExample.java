package com.jaltebex.blockpuzzleultimate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app under Robolectric (its host here), plays GLSurfaceView's part until
 * the home screen opens, and prints what it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        Host host = Host.home();
        PuzzleGameScreen screen = host.screen();
        System.out.println("state: " + screen.state + " (HOME)");
        for (int k = 0; k < screen.rankInfos.length; k++) {
            System.out.println("stage " + k + ": " + screen.rankInfos[k].rankName + ", "
                    + screen.rankInfos[k].levelCount + " levels");
        }
        System.out.println("gold: " + GameActivity.save.getGold());
    }
}

/*
 * Drives the game headlessly from the menu through level 1 and checks both the score label and the
 * score table. Preferences are cleared before each test, so scores stored by earlier runs cannot
 * reach the table. winLevelOne always returns to the menu, which lets a test win several times in
 * a row. tableScore reads the table back by matching labels that share a row's y position.
 */
package com.drasavio.xonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import ads.AdListener;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import org.junit.Before;
import org.junit.Test;

public class ScoreTest {
    Xonix xonix;

    @Before
    public void startInMenu(){
        Headless.clearPreferences();
        this.xonix = Headless.create(mock(AdListener.class));
    }

    /**
     * The score column of that rank's row in the table.
     */
    String tableScore(int rank){
        // NaN is unequal to every y, including itself, so no label counts as a score until the
        // rank label has been seen.
        float y = Float.NaN;
        String score = null;
        for(Actor actor : this.xonix.uiGroup.getChildren()){
            if(actor instanceof Label && ((Label)actor).getText().toString().equals(rank + ".")){
                y = actor.getY();
            }else if(actor instanceof Label && actor.getY() == y){
                score = ((Label)actor).getText().toString();
            }
        }
        return score;
    }

    @Test
    public void scoreLabelShowsTheScoreAfterAFill(){
        Headless.startLevel(this.xonix, 1);
        Headless.crossField(this.xonix, 0);
        assertTrue(this.xonix.score > 0);
        assertTrue(this.xonix.uiGroup.getChildren().contains(this.xonix.scoreLabel, true));
        assertEquals("Score: " + this.xonix.score, this.xonix.scoreLabel.getText().toString());
    }

    /**
     * Wins level 1 from the menu with the first rows filled, closes the dialog, goes back to the
     * menu, and returns the score.
     */
    int winLevelOne(int filledRows){
        Headless.startLevel(this.xonix, 1);
        Headless.crossField(this.xonix, filledRows);
        // Extra frames let the win settle before the score is read and the dialog is closed.
        Headless.frames(this.xonix, 60);
        int score = this.xonix.score;
        Headless.press(this.xonix, "CLOSE");
        // BACK from the level returns to the menu, so the next call can start level 1 again.
        this.xonix.keyDown(Input.Keys.BACK);
        return score;
    }

    @Test
    public void scoreTableListsWinsHighestFirst(){
        int first = this.winLevelOne(12);
        int second = this.winLevelOne(10);
        Headless.click(this.xonix, Headless.find(this.xonix, "bMenu2"));
        assertEquals("scores", this.xonix.screenState);
        // Two fewer filled rows must give a smaller but nonzero score, or the order check below
        // would prove nothing.
        assertTrue(second > 0 && second < first);
        assertEquals(Integer.toString(first), this.tableScore(1));
        assertEquals(Integer.toString(second), this.tableScore(2));
    }
}

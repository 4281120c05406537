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
     * Fills the first rows, parks a frozen anti-xonix on row 13, column 2, and holds up until the
     * player has crossed the rest of the field and the end delay has passed.
     */
    void crossField(int filledRows){
        for(int cell = 0; cell < filledRows * this.xonix.gridColumns; ++cell){
            this.xonix.cellValues.set(cell, 2);
        }
        GameObject enemy = (GameObject)this.xonix.enemies.get(0);
        enemy.movable = false;
        enemy.posX = this.xonix.fieldOriginX + 2 * this.xonix.cellSize;
        enemy.posY = this.xonix.screenHeight - (this.xonix.fieldOriginY + 13 * this.xonix.cellSize);
        Headless.hold(Input.Keys.UP, true);
        Headless.frames(this.xonix, 150);
        Headless.hold(Input.Keys.UP, false);
    }

    /**
     * The score column of that rank's row in the table.
     */
    String tableScore(int rank){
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
        this.crossField(0);
        assertTrue(this.xonix.score > 0);
        assertTrue(this.xonix.uiGroup.getChildren().contains(this.xonix.scoreLabel, true));
        assertEquals("Score: " + this.xonix.score, this.xonix.scoreLabel.getText().toString());
    }

    @Test
    public void scoreTableListsWinsHighestFirst(){
        Headless.startLevel(this.xonix, 1);
        this.crossField(12);
        int first = this.xonix.score;
        Headless.press(this.xonix, "CLOSE");
        this.xonix.keyDown(Input.Keys.BACK);
        Headless.startLevel(this.xonix, 1);
        this.crossField(10);
        int second = this.xonix.score;
        Headless.press(this.xonix, "CLOSE");
        this.xonix.keyDown(Input.Keys.BACK);
        Headless.click(this.xonix, Headless.find(this.xonix, "bMenu2"));
        assertEquals("scores", this.xonix.screenState);
        assertTrue(second > 0 && second < first);
        assertEquals(Integer.toString(first), this.tableScore(1));
        assertEquals(Integer.toString(second), this.tableScore(2));
    }
}

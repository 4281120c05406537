/*
 * Plays whole rounds in the headless game: it moves the player with keys and swipes, fills the
 * field, and checks lives, bonuses, monsters, weather, levels, the timer and saved scores. Tests
 * drive it with held keys and frame counts at 0.02 s per frame. They reach into the game's fields
 * to place or freeze enemies, set cells, or shorten timers, and then assert on the fields and
 * labels that follow. Cell values follow the game's scheme as the tests use it: 0 open, 1 trail, 2
 * filled.
 */
package com.drasavio.xonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import ads.AdListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import org.junit.Before;
import org.junit.Test;

public class PlayTest {
    Xonix xonix;

    @Before
    public void startInMenu(){
        Headless.clearPreferences();
        this.xonix = Headless.create(mock(AdListener.class));
    }

    /**
     * Restarts the game with levels up to that one unlocked.
     */
    void unlock(int level){
        // The game reads the unlocked level while it is created, so the game is rebuilt after the
        // value is flushed.
        Gdx.app.getPreferences("xonix").putInteger("level", level).flush();
        this.xonix = Headless.create(mock(AdListener.class));
    }

    int cell(int row, int column){
        // Row-major lookup: with 30 columns, row 2, column 0 is index 60. The cast unboxes from
        // the untyped array.
        return (Integer)this.xonix.cellValues.get(row * this.xonix.gridColumns + column);
    }

    @Test
    public void keysMoveOneCellPerStepAndSpaceStops(){
        Headless.startLevel(this.xonix, 1);
        float x = this.xonix.playerObject.posX;
        Headless.hold(Input.Keys.D, true);
        Headless.frames(this.xonix, 2);
        // Two frames reach x + 8, half of a 16-pixel cell, so the player moves in equal steps and
        // completes a cell in moveSteps frames.
        assertEquals(x + 8, this.xonix.playerObject.posX, 0);
        Headless.frames(this.xonix, this.xonix.moveSteps - 2);
        assertEquals(x + 16, this.xonix.playerObject.posX, 0);
        Headless.frames(this.xonix, 2);
        Headless.hold(Input.Keys.D, false);
        Headless.hold(Input.Keys.SPACE, true);
        Headless.frames(this.xonix, 10);
        // Space stops the player only after the step already begun finishes at the next cell edge,
        // two cells from the start.
        assertEquals(x + 32, this.xonix.playerObject.posX, 0);
        Headless.hold(Input.Keys.SPACE, false);
        Headless.hold(Input.Keys.LEFT, true);
        Headless.frames(this.xonix, this.xonix.moveSteps);
        assertEquals(x + 16, this.xonix.playerObject.posX, 0);
    }

    @Test
    public void swipePastAnEighthOfTheHeightSetsTheDirection(){
        Headless.startLevel(this.xonix, 1);
        when(Headless.input.justTouched()).thenReturn(true);
        when(Headless.input.isTouched()).thenReturn(true);
        when(Headless.input.getX()).thenReturn(400);
        when(Headless.input.getY()).thenReturn(300);
        // The first frame records the touch start at (400, 300).
        Headless.frames(this.xonix, 1);
        when(Headless.input.justTouched()).thenReturn(false);
        when(Headless.input.getX()).thenReturn(450);
        Headless.frames(this.xonix, 1);
        // A 50-pixel drag stays below an eighth of the 480-pixel height, 60 pixels, so no
        // direction is set yet.
        assertEquals("", this.xonix.playerObject.direction);
        when(Headless.input.getX()).thenReturn(470);
        Headless.frames(this.xonix, 1);
        // At 70 pixels to the right the drag passes 60, so the direction becomes right.
        assertEquals("right", this.xonix.playerObject.direction);
        when(Headless.input.getY()).thenReturn(230);
        Headless.frames(this.xonix, 1);
        // Screen y grows downward, so y 230 is 70 pixels above the start, and the test expects up.
        assertEquals("up", this.xonix.playerObject.direction);
    }

    @Test
    public void closedTrailFillsThePartWithoutTheAntiXonix(){
        Headless.startLevel(this.xonix, 1);
        Headless.crossField(this.xonix, 0);
        for(int row = 0; row < this.xonix.gridRows; ++row){
            // The frozen anti-xonix sits at column 2, so only the fifteen columns from the trail's
            // column 15 to the right edge fill, and column 14 stays open.
            assertEquals(0, this.cell(row, 14));
            assertEquals(2, this.cell(row, 15));
            assertEquals(2, this.cell(row, 16));
            assertEquals(2, this.cell(row, 29));
        }
        assertEquals(225, this.xonix.filledCellCount);
        assertEquals(50, this.xonix.filledPercent);
        // 225 is 15 columns × 15 rows, half of 450 cells; integer division makes the expected
        // score 162.
        assertEquals((100 + 225) / 2, this.xonix.score);
    }

    @Test
    public void trailClosesAtTheSideEdgeOfTheField(){
        Headless.startLevel(this.xonix, 1);
        Headless.parkEnemy(this.xonix, 5, 2);
        Headless.hold(Input.Keys.UP, true);
        // Three cells up from the bottom row, then right until the trail meets the side edge.
        Headless.frames(this.xonix, 3 * this.xonix.moveSteps);
        Headless.hold(Input.Keys.UP, false);
        Headless.hold(Input.Keys.RIGHT, true);
        Headless.frames(this.xonix, 60);
        assertEquals(0, this.xonix.fillState);
        // 45 is 3 rows × 15 columns: rows 12 to 14, right of the start column, close off, while
        // row 11 and the left part stay open.
        assertEquals(45, this.xonix.filledCellCount);
        assertEquals(2, this.cell(12, 29));
        assertEquals(2, this.cell(14, 20));
        assertEquals(0, this.cell(14, 10));
        assertEquals(0, this.cell(11, 20));
    }

    @Test
    public void fillReachingTheGoalWinsAndUnlocksTheNextLevel(){
        Headless.startLevel(this.xonix, 1);
        Headless.crossField(this.xonix, 10);
        assertTrue(this.xonix.filledPercent >= this.xonix.areaPercentNeeded);
        // The dialog is expected to appear between 40 and 60 frames after the win, and not before.
        Headless.frames(this.xonix, 40);
        assertNull(Headless.label(this.xonix.dialogGroup, "LEVEL DONE!"));
        Headless.frames(this.xonix, 20);
        assertNotNull(Headless.label(this.xonix.dialogGroup, "LEVEL DONE!"));
        // Closing the dialog moves straight on to level 2 on a cleared field and saves 2 as the
        // unlocked level.
        Headless.press(this.xonix, "CLOSE");
        assertEquals("game", this.xonix.screenState);
        assertEquals(2, this.xonix.level);
        assertEquals(0, this.xonix.filledCellCount);
        assertEquals(2, Gdx.app.getPreferences("xonix").getInteger("level"));
    }

    @Test
    public void leavingBeforeTheDialogDropsItFromTheNextGame(){
        Headless.startLevel(this.xonix, 1);
        Headless.crossField(this.xonix, 10);
        // 20 frames leave the win dialog still pending when the player goes back to the menu.
        Headless.frames(this.xonix, 20);
        this.xonix.keyDown(Input.Keys.BACK);
        Headless.startLevel(this.xonix, 2);
        Headless.frames(this.xonix, 60);
        // The pending dialog must not appear, and the game must not pause, in the next game.
        assertNull(Headless.label(this.xonix.dialogGroup, "LEVEL DONE!"));
        assertFalse(this.xonix.isPaused);
    }

    @Test
    public void winningTheLastLevelShowsTheDialogAndClosesToTheMenu(){
        this.unlock(30);
        Headless.startLevel(this.xonix, 30);
        // The monsters of level 30 are hidden before the field is crossed.
        this.xonix.monsterObject.visible = false;
        this.xonix.monster2Object.visible = false;
        this.xonix.monsterDuoObject.visible = false;
        Headless.crossField(this.xonix, 10);
        Headless.frames(this.xonix, 60);
        assertNotNull(Headless.label(this.xonix.dialogGroup, "LEVEL DONE!"));
        Headless.press(this.xonix, "CLOSE");
        assertEquals("menu", this.xonix.screenState);
        assertNotNull(Headless.find(this.xonix, "bMenu2"));
        assertEquals(0, ((GameObject)this.xonix.scoreEntries.get(0)).score);
        // There is no level after 30, so closing returns to the menu and the saved level stays at
        // 30.
        assertEquals(30, Gdx.app.getPreferences("xonix").getInteger("level"));
    }

    @Test
    public void catchesAndTimeOutCostLivesUntilGameOver(){
        Headless.startLevel(this.xonix, 1);
        this.xonix.score = 123;
        Headless.parkEnemy(this.xonix, 5, 5);
        this.xonix.cellValues.set(5 * this.xonix.gridColumns + 5, 1);
        // An anti-xonix on a trail cell costs a life within two frames, clears the trail and
        // resets the clock, but keeps the score.
        Headless.frames(this.xonix, 2);
        assertEquals(1, this.xonix.livesCount);
        assertFalse(this.xonix.cellValues.contains(1, false));
        assertEquals("01:00", this.xonix.timeString);
        assertEquals(123, this.xonix.score);
        this.xonix.minutesLeft = 0;
        // With minutes at 0, 55 frames are 1.1 s, long enough for the last second to run out; the
        // time-out costs the second life and resets the clock.
        Headless.frames(this.xonix, 55);
        assertEquals(0, this.xonix.livesCount);
        assertEquals("01:00", this.xonix.timeString);
        Headless.parkEnemy(this.xonix, 5, 5);
        this.xonix.cellValues.set(5 * this.xonix.gridColumns + 5, 1);
        // A third catch with no lives left ends the game and shows the game-over dialog.
        Headless.frames(this.xonix, 60);
        assertNotNull(Headless.label(this.xonix.dialogGroup, "GAME OVER!"));
        Headless.press(this.xonix, "CLOSE");
        assertEquals("menu", this.xonix.screenState);
        Headless.startLevel(this.xonix, 1);
        Headless.frames(this.xonix, 5);
        // A new game after game over starts again with 2 lives.
        assertEquals(2, this.xonix.livesCount);
    }

    @Test
    public void everyFiveThousandPointsOfProgressAddALife(){
        Headless.startLevel(this.xonix, 1);
        // 100 short of 5000, which the one crossing is expected to cover; afterwards the counter
        // is expected back at 0.
        this.xonix.extraLifeProgress = 4900;
        Headless.crossField(this.xonix, 0);
        assertEquals(3, this.xonix.livesCount);
        assertEquals(0, this.xonix.extraLifeProgress);
    }

    @Test
    public void bonusShowsAndExpiresWhenLeftAlone(){
        Headless.startLevel(this.xonix, 1);
        Headless.frames(this.xonix, this.xonix.bonusInterval - 10);
        assertNull(Headless.find(this.xonix, "imgBonus"));
        // The 20-frame windows around bonusInterval, and later bonusLifetime, allow for the tick
        // on which the bonus shows or expires.
        Headless.frames(this.xonix, 20);
        assertNotNull(Headless.find(this.xonix, "imgBonus"));
        Headless.frames(this.xonix, this.xonix.bonusLifetime - 20);
        assertNotNull(Headless.find(this.xonix, "imgBonus"));
        Headless.frames(this.xonix, 20);
        assertNull(Headless.find(this.xonix, "imgBonus"));
    }

    /**
     * Lets the next tick show a bonus of that type, moves it onto the player and ticks once more.
     */
    void collect(int type){
        // Setting waitTicks to the interval makes the very next tick show the bonus, whose type
        // and place are then overwritten before it is picked up.
        this.xonix.bonusObject.waitTicks = this.xonix.bonusInterval;
        Headless.frames(this.xonix, 1);
        this.xonix.bonusObject.type = type;
        this.xonix.bonusObject.posX = this.xonix.playerObject.posX;
        this.xonix.bonusObject.posY = this.xonix.playerObject.posY;
        Headless.frames(this.xonix, 1);
        assertNull(Headless.find(this.xonix, "imgBonus"));
    }

    @Test
    public void collectedBonusesSpeedFreezeOrPay(){
        Headless.startLevel(this.xonix, 1);
        GameObject enemy = (GameObject)this.xonix.enemies.get(0);
        this.collect(0);
        assertEquals(this.xonix.characterSpeed * 2, this.xonix.playerObject.speed, 0);
        // Type 0 doubles the player's speed for bonusDuration frames.
        Headless.frames(this.xonix, this.xonix.bonusDuration);
        assertEquals(this.xonix.characterSpeed, this.xonix.playerObject.speed, 0);
        this.collect(1);
        float x = enemy.posX;
        Headless.frames(this.xonix, this.xonix.bonusDuration - 10);
        assertEquals(x, enemy.posX, 0);
        // Type 1 freezes the anti-xonix and all four monsters until the effect runs out, ten
        // frames before which nothing may have moved.
        assertFalse(this.xonix.monsterObject.movable || this.xonix.monster2Object.movable || this.xonix.monsterDuoObject.movable || this.xonix.monsterSmartObject.movable);
        Headless.frames(this.xonix, 20);
        assertTrue(enemy.movable && this.xonix.monsterObject.movable && this.xonix.monster2Object.movable && this.xonix.monsterDuoObject.movable && this.xonix.monsterSmartObject.movable);
        this.collect(2);
        // Type 2 pays 50 at once; type 3 is expected to add another 100 within ten frames.
        assertEquals(50, this.xonix.score);
        this.collect(3);
        Headless.frames(this.xonix, 10);
        assertEquals(150, this.xonix.score);
    }

    @Test
    public void speedBonusBeginningOrEndingMidStepKeepsThePlayerOnTheGrid(){
        Headless.startLevel(this.xonix, 1);
        // x position one cell past the last column, where the player stops at the right side.
        float edge = this.xonix.fieldOriginX + (this.xonix.gridColumns + 1) * this.xonix.cellSize;
        Headless.hold(Input.Keys.D, true);
        Headless.frames(this.xonix, 1);
        this.collect(0);
        Headless.frames(this.xonix, 60);
        // Starting the speed bonus one frame into a step still lands the player exactly on the
        // edge, delta 0.
        assertEquals(edge, this.xonix.playerObject.posX, 0);
        Headless.hold(Input.Keys.D, false);
        Headless.hold(Input.Keys.A, true);
        Headless.frames(this.xonix, 2);
        // Setting effectTicks to the duration ends the bonus on the next tick, two frames into a
        // step at double speed.
        this.xonix.bonusObject.effectTicks = this.xonix.bonusDuration;
        Headless.frames(this.xonix, 6);
        assertEquals(this.xonix.characterSpeed, this.xonix.playerObject.speed, 0);
        // After the bonus ends mid-step, speed drops back, and six frames still leave the player
        // exactly three cells from the edge.
        assertEquals(edge - 3 * this.xonix.cellSize, this.xonix.playerObject.posX, 0);
    }

    @Test
    public void monstersShowByLevelAndCatchThePlayer(){
        this.unlock(5);
        String[] names = {"imgMonster", "imgMonster2", "imgMonsterDuo", "imgMonsterSmart"};
        // Rows follow levels 1, 3, 4 and 5; columns follow names: level 1 shows no monster, 3 the
        // duo, 4 the smart one, 5 the first two.
        boolean[][] shown = {{false, false, false, false}, {false, false, true, false}, {false, false, false, true}, {true, true, false, false}};
        int[] levels = {1, 3, 4, 5};
        for(int i = 0; i < levels.length; ++i){
            Headless.startLevel(this.xonix, levels[i]);
            GameObject[] monsters = {this.xonix.monsterObject, this.xonix.monster2Object, this.xonix.monsterDuoObject, this.xonix.monsterSmartObject};
            for(int m = 0; m < monsters.length; ++m){
                assertEquals(names[m] + " on level " + levels[i], shown[i][m], Headless.find(this.xonix, names[m]) != null);
                if(shown[i][m]){
                    int lives = this.xonix.livesCount;
                    monsters[m].posX = this.xonix.playerObject.posX;
                    monsters[m].posY = this.xonix.playerObject.posY;
                    Headless.frames(this.xonix, 2);
                    // A monster moved onto the player must cost exactly one life within two
                    // frames.
                    assertEquals(names[m], lives - 1, this.xonix.livesCount);
                }
            }
            // Back returns to the menu so startLevel can open the next level.
            this.xonix.keyDown(Input.Keys.BACK);
        }
    }

    @Test
    public void weatherComesAndGoes(){
        Headless.startLevel(this.xonix, 1);
        // The clock starts at 01:00; nine minutes keep it from ending during the 3010 frames, 60.2
        // s, that this test runs.
        this.xonix.minutesLeft = 9;
        // 1790 frames are 35.8 s with no weather; by 1810 frames, 36.2 s, it has appeared.
        Headless.frames(this.xonix, 1790);
        assertNull(Headless.find(this.xonix, "imgWeather0"));
        Headless.frames(this.xonix, 20);
        assertNotNull(Headless.find(this.xonix, "imgWeather0"));
        // It must still show at 2990 frames, 59.8 s, and be gone by 3010, 60.2 s.
        Headless.frames(this.xonix, 1180);
        assertNotNull(Headless.find(this.xonix, "imgWeather0"));
        Headless.frames(this.xonix, 20);
        assertNull(Headless.find(this.xonix, "imgWeather0"));
    }

    @Test
    public void levelKeysStepBetweenTheFirstAndLastLevel(){
        this.unlock(30);
        Headless.startLevel(this.xonix, 1);
        int textures = Texture.getNumManagedTextures();
        // NUM_9 steps back and NUM_0 forward, held between level 1 and level 30.
        Headless.tap(this.xonix, Input.Keys.NUM_9);
        assertEquals(1, this.xonix.level);
        Headless.tap(this.xonix, Input.Keys.NUM_0);
        assertEquals(2, this.xonix.level);
        this.xonix.keyDown(Input.Keys.BACK);
        Headless.startLevel(this.xonix, 30);
        Headless.tap(this.xonix, Input.Keys.NUM_0);
        assertEquals(30, this.xonix.level);
        Headless.tap(this.xonix, Input.Keys.NUM_9);
        assertEquals(29, this.xonix.level);
        // An unchanged managed-texture count shows that switching levels leaves no extra managed
        // textures behind.
        assertEquals(textures, Texture.getNumManagedTextures());
    }

    @Test
    public void unlockedLevelOnlyGrowsAndStartsTheNextGame(){
        this.unlock(5);
        assertEquals(5, this.xonix.level);
        Headless.startLevel(this.xonix, 1);
        Headless.crossField(this.xonix, 10);
        // Winning level 1 moves play to level 2, but the saved level stays at the higher 5, as a
        // new game confirms.
        assertEquals(2, this.xonix.level);
        assertEquals(5, Gdx.app.getPreferences("xonix").getInteger("level"));
        assertEquals(5, Headless.create(mock(AdListener.class)).level);
    }

    @Test
    public void floodFillKeepsEnemyRegionsAndRowEndsApart(){
        Headless.startLevel(this.xonix, 1);
        for(int row = 0; row < this.xonix.gridRows; ++row){
            this.xonix.cellValues.set(row * this.xonix.gridColumns + 10, 2);
            this.xonix.cellValues.set(row * this.xonix.gridColumns + 20, 2);
        }
        Headless.parkEnemy(this.xonix, 7, 15);
        // Full walls at columns 10 and 20 cut the field into three parts; only the middle one
        // holds the anti-xonix, so the outer two fill and the middle stays open.
        this.xonix.fillArea();
        assertEquals(2, this.cell(0, 0));
        assertEquals(2, this.cell(14, 29));
        assertEquals(0, this.cell(7, 15));
        assertEquals(0, this.cell(0, 11));
        for(int cell = 0; cell < this.xonix.gridColumns * this.xonix.gridRows; ++cell){
            this.xonix.cellValues.set(cell, 2);
        }
        // Cells 59 and 60 are neighbours in the array but sit at row 1, column 29 and row 2,
        // column 0; the fill must not step from one row's end to the next row's start, so cell 60
        // fills.
        this.xonix.cellValues.set(59, 0);
        this.xonix.cellValues.set(60, 0);
        Headless.parkEnemy(this.xonix, 1, 29);
        this.xonix.fillArea();
        assertEquals(0, this.cell(1, 29));
        assertEquals(2, this.cell(2, 0));
    }

    @Test
    public void antiXonixBouncesOffTheBottomRightCorner(){
        Headless.startLevel(this.xonix, 1);
        // Bottom-right corner cell, moving right with dirY -1; after three frames both directions
        // must be reversed.
        GameObject enemy = Headless.parkEnemy(this.xonix, 14, 29);
        enemy.movable = true;
        enemy.dirX = 1;
        enemy.dirY = -1;
        Headless.frames(this.xonix, 3);
        assertEquals(-1, enemy.dirX);
        assertEquals(1, enemy.dirY);
    }

    @Test
    public void antiXonixHemmedInAlongAnEdgeStaysInsideTheGrid(){
        Headless.startLevel(this.xonix, 1);
        // Each strip: the filled row or column, then the anti-xonix's row, column and direction.
        int[][] strips = {{1, -1, 0, 5, 1, 1}, {13, -1, 14, 5, 1, -1},
                {-1, 1, 5, 0, -1, 1}, {-1, 28, 5, 29, 1, 1}};
        for(int[] strip : strips){
            for(int cell = 0; cell < this.xonix.gridColumns * this.xonix.gridRows; ++cell){
                int row = cell / this.xonix.gridColumns;
                boolean filled = row == strip[0] || cell % this.xonix.gridColumns == strip[1];
                // A strip value of -1 matches no row or column, since both are at least 0, so each
                // case walls off just one line beside an edge.
                this.xonix.cellValues.set(cell, filled ? 2 : 0);
            }
            GameObject enemy = Headless.parkEnemy(this.xonix, strip[2], strip[3]);
            enemy.movable = true;
            enemy.dirX = strip[4];
            enemy.dirY = strip[5];
            // 300 frames of bouncing inside a one-cell strip must keep the grid position in range
            // on every frame.
            for(int i = 0; i < 300; ++i){
                this.xonix.render();
                assertTrue(enemy.gridX >= 0 && enemy.gridX < this.xonix.gridColumns);
                assertTrue(enemy.gridY >= 0 && enemy.gridY < this.xonix.gridRows);
            }
        }
    }

    @Test
    public void timerRollsOverTheMinuteAndPadsItsText(){
        Headless.startLevel(this.xonix, 1);
        this.xonix.minutesLeft = 2;
        this.xonix.deltaTime = 0.6f;
        // Two updates of 0.6 s pass one second, so 02:00 becomes 01:59.
        this.xonix.updateTimer();
        this.xonix.updateTimer();
        assertEquals("01:59", this.xonix.timeString);
        this.xonix.secondsLeft = 6;
        this.xonix.updateTimer();
        this.xonix.updateTimer();
        // Seconds below ten are padded with a leading zero.
        assertEquals("01:05", this.xonix.timeString);
        // The clock changes here do not cost a life.
        assertFalse(this.xonix.lifeLostFlag);
    }

    @Test
    public void saveScoreKeepsTenHighestWithTiesAboveOlder(){
        this.xonix.score = 300;
        this.xonix.saveScore();
        this.xonix.score = 500;
        this.xonix.saveScore();
        // After 300 then 500, the list reads 500, 300; index 1 holds the first 300.
        Object older = this.xonix.scoreEntries.get(1);
        this.xonix.score = 300;
        this.xonix.saveScore();
        // The new 300 ranks above the older equal score, pushing it to index 2.
        assertSame(older, this.xonix.scoreEntries.get(2));
        assertEquals(300, ((GameObject)this.xonix.scoreEntries.get(1)).score);
        this.xonix.score = 0;
        this.xonix.saveScore();
        // The list always holds ten entries, so a score of 0 still takes a place, here at index 3.
        assertEquals(10, this.xonix.scoreEntries.size);
        assertEquals(0, ((GameObject)this.xonix.scoreEntries.get(3)).score);
        // Preference keys count ranks from 1: scores1 holds the top score and scores3 the third.
        assertEquals(500, Gdx.app.getPreferences("xonix").getInteger("scores1"));
        assertEquals(300, Gdx.app.getPreferences("xonix").getInteger("scores3"));
    }
}

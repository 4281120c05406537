/*
 * Checks the menu, help and level screens and the in-game buttons by clicking named actors or
 * fixed stage points, then reading the game's fields, its stage and its preferences. Each test
 * starts from a first-run menu, with preferences cleared before the game is created, and uses a
 * Mockito AdListener whose calls are verified. Restarting the game with Headless.create shows what
 * survives through preferences.
 */
package com.drasavio.xonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import ads.AdListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    /**
     * Stage points with y up in the 800 × 480 stage: pause, music and sound sit 40 apart down the
     * left edge, and the menu button is at the top right.
     */
    static final Vector2 PAUSE = new Vector2(22, 458);
    static final Vector2 MUSIC = new Vector2(22, 418);
    static final Vector2 SOUND = new Vector2(22, 378);
    static final Vector2 MENU = new Vector2(778, 458);
    AdListener listener;
    Xonix xonix;

    @Before
    public void startInMenu(){
        // Must run before create, because the game reads the language and unlocked level from
        // preferences while it is created.
        Headless.clearPreferences();
        this.listener = mock(AdListener.class);
        this.xonix = Headless.create(this.listener);
    }

    /**
     * Text of the label centred over menu button number button, for example "PLAY" for 0 in
     * English.
     */
    String menuLabel(int button){
        return Headless.labelOn(this.xonix, Headless.find(this.xonix, "bMenu" + button));
    }

    /**
     * Whether the image shows the right half of its texture.
     */
    boolean rightHalf(Image image){
        // A region whose x is above 0 does not start at the texture's left edge; the tests expect
        // this after a button is switched off.
        return ((TextureRegionDrawable)image.getDrawable()).getRegion().getRegionX() > 0;
    }

    @Test
    public void flagsSwitchAndSaveTheLanguage(){
        Headless.click(this.xonix, Headless.find(this.xonix, "flagRu"));
        assertEquals("СТАРТ", this.menuLabel(0));
        assertEquals("ПОМОЩЬ", this.menuLabel(1));
        assertEquals("ru", Gdx.app.getPreferences("xonix").getString("lang"));
        // A fresh game reads the saved language, so the menu stays in Russian across a restart.
        this.xonix = Headless.create(this.listener);
        assertEquals("СТАРТ", this.menuLabel(0));
        Headless.click(this.xonix, Headless.find(this.xonix, "flagEn"));
        assertEquals("PLAY", this.menuLabel(0));
        assertEquals("HELP", this.menuLabel(1));
    }

    @Test
    public void graveKeySwitchesTheHudLanguageWithoutSaving(){
        Headless.startLevel(this.xonix, 1);
        Headless.tap(this.xonix, Input.Keys.GRAVE);
        assertEquals("Уровень: 1", this.xonix.levelLabel.getText().toString());
        // The preferences were cleared before the test, so the missing key shows that the key
        // switch writes nothing.
        assertFalse(Gdx.app.getPreferences("xonix").contains("lang"));
    }

    @Test
    public void helpShowsTheHelpLinesAndHidesTheAd(){
        Headless.click(this.xonix, Headless.find(this.xonix, "bMenu1"));
        assertEquals("info", this.xonix.screenState);
        assertEquals(3, this.xonix.infoLines.size);
        for(Object line : this.xonix.infoLines){
            assertNotNull(Headless.label(this.xonix.uiGroup, (String)line));
        }
        // Without times, verify means exactly one call with false.
        verify(this.listener).setAdVisible(false);
    }

    @Test
    public void levelScreenOpensOnlyTheSavedLevels(){
        Gdx.app.getPreferences("xonix").putInteger("level", 3).flush();
        this.xonix = Headless.create(this.listener);
        Headless.click(this.xonix, Headless.find(this.xonix, "bMenu0"));
        assertEquals("levels", this.xonix.screenState);
        for(int i = 0; i < 30; ++i){
            Actor button = Headless.find(this.xonix, Integer.toString(i));
            assertNotNull(button);
            if(i < 3){
                // With level 3 saved, buttons 0 to 2 read 1 to 3 and take touches; buttons 3 to 29
                // read empty and are disabled.
                assertEquals(Integer.toString(i + 1), Headless.labelOn(this.xonix, button));
                assertEquals(Touchable.enabled, button.getTouchable());
            }else{
                assertEquals("", Headless.labelOn(this.xonix, button));
                assertEquals(Touchable.disabled, button.getTouchable());
            }
        }
    }

    @Test
    public void levelButtonStartsAFreshLevel(){
        Headless.startLevel(this.xonix, 1);
        assertEquals("game", this.xonix.screenState);
        assertEquals(1, this.xonix.level);
        assertEquals(0, this.xonix.score);
        assertEquals(2, this.xonix.livesCount);
        // A grid of 30 columns by 15 rows; contains with identity false compares by equals, so
        // boxed Integers match by value, and neither trail (1) nor filled (2) cells may exist yet.
        assertEquals(450, this.xonix.cellValues.size);
        assertFalse(this.xonix.cellValues.contains(1, false) || this.xonix.cellValues.contains(2, false));
        assertEquals(this.xonix.fieldOriginY, this.xonix.playerObject.posY, 0);
        assertEquals(1, this.xonix.enemies.size);
        assertEquals("01:00", this.xonix.timeString);
    }

    @Test
    public void menuButtonAndBackReturnToTheMenu(){
        this.xonix.keyDown(Input.Keys.BACK);
        assertEquals("menu", this.xonix.screenState);
        // Back on the menu itself leaves it where it is and touches the ad neither way.
        verify(this.listener, never()).setAdVisible(anyBoolean());
        Headless.click(this.xonix, Headless.find(this.xonix, "bMenu1"));
        Headless.clickAt(this.xonix, MENU);
        assertEquals("menu", this.xonix.screenState);
        Headless.click(this.xonix, Headless.find(this.xonix, "bMenu0"));
        Headless.clickAt(this.xonix, MENU);
        assertEquals("menu", this.xonix.screenState);
        Headless.startLevel(this.xonix, 1);
        Headless.clickAt(this.xonix, MENU);
        assertEquals("menu", this.xonix.screenState);
        Headless.startLevel(this.xonix, 1);
        this.xonix.keyDown(Input.Keys.BACK);
        assertEquals("menu", this.xonix.screenState);
        // Four returns to the menu, from help, the level screen and two games, each show the ad
        // once; the first Back, made on the menu, adds none.
        verify(this.listener, times(4)).setAdVisible(true);
    }

    @Test
    public void pauseButtonStopsAndResumesTheTicks(){
        Headless.startLevel(this.xonix, 1);
        Headless.hold(Input.Keys.RIGHT, true);
        // Twenty frames with the key held get the player moving before the pause, so a frozen
        // position proves the pause and not a standstill.
        Headless.frames(this.xonix, 20);
        Headless.clickAt(this.xonix, PAUSE);
        GameObject enemy = (GameObject)this.xonix.enemies.get(0);
        float playerX = this.xonix.playerObject.posX;
        float enemyX = enemy.posX;
        float timer = this.xonix.secondTimer;
        Headless.frames(this.xonix, 10);
        // Zero deltas: while paused, positions and the timer must not change at all.
        assertEquals(playerX, this.xonix.playerObject.posX, 0);
        assertEquals(enemyX, enemy.posX, 0);
        assertEquals(timer, this.xonix.secondTimer, 0);
        Headless.clickAt(this.xonix, PAUSE);
        Headless.frames(this.xonix, 10);
        assertNotEquals(playerX, this.xonix.playerObject.posX, 0);
        assertNotEquals(enemyX, enemy.posX, 0);
        assertNotEquals(timer, this.xonix.secondTimer, 0);
    }

    @Test
    public void musicAndSoundButtonsToggleUnlessPaused(){
        Headless.startLevel(this.xonix, 1);
        Image music = this.xonix.musicButton;
        Image sound = this.xonix.soundButton;
        Headless.clickAt(this.xonix, MUSIC);
        Headless.clickAt(this.xonix, SOUND);
        assertFalse(this.xonix.musicEnabled);
        assertFalse(this.xonix.soundEnabled);
        // A toggle is expected to put a new Image in place of the old one, not to change the old
        // one.
        assertNotSame(music, this.xonix.musicButton);
        assertNotSame(sound, this.xonix.soundButton);
        assertTrue(this.rightHalf(this.xonix.musicButton));
        assertTrue(this.rightHalf(this.xonix.soundButton));
        Headless.clickAt(this.xonix, PAUSE);
        // While paused these clicks must change nothing, so both settings stay off.
        Headless.clickAt(this.xonix, MUSIC);
        Headless.clickAt(this.xonix, SOUND);
        assertFalse(this.xonix.musicEnabled);
        assertFalse(this.xonix.soundEnabled);
        Headless.clickAt(this.xonix, PAUSE);
        Headless.clickAt(this.xonix, MUSIC);
        Headless.clickAt(this.xonix, SOUND);
        assertTrue(this.xonix.musicEnabled);
        assertTrue(this.xonix.soundEnabled);
        // Turned back on, the music button shows the left half of its texture again.
        assertFalse(this.rightHalf(this.xonix.musicButton));
    }
}

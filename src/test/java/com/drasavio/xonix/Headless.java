/*
 * Builds, once per test JVM, a libGDX headless application whose graphics and GL are Mockito
 * stubs, then gives tests helpers that drive a Xonix without a window. A test first calls create,
 * which installs a fresh Input mock that both Gdx.input and the application's getInput return. It
 * then steers the game through clicks converted to screen coordinates, keys stubbed for one or
 * more frames, and direct edits of the game's fields. Every render reads its frame length from
 * frameTime, so a count of frames maps to game time: 50 frames are one second.
 */
package com.drasavio.xonix;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import ads.AdListener;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import java.nio.IntBuffer;

/**
 * Runs Xonix in libGDX's headless backend: an 800 × 480 screen, a GL20 whose shaders compile
 * and whose textures can be disposed, a mocked Input the game reads through Gdx.app, and test
 * preferences kept apart from the game's.
 */
final class Headless {
    /**
     * Replaced by every create; because getInput reads this field on each call, the game always
     * sees the Input of the latest test rather than a stale one.
     */
    static Input input;
    /**
     * Read lazily by the getDeltaTime answer, so a change here takes effect on the next render.
     */
    static float frameTime = 0.02f;

    static {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = ".prefs/test/";
        // The adapter is empty, so the headless loop has nothing to run; the tests call the game's
        // create, resize and render themselves.
        new HeadlessApplication(new ApplicationAdapter(){}, config){

            @Override
            public Input getInput() {
                return Headless.input;
            }
        };
        // stubOnly keeps Mockito from recording the many GL calls a render makes, which would
        // otherwise pile up over thousands of frames.
        GL20 gl = mock(GL20.class, withSettings().stubOnly());
        // Nonzero handles, because libGDX treats a shader, program or texture handle of 0 as a
        // failed creation.
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        when(gl.glGenTexture()).thenReturn(1);
        // Writes 1 at absolute index 0 of the status buffer that libGDX reads after compiling or
        // linking, so every shader compiles and links; put(0, …) leaves the buffer's position
        // unchanged.
        doAnswer(call -> ((IntBuffer)call.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
        doAnswer(call -> ((IntBuffer)call.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
        Graphics graphics = mock(Graphics.class, withSettings().stubOnly());
        // Same size as the desktop window and the resize in create, so stage and screen
        // coordinates line up for clickAt.
        when(graphics.getWidth()).thenReturn(800);
        when(graphics.getHeight()).thenReturn(480);
        when(graphics.getGL20()).thenReturn(gl);
        when(graphics.getDeltaTime()).thenAnswer(call -> Headless.frameTime);
        // Assigned after the HeadlessApplication is built, because its constructor installs its
        // own Gdx.graphics, which these assignments replace.
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        Gdx.graphics = graphics;
    }

    private Headless(){
    }

    /**
     * Creates a game with a fresh Input, sized as the host does.
     */
    static Xonix create(AdListener listener){
        // A new mock drops every stubbing an earlier test left behind, such as a key still held
        // down.
        input = mock(Input.class, withSettings().stubOnly());
        Gdx.input = input;
        Xonix xonix = new Xonix(listener);
        // The order matters: create builds the stage, and resize then fits its viewport to 800 ×
        // 480 before any click is converted.
        xonix.create();
        xonix.resize(800, 480);
        return xonix;
    }

    /**
     * Empties the game's preferences, as on a first run.
     */
    static void clearPreferences(){
        // Flushing writes the empty state through, so the next create reads no saved language,
        // level or scores.
        Gdx.app.getPreferences("xonix").clear();
        Gdx.app.getPreferences("xonix").flush();
    }

    /**
     * Renders n frames of frameTime seconds each.
     */
    static void frames(Xonix xonix, int n){
        for(int i = 0; i < n; ++i){
            xonix.render();
        }
    }

    /**
     * The actor of that name on the stage, or null.
     */
    static Actor find(Xonix xonix, String name){
        // findActor searches nested groups too and returns the first actor with that name.
        return xonix.stage.getRoot().findActor(name);
    }

    /**
     * Presses and releases the pointer on the actor's centre through the game's input processor.
     */
    static void click(Xonix xonix, Actor actor){
        // The centre is taken in the actor's own coordinates and carried up to the stage, so it
        // holds for actors inside moved groups.
        clickAt(xonix, actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
    }

    /**
     * Presses and releases the pointer at that stage point through the game's input processor.
     */
    static void clickAt(Xonix xonix, Vector2 stagePoint){
        // The copy matters: stageToScreenCoordinates overwrites the vector it is given, and
        // callers pass shared constants such as MenuTest.PAUSE. The screen point has y pointing
        // down, as touchDown expects, and the casts drop its fractions.
        Vector2 point = xonix.stage.stageToScreenCoordinates(new Vector2(stagePoint));
        xonix.touchDown((int)point.x, (int)point.y, 0, Input.Buttons.LEFT);
        xonix.touchUp((int)point.x, (int)point.y, 0, Input.Buttons.LEFT);
    }

    /**
     * The label in the group that reads exactly that text, or null.
     */
    static Label label(Group group, String text){
        // Looks only at direct children, not at labels nested deeper.
        for(Actor child : group.getChildren()){
            if(child instanceof Label && ((Label)child).getText().toString().equals(text)){
                return (Label)child;
            }
        }
        return null;
    }

    /**
     * Clicks whatever takes touches under the label with that text, as a player clicks a button.
     */
    static void press(Xonix xonix, String text){
        for(Actor group : xonix.stage.getRoot().getChildren()){
            // Each top-level child of the root is cast to Group.
            Label label = label((Group)group, text);
            if(label != null){
                // hit with touchable true returns the topmost touchable actor at the label's
                // centre, often the button drawn beneath it rather than the label itself, which is
                // what a real tap would reach.
                click(xonix, xonix.stage.hit(label.getX() + label.getWidth() / 2, label.getY() + label.getHeight() / 2, true));
                return;
            }
        }
        // Fails the test with the text it looked for, instead of a later NullPointerException.
        throw new AssertionError("no label " + text);
    }

    /**
     * Opens the level screen from the menu and clicks the button of that level.
     */
    static void startLevel(Xonix xonix, int level){
        // The menu's first button opens the level screen; level buttons are named by zero-based
        // index, so level 1 is the actor "0".
        click(xonix, find(xonix, "bMenu0"));
        click(xonix, find(xonix, String.valueOf(level - 1)));
    }

    /**
     * Fills the first rows, parks the frozen anti-xonixes on row 13, column 2, and holds up until
     * the round ends or 70 frames have passed, long enough to cross the field from below.
     */
    static void crossField(Xonix xonix, int filledRows){
        // Cells are stored row by row, so with 30 columns and filledRows 10 this sets cells 0 to
        // 299 to 2, the value the tests treat as filled.
        for(int cell = 0; cell < filledRows * xonix.gridColumns; ++cell){
            xonix.cellValues.set(cell, 2);
        }
        // Every anti-xonix is frozen on one cell, which keeps the region it sits in predictable
        // for the fill.
        parkEnemy(xonix, 13, 2);
        hold(Input.Keys.UP, true);
        // The loop stops early once the round ends, so no extra frames move the player after the
        // trail closes.
        for(int i = 0; i < 70 && !xonix.roundOverFlag; ++i){
            xonix.render();
        }
        hold(Input.Keys.UP, false);
    }

    /**
     * Puts every anti-xonix, frozen, on that cell, and returns the first.
     */
    static GameObject parkEnemy(Xonix xonix, int row, int column){
        for(Object each : xonix.enemies){
            GameObject enemy = (GameObject)each;
            enemy.movable = false;
            // The y value falls as the row grows, so row 0 gets the highest posY.
            enemy.posX = xonix.fieldOriginX + column * xonix.cellSize;
            enemy.posY = xonix.screenHeight - (xonix.fieldOriginY + row * xonix.cellSize);
        }
        return (GameObject)xonix.enemies.get(0);
    }

    /**
     * Presses the key for one frame.
     */
    static void tap(Xonix xonix, int key){
        // isKeyJustPressed stays true for exactly the one rendered frame and is reset after it, as
        // a real single press would be.
        when(input.isKeyJustPressed(key)).thenReturn(true);
        frames(xonix, 1);
        when(input.isKeyJustPressed(key)).thenReturn(false);
    }

    /**
     * Holds the key down, or lets it go.
     */
    static void hold(int key, boolean down){
        // Stays in force over any number of frames until called again with false, or until create
        // installs a new Input.
        when(input.isKeyPressed(key)).thenReturn(down);
    }

    /**
     * The text of the label whose centre lies on the actor, or null.
     */
    static String labelOn(Xonix xonix, Actor actor){
        for(Actor other : xonix.uiGroup.getChildren()){
            // Actor.hit takes the actor's own coordinates, hence the subtraction of its position.
            // With touchable false it tests bounds only, so labels on disabled level buttons are
            // still found.
            if(other instanceof Label && actor.hit(other.getX() + other.getWidth() / 2 - actor.getX(), other.getY() + other.getHeight() / 2 - actor.getY(), false) != null){
                return ((Label)other).getText().toString();
            }
        }
        return null;
    }
}

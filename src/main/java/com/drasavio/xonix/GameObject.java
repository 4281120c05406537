/*
 * Holds values for the game and its tests in package-private fields that they read and write
 * directly, with no behaviour of its own. The fields have no initialisers, so a new instance
 * starts with 0, false and null everywhere until its owner sets them.
 */
package com.drasavio.xonix;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Plain data holder for every sprite, cell, particle and score entry of Xonix.
 */
public class GameObject {
    Image image;
    String name;
    String direction;
    String rank;
    String playerName;
    String scoreText;
    float posX;
    float posY;
    float speed;
    float width;
    float height;
    float size;
    float shift;
    float amplitude;
    float phase;
    float angle;
    float angleSpeed;
    float baseX;
    float baseY;
    float offsetX;
    float offsetY;
    int dirX;
    int dirY;
    int gridX;
    int gridY;
    int cellIndex;
    int type;
    int score;
    int animFrame;
    int animSteps;
    int stepCount;
    int stepLimit;
    int waitTicks;
    int shownTicks;
    int effectTicks;
    int counter;
    int randomDirX;
    int randomDirY;
    boolean visible;
    /**
     * The tests clear this to freeze an anti-xonix where it stands, and they expect a freeze bonus
     * to clear it on every monster until the bonus ends.
     */
    boolean movable;
    boolean touched;
    boolean effectActive;
    boolean hasDestination;
    boolean leftPressed;
    boolean rightPressed;
    boolean upPressed;
    boolean downPressed;
}

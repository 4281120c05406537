package com.drasavio.xonix;

import ads.AdListener;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;

/**
 * Serves as both the libGDX application callbacks and the raw input processor. create registers
 * this object, not the stage, with setInputProcessor, so the stage receives touches only through
 * the forwarding in touchDown, touchDragged and touchUp. Keys reach only keyDown here and the
 * polling in handleInput.
 */
public class Xonix implements ApplicationListener, InputProcessor {

    int graphicsWidth;
    int graphicsHeight;
    int screenWidth;
    int screenHeight;
    SpriteBatch spriteBatch;
    OrthographicCamera camera;
    GL20 gl20;
    Input input;
    Stage stage;
    Group fieldGroup;
    Group uiGroup;
    Group dialogGroup;
    Actor backgroundImage;
    Actor statsImage;
    Image tempImage;
    Image buttonImage;
    Image musicButton;
    Image soundButton;
    Image pauseButton;
    Label.LabelStyle mainLabelStyle;
    Label.LabelStyle largeLabelStyle;
    Label.LabelStyle infoLabelStyle;
    Label label;
    Label areaLabel;
    Label fpsLabel;
    Label levelLabel;
    Label livesLabel;
    Label scoreLabel;
    BitmapFont mainFont;
    BitmapFont largeFont;
    BitmapFont smallFont;
    // cell states: 0 = free, 1 = trail of the player, 2 = filled
    Array cellValues;
    /**
     * Snapshot of cellValues taken on the first tick of each trail; after a fill, movePlayer
     * copies it back into cells that are still free and zeroes the entries it used.
     */
    Array cellBackup;
    /**
     * Cell indices used both as the flood-fill queue and as the record of regions already visited.
     * createField gives it its slots and fillArea writes into them with set rather than add.
     */
    Array floodList;
    /**
     * Marks with 1 the slot where each fill pass starts; fillArea clears every slot to 0 after its
     * last pass.
     */
    Array floodFlags;
    Array monsterList;
    Array bonusList;
    Array cellObjects;
    Array groupList;
    /**
     * Anti-xonix objects built by spawnAntiXonixes. They bounce inside the grid, and they are the
     * only objects fillArea tests when deciding whether a region may be filled.
     */
    Array enemies;
    /**
     * Ten score rows loaded from preferences by loadScores; saveScore inserts into it and then
     * pops the last row, so the count stays at ten.
     */
    Array scoreEntries;
    Array effectList;
    Array spriteList;
    Array imageList;
    Array weatherList;
    Array weatherParticles;
    /**
     * Help-screen lines, rebuilt by loadTexts for the current language and laid out by
     * createInfoText.
     */
    Array infoLines;
    /**
     * Menu button captions in button order, rebuilt at the end of loadTexts.
     */
    Array menuLabels;
    Music backgroundMusic;
    Sound bonusCollectSound;
    Sound bonusFinishedSound;
    Sound catchAntixoniSound;
    Sound catchMonsterSound;
    Sound catchMonsterDuoSound;
    Sound catchMonsterSmartSound;
    Sound filledSound;
    Sound hitSound;
    Sound menuEnterSound;
    Sound menuSelectSound;
    Sound splashSound;
    /**
     * Scratch reference that createField, loadScores, saveScore and createScoreTable each
     * overwrite before use.
     */
    GameObject currentObject;
    GameObject newScoreObject;
    /**
     * Scratch reference for the enemy currently being built or updated; spawnAntiXonixes, fillArea
     * and updateEnemies each reassign it inside their loops.
     */
    GameObject tempObject;
    GameObject weatherObject;
    /**
     * The single bonus. spawnBonus refills its fields in place each time it appears, and
     * updateBonus counts its wait, display and effect ticks.
     */
    GameObject bonusObject;
    GameObject spareObject1;
    /**
     * Filled by touchDown with the grid cell under the last polled touch whenever the stage
     * handled the press.
     */
    GameObject touchObject;
    GameObject spareObject2;
    GameObject spareObject3;
    GameObject cellObject;
    /**
     * The player; movePlayer keeps its gridX, gridY and cellIndex current each tick, and the
     * enemies and monsters compare against that cellIndex.
     */
    GameObject playerObject;
    GameObject monsterObject;
    GameObject monster2Object;
    GameObject monsterDuoObject;
    GameObject monsterSmartObject;
    /**
     * Stage position where the current touch began; handleInput measures swipes from it.
     */
    Vector2 touchStart;
    FPSLogger fpsLogger;
    Preferences preferences;
    /**
     * Scratch region shared by every builder. Each builder points it at the frame it needs just
     * before creating an Image, so its value only matters between those two steps.
     */
    TextureRegion regionBuffer;
    TextureRegion regionBuffer2;
    Texture xoniTexture;
    Texture antixoniTexture;
    Texture bgTexture;
    Texture bgMenuTexture;
    Texture bgOptionsTexture;
    Texture bgStatsTexture;
    Texture levelTexture;
    Texture bonusTexture;
    Texture borderTexture;
    Texture buttonBgTexture;
    Texture buttonMenuTexture;
    Texture musicTexture;
    Texture pauseTexture;
    Texture soundTexture;
    Texture fieldTexture;
    Texture hailTexture;
    Texture monsterDuoTexture;
    Texture monsterSmartTexture;
    Texture monstersTexture;
    Texture rainTexture;
    Texture snowTexture;
    Texture splashTexture;
    Texture titleTexture;
    Texture flagsTexture;
    Texture twisterTexture;
    /**
     * Texture most recently created by loadTexture.
     */
    Texture lastTexture;
    /**
     * Screen selector read by render and rebuildScreen. The code here sets it to "menu", "levels",
     * "game", "scores" or "info".
     */
    String screenState;
    /**
     * Name of the actor last clicked, set by every click listener. Several builders also reuse it
     * as scratch label text, so its value is only meaningful right after a click.
     */
    String lastClickedName;
    String timeString;
    String secondsString;
    String minutesString;
    /**
     * "win" or "lose", stored by endRound and handed on to showEndDialog and then to
     * closeEndDialog.
     */
    String endReason;
    String authorName;
    String closeText;
    String creditsText;
    String enterNameText;
    String exitText;
    String gameOverText;
    String helpText;
    String filledText;
    String levelText;
    String levelDoneText;
    String levelsText;
    String livesText;
    String menuText;
    String nextText;
    String optionsText;
    String playText;
    String playerText;
    String scoreText;
    String scoresText;
    String timeText;
    String areaText;
    String preferencesName;
    String defaultPlayerName;
    /**
     * "android" by default. "html" leaves out the music button, starts with music off and moves
     * the sound button up one slot.
     */
    String platform;
    /**
     * Set by loadPreferences, the flag buttons and the grave key; loadTexts has strings only for
     * "en" and "ru".
     */
    String language;
    String defaultLanguage;
    float scaleX;
    float scaleY;
    /**
     * Seconds since the previous frame, read from Gdx.graphics at the top of render.
     */
    float deltaTime;
    /**
     * Screen width over referenceWidth (800). Button sizes, fonts and HUD offsets are multiplied
     * by it, so an 800-pixel-wide screen uses the design sizes unchanged.
     */
    float scale;
    float scaleRatio;
    /**
     * Left pixel edge of the grid. fieldOriginY serves as the vertical margin: cells are placed at
     * screenHeight − (row × cellSize + fieldOriginY), and movers recover the row as (screenHeight
     * − (posY + fieldOriginY)) / cellSize.
     */
    float fieldOriginX;
    float fieldOriginY;
    /**
     * Side of one grid cell in pixels. create rounds it to a multiple of 2 × characterSpeed, so
     * both normal and doubled speed land exactly on cell edges.
     */
    float cellSize;
    /**
     * Frame time gathered since the last game tick; updateGame resets it to 0 on each tick instead
     * of subtracting 0.02.
     */
    float timeAccumulator;
    float secondTimer;
    /**
     * Counts the one-second pause between endRound and the end dialog.
     */
    float endDelayTimer;
    int levelButtonTop;
    int floodListSize;
    int levelStartX;
    /**
     * Number of cells holding 2, recounted after every fill; filledPercent and the win test derive
     * from it.
     */
    int filledCellCount;
    int levelStartY;
    int levelButtonSpacingX;
    int levelButtonSpacingY;
    int menuButtonLeft;
    /**
     * Tick counter shared by both phases of updateWeather: it counts to 1800 without weather, then
     * to 1200 with it.
     */
    int weatherTimer;
    int menuButtonTop;
    int menuStartX;
    int statsPanelHeight;
    int menuStartY;
    int touchX;
    int touchY;
    int score;
    /**
     * Fill points earned since the last extra life; reaching 5000 adds a life and restarts at 0.
     */
    int extraLifeProgress;
    int touchDeltaX;
    int touchDeltaY;
    /**
     * Highest level reached, saved under "level"; level buttons above it are locked.
     */
    int maxLevelUnlocked;
    int infoLineHeight;
    int groupOffsetX;
    int groupOffsetY;
    int roundCounter;
    int filledPercent;
    /**
     * 0 while no trail is open. It becomes 1 on the first trail tick, when cellBackup and the
     * start cell are recorded, and goes back to 0 when the trail closes.
     */
    int fillState;
    /**
     * Becomes 1 once the current trail's fill has run. Each trail tick resets it to 0, so the fill
     * runs once per closed trail.
     */
    int fillHandled;
    int startCellX;
    int startCellY;
    int endCellX;
    int endCellY;
    int newFilledCount;
    /**
     * Running index shared by several builder loops. Each builder resets it before use, so
     * builders must not call one another mid-loop.
     */
    int buildIndex;
    /**
     * Passes of fillArea done in the current fill, 0 to 4.
     */
    int floodIteration;
    int levelButtonNumber;
    int previousFilledCount;
    int dialogButtonWidth;
    int weatherType;
    int dialogButtonHeight;
    int antiXonixCount;
    int levelButtonWidth;
    /**
     * Read cursor of floodFrom within the current segment of floodList.
     */
    int floodReadIndex;
    int levelButtonHeight;
    /**
     * Ticks taken in the current one-cell step. 0 means the player stands exactly on a cell edge,
     * which is when new directions and speed changes are accepted.
     */
    int moveCounter;
    int buttonWidth;
    /**
     * Ticks per cell, cellSize / speed: 16 / 4 = 4 normally, and 16 / 8 = 2 with the speed bonus.
     */
    int moveSteps;
    int buttonHeight;
    /**
     * Countdown shown as mm:ss. resetGame starts it at level / 10 + 1 minutes with 0 seconds.
     */
    int secondsLeft;
    int menuButtonWidth;
    int minutesLeft;
    int menuButtonHeight;
    int filledCells;
    int menuButtonSpacing;
    int lastCellX;
    int level;
    int lastCellY;
    int levelButtonLeft;
    /**
     * First cell of the current fill pass. It keeps the previous pass's value when no free
     * unlisted cell remains.
     */
    int floodStartCell;
    int maxLevels;
    /**
     * 30 × 15 = 450 cells; filledPercent is measured against this product.
     */
    int gridColumns;
    int gridRows;
    int referenceWidth;
    int referenceHeight;
    int referenceViewWidth;
    int referenceViewHeight;
    int maxTextureWidth;
    int maxTextureHeight;
    int bonusTypeCount;
    /**
     * 6 × 5 level buttons, one for each of the 30 levels.
     */
    int levelGridColumns;
    int levelGridRows;
    /**
     * Lives left beyond the current one. A catch while this is 0 ends the game.
     */
    int livesCount;
    int areaPercentNeeded;
    int backgroundIndexDefault;
    /**
     * Counted in game ticks, not seconds. bonusDuration is how long a speed or freeze effect
     * lasts, bonusLifetime how long an untouched bonus stays shown, and bonusInterval the wait
     * before the next one appears.
     */
    int bonusDuration;
    int bonusLifetime;
    int bonusInterval;
    int backgroundIndex;
    /**
     * Pixels per tick for the player and the ring monsters; the smart monster moves at half this.
     */
    int characterSpeed;
    boolean pokiEnabled;
    /**
     * Stops game ticks in updateGame while handleInput, the end delay and the HUD keep running
     * every frame.
     */
    boolean isPaused;
    boolean roundOverFlag;
    boolean levelStarted;
    boolean keyPressedFlag;
    /**
     * True while the player is on free grid cells inside the band, leaving trail cells behind.
     * playerAtTarget is true while the player stands on a filled cell or has crossed the band's
     * edge. fillPending is set on any trail tick and cleared only by resetGame.
     */
    boolean drawingTrail;
    boolean playerAtTarget;
    boolean fillPending;
    boolean movingLeft;
    boolean movingRight;
    boolean movingUp;
    boolean movingDown;
    /**
     * Set during a tick by enemies, monsters or the timer; movePlayer consumes it the next time it
     * runs.
     */
    boolean lifeLostFlag;
    boolean weatherActive;
    boolean weatherDone;
    /**
     * Armed by endRound; updateEndDelay clears it once it shows the dialog.
     */
    boolean endDelayActive;
    /**
     * When set, menu navigation hides or shows ads through the listener, create forces the
     * "android" platform, and a first run defaults to English.
     */
    boolean showAds;
    /**
     * Every effect sound's play call tests this first.
     */
    boolean soundEnabled;
    boolean musicEnabled;
    private AdListener listener;

    /**
     * Fills only fields that need no graphics context. Textures, fonts, audio and the stage are
     * made in create, which libGDX calls once the context exists.
     */
    public Xonix(AdListener listener){
        super();
        this.cellValues = new Array();
        this.cellBackup = new Array();
        this.floodList = new Array();
        this.floodFlags = new Array();
        this.monsterList = new Array();
        this.bonusList = new Array();
        this.cellObjects = new Array();
        this.groupList = new Array();
        this.enemies = new Array();
        this.scoreEntries = new Array();
        this.effectList = new Array();
        this.spriteList = new Array();
        this.imageList = new Array();
        this.weatherList = new Array();
        this.weatherParticles = new Array();
        this.infoLines = new Array();
        this.menuLabels = new Array();
        this.bonusObject = new GameObject();
        this.spareObject1 = new GameObject();
        this.touchObject = new GameObject();
        this.spareObject2 = new GameObject();
        this.spareObject3 = new GameObject();
        this.cellObject = new GameObject();
        this.playerObject = new GameObject();
        this.monsterObject = new GameObject();
        this.monster2Object = new GameObject();
        this.monsterDuoObject = new GameObject();
        this.monsterSmartObject = new GameObject();
        this.touchStart = new Vector2();
        this.fpsLogger = new FPSLogger();
        this.maxLevels = 30;
        this.gridColumns = 30;
        this.gridRows = 15;
        this.referenceWidth = 800;
        this.referenceHeight = 480;
        this.referenceViewWidth = 640;
        this.referenceViewHeight = 480;
        this.maxTextureWidth = 1024;
        this.maxTextureHeight = 768;
        this.bonusTypeCount = 4;
        this.levelGridColumns = 6;
        this.levelGridRows = 5;
        this.livesCount = 2;
        this.areaPercentNeeded = 75;
        this.backgroundIndexDefault = 1;
        this.bonusDuration = 600;
        this.bonusLifetime = 600;
        this.bonusInterval = 600;
        this.backgroundIndex = this.backgroundIndexDefault;
        this.characterSpeed = 4;
        this.showAds = true;
        this.soundEnabled = true;
        this.musicEnabled = true;
        this.preferencesName = "xonix";
        this.defaultPlayerName = "PLAYER1";
        this.platform = "android";
        this.language = "";
        // Used by loadPreferences only when no language is saved and neither the ad flag nor the
        // native flag is set.
        this.defaultLanguage = "ru";
        this.listener = listener;
    }

    /**
     * Native hooks with no Java body. Each call site here tests a boolean flag first; endRound,
     * exitToMenu, the pause button and the menu buttons call them where play starts or stops.
     */
    public static native void PokiPlayStart();

    public static native void PokiPlayStop();

    /**
     * Runs once per tick. It maps the player's pixel position to a cell, opens or extends the
     * trail, closes it with a fill and scores it, then starts or continues a one-cell step,
     * applies extra and lost lives, and redraws the sprite. The enemy and monster updates later in
     * the same tick read the cellIndex set at its top.
     */
    public void movePlayer(){
        int cells;
        // Grid mapping: x is counted from fieldOriginX, and y is flipped because the stage is y-up
        // while rows count downward. On an 800 × 480 screen (cellSize 16, origins 160 and 120) the
        // start position 400, 120 gives column 15 and row (480 − 240) / 16 = 15, one row below the
        // grid.
        this.playerObject.gridX = (int)((this.playerObject.posX - this.fieldOriginX) / this.cellSize);
        this.playerObject.gridY = (int)((this.screenHeight - (this.playerObject.posY + this.fieldOriginY)) / this.cellSize);
        this.playerObject.cellIndex = this.playerObject.gridY * this.gridColumns + this.playerObject.gridX;
        // Recomputed every tick so that a speed change from updateBonus, made only when
        // moveCounter is 0, applies from the next step.
        this.moveSteps = (int)(this.cellSize / this.playerObject.speed);
        // Trail and fill logic runs only while the mapped cell lies inside the grid. The walkway
        // around the grid maps to columns −2, −1, 30 and 31 and rows −2, −1, 15 and 16, so moving
        // along it never opens a trail.
        if(this.playerObject.gridX >= 0 && this.playerObject.gridX <= this.gridColumns - 1 && this.playerObject.gridY >= 0 && this.playerObject.gridY <= this.gridRows - 1){
            // A trail opens or continues while the position is strictly inside this pixel band and
            // the cell is not filled. On the example screen the band is x in (160, 624] and y in
            // (120, 360).
            if(this.playerObject.posX > this.fieldOriginX && this.playerObject.posX <= this.fieldOriginX + (this.gridColumns - 1) * this.cellSize && this.playerObject.posY > this.fieldOriginY && this.playerObject.posY < this.fieldOriginY + this.gridRows * this.cellSize && (Integer)this.cellValues.get(this.playerObject.cellIndex) != 2){
                this.drawingTrail = true;
                this.playerAtTarget = false;
            }
            // While a trail is open, leaving the band closes it. Mid-step positions still map into
            // the grid because the int cast truncates toward zero: moving left from x 160,
            // position 156 gives −4 / 16, which is column 0, yet 156 < 160 ends the trail.
            if(this.drawingTrail){
                if(this.playerObject.posX < this.fieldOriginX){
                    this.playerAtTarget = true;
                    this.drawingTrail = false;
                }else if(this.playerObject.posX > this.fieldOriginX + (this.gridColumns - 1) * this.cellSize){
                    this.playerAtTarget = true;
                    this.drawingTrail = false;
                }else if(this.playerObject.posY < this.fieldOriginY + this.cellSize || this.playerObject.posY > this.fieldOriginY + this.gridRows * this.cellSize){
                    this.playerAtTarget = true;
                    this.drawingTrail = false;
                }
            }
            // Reaching a filled cell also closes the trail; this test comes after the band test,
            // so it overrides a trail opened in the same tick.
            if((Integer)this.cellValues.get(this.playerObject.cellIndex) == 2){
                this.playerAtTarget = true;
                this.drawingTrail = false;
            }
            if(this.drawingTrail){
                // Every trail tick re-arms the fill, so the next arrival on safe ground runs
                // fillArea once.
                this.fillHandled = 0;
                this.fillPending = true;
                // First tick of a new trail: the whole grid is copied into cellBackup before any
                // cell of this trail is set to 1, and the start cell is recorded.
                if(this.fillState == 0){
                    this.fillState = 1;
                    this.filledCells = 0;
                    this.startCellX = this.playerObject.gridX;
                    this.startCellY = this.playerObject.gridY;
                    for(cells = 0; cells < this.gridColumns * this.gridRows; ++cells){
                        this.cellBackup.set(cells, this.cellValues.get(cells));
                    }
                }
                // Marks the current cell as trail; filled cells are skipped, so a trail is never
                // written over captured area.
                if((Integer)this.cellValues.get(this.playerObject.cellIndex) != 2){
                    this.cellValues.set(this.playerObject.cellIndex, 1);
                }
            }
            // Closes the trail. This runs once per arrival because fillHandled becomes 1 here and
            // only another trail tick clears it.
            if(this.playerAtTarget && this.fillPending){
                this.fillState = 0;
                if(this.fillHandled == 0){
                    this.fillHandled = 1;
                    if(this.soundEnabled){
                        this.filledSound.play();
                    }
                    this.endCellX = this.playerObject.gridX;
                    this.endCellY = this.playerObject.gridY;
                    // fillArea turns the trail into 2s and fills each enemy-free region it visits.
                    // Cells it leaves free are then restored from cellBackup, and their backup and
                    // floodList slots are zeroed.
                    this.fillArea();
                    for(cells = 0; cells < this.gridColumns * this.gridRows; ++cells){
                        if((Integer)this.cellValues.get(cells) != 0) continue;
                        this.cellValues.set(cells, this.cellBackup.get(cells));
                        this.cellBackup.set(cells, 0);
                        this.floodList.set(cells, 0);
                    }
                    // New filled cells are the difference between two full recounts. At level 3
                    // with 40 new cells, score and extraLifeProgress each gain (300 + 40) / 2 =
                    // 170 in integer division.
                    this.previousFilledCount = this.filledCellCount;
                    this.filledCellCount = 0;
                    for(cells = 0; cells < this.gridColumns * this.gridRows; ++cells){
                        if((Integer)this.cellValues.get(cells) != 2) continue;
                        ++this.filledCellCount;
                    }
                    this.filledCells = this.filledCellCount - this.previousFilledCount;
                    this.score += (this.level * 100 + this.filledCells) / 2;
                    this.extraLifeProgress += (this.filledCells + this.level * 100) / 2;
                    // Integer percentage of the 450 cells: 337 filled gives 74 and 338 gives 75,
                    // so the level is won by the fill that brings the count to 338.
                    this.filledPercent = this.filledCellCount * 100 / (this.gridColumns * this.gridRows);
                    if(this.filledPercent >= this.areaPercentNeeded){
                        this.endRound("win");
                    }
                }
            }
        }
        // New steps start only on a cell edge. The cell just reached is redrawn as trail first.
        // The direction set by handleInput stays until changed, so the player keeps stepping cell
        // by cell until a limit stops it.
        if(this.moveCounter == 0){
            if(this.drawingTrail){
                this.updateCell(this.playerObject.cellIndex);
            }
            // Each direction has a pixel limit that keeps the player inside the border frame. On
            // the example screen the player ranges over x 128 to 656 and y 104 to 392, the cells
            // just inside the border tiles at x 112 and 672 and y 88 and 408.
            if(this.playerObject.direction.equals("left") && !this.movingLeft && this.playerObject.posX > this.fieldOriginX - this.cellSize * 2.0f){
                // Clearing all four flags before setting one keeps at most one step active, so the
                // single moveCounter belongs to it.
                this.resetPlayerMoves();
                this.playerObject.movable = true;
                this.movingLeft = true;
            }
            if(this.playerObject.direction.equals("right") && !this.movingRight && this.playerObject.posX < this.fieldOriginX + (this.gridColumns + 1) * this.cellSize){
                this.resetPlayerMoves();
                this.playerObject.movable = true;
                this.movingRight = true;
            }
            if(this.playerObject.direction.equals("up") && this.playerObject.posY < this.fieldOriginY + (this.gridRows + 2) * this.cellSize){
                this.resetPlayerMoves();
                this.playerObject.movable = true;
                this.movingUp = true;
            }
            if(this.playerObject.direction.equals("down") && this.playerObject.posY > this.fieldOriginY - this.cellSize){
                this.resetPlayerMoves();
                this.playerObject.movable = true;
                this.movingDown = true;
            }
        }
        // An active step moves speed pixels per tick. After moveSteps ticks it has landed exactly
        // on the next cell edge, resets the counter and redraws the reached cell if a trail is
        // open; with cellSize 16 that is four ticks of 4 pixels.
        if(this.movingLeft){
            this.playerObject.posX -= this.playerObject.speed;
            ++this.moveCounter;
            if(this.moveCounter == this.moveSteps){
                this.moveCounter = 0;
                this.movingLeft = false;
                if(this.drawingTrail){
                    this.updateCell(this.playerObject.cellIndex);
                }
            }
        }
        if(this.movingRight){
            this.playerObject.posX += this.playerObject.speed;
            ++this.moveCounter;
            if(this.moveCounter == this.moveSteps){
                this.moveCounter = 0;
                this.movingRight = false;
                if(this.drawingTrail){
                    this.updateCell(this.playerObject.cellIndex);
                }
            }
        }
        if(this.movingUp){
            this.playerObject.posY += this.playerObject.speed;
            ++this.moveCounter;
            if(this.moveCounter == this.moveSteps){
                this.moveCounter = 0;
                this.movingUp = false;
                if(this.drawingTrail){
                    this.updateCell(this.playerObject.cellIndex);
                }
            }
        }
        if(this.movingDown){
            this.playerObject.posY -= this.playerObject.speed;
            ++this.moveCounter;
            if(this.moveCounter == this.moveSteps){
                this.moveCounter = 0;
                this.movingDown = false;
                if(this.drawingTrail){
                    this.updateCell(this.playerObject.cellIndex);
                }
            }
        }
        // Tested every tick, so a single large fill that passes 5000 grants one life and the
        // excess is dropped.
        if(this.extraLifeProgress >= 5000){
            ++this.livesCount;
            this.extraLifeProgress = 0;
        }
        // Handles a catch or timeout reported since the last call. With no spare lives the round
        // ends as a loss. Otherwise a life is spent and rebuildScreen runs startGame, whose
        // createField rebuilds the grid from zeros, so captured area is lost while score and level
        // stay.
        if(this.lifeLostFlag){
            this.lifeLostFlag = false;
            if(this.livesCount == 0){
                this.endRound("lose");
            }else{
                --this.livesCount;
                this.rebuildScreen();
            }
        }
        // The sprite is replaced every tick. The old image is found by name and removed, and a new
        // one is cut from the 32-pixel frames of xoniTexture: left 0, right 32, up or no direction
        // 64, down 96.
        this.removeActorByName(this.uiGroup, this.playerObject.image);
        if(this.playerObject.direction.equals("left")){
            this.regionBuffer = new TextureRegion(this.xoniTexture, 0, 0, 32, 32);
        }
        if(this.playerObject.direction.equals("right")){
            this.regionBuffer = new TextureRegion(this.xoniTexture, 32, 0, 32, 32);
        }
        if(this.playerObject.direction.equals("up") || this.playerObject.direction.equals("")){
            this.regionBuffer = new TextureRegion(this.xoniTexture, 64, 0, 32, 32);
        }
        if(this.playerObject.direction.equals("down")){
            this.regionBuffer = new TextureRegion(this.xoniTexture, 96, 0, 32, 32);
        }
        this.playerObject.image = new Image(this.regionBuffer);
        this.playerObject.image.setName(this.playerObject.name);
        this.playerObject.image.setWidth(this.playerObject.width);
        this.playerObject.image.setHeight(this.playerObject.height);
        this.playerObject.image.setX(this.playerObject.posX);
        this.playerObject.image.setY(this.playerObject.posY);
        this.uiGroup.addActor(this.playerObject.image);
    }

    /**
     * Ends a round by pausing ticks and arming the delay that updateEndDelay turns into the end
     * dialog after one second. A win below the last level saves the score, advances level and
     * persists the unlock before the dialog appears, so closeEndDialog's rebuild starts the next
     * level. A win on the last level switches screenState to "menu" instead. A loss saves nothing
     * here.
     */
    public void endRound(String reason){
        if(this.pokiEnabled){
            PokiPlayStop();
        }
        this.endReason = reason;
        this.isPaused = true;
        this.roundOverFlag = true;
        this.endDelayActive = true;
        if(reason.equals("win")){
            if(this.level < this.maxLevels){
                this.saveScore();
                ++this.level;
                this.saveProgress();
            }else{
                this.screenState = "menu";
            }
        }
    }

    /**
     * Unpauses so the next game starts running with the running frame on its pause button. The
     * music stops, and a pending end dialog is dropped.
     */
    public void exitToMenu(){
        // The hook is called when leaving the game screen; from other screens it is skipped.
        if(this.screenState.equals("game") && this.pokiEnabled){
            PokiPlayStop();
        }
        this.isPaused = false;
        this.endDelayActive = false;
        this.endDelayTimer = 0.0f;
        // resetGame starts the music again for the next game when musicEnabled is set.
        this.backgroundMusic.stop();
        this.screenState = "menu";
        this.rebuildScreen();
        // The ad is shown on the menu; the menu buttons hide it again when leaving.
        if(this.showAds){
            this.listener.setAdVisible(true);
        }
    }

    // Flood-fills the free region from the first unlisted free cell; the region
    // becomes filled unless an enemy is inside it. Repeats five times.
    public void fillArea(){
        // floodList is used in segments. Entries before floodListSize belong to earlier passes.
        // The current region is appended from floodListSize on, newFilledCount is its length, and
        // floodReadIndex is floodFrom's read cursor. Each pass moves floodListSize past its own
        // segment, so the next pass starts from a free cell outside every region seen so far. When
        // there are more than five free regions, the rest stay free.
        boolean found = false;
        int cell;
        // Picks the start of this pass: the lowest-index cell that is free and not among the
        // floodListSize entries of earlier passes, with found stopping later matches from
        // replacing it. The start cell is written at floodListSize and counted in newFilledCount,
        // so it belongs to this pass's segment. When no such cell exists, found stays false and
        // the pass floods from the previous floodStartCell.
        for(cell = 0; cell < this.gridColumns * this.gridRows; ++cell){
            boolean listed = false;
            for(int i = 0; i < this.floodListSize; ++i){
                if((Integer)this.floodList.get(i) != cell) continue;
                listed = true;
                break;
            }
            if((Integer)this.cellValues.get(cell) != 0 || listed || found) continue;
            this.floodStartCell = cell;
            this.floodList.set(this.floodListSize, cell);
            this.floodFlags.set(this.floodListSize, 1);
            ++this.newFilledCount;
            found = true;
        }
        // Grows the segment to the whole free region connected to the start cell.
        this.floodFrom(this.floodStartCell);
        boolean enemyInside = false;
        // Each enemy's cell is recomputed from its top-left position and compared with every cell
        // of the segment; a single match keeps the whole region free.
        for(cell = this.floodListSize; cell < this.newFilledCount + this.floodListSize; ++cell){
            for(int i = 0; i < this.enemies.size; ++i){
                this.tempObject = (GameObject)this.enemies.get(i);
                this.tempObject.gridX = (int)((this.tempObject.posX - this.fieldOriginX) / this.cellSize);
                this.tempObject.gridY = (int)((this.screenHeight - (this.tempObject.posY + this.fieldOriginY)) / this.cellSize);
                this.tempObject.cellIndex = this.tempObject.gridY * this.gridColumns + this.tempObject.gridX;
                if((Integer)this.floodList.get(cell) == this.tempObject.cellIndex){
                    enemyInside = true;
                }
            }
        }
        // A region with no enemy becomes filled.
        if(!enemyInside){
            for(cell = this.floodListSize; cell < this.floodListSize + this.newFilledCount; ++cell){
                this.cellValues.set((Integer)this.floodList.get(cell), 2);
                ++this.filledCells;
            }
        }
        // Trail cells become filled on every pass, so from the second pass on they act as walls
        // between regions. When this pass's region was filled they are also appended to its
        // segment; after a region with an enemy they are not.
        for(cell = 0; cell < this.gridColumns * this.gridRows; ++cell){
            if((Integer)this.cellValues.get(cell) != 1) continue;
            this.cellValues.set(cell, 2);
            if(enemyInside) continue;
            this.floodList.set(this.floodListSize + this.newFilledCount, cell);
            ++this.newFilledCount;
            ++this.filledCells;
        }
        // Each further pass is a recursive call after moving floodListSize past the segment just
        // handled. Example: a trail splits the free area into region A holding an enemy and region
        // B without one. If A holds the lowest free cell, pass 1 floods A and leaves it free, pass
        // 2 starts in B and fills it, and passes 3 to 5 find no free unlisted cell and change
        // nothing.
        ++this.floodIteration;
        if(this.floodIteration < 5){
            this.floodListSize += this.newFilledCount;
            this.floodReadIndex = 0;
            this.newFilledCount = 0;
            this.fillArea();
        }else{
            // After the last pass every counter and queue slot is reset, and each cell image is
            // redrawn from cellValues, which hides the filled ones.
            this.floodIteration = 0;
            this.floodReadIndex = 0;
            this.newFilledCount = 0;
            this.floodListSize = 0;
            for(cell = 0; cell < this.gridColumns * this.gridRows; ++cell){
                this.floodList.set(cell, 0);
                this.floodFlags.set(cell, 0);
            }
            this.updateAllCells();
        }
    }

    /**
     * Fills every UI string field and the help lines for the current language, then rebuilds
     * menuLabels. Only "en" and "ru" have strings; any other value leaves the string fields as
     * they were, while infoLines ends up empty and menuLabels is rebuilt from the old texts.
     * Labels already on the stage keep their text until the next rebuildScreen.
     */
    public void loadTexts(){
        this.infoLines.clear();
        if(this.language.equals("en")){
            this.authorName = "Ivan Petrov";
            this.closeText = "CLOSE";
            this.creditsText = "CREDITS";
            this.enterNameText = "enter your name";
            this.exitText = "EXIT";
            this.filledText = "Filled";
            this.gameOverText = "GAME OVER!";
            this.helpText = "HELP";
            this.levelText = "Level";
            this.levelDoneText = "LEVEL DONE!";
            this.levelsText = "LEVELS";
            this.livesText = "Lives";
            this.menuText = "MENU";
            this.nextText = "NEXT";
            this.optionsText = "OPTIONS";
            this.playText = "PLAY";
            this.playerText = "Player";
            this.scoreText = "Score";
            this.scoresText = "SCORES";
            this.timeText = "Time";
            this.areaText = "Area";
            this.infoLines.add("Help the Xonix to survive in its dangerous world.");
            this.infoLines.add("Catch the creatures in traps limiting their movement.");
            // The help text states 75% itself rather than reading areaPercentNeeded, so the two
            // must be changed together.
            this.infoLines.add("Free up minimum 75% of the area to pass the level.");
        }
        if(this.language.equals("ru")){
            this.authorName = "Иван Петров";
            this.closeText = "ЗАКРЫТЬ";
            this.creditsText = "АВТОРЫ";
            this.enterNameText = "введите ваше имя";
            this.exitText = "ВЫХОД";
            this.filledText = "Заполнено";
            this.gameOverText = "КОНЕЦ ИГРЫ!";
            this.helpText = "ПОМОЩЬ";
            this.levelText = "Уровень";
            this.levelDoneText = "УРОВЕНЬ ПРОЙДЕН!";
            this.levelsText = "УРОВНИ";
            this.livesText = "Жизни";
            this.menuText = "МЕНЮ";
            this.nextText = "ДАЛЬШЕ";
            this.optionsText = "ОПЦИИ";
            this.playText = "СТАРТ";
            this.playerText = "Игрок";
            this.scoreText = "Очки";
            this.scoresText = "ОЧКИ";
            this.timeText = "Время";
            this.areaText = "Площадь";
            this.infoLines.add("Помогите Ксониксу выжить в своем мире.");
            this.infoLines.add("Ограничивайте движения врагов.");
            this.infoLines.add("Освободите 75% и более площади.");
        }
        // The order play, help, scores must match the menu button names bMenu0, bMenu1 and bMenu2.
        this.menuLabels.clear();
        this.menuLabels.add(this.playText);
        this.menuLabels.add(this.helpText);
        this.menuLabels.add(this.scoresText);
    }

    /**
     * Creates one enemy per level number, capped at 10. Columns come from 5 + [0, 20) and rows
     * from 5 + [0, 5), so the start cell lies in columns 5 to 24 and rows 5 to 9, at least five
     * cells from every edge. Speed is 4 + level / 30, for example 4.1 on level 3, and each axis
     * direction is a coin flip, so every enemy moves diagonally.
     */
    public void spawnAntiXonixes(){
        this.enemies.clear();
        this.antiXonixCount = this.level;
        if(this.antiXonixCount > 10){
            this.antiXonixCount = 10;
        }
        for(int i = 0; i < this.antiXonixCount; ++i){
            this.tempObject = new GameObject();
            this.tempObject.name = "imgAntiXonix" + i;
            this.tempObject.posX = this.fieldOriginX + this.cellSize * 5.0f + (int)(Math.random() * (this.gridColumns - 10)) * this.cellSize;
            // The row offset is measured down from the top and then turned into a y-up position:
            // row 5 gives 480 − (120 + 80) = 280, which maps back to row 5.
            this.tempObject.posY = this.screenHeight - (this.fieldOriginY + this.cellSize * 5.0f + (int)(Math.random() * (this.gridRows - 10)) * this.cellSize);
            this.tempObject.size = this.cellSize;
            this.tempObject.width = this.cellSize;
            this.tempObject.height = this.cellSize;
            this.tempObject.speed = (float)this.level / this.maxLevels + 4.0f;
            this.tempObject.randomDirX = (int)(Math.random() * 2.0);
            this.tempObject.randomDirY = (int)(Math.random() * 2.0);
            this.tempObject.movable = true;
            this.tempObject.rightPressed = true;
            this.tempObject.hasDestination = false;
            this.tempObject.direction = "left";
            if(this.tempObject.randomDirX == 0){
                this.tempObject.dirX = 1;
            }else{
                this.tempObject.dirX = -1;
            }
            // dirY 1 moves up the screen, because positions are y-up.
            if(this.tempObject.randomDirY == 0){
                this.tempObject.dirY = 1;
            }else{
                this.tempObject.dirY = -1;
            }
            // The sprite frame follows the horizontal direction: left uses frame 0, right frame
            // 32.
            if(this.tempObject.dirX == -1){
                this.regionBuffer = new TextureRegion(this.antixoniTexture, 0, 0, 32, 32);
            }
            if(this.tempObject.dirX == 1){
                this.regionBuffer = new TextureRegion(this.antixoniTexture, 32, 0, 32, 32);
            }
            this.tempObject.image = new Image(this.regionBuffer);
            this.tempObject.image.setName(this.tempObject.name);
            this.tempObject.image.setWidth(this.playerObject.width);
            this.tempObject.image.setHeight(this.tempObject.height);
            this.tempObject.image.setX(this.tempObject.posX);
            this.tempObject.image.setY(this.tempObject.posY);
            this.uiGroup.addActor(this.tempObject.image);
            this.enemies.add(this.tempObject);
        }
    }

    /**
     * Music is streamed and set to loop; the effects are loaded whole as Sound. Paths are internal
     * files relative to the assets root, without the images/ prefix that loadTexture adds.
     */
    public void loadSounds(){
        this.backgroundMusic = this.loadMusic("music.ogg");
        this.backgroundMusic.setLooping(true);
        this.bonusCollectSound = this.loadSound("sounds/bonusCollect.wav");
        this.bonusFinishedSound = this.loadSound("sounds/bonusFinished.wav");
        this.catchAntixoniSound = this.loadSound("sounds/catch_antixoni.wav");
        this.catchMonsterSound = this.loadSound("sounds/catch_monster.wav");
        this.catchMonsterDuoSound = this.loadSound("sounds/catch_monsterDuo.wav");
        this.catchMonsterSmartSound = this.loadSound("sounds/catch_monsterSmart.wav");
        this.filledSound = this.loadSound("sounds/filled.wav");
        this.hitSound = this.loadSound("sounds/hit.wav");
        this.menuEnterSound = this.loadSound("sounds/menuEnter.wav");
        this.menuSelectSound = this.loadSound("sounds/menuSelect.wav");
        this.splashSound = this.loadSound("sounds/splash.wav");
    }

    /**
     * Crops the texture to a centred band maxTextureHeight (768) pixels tall; a 1024-pixel image
     * loses 128 rows at the top and 128 at the bottom. The band is then stretched over the whole
     * screen.
     */
    public void setBackground(Texture texture){
        int cropHeight = (texture.getHeight() - this.maxTextureHeight) / 2;
        this.regionBuffer = new TextureRegion(texture, 0, cropHeight, texture.getWidth(), texture.getHeight() - cropHeight * 2);
        this.backgroundImage = new Image(this.regionBuffer);
        this.backgroundImage.setWidth(this.screenWidth);
        this.backgroundImage.setHeight(this.screenHeight);
        // Added to uiGroup before the screen's buttons, so it draws beneath them.
        this.uiGroup.addActor(this.backgroundImage);
    }

    /**
     * The index steps on levels divisible by 3 and cycles 1, 2, 1, and so on. It steps
     * again every time such a level is rebuilt, including after a catch. The image goes into
     * fieldGroup, under the cells. The previous background's texture is disposed first; the
     * rebuild has already cleared its image.
     */
    public void setLevelBackground(){
        // A float comparison used as a divisibility test: level 6 gives 2 and 2.0 and steps the
        // index, while level 7 gives 2 and 2.33 and does not.
        if(this.level / 3 == this.level / 3.0f){
            ++this.backgroundIndex;
        }
        if(this.backgroundIndex > 2){
            this.backgroundIndex = 1;
        }
        this.bgTexture.dispose();
        // Loaded directly rather than through loadTexture, so this texture does not get the linear
        // filter loadTexture sets.
        this.bgTexture = new Texture(Gdx.files.internal("images/bg/" + this.backgroundIndex + ".jpg"));
        int cropHeight = (this.bgTexture.getHeight() - this.maxTextureHeight) / 2;
        this.regionBuffer = new TextureRegion(this.bgTexture, 0, cropHeight, this.bgTexture.getWidth(), this.bgTexture.getHeight() - cropHeight * 2);
        this.backgroundImage = new Image(this.regionBuffer);
        this.backgroundImage.setWidth(this.screenWidth);
        this.backgroundImage.setHeight(this.screenHeight);
        this.fieldGroup.addActor(this.backgroundImage);
    }

    /**
     * Builds the stats strip along the bottom edge, statsPanelHeight tall and hidden. createHud
     * centres the HUD labels vertically on it, so it has to be created first.
     */
    public void createStatsPanel(){
        this.statsImage = new Image(this.bgStatsTexture);
        this.statsImage.setWidth(this.screenWidth);
        this.statsImage.setHeight(this.statsPanelHeight);
        this.statsImage.setX(0.0f);
        this.statsImage.setY(0.0f);
        this.statsImage.setVisible(false);
        this.uiGroup.addActor(this.statsImage);
    }

    /**
     * Places the single bonus, two cells square, with a random type 0 to 3 that selects both its
     * 32-pixel frame and its effect in updateBonus. The column is 5 + [0, 21) and the row 6 + [0,
     * 5), so columns 5 to 25 and rows 6 to 10.
     */
    public void spawnBonus(){
        this.bonusObject.name = "imgBonus";
        this.bonusObject.size = this.cellSize * 2.0f;
        this.bonusObject.width = this.cellSize * 2.0f;
        this.bonusObject.height = this.cellSize * 2.0f;
        this.bonusObject.type = (int)(Math.random() * this.bonusTypeCount);
        this.bonusObject.gridX = (int)(Math.random() * (this.gridColumns - 9) + 5.0);
        this.bonusObject.gridY = (int)(Math.random() * (this.gridRows - 10) + 6.0);
        this.bonusObject.cellIndex = this.gridColumns * this.bonusObject.gridY + this.bonusObject.gridX;
        this.bonusObject.posX = this.fieldOriginX + this.bonusObject.gridX * this.cellSize;
        // posY counts rows up from fieldOriginY rather than down from the top as the cell images
        // do, so with cellSize 16 and fieldOriginY 120 row 6 gives 216. Pickup in updateBonus
        // compares pixel positions only.
        this.bonusObject.posY = this.fieldOriginY + this.bonusObject.gridY * this.cellSize;
        this.bonusObject.waitTicks = 0;
        this.bonusObject.visible = true;
        this.regionBuffer = new TextureRegion(this.bonusTexture, this.bonusObject.type * 32, 0, 32, 32);
        this.bonusObject.image = new Image(this.regionBuffer);
        this.bonusObject.image.setName(this.bonusObject.name);
        this.bonusObject.image.setWidth(this.bonusObject.width);
        this.bonusObject.image.setHeight(this.bonusObject.height);
        this.bonusObject.image.setX(this.bonusObject.posX);
        this.bonusObject.image.setY(this.bonusObject.posY);
        this.uiGroup.addActor(this.bonusObject.image);
    }

    /**
     * Lays border tiles as a closed frame around the walkway: gridRows + 4 tiles down each side
     * and gridColumns + 6 along the top and bottom. On the 800 × 480 example the side columns sit
     * at x 112 and 672 for y 104 to 392, and the top and bottom rows at y 408 and 88 for x 112 to
     * 672.
     */
    public void createBorders(){
        for(int row = 0; row < this.gridRows + 4; ++row){
            this.tempImage = new Image(this.borderTexture);
            this.tempImage.setWidth(this.cellSize);
            this.tempImage.setHeight(this.cellSize);
            this.tempImage.setX(this.fieldOriginX - this.cellSize * 3.0f);
            this.tempImage.setY(this.screenHeight - (this.fieldOriginY - this.cellSize * 2.0f + this.cellSize * row));
            this.uiGroup.addActor(this.tempImage);
            this.tempImage = new Image(this.borderTexture);
            this.tempImage.setWidth(this.cellSize);
            this.tempImage.setHeight(this.cellSize);
            this.tempImage.setX(this.fieldOriginX + this.gridColumns * this.cellSize + this.cellSize * 2.0f);
            this.tempImage.setY(this.screenHeight - (this.fieldOriginY - 2.0f * this.cellSize + row * this.cellSize));
            this.uiGroup.addActor(this.tempImage);
        }
        for(int column = 0; column < this.gridColumns + 6; ++column){
            this.tempImage = new Image(this.borderTexture);
            this.tempImage.setWidth(this.cellSize);
            this.tempImage.setHeight(this.cellSize);
            this.tempImage.setX(this.fieldOriginX - this.cellSize * 3.0f + this.cellSize * column);
            this.tempImage.setY(this.screenHeight - (this.fieldOriginY - this.cellSize * 3.0f));
            this.uiGroup.addActor(this.tempImage);
            this.tempImage = new Image(this.borderTexture);
            this.tempImage.setWidth(this.cellSize);
            this.tempImage.setHeight(this.cellSize);
            this.tempImage.setX(this.fieldOriginX - this.cellSize * 3.0f + column * this.cellSize);
            this.tempImage.setY(this.fieldOriginY - this.cellSize * 2.0f);
            this.uiGroup.addActor(this.tempImage);
        }
    }

    /**
     * Top-right button, built on every screen except the menu. Clicking it plays the select sound
     * and calls exitToMenu. The texture holds two frames side by side, and this image shows the
     * left one.
     */
    public void createMenuButton(){
        this.regionBuffer = new TextureRegion(this.buttonMenuTexture, 0, 0, this.buttonMenuTexture.getWidth() / 2, this.buttonMenuTexture.getHeight());
        this.regionBuffer2 = new TextureRegion(this.buttonMenuTexture, this.buttonMenuTexture.getWidth() / 2, 0, this.buttonMenuTexture.getWidth() / 2, this.buttonMenuTexture.getHeight());
        this.buttonImage = new Image(this.regionBuffer);
        this.buttonImage.setWidth(this.buttonWidth);
        this.buttonImage.setHeight(this.buttonHeight);
        this.buttonImage.setX(this.screenWidth - this.buttonImage.getWidth() - this.scale * 4.0f);
        this.buttonImage.setY(this.screenHeight - this.buttonImage.getHeight() - this.scale * 4.0f);
        this.buttonImage.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent inputEvent, float x, float y) {
                Xonix.this.lastClickedName = inputEvent.getTarget().getName();
                if(Xonix.this.soundEnabled){
                    Xonix.this.menuSelectSound.play();
                }
                Xonix.this.exitToMenu();
            }
        });
        this.uiGroup.addActor(this.buttonImage);
    }

    /**
     * Placed one slot below the pause button, so createPauseButton has to run first. The left
     * frame means music on and the right frame off. Clicks are ignored while paused; otherwise the
     * flag flips, playback follows it, and the button removes itself and is rebuilt with the new
     * frame.
     */
    public void createMusicButton(){
        this.regionBuffer = new TextureRegion(this.musicTexture, 0, 0, this.musicTexture.getWidth() / 2, this.musicTexture.getHeight());
        this.regionBuffer2 = new TextureRegion(this.musicTexture, this.musicTexture.getWidth() / 2, 0, this.musicTexture.getWidth() / 2, this.musicTexture.getHeight());
        if(this.musicEnabled){
            this.musicButton = new Image(this.regionBuffer);
        }else{
            this.musicButton = new Image(this.regionBuffer2);
        }
        this.musicButton.setWidth(this.buttonWidth);
        this.musicButton.setHeight(this.buttonHeight);
        this.musicButton.setX(this.pauseButton.getX());
        this.musicButton.setY(this.pauseButton.getY() - (this.buttonHeight + this.scale * 4.0f));
        this.uiGroup.addActor(this.musicButton);
        this.musicButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent inputEvent, float x, float y) {
                Xonix.this.lastClickedName = inputEvent.getTarget().getName();
                if(Xonix.this.soundEnabled){
                    Xonix.this.menuSelectSound.play();
                }
                if(!Xonix.this.isPaused){
                    Xonix.this.musicEnabled = !Xonix.this.musicEnabled;
                    if(Xonix.this.musicEnabled){
                        Xonix.this.backgroundMusic.play();
                    }else{
                        Xonix.this.backgroundMusic.stop();
                    }
                    Xonix.this.uiGroup.removeActor(Xonix.this.musicButton);
                    Xonix.this.createMusicButton();
                }
            }
        });
    }

    /**
     * Top-left button, showing the right frame while running and the left frame while paused. A
     * click flips isPaused, calls the matching native hook when its flag is set, stops the music
     * on pause or restarts it on resume if musicEnabled, and rebuilds the button.
     */
    public void createPauseButton(){
        this.regionBuffer = new TextureRegion(this.pauseTexture, 0, 0, this.pauseTexture.getWidth() / 2, this.pauseTexture.getHeight());
        this.regionBuffer2 = new TextureRegion(this.pauseTexture, this.pauseTexture.getWidth() / 2, 0, this.pauseTexture.getWidth() / 2, this.pauseTexture.getHeight());
        if(!this.isPaused){
            this.pauseButton = new Image(this.regionBuffer2);
        }else{
            this.pauseButton = new Image(this.regionBuffer);
        }
        this.pauseButton.setWidth(this.buttonWidth);
        this.pauseButton.setHeight(this.buttonHeight);
        this.pauseButton.setX(this.scale * 4.0f);
        this.pauseButton.setY(this.screenHeight - this.pauseButton.getHeight() - this.scale * 4.0f);
        this.uiGroup.addActor(this.pauseButton);
        this.pauseButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent inputEvent, float x, float y) {
                Xonix.this.lastClickedName = inputEvent.getTarget().getName();
                if(Xonix.this.soundEnabled){
                    Xonix.this.menuSelectSound.play();
                }
                Xonix.this.isPaused = !Xonix.this.isPaused;
                if(Xonix.this.isPaused){
                    if(Xonix.this.pokiEnabled){
                        PokiPlayStop();
                    }
                }else{
                    if(Xonix.this.pokiEnabled){
                        PokiPlayStart();
                    }
                }
                if(Xonix.this.isPaused){
                    if(Xonix.this.backgroundMusic.isPlaying()){
                        Xonix.this.backgroundMusic.stop();
                    }
                }else if(Xonix.this.musicEnabled){
                    Xonix.this.backgroundMusic.play();
                }
                Xonix.this.uiGroup.removeActor(Xonix.this.pauseButton);
                Xonix.this.createPauseButton();
            }
        });
    }

    /**
     * Two slots below the pause button, or one slot on "html" where there is no music button. The
     * select sound plays before the flag flips, so switching sound off still clicks and switching
     * it on is silent. Clicks are ignored while paused.
     */
    public void createSoundButton(){
        this.regionBuffer = new TextureRegion(this.soundTexture, 0, 0, this.soundTexture.getWidth() / 2, this.soundTexture.getHeight());
        this.regionBuffer2 = new TextureRegion(this.soundTexture, this.soundTexture.getWidth() / 2, 0, this.soundTexture.getWidth() / 2, this.soundTexture.getHeight());
        if(!this.soundEnabled){
            this.soundButton = new Image(this.regionBuffer2);
        }else{
            this.soundButton = new Image(this.regionBuffer);
        }
        this.soundButton.setWidth(this.buttonWidth);
        this.soundButton.setHeight(this.buttonHeight);
        this.soundButton.setX(this.pauseButton.getX());
        this.soundButton.setY(this.pauseButton.getY() - (this.buttonHeight + this.scale * 4.0f) * 2.0f);
        if(this.platform.equals("html")){
            this.soundButton.setY(this.pauseButton.getY() - (this.pauseButton.getHeight() + this.scale * 4.0f));
        }
        this.uiGroup.addActor(this.soundButton);
        this.soundButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent inputEvent, float x, float y) {
                Xonix.this.lastClickedName = inputEvent.getTarget().getName();
                if(Xonix.this.soundEnabled){
                    Xonix.this.menuSelectSound.play();
                }
                if(!Xonix.this.isPaused){
                    Xonix.this.soundEnabled = !Xonix.this.soundEnabled;
                    Xonix.this.uiGroup.removeActor(Xonix.this.soundButton);
                    Xonix.this.createSoundButton();
                }
            }
        });
    }

    /**
     * Cells are built row by row, so buildIndex equals the cell index row × gridColumns + column.
     * Each image is named imgField + index for updateCell's lookup.
     */
    public void createField(){
        this.lastCellX = 0;
        this.lastCellY = 0;
        this.cellValues.clear();
        this.cellBackup.clear();
        this.cellObjects.clear();
        this.floodFlags.clear();
        this.buildIndex = 0;
        for(int row = 0; row < this.gridRows; ++row){
            for(int column = 0; column < this.gridColumns; ++column){
                this.cellValues.add(0);
                this.cellBackup.add(0);
                // floodList is only appended to here, never cleared; fillArea's set calls need at
                // least gridColumns × gridRows slots in it.
                this.floodList.add(0);
                this.floodFlags.add(0);
                this.currentObject = new GameObject();
                this.currentObject.name = "imgField" + this.buildIndex;
                this.currentObject.size = this.cellSize;
                this.currentObject.width = this.cellSize;
                this.currentObject.height = this.cellSize;
                this.currentObject.posX = column * this.cellSize + this.fieldOriginX;
                // Rows run downward from the top: on the example screen row 0 sits at y 360 and
                // row 14 at 136.
                this.currentObject.posY = this.screenHeight - (row * this.cellSize + this.fieldOriginY);
                // Positions are whole multiples of cellSize, so the movers' formulas give back
                // this cell's row and column exactly.
                this.currentObject.gridX = (int)((this.currentObject.posX - this.fieldOriginX) / this.cellSize);
                this.currentObject.gridY = (int)((this.screenHeight - (this.currentObject.posY + this.fieldOriginY)) / this.cellSize);
                this.currentObject.cellIndex = this.currentObject.gridY * this.gridColumns + this.currentObject.gridX;
                this.currentObject.type = (Integer)this.cellValues.get(this.buildIndex);
                // Frame 0 of fieldTexture is the free-cell look; updateCell later picks frame type
                // × 16.
                this.regionBuffer = new TextureRegion(this.fieldTexture, 0, 0, 16, 16);
                this.currentObject.image = new Image(this.regionBuffer);
                this.currentObject.image.setName(this.currentObject.name);
                this.currentObject.image.setWidth(this.currentObject.width);
                this.currentObject.image.setHeight(this.currentObject.height);
                this.currentObject.image.setX(this.currentObject.posX);
                this.currentObject.image.setY(this.currentObject.posY);
                this.fieldGroup.addActor(this.currentObject.image);
                this.cellObjects.add(this.currentObject);
                ++this.buildIndex;
            }
        }
    }

    /**
     * Two language flags in the top corners, "en" on the left and "ru" on the right, each cut as a
     * 256 × 128 half of flagsTexture and shown at 48 × 32 scaled pixels. A click saves the choice,
     * reloads the strings and rebuilds, in that order, so the new screen is built with the new
     * texts.
     */
    public void createFlagButtons(){
        this.regionBuffer = new TextureRegion(this.flagsTexture, 0, 0, 256, 128);
        this.tempImage = new Image(this.regionBuffer);
        this.tempImage.setName("flagEn");
        this.tempImage.setWidth(this.scale * 48.0f);
        this.tempImage.setHeight(this.scale * 32.0f);
        this.tempImage.setX(this.scale * 8.0f);
        this.tempImage.setY(this.screenHeight - this.tempImage.getHeight() - this.scale * 8.0f);
        this.tempImage.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent inputEvent, float x, float y) {
                Xonix.this.lastClickedName = inputEvent.getTarget().getName();
                if(Xonix.this.soundEnabled){
                    Xonix.this.menuSelectSound.play();
                }
                Xonix.this.language = "en";
                Xonix.this.saveProgress();
                Xonix.this.loadTexts();
                Xonix.this.rebuildScreen();
            }
        });
        this.uiGroup.addActor(this.tempImage);
        this.regionBuffer = new TextureRegion(this.flagsTexture, 256, 0, 256, 128);
        this.tempImage = new Image(this.regionBuffer);
        this.tempImage.setName("flagRu");
        this.tempImage.setWidth(this.scale * 48.0f);
        this.tempImage.setHeight(this.scale * 32.0f);
        this.tempImage.setX(this.screenWidth - this.tempImage.getWidth() - this.scale * 8.0f);
        this.tempImage.setY(this.screenHeight - this.tempImage.getHeight() - this.scale * 8.0f);
        this.tempImage.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent inputEvent, float x, float y) {
                Xonix.this.lastClickedName = inputEvent.getTarget().getName();
                if(Xonix.this.soundEnabled){
                    Xonix.this.menuSelectSound.play();
                }
                Xonix.this.language = "ru";
                Xonix.this.saveProgress();
                Xonix.this.loadTexts();
                Xonix.this.rebuildScreen();
            }
        });
        this.uiGroup.addActor(this.tempImage);
    }

    /**
     * Lays out one button per level in a 6 × 5 grid, numbered row by row. At scale 1 the grid is
     * centred horizontally at (800 − 6 × 52 + 4) / 2 = 246. levelStartY uses levelGridRows − 2,
     * giving (480 − 3 × 52 − 4) / 2 = 160, and each row's top, measured down from the top, becomes
     * a y-up position, so row 0 sits at y 320 and row 4 at 112.
     */
    public void createLevelButtons(){
        this.buildIndex = 0;
        this.levelStartX = (this.screenWidth - this.levelGridColumns * (this.levelButtonWidth + this.levelButtonSpacingX) + this.levelButtonSpacingX) / 2;
        this.levelStartY = (this.screenHeight - (this.levelGridRows - 2) * (this.levelButtonHeight + this.levelButtonSpacingY) - this.levelButtonSpacingY) / 2;
        for(int row = 0; row < this.levelGridRows; ++row){
            for(int col = 0; col < this.levelGridColumns; ++col){
                this.levelButtonNumber = this.levelGridColumns * row + col + 1;
                this.levelButtonLeft = this.levelStartX + (this.levelButtonWidth + this.levelButtonSpacingX) * col;
                this.levelButtonTop = this.levelStartY + (this.levelButtonHeight + this.levelButtonSpacingY) * row;
                // Locked levels, above maxLevelUnlocked, use the left frame, cannot be touched and
                // get an empty label; unlocked ones use the right frame and show their number.
                this.regionBuffer2 = new TextureRegion(this.levelTexture, this.levelTexture.getWidth() / 2, 0, this.levelTexture.getWidth() / 2, this.levelTexture.getHeight());
                if(this.levelButtonNumber > this.maxLevelUnlocked){
                    this.regionBuffer = new TextureRegion(this.levelTexture, 0, 0, this.levelTexture.getWidth() / 2, this.levelTexture.getHeight());
                }else{
                    this.regionBuffer = this.regionBuffer2;
                }
                this.buttonImage = new Image(this.regionBuffer);
                // The name is the zero-based index; the listener parses it and adds one, so button
                // "4" starts level 5.
                this.buttonImage.setName(String.valueOf(this.buildIndex));
                this.buttonImage.setWidth(this.levelButtonWidth);
                this.buttonImage.setHeight(this.levelButtonHeight);
                this.buttonImage.setX(this.levelButtonLeft);
                this.buttonImage.setY(this.screenHeight - this.levelButtonTop);
                if(this.levelButtonNumber > this.maxLevelUnlocked){
                    this.buttonImage.setTouchable(Touchable.disabled);
                }
                this.buttonImage.addListener(new ClickListener(){

                    @Override
                    public void clicked(InputEvent inputEvent, float x, float y) {
                        Xonix.this.lastClickedName = inputEvent.getTarget().getName();
                        if(Xonix.this.soundEnabled){
                            Xonix.this.menuSelectSound.play();
                        }
                        // Starting from this screen resets score and lives but leaves
                        // maxLevelUnlocked alone; rebuildScreen with "game" then runs startGame.
                        Xonix.this.level = Integer.parseInt(Xonix.this.lastClickedName) + 1;
                        Xonix.this.score = 0;
                        Xonix.this.livesCount = 2;
                        Xonix.this.levelStarted = false;
                        Xonix.this.screenState = "game";
                        Xonix.this.rebuildScreen();
                    }
                });
                this.uiGroup.addActor(this.buttonImage);
                // lastClickedName is reused as the label text: the level number on unlocked
                // buttons and an empty string on locked ones.
                this.lastClickedName = this.levelButtonNumber <= this.maxLevelUnlocked ? Integer.toString(this.buildIndex + 1) : "";
                this.label = new Label(this.lastClickedName, this.mainLabelStyle);
                this.label.setX(this.buttonImage.getX() + (this.buttonImage.getWidth() - this.label.getWidth()) / 2.0f);
                this.label.setY(this.buttonImage.getY() + (this.buttonImage.getHeight() - this.label.getHeight()) / 2.0f);
                this.label.setTouchable(Touchable.disabled);
                this.uiGroup.addActor(this.label);
                ++this.buildIndex;
            }
        }
    }

    /**
     * Button i is named bMenu + i in menuLabels order. bMenu0 opens the level screen, bMenu1
     * the info text and bMenu2 the score table.
     */
    public void createMenuButtons(){
        this.buildIndex = 0;
        // At scale 1 this is (800 − 180) / 2 = 310.
        this.menuStartX = (this.screenWidth - this.menuButtonWidth) / 2;
        // Centres the column. At scale 1 on a 480-pixel screen, (480 − 3 × 48 + 8) / 2 = 172.
        this.menuStartY = (this.screenHeight - this.menuLabels.size * (this.menuButtonHeight + this.menuButtonSpacing) + this.menuButtonSpacing) / 2;
        for(int menuButton = 0; menuButton < this.menuLabels.size; ++menuButton){
            this.menuButtonLeft = this.menuStartX;
            // Adding one button height turns the top edge into the y-up bottom edge: button 0
            // lands at 480 − 212 = 268.
            this.menuButtonTop = this.menuStartY + this.buildIndex * (this.menuButtonSpacing + this.menuButtonHeight) + this.menuButtonHeight;
            this.regionBuffer = new TextureRegion(this.buttonBgTexture, 0, 0, this.buttonBgTexture.getWidth() / 2, this.buttonBgTexture.getHeight());
            this.regionBuffer2 = new TextureRegion(this.buttonBgTexture, this.buttonBgTexture.getWidth() / 2, 0, this.buttonBgTexture.getWidth() / 2, this.buttonBgTexture.getHeight());
            this.buttonImage = new Image(this.regionBuffer);
            this.buttonImage.setName("bMenu" + menuButton);
            this.buttonImage.setWidth(this.menuButtonWidth);
            this.buttonImage.setHeight(this.menuButtonHeight);
            this.buttonImage.setX(this.menuButtonLeft);
            this.buttonImage.setY(this.screenHeight - this.menuButtonTop);
            this.buttonImage.addListener(new ClickListener(){

                @Override
                public void clicked(InputEvent inputEvent, float x, float y) {
                    Xonix.this.lastClickedName = inputEvent.getTarget().getName();
                    if(Xonix.this.soundEnabled){
                        Xonix.this.menuSelectSound.play();
                    }
                    // Each button name maps to one screen state. The ad is hidden before the new
                    // screen is built, and the native start hook runs only when heading for the
                    // level screen.
                    if(Xonix.this.lastClickedName.equals("bMenu0")){
                        Xonix.this.screenState = "levels";
                    }
                    if(Xonix.this.lastClickedName.equals("bMenu1")){
                        Xonix.this.screenState = "info";
                    }
                    if(Xonix.this.lastClickedName.equals("bMenu2")){
                        Xonix.this.screenState = "scores";
                    }
                    if(Xonix.this.showAds){
                        Xonix.this.listener.setAdVisible(false);
                    }
                    if(Xonix.this.screenState.equals("levels") && Xonix.this.pokiEnabled){
                        PokiPlayStart();
                    }
                    Xonix.this.rebuildScreen();
                }
            });
            this.uiGroup.addActor(this.buttonImage);
            this.label = new Label((CharSequence)this.menuLabels.get(menuButton), this.mainLabelStyle);
            this.label.setX(this.buttonImage.getX() + (this.buttonImage.getWidth() - this.label.getWidth()) / 2.0f);
            this.label.setY(this.buttonImage.getY() + (this.buttonImage.getHeight() - this.label.getHeight()) / 2.0f);
            this.label.setTouchable(Touchable.disabled);
            this.uiGroup.addActor(this.label);
            ++this.buildIndex;
        }
    }

    /**
     * Resets the first ring monster at the grid's left edge, one row above row 0, heading right at
     * characterSpeed; on the example screen that is x 160, y 376. animSteps, 16 / 4 = 4, is the
     * number of ticks per cell, the rhythm at which updateMonster turns it. Its fields are reset
     * on every level, but its image joins the stage only when the level shows it.
     */
    public void createMonster(){
        this.monsterObject.name = "imgMonster";
        this.monsterObject.posX = this.fieldOriginX;
        this.monsterObject.posY = this.screenHeight - (this.fieldOriginY - this.cellSize);
        this.monsterObject.dirX = 1;
        this.monsterObject.dirY = 0;
        this.monsterObject.size = this.cellSize;
        this.monsterObject.width = this.cellSize;
        this.monsterObject.height = this.cellSize;
        this.monsterObject.speed = this.characterSpeed;
        this.monsterObject.animFrame = 0;
        this.monsterObject.animSteps = (int)(this.cellSize / this.monsterObject.speed);
        this.monsterObject.movable = true;
        this.monsterObject.rightPressed = true;
        this.monsterObject.direction = "left";
        this.monsterObject.hasDestination = false;
        this.monsterObject.visible = false;
        // Shown on levels divisible by 5, using the same test as setLevelBackground. Level 15
        // shows both ring monsters and the duo; level 20 shows both ring monsters and the smart
        // one.
        if(this.level / 5 == this.level / 5.0f){
            this.monsterObject.visible = true;
        }
        this.regionBuffer = new TextureRegion(this.monstersTexture, 0, 0, 32, 32);
        this.monsterObject.image = new Image(this.regionBuffer);
        this.monsterObject.image.setName(this.monsterObject.name);
        this.monsterObject.image.setWidth(this.monsterObject.width);
        this.monsterObject.image.setHeight(this.monsterObject.height);
        this.monsterObject.image.setX(this.monsterObject.posX);
        this.monsterObject.image.setY(this.monsterObject.posY);
        if(this.monsterObject.visible){
            this.uiGroup.addActor(this.monsterObject.image);
        }
    }

    /**
     * Resets the second ring monster at x 656, y 392 on the example screen, which maps to column
     * 31 and row −2. It starts with dirY 1, but its first update already meets the row < −1 turn
     * and sends it left. It is shown on the same levels as the first.
     */
    public void createMonster2(){
        this.monster2Object.name = "imgMonster2";
        this.monster2Object.posX = this.fieldOriginX + (this.gridColumns + 1) * this.cellSize;
        this.monster2Object.posY = this.screenHeight - (this.fieldOriginY - 2.0f * this.cellSize);
        this.monster2Object.dirX = 0;
        this.monster2Object.dirY = 1;
        this.monster2Object.size = this.cellSize;
        this.monster2Object.width = this.cellSize;
        this.monster2Object.height = this.cellSize;
        this.monster2Object.speed = this.characterSpeed;
        this.monster2Object.animFrame = 0;
        this.monster2Object.animSteps = (int)(this.cellSize / this.monster2Object.speed);
        this.monster2Object.movable = true;
        this.monster2Object.rightPressed = true;
        this.monster2Object.direction = "";
        this.monster2Object.hasDestination = false;
        this.monster2Object.visible = false;
        if(this.level / 5 == this.level / 5.0f){
            this.monster2Object.visible = true;
        }
        this.regionBuffer = new TextureRegion(this.monstersTexture, 0, 0, 32, 32);
        this.monster2Object.image = new Image(this.regionBuffer);
        this.monster2Object.image.setName(this.monster2Object.name);
        this.monster2Object.image.setWidth(this.monster2Object.width);
        this.monster2Object.image.setHeight(this.monster2Object.height);
        this.monster2Object.image.setX(this.monster2Object.posX);
        this.monster2Object.image.setY(this.monster2Object.posY);
        if(this.monster2Object.visible){
            this.uiGroup.addActor(this.monster2Object.image);
        }
    }

    /**
     * Resets the zigzag monster at column 29, one row above the grid, heading left. shift is its
     * sideways jump of one cell, and stepLimit, 50 to 99, is how many ticks it runs before
     * jumping. It is shown on levels divisible by 3.
     */
    public void createMonsterDuo(){
        this.monsterDuoObject.name = "imgMonsterDuo";
        this.monsterDuoObject.posX = this.fieldOriginX + (this.gridColumns - 1) * this.cellSize;
        this.monsterDuoObject.posY = this.screenHeight - (this.fieldOriginY - this.cellSize);
        this.monsterDuoObject.dirX = -1;
        this.monsterDuoObject.dirY = 0;
        this.monsterDuoObject.size = this.cellSize;
        this.monsterDuoObject.width = this.cellSize;
        this.monsterDuoObject.height = this.cellSize;
        this.monsterDuoObject.speed = this.characterSpeed;
        this.monsterDuoObject.animFrame = 0;
        this.monsterDuoObject.animSteps = (int)(this.cellSize / this.monsterDuoObject.speed);
        this.monsterDuoObject.shift = (int)this.cellSize;
        this.monsterDuoObject.stepLimit = (int)(Math.random() * 50.0 + 50.0);
        this.monsterDuoObject.movable = true;
        this.monsterDuoObject.rightPressed = true;
        this.monsterDuoObject.direction = "";
        this.monsterDuoObject.hasDestination = false;
        this.monsterDuoObject.visible = false;
        if(this.level / 3 == this.level / 3.0f){
            this.monsterDuoObject.visible = true;
        }
        this.regionBuffer = new TextureRegion(this.monsterDuoTexture, 0, 0, 32, 32);
        this.monsterDuoObject.image = new Image(this.regionBuffer);
        this.monsterDuoObject.image.setName(this.monsterDuoObject.name);
        this.monsterDuoObject.image.setWidth(this.monsterDuoObject.width);
        this.monsterDuoObject.image.setHeight(this.monsterDuoObject.height);
        this.monsterDuoObject.image.setX(this.monsterDuoObject.posX);
        this.monsterDuoObject.image.setY(this.monsterDuoObject.posY);
        if(this.monsterDuoObject.visible){
            this.uiGroup.addActor(this.monsterDuoObject.image);
        }
    }

    /**
     * Resets the chasing monster at column 29 above the grid. Its speed is characterSpeed / 2 in
     * integer arithmetic, 2 pixels per tick, so it re-aims every 16 / 2 = 8 ticks. It is shown on
     * levels divisible by 4.
     */
    public void createMonsterSmart(){
        this.monsterSmartObject.name = "imgMonsterSmart";
        this.monsterSmartObject.posX = this.fieldOriginX + (this.gridColumns - 1) * this.cellSize;
        this.monsterSmartObject.posY = this.screenHeight - (this.fieldOriginY - this.cellSize);
        this.monsterSmartObject.dirX = -1;
        this.monsterSmartObject.dirY = 0;
        this.monsterSmartObject.size = this.cellSize;
        this.monsterSmartObject.width = this.cellSize;
        this.monsterSmartObject.height = this.cellSize;
        this.monsterSmartObject.speed = this.characterSpeed / 2;
        this.monsterSmartObject.animFrame = 0;
        this.monsterSmartObject.animSteps = (int)(this.cellSize / this.monsterSmartObject.speed);
        this.monsterSmartObject.shift = (int)this.cellSize;
        this.monsterSmartObject.stepLimit = (int)(Math.random() * 50.0 + 50.0);
        this.monsterSmartObject.movable = true;
        this.monsterSmartObject.rightPressed = true;
        this.monsterSmartObject.direction = "";
        this.monsterSmartObject.hasDestination = false;
        this.monsterSmartObject.visible = false;
        if(this.level / 4 == this.level / 4.0f){
            this.monsterSmartObject.visible = true;
        }
        this.regionBuffer = new TextureRegion(this.monsterSmartTexture, 0, 0, 32, 32);
        this.monsterSmartObject.image = new Image(this.regionBuffer);
        this.monsterSmartObject.image.setName(this.monsterSmartObject.name);
        this.monsterSmartObject.image.setWidth(this.monsterSmartObject.width);
        this.monsterSmartObject.image.setHeight(this.monsterSmartObject.height);
        this.monsterSmartObject.image.setX(this.monsterSmartObject.posX);
        this.monsterSmartObject.image.setY(this.monsterSmartObject.posY);
        if(this.monsterSmartObject.visible){
            this.uiGroup.addActor(this.monsterSmartObject.image);
        }
    }

    /**
     * Rebuilds the whole scene for screenState. The stage and all three groups are emptied, the
     * state's builders fill them, and the groups are re-added as field, UI, dialog, which is also
     * their draw order from bottom to top. Every screen except the menu gets the top-right menu
     * button; "scores", "info" and any other unlisted state share the options background.
     */
    public void rebuildScreen(){
        this.stage.clear();
        this.uiGroup.clear();
        this.fieldGroup.clear();
        this.dialogGroup.clear();
        if(this.screenState.equals("menu")){
            this.setBackground(this.bgMenuTexture);
            this.createMenuButtons();
            this.createFlagButtons();
        }else if(this.screenState.equals("levels")){
            this.setBackground(this.bgOptionsTexture);
            this.createLevelButtons();
        }else if(this.screenState.equals("game")){
            this.startGame();
        }else{
            this.setBackground(this.bgOptionsTexture);
            if(this.screenState.equals("scores")){
                this.createScoreTable();
            }
            if(this.screenState.equals("info")){
                this.createInfoText();
            }
        }
        if(!this.screenState.equals("menu")){
            this.createMenuButton();
        }
        this.stage.addActor(this.fieldGroup);
        this.stage.addActor(this.uiGroup);
        this.stage.addActor(this.dialogGroup);
    }

    /**
     * Builds a level, and the order matters. The background goes into fieldGroup before the cells
     * so it shows where cells are removed; createStatsPanel precedes createHud, which centres
     * labels on it; createPauseButton precedes the music and sound buttons, which position
     * themselves from it. resetGame runs last to set timers, counters and flags for the new field.
     */
    public void startGame(){
        this.cellValues.clear();
        this.weatherList.clear();
        this.weatherParticles.clear();
        this.setLevelBackground();
        this.createField();
        this.createPlayer();
        this.spawnAntiXonixes();
        this.createMonster();
        this.createMonster2();
        this.createMonsterDuo();
        this.createMonsterSmart();
        this.createBorders();
        this.createStatsPanel();
        this.createHud();
        this.createBorders();
        this.createPauseButton();
        if(!this.platform.equals("html")){
            this.createMusicButton();
        }
        this.createSoundButton();
        this.resetGame();
    }

    /**
     * Appends cell to the current segment only if it is free and not yet anywhere in the used part
     * of floodList; trail and filled cells therefore bound the flood.
     */
    public void markFloodCell(int cell){
        if((Integer)this.cellValues.get(cell) == 0 && !this.isMarked(cell)){
            this.floodList.set(this.floodListSize + this.newFilledCount, cell);
            ++this.newFilledCount;
        }
    }

    /**
     * Creates the four HUD labels in one row at the level label's height, which is centred on the
     * stats panel. At scale 1 the level label sits at x (36 + 8) × 4 = 176 and the others 160, 336
     * and 464 pixels to its right. updateHud rewrites their text every frame.
     */
    public void createHud(){
        this.levelLabel = new Label(this.levelText + ": ", this.mainLabelStyle);
        this.levelLabel.setX((this.buttonWidth + this.scale * 8.0f) * 4.0f);
        this.levelLabel.setY(this.statsImage.getY() + (this.statsImage.getHeight() - this.levelLabel.getHeight()) / 2.0f);
        this.uiGroup.addActor(this.levelLabel);
        this.areaLabel = new Label(this.filledText + ": ", this.mainLabelStyle);
        this.areaLabel.setX(this.levelLabel.getX() + this.scale * 160.0f);
        this.areaLabel.setY(this.levelLabel.getY());
        this.uiGroup.addActor(this.areaLabel);
        this.livesLabel = new Label(this.livesText + ": ", this.mainLabelStyle);
        this.livesLabel.setX(this.levelLabel.getX() + 2.1f * 160.0f * this.scale);
        this.livesLabel.setY(this.levelLabel.getY());
        this.uiGroup.addActor(this.livesLabel);
        this.scoreLabel = new Label(this.scoreText + ": ", this.mainLabelStyle);
        this.scoreLabel.setX(this.levelLabel.getX() + 160.0f * 2.9f * this.scale);
        this.scoreLabel.setY(this.levelLabel.getY());
        this.uiGroup.addActor(this.scoreLabel);
        this.fpsLabel = new Label("", this.mainLabelStyle);
        this.fpsLabel.setX(this.scale * 12.0f);
        this.fpsLabel.setY(this.screenHeight - this.scale * 24.0f);
    }

    /**
     * Queues the four orthogonal neighbours of cell. Row and column come from the index, and an
     * edge test guards each neighbour so indices never wrap: for cell 29, the last of row 0, the
     * right neighbour 30 would be row 1's first cell and is skipped.
     */
    public void markNeighbors(int cell){
        int row = cell / this.gridColumns;
        int column = cell - this.gridColumns * row;
        if(column > 0){
            this.markFloodCell(cell - 1);
        }
        if(column < this.gridColumns - 1){
            this.markFloodCell(cell + 1);
        }
        if(row > 0){
            this.markFloodCell(cell - this.gridColumns);
        }
        if(row < this.gridRows - 1){
            this.markFloodCell(cell + this.gridColumns);
        }
    }

    /**
     * Stacks the help lines centred horizontally, one font line apart. infoLineHeight lifts the
     * block by half its height: with three lines of height h, line i's y is 1.5h + (screenHeight −
     * labelHeight − 2ih) / 2, so each line sits h below the previous one.
     */
    public void createInfoText(){
        for(int line = 0; line < this.infoLines.size; ++line){
            this.infoLineHeight = (int)(this.infoLines.size * this.largeFont.getLineHeight() / 2.0f);
            this.label = new Label((CharSequence)this.infoLines.get(line), this.largeLabelStyle);
            this.label.setX((this.screenWidth - this.label.getWidth()) / 2.0f);
            this.label.setY(this.infoLineHeight + (this.screenHeight - this.label.getHeight() - line * this.largeFont.getLineHeight() * 2.0f) / 2.0f);
            this.label.setTouchable(Touchable.disabled);
            this.uiGroup.addActor(this.label);
        }
    }

    /**
     * Polls keys and touch once per frame on the game screen, paused or not. When several keys are
     * held, later checks win: SPACE over down, down over up, up over right, right over left.
     * Clearing the direction with SPACE stops the player at the next cell edge, since no new step
     * starts without one.
     */
    public void handleInput(){
        // The grave key swaps "en" and "ru"; labels already on screen change only at the next
        // rebuild.
        if(this.input.isKeyJustPressed(Input.Keys.GRAVE)){
            if(this.language.equals("en")){
                this.language = "ru";
            }else if(this.language.equals("ru")){
                this.language = "en";
            }
            this.loadTexts();
        }
        // The 0 and 9 keys step the level up or down within 1 to maxLevels and restart it at once;
        // neither changes maxLevelUnlocked.
        if(this.input.isKeyJustPressed(Input.Keys.NUM_0) && this.level < this.maxLevels){
            ++this.level;
            this.rebuildScreen();
        }
        if(this.input.isKeyJustPressed(Input.Keys.NUM_9) && this.level > 1){
            --this.level;
            this.rebuildScreen();
        }
        if(this.input.isKeyPressed(Input.Keys.A) || this.input.isKeyPressed(Input.Keys.LEFT)){
            this.playerObject.direction = "left";
            this.keyPressedFlag = true;
        }
        if(this.input.isKeyPressed(Input.Keys.D) || this.input.isKeyPressed(Input.Keys.RIGHT)){
            this.playerObject.direction = "right";
            this.keyPressedFlag = true;
        }
        if(this.input.isKeyPressed(Input.Keys.W) || this.input.isKeyPressed(Input.Keys.UP)){
            this.playerObject.direction = "up";
            this.keyPressedFlag = true;
        }
        if(this.input.isKeyPressed(Input.Keys.S) || this.input.isKeyPressed(Input.Keys.DOWN)){
            this.playerObject.direction = "down";
            this.keyPressedFlag = true;
        }
        if(this.input.isKeyPressed(Input.Keys.SPACE)){
            this.playerObject.direction = "";
        }
        this.touchX = this.input.getX();
        this.touchY = this.input.getY();
        // Screen coordinates are unprojected through the camera into stage coordinates, which are
        // y-up, so a larger touchY is higher on the screen.
        Vector3 unproject = this.camera.unproject(new Vector3(this.input.getX(), this.input.getY(), 0.0f));
        this.touchX = (int)unproject.x;
        this.touchY = (int)unproject.y;
        // The first frame of a touch records where the swipe starts.
        if(this.input.justTouched()){
            this.touchStart.x = this.touchX;
            this.touchStart.y = this.touchY;
        }
        // While a finger is down the direction is cleared first, so holding still stops the
        // player, and then a long enough swipe sets it. When both axes pass the threshold the
        // vertical test runs last and wins. On a 480-pixel-high screen the threshold is 60 pixels.
        if(this.input.isTouched() && !this.isPaused){
            this.playerObject.direction = "";
            this.touchDeltaX = (int)Math.abs(this.touchStart.x - this.touchX);
            this.touchDeltaY = (int)Math.abs(this.touchStart.y - this.touchY);
            // a swipe longer than an eighth of the screen height sets the direction
            if(this.touchDeltaX > this.screenHeight / 8){
                this.keyPressedFlag = true;
                if(this.touchStart.x > this.touchX){
                    this.playerObject.direction = "left";
                }
                if(this.touchStart.x < this.touchX){
                    this.playerObject.direction = "right";
                }
            }
            if(this.touchDeltaY > this.screenHeight / 8){
                this.keyPressedFlag = true;
                if(this.touchStart.y < this.touchY){
                    this.playerObject.direction = "up";
                }
                if(this.touchStart.y > this.touchY){
                    this.playerObject.direction = "down";
                }
            }
        }
    }

    /**
     * Lays out the score rows as rank, player text and score, one large-font line apart, the first
     * at (screenHeight + 8.5 × lineHeight) / 2. The rank column starts at 20% of the width, with
     * the other two columns 60 and 460 scaled pixels to its right. The name column shows
     * playerText on every row; the stored playerName is not displayed.
     */
    public void createScoreTable(){
        for(int entry = 0; entry < this.scoreEntries.size; ++entry){
            this.currentObject = (GameObject)this.scoreEntries.get(entry);
            Label rankLabel = new Label(Integer.toString(entry + 1) + ".", this.largeLabelStyle);
            rankLabel.setX((this.screenWidth - this.screenWidth * 0.6f) / 2.0f);
            rankLabel.setY((this.screenHeight + this.largeFont.getLineHeight() * 8.5f) / 2.0f - this.largeFont.getLineHeight() * entry);
            rankLabel.setTouchable(Touchable.disabled);
            this.uiGroup.addActor(rankLabel);
            Label nameLabel = new Label(this.playerText, this.largeLabelStyle);
            nameLabel.setX(rankLabel.getX() + this.scale * 60.0f);
            nameLabel.setY((this.screenHeight + this.largeFont.getLineHeight() * 8.5f) / 2.0f - this.largeFont.getLineHeight() * entry);
            nameLabel.setTouchable(Touchable.disabled);
            this.uiGroup.addActor(nameLabel);
            Label valueLabel = new Label(this.currentObject.scoreText, this.largeLabelStyle);
            valueLabel.setX(rankLabel.getX() + this.scale * 460.0f);
            valueLabel.setY((this.screenHeight + this.largeFont.getLineHeight() * 8.5f) / 2.0f - this.largeFont.getLineHeight() * entry);
            valueLabel.setTouchable(Touchable.disabled);
            this.uiGroup.addActor(valueLabel);
        }
    }

    @Override
    public void create() {
        this.screenState = "menu";
        // With the ad flag on, the platform is forced to "android", so the html-only setup below
        // never applies.
        if(this.showAds){
            this.platform = "android";
        }
        if(this.platform.equals("html")){
            this.musicEnabled = false;
        }
        this.graphicsWidth = Gdx.graphics.getWidth();
        this.graphicsHeight = Gdx.graphics.getHeight();
        this.screenHeight = this.graphicsHeight;
        this.screenWidth = this.graphicsWidth;
        this.scale = (float)this.graphicsWidth / this.referenceWidth;
        this.scaleRatio = this.graphicsWidth / this.graphicsHeight;
        this.scaleX = (float)this.referenceViewWidth / this.graphicsWidth;
        this.scaleY = (float)this.referenceViewHeight / this.graphicsHeight;
        this.groupOffsetX = 0;
        this.groupOffsetY = 0;
        if(this.groupOffsetX > 0){
            this.groupOffsetX += 9;
            this.groupOffsetX = this.groupOffsetX / 10 * 10;
        }
        if(this.groupOffsetY > 0){
            this.groupOffsetY += 9;
            this.groupOffsetY = this.groupOffsetY / 10 * 10;
        }
        // At scale 1 this gives buttons of 36 pixels, level buttons of 48, a 128 × 40 dialog
        // button, and 180 × 40 menu buttons spaced 8 apart.
        this.buttonWidth = (int)(this.scale * 36.0f);
        this.buttonHeight = (int)(36.0f * this.scale);
        this.levelButtonWidth = (int)(this.scale * 48.0f);
        this.levelButtonHeight = (int)(48.0f * this.scale);
        this.dialogButtonWidth = (int)(128.0f * this.scale);
        this.dialogButtonHeight = (int)(this.scale * 40.0f);
        this.levelButtonSpacingX = (int)(this.scale * 4.0f);
        this.levelButtonSpacingY = (int)(4.0f * this.scale);
        this.menuButtonWidth = (int)(180.0f * this.scale);
        this.menuButtonHeight = (int)(40.0f * this.scale);
        this.menuButtonSpacing = (int)(8.0f * this.scale);
        // loadPreferences overwrites this with the highest unlocked level.
        this.level = 1;
        // cell size is a multiple of twice the movement step
        float rowHeight = this.graphicsHeight / (this.gridRows + 7);
        int cellStep = this.characterSpeed * 2;
        // On a 480-pixel-high screen, 480 / 22 = 21 in integer division and cellStep is 8, so
        // cellSize = 2 × 8 = 16. Both speed 4 and the doubled speed 8 divide 16, so every step
        // ends on a cell edge.
        this.cellSize = (int)(rowHeight / cellStep) * cellStep;
        this.statsPanelHeight = (int)(this.scale * 32.0f);
        // The grid is centred: (800 − 480) / 2 = 160 and (480 − 240) / 2 = 120 on an 800 × 480
        // screen.
        this.fieldOriginX = (this.graphicsWidth - this.gridColumns * this.cellSize) / 2.0f;
        this.fieldOriginY = (this.graphicsHeight - this.gridRows * this.cellSize) / 2.0f;
        this.gl20 = Gdx.graphics.getGL20();
        this.camera = new OrthographicCamera(this.graphicsWidth, this.graphicsHeight);
        // The camera is centred on the screen, so stage coordinates equal pixels with the origin
        // at the bottom left.
        this.camera.position.set(this.screenWidth / 2, this.screenHeight / 2, 0.0f);
        this.camera.update();
        this.input = Gdx.app.getInput();
        this.input.setInputProcessor(this);
        // BACK is caught, so the Android back key reaches keyDown instead of closing the app.
        this.input.setCatchKey(Input.Keys.BACK, true);
        this.preferences = Gdx.app.getPreferences(this.preferencesName);
        this.mainFont = new BitmapFont(Gdx.files.internal("font.fnt"), false);
        this.smallFont = new BitmapFont(Gdx.files.internal("font.fnt"), false);
        this.largeFont = new BitmapFont(Gdx.files.internal("font.fnt"), false);
        // The three fonts share one file and differ only in scale: 0.4, 0.3 and 0.5 times scale.
        this.mainFont.getData().setScale(this.scale * 0.4f);
        this.smallFont.getData().setScale(this.scale * 0.3f);
        this.largeFont.getData().setScale(this.scale * 0.5f);
        this.mainLabelStyle = new Label.LabelStyle(this.mainFont, this.mainFont.getColor());
        this.largeLabelStyle = new Label.LabelStyle(this.largeFont, this.largeFont.getColor());
        this.infoLabelStyle = new Label.LabelStyle(this.smallFont, this.smallFont.getColor());
        this.currentObject = new GameObject();
        // A FitViewport of the screen's own size that uses the camera above; resize keeps it up to
        // date.
        this.stage = new Stage(new FitViewport(this.graphicsWidth, this.graphicsHeight));
        this.stage.getViewport().setCamera(this.camera);
        this.fieldGroup = new Group();
        this.fieldGroup.setX(this.groupOffsetX);
        this.fieldGroup.setY(this.groupOffsetY);
        this.uiGroup = new Group();
        this.uiGroup.setX(this.groupOffsetX);
        this.uiGroup.setY(this.groupOffsetY);
        this.dialogGroup = new Group();
        this.dialogGroup.setX(this.groupOffsetX);
        this.dialogGroup.setY(this.groupOffsetY);
        this.antixoniTexture = this.loadTexture("antixoni.png");
        this.bgTexture = this.loadTexture("bg/1.jpg");
        this.bgMenuTexture = this.loadTexture("bgMenu.jpg");
        this.bgOptionsTexture = this.loadTexture("bgOptions.jpg");
        this.bgStatsTexture = this.loadTexture("bgStats.jpg");
        this.levelTexture = this.loadTexture("level.png");
        this.bonusTexture = this.loadTexture("bonus.png");
        this.borderTexture = this.loadTexture("border.png");
        this.buttonBgTexture = this.loadTexture("buttonBG.png");
        this.buttonMenuTexture = this.loadTexture("ButtonMenu.png");
        this.musicTexture = this.loadTexture("ButtonMusic.png");
        this.pauseTexture = this.loadTexture("ButtonPause.png");
        this.soundTexture = this.loadTexture("ButtonSound.png");
        this.fieldTexture = this.loadTexture("field.png");
        this.hailTexture = this.loadTexture("hail.png");
        this.monsterDuoTexture = this.loadTexture("monsterDuo.png");
        this.monsterSmartTexture = this.loadTexture("monsterSmart.png");
        this.monstersTexture = this.loadTexture("monsters.png");
        this.rainTexture = this.loadTexture("rain.png");
        this.snowTexture = this.loadTexture("snow.png");
        this.splashTexture = this.loadTexture("splash.png");
        this.titleTexture = this.loadTexture("title.png");
        this.flagsTexture = this.loadTexture("flags.jpg");
        this.twisterTexture = this.loadTexture("twister.png");
        this.xoniTexture = this.loadTexture("xoni.png");
        this.spriteBatch = new SpriteBatch();
        this.loadPreferences();
        this.loadTexts();
        this.loadSounds();
        this.rebuildScreen();
    }

    @Override
    public void dispose() {
        this.mainFont.dispose();
        this.largeFont.dispose();
        this.smallFont.dispose();
        this.antixoniTexture.dispose();
        this.bgTexture.dispose();
        this.bgMenuTexture.dispose();
        this.bgOptionsTexture.dispose();
        this.bgStatsTexture.dispose();
        this.levelTexture.dispose();
        this.bonusTexture.dispose();
        this.borderTexture.dispose();
        this.buttonBgTexture.dispose();
        this.buttonMenuTexture.dispose();
        this.musicTexture.dispose();
        this.pauseTexture.dispose();
        this.soundTexture.dispose();
        this.fieldTexture.dispose();
        this.hailTexture.dispose();
        this.monsterDuoTexture.dispose();
        this.monsterSmartTexture.dispose();
        this.monstersTexture.dispose();
        this.rainTexture.dispose();
        this.snowTexture.dispose();
        this.splashTexture.dispose();
        this.titleTexture.dispose();
        this.flagsTexture.dispose();
        this.twisterTexture.dispose();
        this.xoniTexture.dispose();
        this.backgroundMusic.dispose();
        this.bonusCollectSound.dispose();
        this.bonusFinishedSound.dispose();
        this.catchAntixoniSound.dispose();
        this.catchMonsterSound.dispose();
        this.catchMonsterDuoSound.dispose();
        this.catchMonsterSmartSound.dispose();
        this.filledSound.dispose();
        this.hitSound.dispose();
        this.menuEnterSound.dispose();
        this.menuSelectSound.dispose();
        this.splashSound.dispose();
    }

    /**
     * The start cell's neighbours are queued first. floodReadIndex then walks the queue while
     * markNeighbors keeps appending to it, and the walk ends when the cursor catches up with
     * newFilledCount.
     */
    public void floodFrom(int cell){
        this.markNeighbors(cell);
        while(this.floodReadIndex < this.newFilledCount){
            // Entries are read relative to floodListSize, so only the current segment is walked.
            this.markNeighbors((Integer)this.floodList.get(this.floodListSize + this.floodReadIndex));
            ++this.floodReadIndex;
        }
    }

    /**
     * Starts a weather episode of a random type 0 to 3. Types 0 to 2 make 32 particles half a cell
     * wide: types 0 (rainTexture) and 2 (hailTexture) start anywhere in x [−screenWidth,
     * screenWidth) and move 4 to 8 pixels per tick, while type 1 (snowTexture) falls 0.3 to 0.8
     * pixels per tick with a sideways sway. Type 3 builds 32 rings of 8 particles, 256 in all,
     * that updateWeather swings round an ellipse.
     */
    public void createWeather(){
        this.weatherParticles.clear();
        this.weatherType = (int)(Math.random() * 4.0);
        if(this.weatherType != 3){
            for(int particleIndex = 0; particleIndex < 32; ++particleIndex){
                this.weatherObject = new GameObject();
                this.weatherObject.name = "imgWeather" + particleIndex;
                if(this.weatherType == 0){
                    this.weatherObject.posX = (float)(Math.random() * this.screenWidth * 2.0 - this.screenWidth);
                    this.weatherObject.posY = (float)(Math.random() * this.screenHeight);
                    this.weatherObject.size = this.cellSize / 2.0f;
                    this.weatherObject.width = this.cellSize / 2.0f;
                    this.weatherObject.height = this.cellSize / 2.0f;
                    this.weatherObject.speed = (float)(Math.random() * 4.0 + 4.0);
                    this.regionBuffer = new TextureRegion(this.rainTexture, 0, 0, 8, 8);
                }
                if(this.weatherType == 1){
                    this.weatherObject.size = this.cellSize / 2.0f;
                    this.weatherObject.width = this.cellSize / 2.0f;
                    this.weatherObject.height = this.cellSize / 2.0f;
                    this.weatherObject.posX = (float)(Math.random() * this.screenWidth);
                    this.weatherObject.posY = (float)(Math.random() * this.screenHeight);
                    this.weatherObject.speed = (float)(Math.random() * 2.0 / 4.0 + 0.3);
                    this.weatherObject.amplitude = (float)(Math.random() * 1.0 + 1.0);
                    this.weatherObject.phase = 0.0f;
                    this.weatherObject.shift = (float)(Math.random() / 300.0 + 0.01);
                    this.weatherObject.waitTicks = 0;
                    this.regionBuffer = new TextureRegion(this.snowTexture, 0, 0, 8, 8);
                }
                if(this.weatherType == 2){
                    this.weatherObject.size = this.cellSize / 2.0f;
                    this.weatherObject.width = this.cellSize / 2.0f;
                    this.weatherObject.height = this.cellSize / 2.0f;
                    this.weatherObject.posX = (float)(Math.random() * this.screenWidth * 2.0 - this.screenWidth);
                    this.weatherObject.posY = (float)(Math.random() * this.screenHeight);
                    this.weatherObject.dirX = 1;
                    this.weatherObject.dirY = 1;
                    this.weatherObject.speed = (float)(Math.random() * 4.0 + 4.0);
                    this.regionBuffer = new TextureRegion(this.hailTexture, 0, 0, 8, 8);
                }
                this.weatherObject.image = new Image(this.regionBuffer);
                this.weatherObject.image.setName(this.weatherObject.name);
                this.weatherObject.image.setWidth(this.weatherObject.width);
                this.weatherObject.image.setHeight(this.weatherObject.height);
                this.weatherObject.image.setX(this.weatherObject.posX);
                this.weatherObject.image.setY(this.weatherObject.posY);
                this.uiGroup.addActor(this.weatherObject.image);
                this.weatherParticles.add(this.weatherObject);
            }
        }
        if(this.weatherType == 3){
            this.buildIndex = 0;
            for(int ring = 0; ring < 32; ++ring){
                for(int particleIndex = 0; particleIndex < 8; ++particleIndex){
                    this.weatherObject = new GameObject();
                    this.weatherObject.name = "imgWeather" + this.buildIndex;
                    this.weatherObject.size = this.cellSize / 2.0f;
                    this.weatherObject.width = this.cellSize / 2.0f;
                    this.weatherObject.height = this.cellSize / 2.0f;
                    this.weatherObject.dirX = 1;
                    this.weatherObject.dirY = -1;
                    this.weatherObject.speed = 0.5f;
                    // Every ring starts eight cells left of the screen at its top edge. Rings are
                    // stacked 5 pixels apart through offsetY, widen by 3 pixels each from a radius
                    // of 15 to 108, and start at random angles with their own angular speed.
                    this.weatherObject.baseX = (int)(this.cellSize * -8.0f);
                    this.weatherObject.baseY = this.screenHeight;
                    this.weatherObject.offsetX = particleIndex;
                    this.weatherObject.offsetY = ring * 5;
                    this.weatherObject.amplitude = (ring + 5) * 3;
                    this.weatherObject.angleSpeed = (float)(Math.random() / 8.0 + 0.01);
                    this.weatherObject.angle = (float)(Math.random() * 360.0);
                    this.regionBuffer = new TextureRegion(this.twisterTexture, 0, 0, 8, 8);
                    this.weatherObject.image = new Image(this.regionBuffer);
                    this.weatherObject.image.setName(this.weatherObject.name);
                    this.weatherObject.image.setWidth(this.weatherObject.width);
                    this.weatherObject.image.setHeight(this.weatherObject.height);
                    this.weatherObject.image.setX(this.weatherObject.posX);
                    this.weatherObject.image.setY(this.weatherObject.posY);
                    this.uiGroup.addActor(this.weatherObject.image);
                    this.weatherParticles.add(this.weatherObject);
                    ++this.buildIndex;
                }
            }
        }
    }

    /**
     * Linear scan of every used floodList slot, earlier segments included. Each markFloodCell call
     * pays for it, so filling a region costs on the order of its size squared.
     */
    public boolean isMarked(int cell){
        boolean marked = false;
        for(int i = 0; i < this.floodListSize + this.newFilledCount; ++i){
            if((Integer)this.floodList.get(i) != cell) continue;
            marked = true;
        }
        return marked;
    }

    /**
     * Resets the player at column 15's x and at y fieldOriginY, which on the example screen maps
     * to row 15, on the walkway just below the grid. The empty direction keeps it still until
     * handleInput sets one.
     */
    public void createPlayer(){
        this.playerObject.name = "imgXonix";
        this.playerObject.posX = this.fieldOriginX + (this.gridColumns / 2) * this.cellSize;
        this.playerObject.posY = this.fieldOriginY;
        this.playerObject.size = this.cellSize;
        this.playerObject.width = this.cellSize;
        this.playerObject.height = this.cellSize;
        this.playerObject.speed = this.characterSpeed;
        this.playerObject.movable = false;
        this.playerObject.rightPressed = true;
        this.playerObject.hasDestination = false;
        this.playerObject.direction = "";
        this.regionBuffer = new TextureRegion(this.xoniTexture, 0, 0, 32, 32);
        this.playerObject.image = new Image(this.regionBuffer);
        this.playerObject.image.setName(this.playerObject.name);
        this.playerObject.image.setWidth(this.playerObject.width);
        this.playerObject.image.setHeight(this.playerObject.height);
        this.playerObject.image.setX(this.playerObject.posX);
        this.playerObject.image.setY(this.playerObject.posY);
        this.uiGroup.addActor(this.playerObject.image);
    }

    /**
     * Clears all four step flags and the four pressed flags before a new step starts.
     */
    public void resetPlayerMoves(){
        this.movingLeft = false;
        this.movingRight = false;
        this.movingUp = false;
        this.movingDown = false;
        this.playerObject.leftPressed = false;
        this.playerObject.rightPressed = false;
        this.playerObject.upPressed = false;
        this.playerObject.downPressed = false;
    }

    /**
     * Reads the saved language ("lang") and highest unlocked level ("level"). Without a saved
     * language it uses defaultLanguage, or "en" when the ad or native flag is set; without a saved
     * level it uses 1. The current level is set to the highest unlocked one, and the score table
     * is then loaded.
     */
    public void loadPreferences(){
        if(this.preferences.contains("lang")){
            this.language = this.preferences.getString("lang");
        }else{
            this.language = this.defaultLanguage;
            if(this.showAds || this.pokiEnabled){
                this.language = "en";
            }
        }
        if(this.preferences.contains("level")){
            this.maxLevelUnlocked = this.preferences.getInteger("level");
        }else{
            this.maxLevelUnlocked = 1;
        }
        this.level = this.maxLevelUnlocked;
        this.loadScores();
    }

    /**
     * Removes each particle's image from uiGroup by name, from the last particle back, then
     * empties the list.
     */
    public void clearWeather(){
        for(int i = this.weatherParticles.size - 1; i >= 0; --i){
            this.weatherObject = (GameObject)this.weatherParticles.get(i);
            this.removeActorByName(this.uiGroup, this.weatherObject.image);
        }
        this.weatherParticles.clear();
    }

    /**
     * Rebuilds the ten rows from keys scores1 to scores10. Preferences.getInteger returns 0 for a
     * missing key, so a fresh install shows ten zeros.
     */
    public void loadScores(){
        this.scoreEntries.clear();
        for(int i = 0; i < 10; ++i){
            this.currentObject = new GameObject();
            this.currentObject.score = this.preferences.getInteger("scores" + (i + 1));
            this.currentObject.rank = Integer.toString(i + 1);
            this.currentObject.playerName = "Player";
            this.currentObject.scoreText = Integer.toString(this.currentObject.score);
            this.scoreEntries.add(this.currentObject);
        }
    }

    /**
     * Unpauses and removes the dialog. After a loss it returns to the menu. After a win
     * screenState is still "game", so the rebuild starts the level endRound already advanced to;
     * after the last level it builds the menu endRound already chose.
     */
    public void closeEndDialog(String reason){
        this.isPaused = false;
        this.roundOverFlag = false;
        this.dialogGroup.clear();
        if(reason.equals("lose")){
            this.screenState = "menu";
        }
        this.rebuildScreen();
    }

    /**
     * Loads from the images/ folder with linear filtering for both minification and magnification,
     * which keeps scaled sprites smooth.
     */
    public Texture loadTexture(String fileName){
        this.lastTexture = new Texture(Gdx.files.internal("images/" + fileName));
        this.lastTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return this.lastTexture;
    }

    /**
     * secondsLeft starts at 0, so the first second rolls over to 59 and takes one minute off. When
     * no minutes remain, reaching −1 sets lifeLostFlag.
     */
    public void updateTimer(){
        // updateTimer runs inside the tick, so only frames that run a tick add their deltaTime. At
        // 60 frames per second a tick happens every second frame, so secondTimer gains about 0.017
        // per tick, roughly 0.5 per real second.
        this.secondTimer += this.deltaTime;
        // Any excess over one second is dropped when the timer is reset to 0.
        if(this.secondTimer > 1.0f){
            --this.secondsLeft;
            this.secondTimer = 0.0f;
        }
        if(this.secondsLeft == -1){
            // resetGame sets minutesLeft to level / 10 + 1: one minute on levels 1 to 9, two on 10
            // to 19, three on 20 to 29 and four on level 30.
            if(this.minutesLeft > 0){
                this.secondsLeft = 59;
                --this.minutesLeft;
            }else{
                // movePlayer acts on the flag next, spending a life and rebuilding the level with
                // a fresh timer, or ending the game.
                this.lifeLostFlag = true;
            }
        }
        // Pads both parts to two digits, so 1 minute 5 seconds shows as 01:05.
        this.secondsString = this.secondsLeft < 10 ? "0" + Integer.toString(this.secondsLeft) : Integer.toString(this.secondsLeft);
        this.minutesString = this.minutesLeft < 10 ? "0" + Integer.toString(this.minutesLeft) : Integer.toString(this.minutesLeft);
        this.timeString = this.minutesString + ":" + this.secondsString;
    }

    /**
     * Opens an internal file as streamed Music; dispose releases the one this class keeps.
     */
    public Music loadMusic(String fileName){
        return Gdx.audio.newMusic(Gdx.files.getFileHandle(fileName, Files.FileType.Internal));
    }

    /**
     * Runs every frame from updateGame, paused or not, which it must because endRound pauses the
     * game. After one second of frame time it shows the dialog once and disarms itself.
     */
    public void updateEndDelay(){
        if(this.endDelayActive){
            this.endDelayTimer += this.deltaTime;
            if(this.endDelayTimer >= 1.0f){
                this.endDelayTimer = 0.0f;
                this.endDelayActive = false;
                this.showEndDialog(this.endReason);
            }
        }
    }

    public Sound loadSound(String fileName){
        return Gdx.audio.newSound(Gdx.files.getFileHandle(fileName, Files.FileType.Internal));
    }

    /**
     * Removes whichever child of group carries actor's name. It looks children up by name rather
     * than identity, so names such as imgField12 or imgAntiXonix3 must be unique within the group.
     * Nothing happens when no child has that name.
     */
    public void removeActorByName(Group group, Actor actor){
        if(group.findActor(actor.getName()) != null){
            group.removeActor(group.findActor(actor.getName()));
        }
    }

    /**
     * Writes the language every time, and the level only when it beats maxLevelUnlocked, which is
     * raised with it. flush persists the preferences immediately.
     */
    public void saveProgress(){
        this.preferences.putString("lang", this.language);
        if(this.level > this.maxLevelUnlocked){
            this.maxLevelUnlocked = this.level;
            this.preferences.putInteger("level", this.level);
        }
        this.preferences.flush();
    }

    @Override
    public boolean keyDown(int keycode) {
        if(keycode == Input.Keys.BACK && !this.screenState.equals("menu")){
            this.exitToMenu();
        }
        return false;
    }

    /**
     * Moves each enemy one tick diagonally, bouncing it off filled cells and the field's edges,
     * costs the player a life when an enemy is on a trail cell, and redraws the sprite with the
     * frame for its horizontal direction. It runs after movePlayer, so it sees the trail cells
     * marked this tick.
     */
    public void updateEnemies(){
        for(int i = 0; i < this.enemies.size; ++i){
            this.tempObject = (GameObject)this.enemies.get(i);
            // The cell is taken half a size away from the stored position, at the sprite's centre,
            // not at the position itself as everywhere else.
            this.tempObject.gridX = (int)((this.tempObject.posX - this.fieldOriginX + this.tempObject.size / 2.0f) / this.cellSize);
            this.tempObject.gridY = (int)((this.screenHeight - (this.tempObject.posY + this.fieldOriginY - this.tempObject.size / 2.0f)) / this.cellSize);
            this.tempObject.cellIndex = this.tempObject.gridY * this.gridColumns + this.tempObject.gridX;
            // These two tests only play the catch sound, when the player overlaps the enemy
            // horizontally and sits above it by less than one size plus one step; neither sets
            // lifeLostFlag.
            if(this.tempObject.posX - this.playerObject.posX > 0.0f && this.tempObject.posX - this.playerObject.posX < this.playerObject.size && this.playerObject.posY - this.tempObject.posY > 0.0f && this.playerObject.posY - this.tempObject.posY < this.tempObject.size + this.tempObject.speed && this.soundEnabled){
                this.catchAntixoniSound.play();
            }
            if(this.playerObject.posX - this.tempObject.posX > 0.0f && this.playerObject.posX - this.tempObject.posX < this.tempObject.size && this.playerObject.posY - this.tempObject.posY > 0.0f && this.playerObject.posY - this.tempObject.posY < this.tempObject.size + this.tempObject.speed && this.soundEnabled){
                this.catchAntixoniSound.play();
            }
            // bounce off filled cells
            if(this.tempObject.dirX == -1 && this.tempObject.gridX > 0 && (Integer)this.cellValues.get(this.tempObject.cellIndex - 1) == 2){
                this.tempObject.dirX = -this.tempObject.dirX;
            }
            if(this.tempObject.dirX == 1 && this.tempObject.gridX < this.gridColumns - 1 && (Integer)this.cellValues.get(this.tempObject.cellIndex + 1) == 2){
                this.tempObject.dirX = -this.tempObject.dirX;
            }
            // dirY 1 moves up the screen, toward row gridY − 1, so the cell ahead is cellIndex −
            // gridColumns.
            if(this.tempObject.dirY == 1 && this.tempObject.gridY > 0 && (Integer)this.cellValues.get(this.tempObject.cellIndex - this.gridColumns) == 2){
                this.tempObject.dirY = -this.tempObject.dirY;
            }
            if(this.tempObject.dirY == -1 && this.tempObject.gridY < this.gridRows - 1 && (Integer)this.cellValues.get(this.tempObject.cellIndex + this.gridColumns) == 2){
                this.tempObject.dirY = -this.tempObject.dirY;
            }
            // Field edges reverse the matching axis. They come after the filled cells, so the edge
            // has the last word.
            if(this.tempObject.posX < this.fieldOriginX){
                this.tempObject.dirX = -this.tempObject.dirX;
            }else if(this.tempObject.posX > this.fieldOriginX + (this.gridColumns - 1) * this.tempObject.size){
                this.tempObject.dirX = -this.tempObject.dirX;
            }
            // With cellSize 16 and fieldOriginY 120 the enemy turns when y drops below 136, row
            // 14's y, or rises above 360, row 0's.
            if(this.tempObject.posY < this.cellSize + this.fieldOriginY || this.tempObject.posY > this.fieldOriginY + this.gridRows * this.tempObject.size){
                this.tempObject.dirY = -this.tempObject.dirY;
            }
            // An enemy on a trail cell costs the player a life wherever the player is.
            if((Integer)this.cellValues.get(this.tempObject.cellIndex) == 1){
                this.lifeLostFlag = true;
                if(this.soundEnabled){
                    this.catchAntixoniSound.play();
                }
            }
            // Enemies frozen by bonus type 1 still reverse at walls and still catch on trail
            // cells; they only stop changing position.
            if(this.tempObject.movable){
                this.tempObject.posX += this.tempObject.dirX * this.tempObject.speed;
                this.tempObject.posY += this.tempObject.dirY * this.tempObject.speed;
            }
            // As with the player, the sprite is rebuilt every tick and found for removal by its
            // name.
            this.removeActorByName(this.uiGroup, this.tempObject.image);
            if(this.tempObject.dirX == -1){
                this.regionBuffer = new TextureRegion(this.antixoniTexture, 0, 0, 32, 32);
            }
            if(this.tempObject.dirX == 1){
                this.regionBuffer = new TextureRegion(this.antixoniTexture, 32, 0, 32, 32);
            }
            this.tempObject.image = new Image(this.regionBuffer);
            this.tempObject.image.setName(this.tempObject.name);
            this.tempObject.image.setWidth(this.tempObject.width);
            this.tempObject.image.setHeight(this.tempObject.height);
            this.tempObject.image.setX(this.tempObject.posX);
            this.tempObject.image.setY(this.tempObject.posY);
            this.uiGroup.addActor(this.tempObject.image);
        }
    }

    /**
     * Inserts the current score above the first row whose score it equals or beats, then pops the
     * last row so ten remain, and writes all ten back. With rows 500, 300, 0, … a score of 300
     * goes in at index 1, ahead of the old 300. Scores of 0 or less are never inserted. It is
     * called on each level win with the running total, so one game can enter the table several
     * times.
     */
    public void saveScore(){
        for(int i = 0; i < this.scoreEntries.size; ++i){
            this.currentObject = (GameObject)this.scoreEntries.get(i);
            if(this.score <= 0 || this.score < this.currentObject.score) continue;
            this.newScoreObject = new GameObject();
            this.newScoreObject.score = this.score;
            this.newScoreObject.rank = Integer.toString(i + 1);
            this.newScoreObject.playerName = "Player";
            this.newScoreObject.scoreText = Integer.toString(this.score);
            this.scoreEntries.insert(i, this.newScoreObject);
            this.scoreEntries.pop();
            break;
        }
        for(int i = 0; i < this.scoreEntries.size; ++i){
            this.currentObject = (GameObject)this.scoreEntries.get(i);
            this.preferences.putInteger("scores" + (i + 1), this.currentObject.score);
        }
        this.preferences.flush();
    }

    /**
     * Runs the single bonus through phases counted in ticks: hidden until waitTicks passes
     * bonusInterval, then shown until picked up or until shownTicks passes bonusLifetime, and once
     * picked up an effect lasting bonusDuration ticks.
     */
    public void updateBonus(){
        // The pre-increment sits after the &&, so waitTicks only counts while the bonus is hidden.
        if(!this.bonusObject.visible && ++this.bonusObject.waitTicks > this.bonusInterval){
            this.spawnBonus();
        }
        if(this.bonusObject.visible){
            ++this.bonusObject.shownTicks;
            // Four overlap tests, one for each combination of which object is further left and
            // which is lower, each comparing corner offsets with the other's size; any one marks
            // the bonus touched.
            if(this.bonusObject.posX - this.playerObject.posX >= 0.0f && this.bonusObject.posX - this.playerObject.posX <= this.playerObject.size && this.playerObject.posY - this.bonusObject.posY >= 0.0f && this.playerObject.posY - this.bonusObject.posY <= this.bonusObject.height){
                this.bonusObject.touched = true;
            }
            if(this.bonusObject.posX - this.playerObject.posX >= 0.0f && this.bonusObject.posX - this.playerObject.posX <= this.playerObject.size && this.bonusObject.posY - this.playerObject.posY >= 0.0f && this.bonusObject.posY - this.playerObject.posY <= this.playerObject.size){
                this.bonusObject.touched = true;
            }
            if(this.playerObject.posX - this.bonusObject.posX >= 0.0f && this.playerObject.posX - this.bonusObject.posX <= this.bonusObject.width && this.playerObject.posY - this.bonusObject.posY >= 0.0f && this.playerObject.posY - this.bonusObject.posY <= this.bonusObject.height){
                this.bonusObject.touched = true;
            }
            if(this.playerObject.posX - this.bonusObject.posX >= 0.0f && this.playerObject.posX - this.bonusObject.posX <= this.bonusObject.width && this.bonusObject.posY - this.playerObject.posY >= 0.0f && this.bonusObject.posY - this.playerObject.posY <= this.playerObject.size){
                this.bonusObject.touched = true;
            }
            if(this.bonusObject.touched){
                if(this.soundEnabled){
                    this.bonusCollectSound.play();
                }
                // Pickup hides the bonus and starts its effect.
                this.bonusObject.effectActive = true;
                this.bonusObject.visible = false;
                this.bonusObject.touched = false;
                this.removeActorByName(this.uiGroup, this.bonusObject.image);
            }
            // An untouched bonus disappears after bonusLifetime ticks on screen.
            if(this.bonusObject.shownTicks > this.bonusLifetime){
                this.bonusObject.shownTicks = 0;
                this.bonusObject.visible = false;
                this.removeActorByName(this.uiGroup, this.bonusObject.image);
            }
        }
        if(this.bonusObject.effectActive){
            ++this.bonusObject.effectTicks;
            // type 0: double speed, 1: freeze enemies, 2 and 3: extra points. The speed changes
            // only between cells (moveCounter 0), so every step covers exactly one cell.
            if(this.bonusObject.type == 0 && this.moveCounter == 0){
                this.playerObject.speed = this.characterSpeed * 2;
            }
            if(this.bonusObject.type == 1){
                for(int i = 0; i < this.enemies.size; ++i){
                    ((GameObject)this.enemies.get(i)).movable = false;
                }
                this.monsterObject.movable = false;
                this.monster2Object.movable = false;
                this.monsterDuoObject.movable = false;
                this.monsterSmartObject.movable = false;
            }
            if(this.bonusObject.type == 2){
                // Point bonuses add their points once and end at once, so they never reach the
                // ending block below.
                this.score += 50;
                this.bonusObject.effectActive = false;
            }
            if(this.bonusObject.type == 3){
                this.score += 100;
                this.bonusObject.effectActive = false;
            }
        }
        // Ending restores normal speed and unfreezes every enemy and monster, whatever the type.
        // Like the speed-up, it waits until the player is between cells.
        if(this.bonusObject.effectTicks > this.bonusDuration && this.bonusObject.effectActive && this.moveCounter == 0){
            if(this.soundEnabled){
                this.bonusFinishedSound.play();
            }
            this.bonusObject.effectTicks = 0;
            this.bonusObject.effectActive = false;
            this.playerObject.speed = this.characterSpeed;
            for(int i = 0; i < this.enemies.size; ++i){
                ((GameObject)this.enemies.get(i)).movable = true;
            }
            this.monsterObject.movable = true;
            this.monster2Object.movable = true;
            this.monsterDuoObject.movable = true;
            this.monsterSmartObject.movable = true;
        }
    }

    /**
     * Keeps the game paused and builds the dialog in dialogGroup, which draws on top. The close
     * button passes endReason to closeEndDialog.
     */
    public void showEndDialog(String reason){
        if(this.soundEnabled){
            this.splashSound.play();
        }
        this.isPaused = true;
        // Splash panel of 300 × 200 scaled pixels centred on screen, with the title near its top
        // and the close button near its bottom.
        this.tempImage = new Image(this.splashTexture);
        this.tempImage.setWidth(this.scale * 300.0f);
        this.tempImage.setHeight(this.scale * 200.0f);
        this.tempImage.setX((this.screenWidth - this.tempImage.getWidth()) / 2.0f);
        this.tempImage.setY((this.screenHeight - this.tempImage.getHeight()) / 2.0f);
        this.dialogGroup.addActor(this.tempImage);
        // lastClickedName is reused as the title text for the chosen outcome.
        if(reason.equals("win")){
            this.lastClickedName = this.levelDoneText;
        }
        if(reason.equals("lose")){
            this.lastClickedName = this.gameOverText;
        }
        this.label = new Label(this.lastClickedName, this.mainLabelStyle);
        this.label.setX(this.tempImage.getX() + (this.tempImage.getWidth() - this.label.getWidth()) / 2.0f);
        this.label.setY(this.tempImage.getY() + this.tempImage.getHeight() - this.label.getHeight() * 2.0f);
        this.label.setTouchable(Touchable.disabled);
        this.dialogGroup.addActor(this.label);
        this.regionBuffer = new TextureRegion(this.buttonBgTexture, 0, 0, this.buttonBgTexture.getWidth() / 2, this.buttonBgTexture.getHeight());
        this.regionBuffer2 = new TextureRegion(this.buttonBgTexture, this.buttonBgTexture.getWidth() / 2, 0, this.buttonBgTexture.getWidth() / 2, this.buttonBgTexture.getHeight());
        this.buttonImage = new Image(this.regionBuffer);
        this.buttonImage.setWidth(this.dialogButtonWidth);
        this.buttonImage.setHeight(this.dialogButtonHeight);
        this.buttonImage.setX(this.tempImage.getX() + (this.tempImage.getWidth() - this.buttonImage.getWidth()) / 2.0f);
        this.buttonImage.setY(this.tempImage.getY() + this.buttonImage.getHeight() / 2.0f + this.scale * 8.0f);
        this.buttonImage.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent inputEvent, float x, float y) {
                Xonix.this.lastClickedName = inputEvent.getTarget().getName();
                if(Xonix.this.soundEnabled){
                    Xonix.this.menuSelectSound.play();
                }
                Xonix.this.closeEndDialog(Xonix.this.endReason);
            }
        });
        this.dialogGroup.addActor(this.buttonImage);
        this.label = new Label(this.closeText, this.mainLabelStyle);
        this.label.setX(this.buttonImage.getX() + (this.buttonImage.getWidth() - this.label.getWidth()) / 2.0f);
        this.label.setY(this.buttonImage.getY() + (this.buttonImage.getHeight() - this.label.getHeight()) / 2.0f);
        this.label.setTouchable(Touchable.disabled);
        this.dialogGroup.addActor(this.label);
    }

    /**
     * Drives the first ring monster clockwise around the grid, one cell outside it, turning only
     * on cell edges: right along the top, down the right side past column 29, left along the
     * bottom past row 14, and up the left side past column 0. On the example screen that lane runs
     * x 144 to 640 and y 120 to 376, the inner lane of the player's walkway.
     */
    public void updateMonster(){
        if(this.monsterObject.visible){
            this.monsterObject.gridX = (int)((this.monsterObject.posX - this.fieldOriginX) / this.cellSize);
            this.monsterObject.gridY = (int)((this.screenHeight - (this.monsterObject.posY + this.fieldOriginY)) / this.cellSize);
            this.monsterObject.cellIndex = this.monsterObject.gridY * this.gridColumns + this.monsterObject.gridX;
            if(this.monsterObject.animFrame == 0){
                // The int cast truncates toward zero, so gridX reaches −1 only a full cell left of
                // fieldOriginX; that is why the left turn comes at x 144.
                if(this.monsterObject.gridX > this.gridColumns - 1 && this.monsterObject.dirX == 1){
                    this.monsterObject.dirX = 0;
                    this.monsterObject.dirY = -1;
                }
                if(this.monsterObject.gridX < 0 && this.monsterObject.dirX == -1){
                    this.monsterObject.dirX = 0;
                    this.monsterObject.dirY = 1;
                }
                if(this.monsterObject.gridY > this.gridRows - 1 && this.monsterObject.dirY == -1){
                    this.monsterObject.dirY = 0;
                    this.monsterObject.dirX = -1;
                }
                if(this.monsterObject.gridY < 0 && this.monsterObject.dirY == 1){
                    this.monsterObject.dirY = 0;
                    this.monsterObject.dirX = 1;
                }
                // The frame follows the heading: right 0, left 32, down 64, up 96. One axis is
                // always 0, so only one of these applies.
                if(this.monsterObject.dirX == 1){
                    this.regionBuffer = new TextureRegion(this.monstersTexture, 0, 0, 32, 32);
                }
                if(this.monsterObject.dirX == -1){
                    this.regionBuffer = new TextureRegion(this.monstersTexture, 32, 0, 32, 32);
                }
                if(this.monsterObject.dirY == -1){
                    this.regionBuffer = new TextureRegion(this.monstersTexture, 64, 0, 32, 32);
                }
                if(this.monsterObject.dirY == 1){
                    this.regionBuffer = new TextureRegion(this.monstersTexture, 96, 0, 32, 32);
                }
                this.removeActorByName(this.uiGroup, this.monsterObject.image);
                this.monsterObject.image = new Image(this.regionBuffer);
                this.monsterObject.image.setName(this.monsterObject.name);
                this.monsterObject.image.setWidth(this.monsterObject.width);
                this.monsterObject.image.setHeight(this.monsterObject.height);
                this.monsterObject.image.setX(this.monsterObject.posX);
                this.monsterObject.image.setY(this.monsterObject.posY);
                this.uiGroup.addActor(this.monsterObject.image);
            }
            // animFrame counts ticks within a cell and wraps at animSteps, 4 at speed 4, so turns
            // and sprite swaps happen once per cell.
            if(++this.monsterObject.animFrame >= this.monsterObject.animSteps){
                this.monsterObject.animFrame = 0;
            }
            // Between cell edges only the existing image is moved.
            if(this.monsterObject.movable){
                this.monsterObject.posX += this.monsterObject.dirX * this.monsterObject.speed;
                this.monsterObject.posY += this.monsterObject.speed * this.monsterObject.dirY;
                this.monsterObject.image.setX(this.monsterObject.posX);
                this.monsterObject.image.setY(this.monsterObject.posY);
            }
            // Caught when its cellIndex equals the player's from earlier in this tick; both are
            // computed for positions off the grid too, so catches happen on the walkway.
            if(this.monsterObject.cellIndex == this.playerObject.cellIndex){
                this.lifeLostFlag = true;
                if(this.soundEnabled){
                    this.catchMonsterSound.play();
                }
            }
        }
    }

    /**
     * Puts per-level state back to its start: counters, fill and flood bookkeeping, the bonus
     * cycle, movement flags and the timer, shown as level / 10 + 1 minutes and :00. Score, lives
     * and level are left as they are. Trail cells still in cellValues are cleared, and music
     * restarts if enabled.
     */
    public void resetGame(){
        this.roundCounter = 0;
        this.filledCellCount = 0;
        this.floodReadIndex = 0;
        this.moveCounter = 0;
        // Uses the player's current speed, which createPlayer has just reset to characterSpeed.
        this.moveSteps = (int)(this.cellSize / this.playerObject.speed);
        this.secondsLeft = 0;
        this.lastCellX = 0;
        this.fillState = 0;
        this.fillHandled = 0;
        this.newFilledCount = 0;
        this.floodStartCell = 0;
        this.floodListSize = 0;
        this.filledPercent = 0;
        this.touchDeltaX = 0;
        this.touchDeltaY = 0;
        this.minutesLeft = this.level / 10 + 1;
        this.bonusObject.counter = 0;
        this.bonusObject.waitTicks = 0;
        this.bonusObject.shownTicks = 0;
        this.bonusObject.effectActive = false;
        this.bonusObject.visible = false;
        this.drawingTrail = false;
        this.playerAtTarget = false;
        this.fillPending = false;
        this.lifeLostFlag = false;
        this.keyPressedFlag = false;
        this.movingLeft = false;
        this.movingRight = false;
        this.movingUp = false;
        this.movingDown = false;
        for(int i = 0; i < this.cellObjects.size; ++i){
            if((Integer)this.cellValues.get(i) != 1) continue;
            this.cellValues.set(i, 0);
        }
        if(this.minutesLeft < 10){
            this.timeString = "0" + Integer.toString(this.minutesLeft) + ":00";
        }else{
            this.timeString = Integer.toString(this.minutesLeft) + ":00";
        }
        if(this.musicEnabled){
            this.backgroundMusic.play();
        }
    }

    /**
     * Drives the second ring monster anticlockwise, one cell further out than the first: left
     * along the top, down the left side past column −1, right along the bottom past row 15, and up
     * the right side past column 30. On the example screen that is x 128 to 656 and y 104 to 392,
     * the outer lane of the walkway.
     */
    public void updateMonster2(){
        if(this.monster2Object.visible){
            this.monster2Object.gridX = (int)((this.monster2Object.posX - this.fieldOriginX) / this.cellSize);
            this.monster2Object.gridY = (int)((this.screenHeight - (this.monster2Object.posY + this.fieldOriginY)) / this.cellSize);
            this.monster2Object.cellIndex = this.monster2Object.gridY * this.gridColumns + this.monster2Object.gridX;
            if(this.monster2Object.animFrame == 0){
                if(this.monster2Object.gridX > this.gridColumns && this.monster2Object.dirX == 1){
                    this.monster2Object.dirX = 0;
                    this.monster2Object.dirY = 1;
                }
                if(this.monster2Object.gridX < -1 && this.monster2Object.dirX == -1){
                    this.monster2Object.dirX = 0;
                    this.monster2Object.dirY = -1;
                }
                if(this.monster2Object.gridY > this.gridRows && this.monster2Object.dirY == -1){
                    this.monster2Object.dirY = 0;
                    this.monster2Object.dirX = 1;
                }
                if(this.monster2Object.gridY < -1 && this.monster2Object.dirY == 1){
                    this.monster2Object.dirY = 0;
                    this.monster2Object.dirX = -1;
                }
                // The frame follows the heading: right 0, left 32, up 64, down 96.
                if(this.monster2Object.dirX == 1){
                    this.regionBuffer = new TextureRegion(this.monstersTexture, 0, 0, 32, 32);
                }
                if(this.monster2Object.dirX == -1){
                    this.regionBuffer = new TextureRegion(this.monstersTexture, 32, 0, 32, 32);
                }
                if(this.monster2Object.dirY == 1){
                    this.regionBuffer = new TextureRegion(this.monstersTexture, 64, 0, 32, 32);
                }
                if(this.monster2Object.dirY == -1){
                    this.regionBuffer = new TextureRegion(this.monstersTexture, 96, 0, 32, 32);
                }
                this.removeActorByName(this.uiGroup, this.monster2Object.image);
                this.monster2Object.image = new Image(this.regionBuffer);
                this.monster2Object.image.setName(this.monster2Object.name);
                this.monster2Object.image.setWidth(this.monster2Object.width);
                this.monster2Object.image.setHeight(this.monster2Object.height);
                this.monster2Object.image.setX(this.monster2Object.posX);
                this.monster2Object.image.setY(this.monster2Object.posY);
                this.uiGroup.addActor(this.monster2Object.image);
            }
            if(++this.monster2Object.animFrame >= this.monster2Object.animSteps){
                this.monster2Object.animFrame = 0;
            }
            // Movement tests monsterObject.movable rather than this monster's own flag;
            // updateBonus sets both flags together, so freezing affects both ring monsters alike.
            if(this.monsterObject.movable){
                this.monster2Object.posX += this.monster2Object.dirX * this.monster2Object.speed;
                this.monster2Object.posY += this.monster2Object.speed * this.monster2Object.dirY;
                this.monster2Object.image.setX(this.monster2Object.posX);
                this.monster2Object.image.setY(this.monster2Object.posY);
            }
            if(this.monster2Object.cellIndex == this.playerObject.cellIndex){
                this.lifeLostFlag = true;
                if(this.soundEnabled){
                    this.catchMonsterSound.play();
                }
            }
        }
    }

    /**
     * Redraws one cell from cellValues. A filled cell loses its image, so the level background in
     * fieldGroup shows through. A free or trail cell gets frame type × 16 of fieldTexture, 0 for
     * free and 16 for trail. Indices outside the grid are ignored.
     */
    public void updateCell(int cell){
        if(cell >= 0 && cell < this.gridColumns * this.gridRows){
            this.cellObject = (GameObject)this.cellObjects.get(cell);
            this.cellObject.type = (Integer)this.cellValues.get(cell);
            if(this.cellObject.type == 2){
                this.cellObject.visible = false;
                this.removeActorByName(this.fieldGroup, this.cellObject.image);
            }else{
                this.regionBuffer = new TextureRegion(this.fieldTexture, this.cellObject.type * 16, 0, 16, 16);
                this.removeActorByName(this.fieldGroup, this.cellObject.image);
                this.cellObject.image = new Image(this.regionBuffer);
                this.cellObject.image.setName(this.cellObject.name);
                this.cellObject.image.setWidth(this.cellObject.width);
                this.cellObject.image.setHeight(this.cellObject.height);
                this.cellObject.image.setX(this.cellObject.posX);
                this.cellObject.image.setY(this.cellObject.posY);
                this.fieldGroup.addActor(this.cellObject.image);
            }
        }
    }

    /**
     * Drives the zigzag monster anticlockwise around the grid: left along the top, down the left
     * side, right along the bottom, up the right side. After each stepLimit ticks it jumps
     * sideways by shift and flips shift's sign, alternating between two lanes one cell apart, and
     * draws a new limit of 50 to 99. At each corner its cross-axis position snaps to a fixed
     * value, 344, 136, 640 or 144 on the example screen, and shift turns positive again.
     */
    public void updateMonsterDuo(){
        if(this.monsterDuoObject.visible){
            this.monsterDuoObject.gridX = (int)((this.monsterDuoObject.posX - this.fieldOriginX) / this.cellSize);
            this.monsterDuoObject.gridY = (int)((this.screenHeight - (this.monsterDuoObject.posY + this.fieldOriginY)) / this.cellSize);
            this.monsterDuoObject.cellIndex = this.monsterDuoObject.gridY * this.gridColumns + this.monsterDuoObject.gridX;
            if(this.monsterDuoObject.animFrame == 0){
                // runs around the field and zigzags after a random number of steps
                if(this.monsterDuoObject.dirX == -1){
                    if(this.monsterDuoObject.gridX >= 0){
                        if(this.monsterDuoObject.stepCount > this.monsterDuoObject.stepLimit){
                            this.monsterDuoObject.posY += this.monsterDuoObject.shift;
                            this.monsterDuoObject.shift = -this.monsterDuoObject.shift;
                            this.monsterDuoObject.stepCount = 0;
                            this.monsterDuoObject.stepLimit = (int)(Math.random() * 50.0 + 50.0);
                        }
                    }else{
                        this.monsterDuoObject.posY = this.screenHeight - (this.fieldOriginY + this.cellSize);
                        this.monsterDuoObject.stepCount = 0;
                        this.monsterDuoObject.shift = Math.abs(this.monsterDuoObject.shift);
                        this.monsterDuoObject.dirX = 0;
                        this.monsterDuoObject.dirY = -1;
                    }
                }
                if(this.monsterDuoObject.dirX == 1){
                    if(this.monsterDuoObject.gridX < this.gridColumns){
                        if(this.monsterDuoObject.stepCount > this.monsterDuoObject.stepLimit){
                            this.monsterDuoObject.posY -= this.monsterDuoObject.shift;
                            this.monsterDuoObject.shift = -this.monsterDuoObject.shift;
                            this.monsterDuoObject.stepCount = 0;
                            this.monsterDuoObject.stepLimit = (int)(Math.random() * 50.0 + 50.0);
                        }
                    }else{
                        this.monsterDuoObject.posY = this.fieldOriginY + this.cellSize;
                        this.monsterDuoObject.stepCount = 0;
                        this.monsterDuoObject.shift = Math.abs(this.monsterDuoObject.shift);
                        this.monsterDuoObject.dirX = 0;
                        this.monsterDuoObject.dirY = 1;
                    }
                }
                if(this.monsterDuoObject.dirY == 1){
                    if(this.monsterDuoObject.gridY >= 0){
                        if(this.monsterDuoObject.stepCount > this.monsterDuoObject.stepLimit){
                            this.monsterDuoObject.posX += this.monsterDuoObject.shift;
                            this.monsterDuoObject.shift = -this.monsterDuoObject.shift;
                            this.monsterDuoObject.stepCount = 0;
                            this.monsterDuoObject.stepLimit = (int)(Math.random() * 50.0 + 50.0);
                        }
                    }else{
                        this.monsterDuoObject.posX = this.fieldOriginX + this.gridColumns * this.cellSize;
                        this.monsterDuoObject.stepCount = 0;
                        this.monsterDuoObject.shift = Math.abs(this.monsterDuoObject.shift);
                        this.monsterDuoObject.dirY = 0;
                        this.monsterDuoObject.dirX = -1;
                    }
                }
                if(this.monsterDuoObject.dirY == -1){
                    if(this.monsterDuoObject.gridY < this.gridRows){
                        if(this.monsterDuoObject.stepCount > this.monsterDuoObject.stepLimit){
                            this.monsterDuoObject.posX -= this.monsterDuoObject.shift;
                            this.monsterDuoObject.shift = -this.monsterDuoObject.shift;
                            this.monsterDuoObject.stepCount = 0;
                            this.monsterDuoObject.stepLimit = (int)(Math.random() * 50.0 + 50.0);
                        }
                    }else{
                        this.monsterDuoObject.posX = this.fieldOriginX - this.cellSize;
                        this.monsterDuoObject.stepCount = 0;
                        this.monsterDuoObject.shift = Math.abs(this.monsterDuoObject.shift);
                        this.monsterDuoObject.dirY = 0;
                        this.monsterDuoObject.dirX = 1;
                    }
                }
            }
            // Ticks per cell, 16 / 4 = 4; turns and jumps are only tested when animFrame wraps to
            // 0.
            this.monsterDuoObject.animSteps = (int)(this.monsterDuoObject.size / this.monsterDuoObject.speed);
            if(++this.monsterDuoObject.animFrame >= this.monsterDuoObject.animSteps){
                this.monsterDuoObject.animFrame = 0;
            }
            // Counts ticks since the last jump or corner, compared with stepLimit on cell edges.
            ++this.monsterDuoObject.stepCount;
            if(this.monsterDuoObject.movable){
                this.monsterDuoObject.posX += this.monsterDuoObject.dirX * this.monsterDuoObject.speed;
                this.monsterDuoObject.posY += this.monsterDuoObject.speed * this.monsterDuoObject.dirY;
            }
            this.monsterDuoObject.image.setX(this.monsterDuoObject.posX);
            this.monsterDuoObject.image.setY(this.monsterDuoObject.posY);
            // The catch test follows the move but uses the cellIndex computed before it.
            if(this.monsterDuoObject.cellIndex == this.playerObject.cellIndex){
                this.lifeLostFlag = true;
                if(this.soundEnabled){
                    this.catchMonsterDuoSound.play();
                }
            }
        }
    }

    public void updateAllCells(){
        for(int i = 0; i < this.gridColumns * this.gridRows; ++i){
            this.updateCell(i);
        }
    }

    /**
     * Chases the player at half speed. On each cell edge it points each axis toward the player and
     * keeps its previous direction on an axis where the positions are equal, so it usually moves
     * diagonally. The catch is checked before moving, with the cellIndex from the start of the
     * tick.
     */
    public void updateMonsterSmart(){
        if(this.monsterSmartObject.visible){
            this.monsterSmartObject.gridX = (int)((this.monsterSmartObject.posX - this.fieldOriginX) / this.cellSize);
            this.monsterSmartObject.gridY = (int)((this.screenHeight - (this.fieldOriginY + this.monsterSmartObject.posY)) / this.cellSize);
            this.monsterSmartObject.cellIndex = this.monsterSmartObject.gridY * this.gridColumns + this.monsterSmartObject.gridX;
            // heads towards the player at every full cell
            if(this.monsterSmartObject.animFrame == 0){
                if(this.monsterSmartObject.posX < this.playerObject.posX){
                    this.monsterSmartObject.dirX = 1;
                }
                if(this.monsterSmartObject.posX > this.playerObject.posX){
                    this.monsterSmartObject.dirX = -1;
                }
                if(this.monsterSmartObject.posY < this.playerObject.posY){
                    this.monsterSmartObject.dirY = 1;
                }
                if(this.monsterSmartObject.posY > this.playerObject.posY){
                    this.monsterSmartObject.dirY = -1;
                }
            }
            this.monsterSmartObject.animSteps = (int)(this.monsterSmartObject.size / this.monsterSmartObject.speed);
            if(++this.monsterSmartObject.animFrame >= this.monsterSmartObject.animSteps){
                this.monsterSmartObject.animFrame = 0;
            }
            if(this.monsterSmartObject.cellIndex == this.playerObject.cellIndex){
                this.lifeLostFlag = true;
                if(this.soundEnabled){
                    this.catchMonsterSmartSound.play();
                }
            }
            if(this.monsterSmartObject.movable){
                this.monsterSmartObject.posX += this.monsterSmartObject.dirX * this.monsterSmartObject.speed;
                this.monsterSmartObject.posY += this.monsterSmartObject.dirY * this.monsterSmartObject.speed;
            }
            this.monsterSmartObject.image.setX(this.monsterSmartObject.posX);
            this.monsterSmartObject.image.setY(this.monsterSmartObject.posY);
        }
    }

    public void renderCredits() {
    }

    @Override
    public void render() {
        this.deltaTime = Gdx.graphics.getDeltaTime();
        this.timeAccumulator += this.deltaTime;
        this.gl20 = Gdx.graphics.getGL20();
        this.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
        this.spriteBatch.getProjectionMatrix().set(this.camera.combined);
        this.spriteBatch.begin();
        this.spriteBatch.setColor(Color.WHITE);
        // After a win on the last level the state is menu at once, but the paused game runs on
        // until its end dialog closes.
        if(this.screenState.equals("menu") && !this.isPaused){
            this.renderMenu();
        }else if(this.screenState.equals("levels")){
            this.renderLevels();
        }else if(this.screenState.equals("game") || this.isPaused){
            this.updateGame();
        }else if(this.screenState.equals("scores")){
            this.renderScores();
        }else if(this.screenState.equals("options")){
            this.renderOptions();
        }else if(this.screenState.equals("help")){
            this.renderHelp();
        }else if(this.screenState.equals("credits")){
            this.renderCredits();
        }
        this.spriteBatch.end();
        this.stage.act(Math.min(this.deltaTime, 1.0f / 30.0f));
        this.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        this.spriteBatch.getProjectionMatrix().setToOrtho2D(0.0f, 0.0f, width, height);
        this.stage.getViewport().update(width, height, true);
    }

    /**
     * Runs every frame on the game screen. Input, the end delay and the HUD update each frame. The
     * simulation advances one tick only when unpaused and at least 0.02 s have gathered, and the
     * accumulator then restarts at 0, so at 60 frames per second two frames gather 0.033 s and the
     * game runs 30 ticks per second, never more than one per frame.
     */
    public void updateGame() {
        this.handleInput();
        this.updateEndDelay();
        if(!this.isPaused && this.timeAccumulator >= 0.02f){
            this.timeAccumulator = 0.0f;
            this.updateTimer();
            // Tick order matters: movePlayer sets the player's cellIndex and the trail cells that
            // the enemy and monster updates then test.
            this.movePlayer();
            this.updateEnemies();
            this.updateMonster();
            this.updateMonster2();
            this.updateMonsterDuo();
            this.updateMonsterSmart();
            this.updateBonus();
            this.updateWeather();
        }
        this.updateHud();
    }

    @Override
    public void pause() {
    }

    public void renderHelp() {
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if(this.stage.touchDown(screenX, screenY, pointer, button)){
            this.touchObject.posX = this.touchX;
            this.touchObject.posY = this.touchY;
            this.touchObject.gridX = (int)((this.touchObject.posX - this.fieldOriginX - this.groupOffsetX) / this.cellSize);
            this.touchObject.gridY = (int)((this.touchObject.posY - this.fieldOriginY - this.groupOffsetY) / this.cellSize);
            this.touchObject.cellIndex = this.touchObject.gridY * this.gridColumns + this.touchObject.gridX;
        }
        return false;
    }

    @Override
    public void resume() {
    }

    public void renderLevels() {
    }

    public void renderMenu() {
    }

    public void renderOptions() {
    }

    public void renderScores() {
    }

    /**
     * Refreshes the HUD text every frame, paused or not, from level, livesCount, filledPercent and
     * score.
     */
    public void updateHud() {
        this.levelLabel.setText(this.levelText + ": " + Integer.toString(this.level));
        this.livesLabel.setText(this.livesText + ": " + Integer.toString(this.livesCount));
        this.areaLabel.setText(this.areaText + ": " + Integer.toString(this.filledPercent) + "%");
        this.scoreLabel.setText(this.scoreText + ": " + Integer.toString(this.score));
        this.fpsLabel.setText(Integer.toString(Gdx.graphics.getFramesPerSecond()));
    }

    /**
     * Alternates idle and weather phases on one tick counter: after 1800 ticks without weather it
     * creates an episode, and after 1200 ticks of weather it clears it. During an episode every
     * particle moves each tick according to weatherType.
     */
    public void updateWeather(){
        if(!this.weatherActive){
            if(this.weatherTimer == 1800){
                this.weatherTimer = 0;
                this.weatherActive = true;
                this.createWeather();
            }else{
                ++this.weatherTimer;
            }
        }
        if(this.weatherActive){
            if(this.weatherTimer == 1200){
                this.clearWeather();
                this.weatherTimer = 0;
                this.weatherActive = false;
                this.weatherDone = false;
            }else{
                ++this.weatherTimer;
            }
            for(int i = 0; i < this.weatherParticles.size; ++i){
                this.weatherObject = (GameObject)this.weatherParticles.get(i);
                if(this.weatherType == 0){
                    // Types 0 and 2 move speed pixels right and down each tick, wrapping to the
                    // left edge or the top.
                    this.weatherObject.posX += this.weatherObject.speed;
                    this.weatherObject.posY -= this.weatherObject.speed;
                    if(this.weatherObject.posX > this.screenWidth){
                        this.weatherObject.posX = 0.0f;
                    }
                    if(this.weatherObject.posY < 0.0f){
                        this.weatherObject.posY = this.screenHeight;
                    }
                }
                if(this.weatherType == 1){
                    // Adds amplitude × sin(phase + 30) to x each tick while phase grows by shift,
                    // so x sways back and forth as the particle falls at speed and wraps to the
                    // top.
                    this.weatherObject.posX += this.weatherObject.amplitude * Math.sin(this.weatherObject.phase + 30.0f);
                    this.weatherObject.posY -= this.weatherObject.speed;
                    this.weatherObject.phase += this.weatherObject.shift;
                    if(this.weatherObject.posY < 0.0f){
                        this.weatherObject.posY = this.screenHeight;
                    }
                }
                if(this.weatherType == 2){
                    this.weatherObject.posX += this.weatherObject.speed;
                    this.weatherObject.posY -= this.weatherObject.speed;
                    if(this.weatherObject.posX > this.screenWidth){
                        this.weatherObject.posX = 0.0f;
                    }
                    if(this.weatherObject.posY < 0.0f){
                        this.weatherObject.posY = this.screenHeight;
                    }
                }
                if(this.weatherType == 3){
                    // particles circle along an ellipse that drifts across the screen
                    this.weatherObject.angle += this.weatherObject.angleSpeed;
                    // The horizontal radius is amplitude and the vertical radius a quarter of it.
                    // The centre moves right 2 × 0.5 = 1 pixel and down 0.5 pixels per tick, so
                    // over a 1200-tick episode it travels 1200 pixels across and 600 down.
                    this.weatherObject.posX = (float)(this.weatherObject.baseX + this.weatherObject.offsetX + this.weatherObject.amplitude * Math.cos(this.weatherObject.angle));
                    this.weatherObject.posY = (float)(this.weatherObject.baseY + this.weatherObject.offsetY + this.weatherObject.amplitude / 4.0f * Math.sin(this.weatherObject.angle));
                    this.weatherObject.offsetX = this.weatherObject.offsetX + 2.0f * this.weatherObject.speed * this.weatherObject.dirX;
                    this.weatherObject.offsetY += this.weatherObject.speed * this.weatherObject.dirY;
                    if(this.weatherObject.posY >= this.screenHeight + 200){
                        this.weatherDone = false;
                    }
                    if(this.weatherObject.angle > 360.0f){
                        this.weatherObject.angle -= 360.0f;
                    }
                }
                this.weatherObject.image.setX(this.weatherObject.posX);
                this.weatherObject.image.setY(this.weatherObject.posY);
            }
        }
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        this.stage.touchDragged(screenX, screenY, pointer);
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        this.stage.touchUp(screenX, screenY, pointer, button);
        return false;
    }
}

/*
 * Runs a first-person maze shooter on a MIDP GameCanvas: startGame starts a thread whose run
 * method loads textures, sprites and the level map, then loops reading keys, moving the player
 * with tile collision, steering one spawned chaser and collecting pickups. Each frame it then
 * calls updateEnemies, castWalls, handleFire, updateAnimations and drawFrame in that order, and
 * flushes the buffer. Positions are fixed point with 1024 units per map tile, and angles are whole
 * degrees wrapped through TrigTables.normalizeAngle. The per-slot sprite arrays built by loadLevel
 * are shared by every step: updateEnemies fills bearing and distance, castWalls draws walls, floor
 * and ceiling into frameBuffer and decides which sprites are visible, handleFire marks kills,
 * updateAnimations sorts the draw list, and drawFrame paints sprites, HUD and state messages.
 * Death, level completion and the soft keys stop the loop and switch the display to the midlet's
 * bonus or menu screen.
 */
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Captain Fatal - 3D raycasting FPS game canvas.
 *
 * Renders a textured 3D maze with billboard sprites on a thread-driven loop.
 * Uses TrigTables for sin/cos lookups.
 */
public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * Graphics of the off-screen buffer that drawFrame paints into and flushGraphics copies out;
     * startGame fetches it again because the buffer can change when the canvas goes full screen.
     */
    private Graphics screenGraphics;
    /**
     * Host midlet, read for option flags, font and resume data, the music player, and the menu and
     * bonus screens this canvas switches to.
     */
    private CaptainFatal3D midlet = null;
    /**
     * One MIDI player shared by player shots, enemy shots and death sounds; playSound restarts it
     * on each use and hideNotify closes it.
     */
    private Player fireSound;
    private Thread gameThread;

    /**
     * Read as sinTable and cosTable indexed by whole degrees; every product with an entry is
     * shifted right by 10, so the code treats entries as fixed point with 10 fraction bits.
     */
    private TrigTables trig;
    private Random random = new Random();

    // Game state flags
    private boolean running;
    /**
     * Starts true so the first pass of run calls loadLevel; later reloads after a death go
     * straight through drawFrame.
     */
    private boolean needsLevelLoad;
    private boolean gameActive;
    /**
     * Set when this screen is left on purpose for the menu or bonus screen; hideNotify reads it to
     * leave the music alone and then clears it.
     */
    private boolean paused;
    private boolean firing;
    /**
     * Cleared at the start of castWalls each frame and set by handleFire when an enemy shot lands,
     * so the red overlay shows for one frame per hit.
     */
    private boolean hurtFlash;
    /**
     * While set, drawFrame shows the level banner and counts stateTimer up to 40 frames.
     */
    private boolean introShowing;
    /**
     * Set by the type-5 pickup; drawFrame then shows the end message for 40 frames and calls
     * endLevel.
     */
    private boolean levelComplete;
    /**
     * True while run is still loading, so keyPressed ignores the soft keys until assets and the
     * level are ready.
     */
    private boolean starting;
    /**
     * Set by startGame on every start, so run reloads the textures and images that hideNotify
     * released.
     */
    private boolean firstLoad;
    /**
     * Read by showNotify to pick between stopping the music player and requesting a repaint.
     */
    public boolean musicStarted;
    /**
     * Set just before endLevel: true when lives run out, the last level is finished or the right
     * soft key ends the game, false after an ordinary level.
     */
    public boolean finished;

    // Sprite arrays
    private boolean[] spriteVisible;
    /**
     * Per-slot flag recomputed in updateEnemies: true while an enemy with full hit points is
     * within maxRange and not blocked by walls.
     */
    private boolean[] enemyActive;
    /**
     * Per-slot flag that lets an enemy shoot in handleFire; set by range and visibility checks, by
     * spawnEnemy, and cleared when walls block the line of sight or the enemy is killed.
     */
    private boolean[] enemyAttacking;
    /**
     * Per-slot flag cleared when a death animation ends; drawFrame watches it on the last slot to
     * free the spawned chaser.
     */
    private boolean[] enemyAlive;
    /**
     * Per-slot flag for pickups not yet taken; cleared together with setting spriteType to -1.
     */
    private boolean[] pickupAvailable;
    /**
     * Per-slot flag that lets drawFrame shift a sprite sideways by swayOffset.
     */
    private boolean[] bobbingSprite;
    /**
     * Per-slot flags set in castWalls when a ray lands on the sprite's left or right edge nearer
     * than the wall; both together make the sprite visible.
     */
    private boolean[] leftTargeted;
    private boolean[] rightTargeted;

    // Animation config arrays
    private boolean[] loopingAnim = new boolean[3];

    // Timing & configuration
    private int frameDelay;

    // Movement & rendering values
    private int moveDX;
    /**
     * Per-frame movement vector from the sine and negated cosine of playerAngle, zero when neither
     * forward nor back is held; at angle 0 forward decreases posY, at 90 it increases posX.
     */
    private int moveDY;
    /**
     * Degrees added to playerAngle this frame: plus or minus 9, or 6 when platformMode is 1.
     */
    private int turnStep;
    /**
     * Cycles 0 to 3 in updateAnimations; animation state 1 only advances on frames where it equals
     * 1.
     */
    private int animFrame;
    /**
     * Frame counter shared by the intro banner, the death sequence and the level-complete
     * sequence, each of which runs to 40 or 80.
     */
    private int stateTimer;
    private int textCenterX;
    private int textY;
    /**
     * Player position, 1024 units per tile: posX >> 10 indexes map columns and posY >> 10 map
     * rows, and loadLevel puts the player at a tile centre by adding 512.
     */
    private int posX;
    private int posY;
    /**
     * Tile of posX and posY, recomputed after movement each frame and used as the base for
     * collision, ray casting and pickups.
     */
    private int tileX;
    private int tileY;
    /**
     * Tile at the start of the frame; comparing it with the new tile tells the chaser logic that
     * the player moved to another tile.
     */
    private int prevTileX;
    private int prevTileY;
    /**
     * Degrees spread across the 176 screen columns, so one column is about 0.34 degrees.
     */
    private int fieldOfView;
    private int playerAngle;
    /**
     * Bearing of screen column 0, set by castWalls and used by drawFrame to place sprites
     * horizontally.
     */
    private int viewStartAngle;
    /**
     * Bounces between 0 and 8 while walking; drawFrame shifts the view and gun down by headBob >>
     * 1, up to 4 pixels.
     */
    private int headBob;
    private int headBobDir;
    /**
     * Slot of the nearest enemy under the crosshair this frame, or -1 when none qualifies.
     */
    private int targetIndex;
    private int targetDistance;
    /**
     * Advances while turning and wraps within 0 to 175.
     */
    private int scrollOffset;
    /**
     * Toggles between 0 and 1 on each firing frame, shaking the gun and flash by one pixel.
     */
    private int gunBobX;
    private int gunBobY;
    /**
     * Number of sprite slots in use: loadLevel sets it from the level table, spawnEnemy appends at
     * this index, and the chaser code works on slot enemyCount - 1.
     */
    private int enemyCount;
    private int score;
    /**
     * Count of type-4 pickups taken; the type-5 pickup only completes the level when this equals
     * exactly 1.
     */
    private int discCount;
    /**
     * Spawned chasers alive; spawning stops once it reaches maxAttacks, and loadLevel reserves
     * maxAttacks extra slots for them.
     */
    private int activeAttacks;
    private int maxAttacks;
    /**
     * Tile (row in trackY, column in trackX) the chaser moves to on its next move, usually the
     * tile the player just left.
     */
    private int trackX;
    private int trackY;
    /**
     * Chaser step counter: 0 when idle, 1 to 4 while moving a quarter of the way per step, and
     * reset to 0 when it reaches 5.
     */
    private int moveStep;
    /**
     * Per-step offset of the chaser, a quarter of the distance to the target tile centre; stepDX
     * changes the row-axis coordinate and stepDY the column axis.
     */
    private int stepDX;
    private int stepDY;
    /**
     * 1 when the platform property matched in startGame; picks slower movement and turning, a
     * wider range of blocking tiles and drawRGB blitting.
     */
    private int platformMode;
    /**
     * Frames of glide left after the player releases up or down; grows by one per walking frame up
     * to 16.
     */
    private int moveTimer;
    /**
     * Last non-zero movement vector, replayed at a sixteenth of its size during the glide.
     */
    private int lastDX;
    private int lastDY;
    /**
     * Rows copied from frameBuffer by drawRGB and the last row the floor loop fills.
     */
    private int renderRows;
    /**
     * Score handed to the bonus screen: 10000 plus score, clamped to 10000..99999 in endLevel.
     */
    public int finalScore;
    public int currentLevel;
    public int ammo;
    /**
     * Kept in 0..100: pickups cap it at 100 and enemy hits floor it at 0, where drawFrame starts
     * the death sequence.
     */
    public int playerHealth;
    public int lives;
    public int itemsCollected;
    public int levelPickupCount;
    /**
     * Checkpoint values copied into the live stats by loadLevel and again after each death; run
     * overwrites them from the resume string.
     */
    public int startScore;
    public int startHealth;
    public int startAmmo;
    public int startLives;

    // Pixel buffer
    private int[] frameBuffer;
    /**
     * Per-slot index into spriteImages, or -1 for an empty or removed slot; pairs 8/17 and 11/16
     * swap between shooting and walking for the chaser.
     */
    private int[] spriteType;
    /**
     * 64x64 ARGB texels, row-major, repeated once per map tile on the floor; ceilingTexture is
     * sampled at the same coordinates.
     */
    private int[] floorTexture;
    private int[] ceilingTexture;
    /**
     * Per-row distance for floor and ceiling sampling, indexed by screen row minus centerY + 1;
     * built once in run.
     */
    private int[] distanceTable;
    /**
     * Frames per animation state, read with loopingAnim: state 0 (death) plays 3 frames once,
     * state 1 loops 2 frames, state 2 loops 4.
     */
    private int[] animFrameCounts = new int[3];

    // Map & sprite data
    private int[][] map;
    /**
     * Slot number of the sprite placed on each map tile; tiles without a sprite keep the array
     * default 0.
     */
    private int[][] spriteIndexGrid;
    /**
     * Per-slot rows of seven ints: [0] bearing from the player in degrees, [1] distance, [2]
     * row-axis and [3] column-axis position at 1024 per tile, [4] hit points, [5] animation state,
     * [6] animation frame, which also picks the 64-pixel band of the sprite image.
     */
    private int[][] spriteData;
    /**
     * Ten 64x64 ARGB wall textures; a wall tile's map code minus 40 selects one.
     */
    private int[][] wallTextures;

    // Screen/render derived constants
    private static int screenWidth;
    /**
     * Static screen fields are assigned in the constructor, so they hold the values of the most
     * recently created canvas.
     */
    private static int screenHeight;
    private static int centerX;
    private static int centerY;
    private static int crosshairX;
    private static int crosshairY;
    /**
     * Index of the screen centre in frameBuffer: 110 * 176 + 88 = 19448, painted red each frame.
     */
    private static int centerIndex;
    private static int clearColor;
    /**
     * 7168 units is seven tiles; sprites farther away are neither refreshed by updateEnemies nor
     * tested for visibility.
     */
    private static int maxRange;

    // Sprite images
    private static Image digitSprites;      // digit display sprites
    private static Image labelSprites;      // bracket piece drawn beside digits
    private static Image gunSprite;         // equipped weapon
    private static Image muzzleFlashSprite; // muzzle flash
    private static Image redFilterSprite;   // red damage overlay
    private static Image loadingFont;       // bitmap font for the loading screen
    private static Image minimapSprite;     // minimap
    /**
     * Indexed by spriteType; only the slots filled in run hold images.
     */
    private static Image[] spriteImages = new Image[17];

    // Messages
    private static String[] messages = new String[5];
    /**
     * Time the current frame started, compared with lastFlashTime in the HUD section.
     */
    private long frameStartTime;
    private long lastFlashTime;
    /**
     * Counts frames 0 to 99; the garbage collector is called when it wraps to 0.
     */
    private int frameCounter = 0;

    /**
     * Bounces between -swayLimit and swayLimit, stepping once per sprite drawn, not once per
     * frame.
     */
    private int swayOffset;
    private int swayStep;
    private int swayLimit;
    /**
     * Index of the last filled entry of drawOrder, -1 when no sprite is visible.
     */
    private int visibleSpriteMax;
    /**
     * Counts the player's tile changes while a chaser exists; the chaser starts a move on every
     * second change.
     */
    private int attackPhase;
    /**
     * Visible slots sorted farthest first by updateAnimations, so drawFrame paints nearer sprites
     * over farther ones.
     */
    private int[] drawOrder;

    /**
     * Sets the fixed 176x220 layout, timing and starting stats; nothing is loaded here, since run
     * loads assets on its own thread.
     */
    public GameScreen(CaptainFatal3D midlet) {
        super(false); // key events are not suppressed
        this.midlet = midlet;
        this.screenGraphics = getGraphics();
        this.trig = new TrigTables();
        this.swayOffset = 0;
        this.swayStep = 1;
        this.swayLimit = 3;
        this.frameDelay = 10;

        screenWidth = 176;
        screenHeight = 220;
        this.fieldOfView = 60;
        this.renderRows = 220;
        // With the 176x220 screen, centerX is 88 and centerY 110; the wall, sprite and floor code
        // all work outward from these.
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        centerIndex = centerY * screenWidth + centerX;
        this.textCenterX = screenWidth >> 1;
        this.textY = 50;
        this.frameBuffer = new int[screenHeight * screenWidth];
        clearColor = 0x504030;
        this.headBob = 0;
        this.headBobDir = -1;
        this.gunBobX = 0;
        this.gunBobY = 0;
        this.running = true;
        // Starts at -1 so the first increment in updateAnimations makes it 0.
        this.animFrame = -1;
        this.animFrameCounts[0] = 3;
        this.loopingAnim[0] = false;
        this.animFrameCounts[1] = 2;
        this.loopingAnim[1] = true;
        this.animFrameCounts[2] = 4;
        this.loopingAnim[2] = true;
        this.stateTimer = 0;
        this.startScore = 0;
        // Checkpoint defaults; they only reach ammo, playerHealth and lives when loadLevel copies
        // them.
        this.startAmmo = 450;
        this.startHealth = 100;
        this.startLives = 3;
        this.finalScore = 0;
        this.currentLevel = 1;
        this.lives = 3;
        this.itemsCollected = 0;
        this.needsLevelLoad = true;
        this.frameStartTime = 0L;
        this.scrollOffset = 0;
        this.moveTimer = 0;
        this.activeAttacks = 0;
        // One chaser at a time, and loadLevel adds this many spare slots to every sprite array.
        this.maxAttacks = 1;
        maxRange = 7168;
        this.attackPhase = 0;
        this.moveStep = 0;
    }

    /**
     * Start up the game - initialize platform, start game loop thread.
     */
    public final void startGame() {
        // The host makes a new buffer when the canvas goes full screen
        this.screenGraphics = getGraphics();
        // Always reload assets, because hideNotify drops the images when the screen is left.
        this.firstLoad = true;
        this.platformMode = 0;

        // A match on this platform name sets platformMode 1, which changes speeds, collision and
        // the blit path for the rest of the game.
        String platform = System.getProperty("microedition.platform");
        if (platform.indexOf("Ericsson") >= 0) {
            this.platformMode = 1;
        }

        this.running = true;
        this.midlet.oyunoynaniyor = true;
        this.midlet.yenioyunbasladi = true;
        this.introShowing = true;
        this.gameActive = false;
        this.starting = true;

        // run executes on this thread and loops until running is cleared by keyPressed, hideNotify
        // or drawFrame.
        this.gameThread = new Thread(this);
        this.gameThread.start();

        this.lastFlashTime = System.currentTimeMillis();
    }

    /**
     * Game loop - loads assets, then updates and renders frames until stopped.
     */
    public final void run() {
        // Keeps keyPressed from acting on soft keys until loading ends.
        this.starting = true;

        // Handle resume from saved game
        if (this.midlet.durdurmakaydi.equals("1")) {
            // Fixed-width resume record: 2 digits level, 3 health, 3 ammo, 1 lives, 5 score; for
            // example "03080250201500" gives level 3, health 80, ammo 250, 2 lives and score 1500.
            String data = this.midlet.alinandurdurmaverisi;
            this.currentLevel = Integer.parseInt(data.substring(0, 2));
            this.startHealth = Integer.parseInt(data.substring(2, 5));
            this.startAmmo = Integer.parseInt(data.substring(5, 8));
            this.startLives = Integer.parseInt(data.substring(8, 9));
            this.startScore = Integer.parseInt(data.substring(9, 14));
            // Cleared so the resume record is applied only once.
            this.midlet.durdurmakaydi = "0";
        }

        // First load: show loading screen and init assets
        if (this.firstLoad) {
            int gfxWidth = this.getWidth();
            int gfxHeight = this.getHeight();
            Graphics graphics = this.getGraphics();

            try {
                // Bitmap font used only by the loading screen and released right after it.
                loadingFont = Image.createImage(this.midlet.font1resmi);
            } catch (Exception ignored) {}

            // Centres a 100-pixel bar: on a 176-pixel-wide canvas barX is 38, and it sits 40 rows
            // above renderRows.
            int barX = (this.getWidth() - 100) / 2;
            int barY = this.renderRows - 40;
            String loadStr = "Loading";
            String font1Chars = this.midlet.font1harfleri;
            int font1W = this.midlet.font1genisligi;
            int font1H = this.midlet.font1yuksekligi;
            int font1PerRow = this.midlet.font1satirindakiharfadedi;
            // Centres the word: seven glyphs of font1W pixels each.
            int textX = (this.getWidth() - loadStr.length() * font1W) / 2;
            int textY = barY - 30;

            // Loading progress bar animation
            for (int bar = 0; bar < 100; bar++) {
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, gfxWidth, gfxHeight);

                // Draw text characters from bitmap font
                for (int ch = 0; ch < loadStr.length(); ch++) {
                    String letter = loadStr.substring(ch, ch + 1).toUpperCase();
                    int charIdx = font1Chars.indexOf(letter);
                    // Glyph position in the font sheet: with 10 glyphs per row, index 13 is column
                    // 3, row 1.
                    int col = charIdx % font1PerRow;
                    int row = charIdx / font1PerRow;
                    graphics.drawRegion(loadingFont, col * font1W, row * font1H,
                            font1W, font1H, 0, textX + ch * font1W, textY, 20);
                }

                // Draw progress bar
                graphics.setColor(247, 167, 103);
                // The bar grows one pixel per iteration, drawn three rows thick with a light top
                // row and two darker rows.
                graphics.drawLine(barX, barY, barX + bar, barY);
                graphics.setColor(231, 115, 71);
                graphics.drawLine(barX, barY + 1, barX + bar, barY + 1);
                graphics.drawLine(barX, barY + 2, barX + bar, barY + 2);

                // Flushing each iteration makes every bar length visible.
                this.flushGraphics();

                // Busy delay by repeated drawing
                graphics.setColor(0x000000);
                // A thousand tiny draws serve as the delay between bar steps.
                for (int d = 0; d < 1000; d++) {
                    graphics.drawLine(0, 0, 1, 0);
                }
            }

            // Free loading font
            loadingFont = null;

            // Load all game assets
            String[] wallTextureFiles = {
                "/resimler/doku_19.png", "/resimler/doku_103.png", "/resimler/doku_10.png",
                "/resimler/doku_117.png", "/resimler/doku_84.png", "/resimler/doku_13.png",
                "/resimler/doku_104.png", "/resimler/doku_96.png", "/resimler/doku_52.png",
                "/resimler/doku_55.png"
            };
            // 4096 is 64 * 64 texels per texture.
            this.wallTextures = new int[wallTextureFiles.length][4096];
            this.ceilingTexture = new int[4096];
            this.floorTexture = new int[4096];

            try {
                // Wall textures
                for (int tex = 0; tex < wallTextureFiles.length; tex++) {
                    Image wallImg = Image.createImage(wallTextureFiles[tex]);
                    // getRGB with scanlength 64 stores rows back to back, so texel (x, y) lands at
                    // y * 64 + x.
                    wallImg.getRGB(this.wallTextures[tex], 0, 64, 0, 0, 64, 64);
                }
                // Ceiling and floor textures
                Image ceilImg = Image.createImage("/resimler/doku_99.png");
                ceilImg.getRGB(this.ceilingTexture, 0, 64, 0, 0, 64, 64);
                Image floorImg = Image.createImage("/resimler/doku_102.png");
                floorImg.getRGB(this.floorTexture, 0, 64, 0, 0, 64, 64);
                // Current level minimap portion
                Image mapSheet = Image.createImage("/resimler/katharitalari.png");
                // Subtraction binds tighter than the shift, so the minimap is the 32-pixel-wide
                // column (level - 1) * 32 of the sheet; level 3 starts at x 64.
                int mapX = this.currentLevel - 1 << 5;
                minimapSprite = Image.createImage(mapSheet, mapX, 0, 32, 32, 0);
            } catch (Exception ignored) {}

            // Precompute distance lookup table for floor/ceiling rendering
            this.distanceTable = new int[centerY];
            for (int row = 0; row < centerY; row++) {
                // Perspective distance per row below the centre: row 0 (screen row 111) gives
                // 145200 / 2 = 72600, the last row 108 gives 145200 / 218 = 666.
                this.distanceTable[row] = screenHeight * 660 / (2 * (row + centerY + 1) - screenHeight);
            }

            // Load sprite assets
            try {
                // Any failed load in this block shows the alert below; later images in the block
                // stay null.
                digitSprites = Image.createImage("/resimler/saatrakamlar.png");
                labelSprites = Image.createImage("/resimler/rakamyani.png");
                gunSprite = Image.createImage("/resimler/tufek03a_kucuk01.png");
                spriteImages[2] = Image.createImage("/resimler/nesne_11.png");
                spriteImages[3] = Image.createImage("/resimler/nesne_10.png");
                spriteImages[4] = Image.createImage("/resimler/nesne_15.png");
                spriteImages[5] = Image.createImage("/resimler/nesne_09.png");
                spriteImages[6] = Image.createImage("/resimler/dusman_yokolma.png");   // Destroyed enemy
                spriteImages[7] = Image.createImage("/resimler/dusman_gard_01_ates.png");   // Guard shooting
                spriteImages[8] = Image.createImage("/resimler/dusman_patron_01_ates.png");   // Boss shooting
                spriteImages[11] = Image.createImage("/resimler/dusman_gard_02_ates.png");  // 2nd guard shooting
                spriteImages[13] = Image.createImage("/resimler/nesne_07.png");
                spriteImages[14] = Image.createImage("/resimler/nesne_14.png");
                spriteImages[16] = Image.createImage("/resimler/dusman_gard_02_yurume.png");   // 2nd guard moving
                redFilterSprite = Image.createImage("/resimler/kirmizifiltre.png");
                muzzleFlashSprite = Image.createImage("/resimler/silahatesi_02.png");
                // The sound effect is created once and reused by playSound.
                this.fireSound = Manager.createPlayer(this.getClass().getResourceAsStream("/sesler/ates.mid"), "audio/midi");
            } catch (Exception e) {
                Alert alert = new Alert("Error:", "Can't open image file.(1)", null, null);
                alert.setTimeout(Alert.FOREVER);
                Display.getDisplay(this.midlet).setCurrent(alert);
            }

            // Assets stay loaded until hideNotify; the crosshair is fixed at the screen centre.
            this.firstLoad = false;
            crosshairX = centerX;
            crosshairY = centerY;
        }

        // Load the current level
        if (this.needsLevelLoad) {
            // Builds the map and sprite slots; gameActive becomes true inside loadLevel.
            loadLevel();
            this.needsLevelLoad = false;
            // getKeyStates clears latched key presses, so keys pressed during loading don't act on
            // the first frame.
            getKeyStates();
        }

        // Loading is over, so soft keys now work; the spawn rate computed next is 150 plus 100 per
        // difficulty step below 2, giving a 1 in 350 chance per frame at zorlukdurumu 0 and 1 in
        // 150 at 2.
        this.starting = false;

        // Spawn rate: lower = more frequent (controlled by difficulty)
        int spawnRate = 150 + (2 - this.midlet.zorlukdurumu) * 100;

        // Main loop
        while (this.running) {
            // Frame start time feeds the HUD timer.
            this.frameStartTime = System.currentTimeMillis();
            int keys = getKeyStates();

            // Saved before movement so the chaser logic can tell whether the player changed tile.
            this.prevTileX = this.tileX;
            this.prevTileY = this.tileY;

            // Input only steers while gameActive; the glide below still runs.
            if (this.gameActive && keys >= 0) {
                // Fire button check (bit 256 = fire)
                if ((keys & GameCanvas.FIRE_PRESSED) != 0) {
                    // Firing starts only with ammo left and stops as soon as fire is released.
                    if (this.ammo > 0) {
                        this.firing = true;
                    }
                } else {
                    this.firing = false;
                }

                // Forward movement (dpad up)
                if ((keys & GameCanvas.UP_PRESSED) != 0) {
                    // Reverses the bob at 0 and 8, so headBob climbs 1..8 and falls back while
                    // walking.
                    if (this.headBob >= 8 || this.headBob <= 0) {
                        this.headBobDir = -this.headBobDir;
                    }
                    this.headBob += this.headBobDir;
                    // At angle 90 moveDX is the sine of 90 and moveDY near zero, so the player
                    // moves toward larger posX.
                    this.moveDX = this.trig.sinTable[this.playerAngle];
                    this.moveDY = -this.trig.cosTable[this.playerAngle];
                    this.lastDX = this.moveDX;
                    this.lastDY = this.moveDY;
                    // Counts walking frames up to 16, the length of the glide after release.
                    if (this.moveTimer <= 15) {
                        this.moveTimer++;
                    }
                    // Backward movement (dpad down)
                } else if ((keys & GameCanvas.DOWN_PRESSED) != 0) {
                    if (this.headBob >= 8 || this.headBob <= 0) {
                        this.headBobDir = -this.headBobDir;
                    }
                    this.headBob += this.headBobDir;
                    this.moveDX = -this.trig.sinTable[this.playerAngle];
                    this.moveDY = this.trig.cosTable[this.playerAngle];
                    this.lastDX = this.moveDX;
                    this.lastDY = this.moveDY;
                    if (this.moveTimer <= 15) {
                        this.moveTimer++;
                    }
                } else {
                    // Standing still clears movement and resets the bob so the view snaps back.
                    this.moveDX = 0;
                    this.moveDY = 0;
                    this.headBob = 0;
                    this.headBobDir = -1;
                }

                // Turn left (dpad left)
                if ((keys & GameCanvas.LEFT_PRESSED) != 0) {
                    // Slower turn on platformMode 1: 6 degrees instead of 9 per frame.
                    if (this.platformMode == 1) {
                        this.turnStep = -6;
                        this.scrollOffset -= 4;
                    } else {
                        this.turnStep = -9;
                        this.scrollOffset -= 6;
                    }
                    // Keeps scrollOffset within 0..175 after turning left.
                    if (this.scrollOffset < 0) {
                        this.scrollOffset += 176;
                    }
                    // Turn right (dpad right)
                } else if ((keys & GameCanvas.RIGHT_PRESSED) != 0) {
                    if (this.platformMode == 1) {
                        this.turnStep = 6;
                        this.scrollOffset += 4;
                    } else {
                        this.turnStep = 9;
                        this.scrollOffset += 6;
                    }
                    if (this.scrollOffset > 175) {
                        this.scrollOffset -= 176;
                    }
                } else {
                    this.turnStep = 0;
                }

                // Apply movement (collision detection against map)
                // Tile values 40..59 (40..49 on other phones) block movement
                if (this.platformMode == 1) {
                    // Ericsson phones
                    if ((this.map[this.tileY][this.posX + (this.moveDX >> 2) >> 10] < 40) ||
                            (this.map[this.tileY][this.posX + (this.moveDX >> 2) >> 10] > 59)) {
                        // Each axis is tested and moved on its own, so a blocked axis still lets
                        // the player slide along the wall; here the probe looks a quarter of the
                        // vector ahead and moves an eighth, e.g. 256 and 128 units for a full 1024
                        // component.
                        this.posX += this.moveDX >> 3;
                    }
                    if ((this.map[this.posY + (this.moveDY >> 2) >> 10][this.tileX] < 40) ||
                            (this.map[this.posY + (this.moveDY >> 2) >> 10][this.tileX] > 59)) {
                        this.posY += this.moveDY >> 3;
                    }
                } else {
                    // Other phones
                    if ((this.map[this.tileY][this.posX + this.moveDX / 3 >> 10] < 40) ||
                            (this.map[this.tileY][this.posX + this.moveDX / 3 >> 10] > 49)) {
                        // Probe a third of the vector ahead (341 units for a full 1024) and move a
                        // quarter (256), treating tile codes 40..49 as walls.
                        this.posX += this.moveDX >> 2;
                    }
                    if ((this.map[this.posY + this.moveDY / 3 >> 10][this.tileX] < 40) ||
                            (this.map[this.posY + this.moveDY / 3 >> 10][this.tileX] > 49)) {
                        this.posY += this.moveDY >> 2;
                    }
                }

                // Turn after moving, so this frame's move used the previous angle.
                this.playerAngle = TrigTables.normalizeAngle(this.playerAngle + this.turnStep);
            }

            // Applies residual vector (smooth movement)
            if ((keys & GameCanvas.UP_PRESSED) == 0 && (keys & GameCanvas.DOWN_PRESSED) == 0 && this.moveTimer > 0) {
                // Glide after release: each frame moves a sixteenth of the last vector, so a full
                // 1024 component over 16 frames adds 1024 units, one tile.
                if (this.platformMode == 1) {
                    if ((this.map[this.tileY][this.posX + (this.lastDX >> 2) >> 10] < 40) ||
                            (this.map[this.tileY][this.posX + (this.lastDX >> 2) >> 10] > 59)) {
                        this.posX += this.lastDX >> 4;
                    }
                    if ((this.map[this.posY + (this.lastDY >> 2) >> 10][this.tileX] < 40) ||
                            (this.map[this.posY + (this.lastDY >> 2) >> 10][this.tileX] > 59)) {
                        this.posY += this.lastDY >> 4;
                    }
                } else {
                    if ((this.map[this.tileY][this.posX + (this.lastDX >> 1) >> 10] < 40) ||
                            (this.map[this.tileY][this.posX + (this.lastDX >> 1) >> 10] > 49)) {
                        this.posX += this.lastDX >> 4;
                    }
                    if ((this.map[this.posY + (this.lastDY >> 1) >> 10][this.tileX] < 40) ||
                            (this.map[this.posY + (this.lastDY >> 1) >> 10][this.tileX] > 49)) {
                        this.posY += this.lastDY >> 4;
                    }
                }
                // One glide frame spent; the glide stops at zero.
                this.moveTimer--;
            }

            // Tiles refreshed once here; collision above used the tiles from the start of the
            // frame.
            this.tileX = this.posX >> 10;
            this.tileY = this.posY >> 10;

            // Enemy chase behavior
            if (this.activeAttacks > 0 && this.attackPhase == 0 && this.moveStep > 0) {
                // Moves the chaser (the last slot) one quarter-step toward its target and advances
                // its walking frame.
                this.spriteData[this.enemyCount - 1][2] += this.stepDX;
                this.spriteData[this.enemyCount - 1][3] += this.stepDY;
                this.moveStep++;
                this.spriteData[this.enemyCount - 1][6]++;
                // After four steps the chaser stands on the target tile centre and returns to its
                // shooting sprite and state 1.
                if (this.moveStep == 5) {
                    this.moveStep = 0;
                    // Change back to shooting sprite
                    if (this.spriteType[this.enemyCount - 1] == 17) {
                        this.spriteType[this.enemyCount - 1] = 8;
                    } else {
                        this.spriteType[this.enemyCount - 1] = 11;
                    }
                    this.spriteData[this.enemyCount - 1][5] = 1;
                    this.spriteData[this.enemyCount - 1][6] = 0;
                }
            }

            // Enemy AI: follow the player's previous tile
            if (this.activeAttacks > 0 && (this.tileX != this.prevTileX || this.tileY != this.prevTileY)) {
                // Counts tile changes; the first records the tile just left, the second starts a
                // move.
                this.attackPhase++;
                if (this.attackPhase == 1) {
                    // The first tile change remembers where the player was.
                    this.trackY = this.prevTileY;
                    this.trackX = this.prevTileX;
                }
                if (this.attackPhase == 2) {
                    // If the chaser already stands on the player's tile, it aims at the tile the
                    // player just left; if the player came back to the tracked tile, it aims at
                    // its own tile and stays put.
                    if (this.tileY == this.spriteData[this.enemyCount - 1][2] >> 10 && this.tileX == this.spriteData[this.enemyCount - 1][3] >> 10) {
                        this.trackY = this.prevTileY;
                        this.trackX = this.prevTileX;
                    } else if (this.tileY == this.trackY && this.tileX == this.trackX) {
                        this.trackY = this.spriteData[this.enemyCount - 1][2] >> 10;
                        this.trackX = this.spriteData[this.enemyCount - 1][3] >> 10;
                    }
                    // Change to walking sprite
                    if (this.spriteType[this.enemyCount - 1] == 8) {
                        // Walking sprites 17 and 16 replace shooting sprites 8 and 11 while
                        // moving, with animation state 2.
                        this.spriteType[this.enemyCount - 1] = 17;
                    } else {
                        this.spriteType[this.enemyCount - 1] = 16;
                    }
                    this.spriteData[this.enemyCount - 1][5] = 2;
                    this.spriteData[this.enemyCount - 1][6] = 0;

                    this.moveStep = 1;
                    // Calculate sub-tile movement
                    this.stepDX = ((this.trackY << 10) + 512 - this.spriteData[this.enemyCount - 1][2]) >> 2;
                    this.stepDY = ((this.trackX << 10) + 512 - this.spriteData[this.enemyCount - 1][3]) >> 2;
                    // The next move will aim at the tile the player has just left.
                    this.trackY = this.prevTileY;
                    this.trackX = this.prevTileX;
                    this.attackPhase = 0;
                }
            }

            // Intermediate sub-tile movement animation
            if (this.activeAttacks > 0 && this.moveStep > 0) {
                // Steps the chaser again; when attackPhase is 0 and a move is under way the
                // earlier block has already stepped this frame, so both run in the same frame.
                this.spriteData[this.enemyCount - 1][2] += this.stepDX;
                this.spriteData[this.enemyCount - 1][3] += this.stepDY;
                this.moveStep++;
                this.spriteData[this.enemyCount - 1][6]++;
                if (this.moveStep == 5) {
                    this.moveStep = 0;
                    if (this.spriteType[this.enemyCount - 1] == 17) {
                        this.spriteType[this.enemyCount - 1] = 8;
                    } else {
                        this.spriteType[this.enemyCount - 1] = 11;
                    }
                    this.spriteData[this.enemyCount - 1][5] = 1;
                    this.spriteData[this.enemyCount - 1][6] = 0;
                }
            }

            // Pickup collection
            int pickupIdx = this.spriteIndexGrid[this.tileY][this.tileX];

            // On a tile without a sprite the grid yields slot 0, so each pickup test also requires
            // the player's tile to carry the same map code as the pickup's own tile.
            if (this.spriteType[pickupIdx] >= 2 && this.spriteType[pickupIdx] <= 5 || this.spriteType[pickupIdx] >= 13 && this.spriteType[pickupIdx] <= 14) {
                // Health (type 2)
                if (this.spriteType[pickupIdx] == 2 && this.pickupAvailable[pickupIdx] &&
                        this.map[this.tileY][this.tileX] == this.map[this.spriteData[pickupIdx][2] >> 10][this.spriteData[pickupIdx][3] >> 10] &&
                        this.playerHealth < 100) {
                    // Adds 40 and caps at 100, so 75 becomes 100; at full health the pickup stays
                    // on the map.
                    this.playerHealth += 40;
                    if (this.playerHealth > 100) {
                        this.playerHealth = 100;
                    }
                    // Consumed pickups get type -1, which hides them and skips every later test.
                    this.pickupAvailable[pickupIdx] = false;
                    this.spriteType[pickupIdx] = -1;
                }

                // Ammo (type 3)
                if (this.spriteType[pickupIdx] == 3 && this.pickupAvailable[pickupIdx] &&
                        this.map[this.tileY][this.tileX] == this.map[this.spriteData[pickupIdx][2] >> 10][this.spriteData[pickupIdx][3] >> 10]) {
                    // Ammo has no cap here.
                    this.ammo += 500;
                    this.pickupAvailable[pickupIdx] = false;
                    this.spriteType[pickupIdx] = -1;
                }

                // Type 4 - required before type 5 can be taken
                if (this.spriteType[pickupIdx] == 4 && this.pickupAvailable[pickupIdx] &&
                        this.map[this.tileY][this.tileX] == this.map[this.spriteData[pickupIdx][2] >> 10][this.spriteData[pickupIdx][3] >> 10]) {
                    // Collected type-4 items gate the level exit below.
                    this.discCount++;
                    this.pickupAvailable[pickupIdx] = false;
                    this.spriteType[pickupIdx] = -1;
                }

                // Type 5 - level complete when discCount is 1
                if (this.spriteType[pickupIdx] == 5 && this.pickupAvailable[pickupIdx] &&
                        this.map[this.tileY][this.tileX] == this.map[this.spriteData[pickupIdx][2] >> 10][this.spriteData[pickupIdx][3] >> 10] &&
                        this.discCount == 1) {
                    // Exit pickup: scores 500 and stops play; drawFrame handles the end sequence.
                    this.score += 500;
                    this.pickupAvailable[pickupIdx] = false;
                    this.spriteType[pickupIdx] = -1;
                    this.levelComplete = true;
                    this.gameActive = false;
                }

                // Type 13 - 200 points
                if (this.spriteType[pickupIdx] == 13 && this.pickupAvailable[pickupIdx] &&
                        this.map[this.tileY][this.tileX] == this.map[this.spriteData[pickupIdx][2] >> 10][this.spriteData[pickupIdx][3] >> 10]) {
                    // Counts toward itemsCollected as well as the score.
                    this.score += 200;
                    this.itemsCollected++;
                    this.pickupAvailable[pickupIdx] = false;
                    this.spriteType[pickupIdx] = -1;
                }

                // Type 14 - 100 points
                if (this.spriteType[pickupIdx] == 14 && this.pickupAvailable[pickupIdx] &&
                        this.map[this.tileY][this.tileX] == this.map[this.spriteData[pickupIdx][2] >> 10][this.spriteData[pickupIdx][3] >> 10]) {
                    // Same as type 13 but worth 100.
                    this.score += 100;
                    this.itemsCollected++;
                    this.pickupAvailable[pickupIdx] = false;
                    this.spriteType[pickupIdx] = -1;
                }
            }

            // Spawn new enemies randomly
            if (Math.abs(this.random.nextInt() % spawnRate) == 0 && this.activeAttacks < this.maxAttacks && this.gameActive) {
                // Roughly a 1 in spawnRate chance per frame, only with a free chaser slot and
                // while play is active.
                spawnEnemy();
            }

            // Update enemy positions/AI
            updateEnemies();

            // Wall casting (raycasting engine)
            castWalls();

            // Handle firing/hit detection
            handleFire();

            // Update animations for all sprites
            updateAnimations();

            // Render frame to screen
            if (this.running) {
                // Skipped once running was cleared mid-frame, for example by a key handler.
                drawFrame(this.screenGraphics);
            }

            // Shows whatever was painted this frame.
            this.flushGraphics();

            // Periodic garbage collection
            this.frameCounter++;
            // Wraps every 100 frames; the next check calls the collector on the wrap.
            if (this.frameCounter >= 100) {
                this.frameCounter = 0;
            }
            if (this.frameCounter == 0) {
                Runtime.getRuntime().gc();
            }

            // Frame rate control
            try {
                // Fixed sleep on top of the frame's work, so the frame rate depends on how long
                // the work takes.
                Thread.sleep(this.frameDelay);
            } catch (InterruptedException ignored) {}
        }
    }

    /**
     * Main rendering method - draws the 3D view and the HUD.
     */
    private void drawFrame(Graphics g) {
        // 1. Clear the area above the view
        g.setColor(clearColor);
        // The blit below is shifted down by headBob >> 1 rows, so that strip at the top is filled
        // with clearColor.
        g.fillRect(0, 0, screenWidth, this.headBob >> 1);

        // 2. Draw billboard sprites in draw order
        for (int s = 0; s < this.visibleSpriteMax + 1; s++) {
            // drawOrder is farthest first, so nearer sprites overwrite farther ones in
            // frameBuffer.
            int spriteId = this.drawOrder[s];
            // Removed slots and sprites castWalls didn't find visible are skipped.
            if (this.spriteType[spriteId] <= -1 || !this.spriteVisible[spriteId]) {
                continue;
            }

            // Copy sprite source region pixels
            int[] spritePixels = new int[4096]; // 64x64
            // Animation frames are stacked vertically in each image, 64 rows apiece, so frame 2
            // starts at y 128.
            spriteImages[this.spriteType[spriteId]].getRGB(spritePixels, 0, 64, 0,
                    this.spriteData[spriteId][6] << 6, 64, 64);

            // Project sprite to screen coordinates
            int spriteSizeScale = 4194304 / this.spriteData[spriteId][1];
            // Scale is 2^22 / distance; at distance 1024 it is 4096, giving 64 pixels each side of
            // centre and 128 rows; the centre column is the bearing minus viewStartAngle scaled by
            // 176/60, so a sprite straight ahead lands at 30 * 176 / 60 = 88.
            int screenCenterX = TrigTables.normalizeAngle(
                    this.spriteData[spriteId][0] - this.viewStartAngle) * screenWidth / this.fieldOfView;
            // Start row is the bottom edge: 110 + 64 = 174 at distance 1024, matching the bottom
            // of a wall at the same distance.
            int screenTopY = centerY + (spriteSizeScale >> 6);

            // Sideways sway effect
            if (Math.abs(this.swayOffset) == this.swayLimit) {
                // Reverses the sway at the limit; it steps once per sprite drawn.
                this.swayStep = -this.swayStep;
            }
            this.swayOffset += this.swayStep;
            int bobOffset = this.swayOffset;
            // Only sprites flagged as bobbing use the sway offset.
            if (!this.bobbingSprite[spriteId]) {
                bobOffset = 0;
            }

            // Render each pixel row of the sprite, mirrored around its center column
            int i = 0;
            // Rows are painted bottom-up, one screen row per pass, with screenTopY moving upward.
            do {
                // The two indices start at the centre column and move apart, painting the right
                // and left halves mirrored out from the middle.
                int pixelIndex = screenTopY * screenWidth + screenCenterX;
                int mirrorIndex = screenTopY * screenWidth + screenCenterX - 1;

                int j = 0;
                do {
                    try {
                        // Source row counts up from the bottom of the 64x64 frame; at scale 4096
                        // the divisor is 128, so each texel covers two screen rows and two
                        // columns.
                        int pixelColor1 = spritePixels[(63 - (i << 6) / (spriteSizeScale >> 5) << 6) + 32 +
                                (j << 6) / (spriteSizeScale >> 5)];
                        int pixelColor2 = spritePixels[(63 - (i << 6) / (spriteSizeScale >> 5) << 6) + 31 -
                                (j << 6) / (spriteSizeScale >> 5)];

                        // Draw right half (if not transparent)
                        if (pixelColor1 != spritePixels[0] &&
                                pixelIndex + bobOffset - screenTopY * screenWidth < screenWidth) {
                            // The frame's top-left pixel acts as the transparent color; the bound
                            // check keeps the right half from wrapping onto the next screen row.
                            this.frameBuffer[pixelIndex + bobOffset] = pixelColor1;
                        }
                        // Draw left half (if not transparent)
                        if (pixelColor2 != spritePixels[0] &&
                                mirrorIndex + bobOffset - screenTopY * screenWidth >= 0) {
                            // Same rule for the left half, stopping at the row start.
                            this.frameBuffer[mirrorIndex + bobOffset] = pixelColor2;
                        }
                    } catch (Exception e) {
                        // An index outside the buffer ends the current row.
                        break;
                    }

                    pixelIndex++;
                    mirrorIndex--;
                    j++;
                } while (j < spriteSizeScale >> 6);
                // Next row up.
                screenTopY--;
                i++;
            } while (i < spriteSizeScale >> 5);
        }

        // 3. Switch attacking enemies to their shooting sprites
        for (int i = 0; i < this.enemyCount; i++) {
            // Attacking enemies of types 0, 1, 10 and 15 are switched to types 7, 8, 11 and 16
            // with a matching animation state.
            if (this.enemyAttacking[i]) {
                // Attacking sprites in the idle state -1 are held at frame 0.
                if (this.spriteData[i][5] == -1) {
                    this.spriteData[i][6] = 0;
                }
                if (this.spriteType[i] == 0) {
                    this.spriteType[i] = 7;
                    this.spriteData[i][5] = 1;
                    this.enemyAlive[i] = true;
                }
                if (this.spriteType[i] == 1) {
                    this.spriteType[i] = 8;
                    this.spriteData[i][5] = 2;
                    this.enemyAlive[i] = true;
                }
                if (this.spriteType[i] == 10) {
                    this.spriteType[i] = 11;
                    this.spriteData[i][5] = 4;
                    this.enemyAlive[i] = true;
                }
                if (this.spriteType[i] == 15) {
                    this.spriteType[i] = 16;
                    this.spriteData[i][5] = 6;
                    this.enemyAlive[i] = true;
                }
            }
        }

        // 4. Remove the spawned chasing enemy once it is dead
        if (this.activeAttacks > 0 && !this.enemyAlive[this.enemyCount - 1]) {
            // Once the chaser's death animation has finished, its slot at the end is freed so a
            // new one can spawn there.
            this.enemyCount--;
            this.activeAttacks--;
        }

        // 5. Mark screen center
        this.frameBuffer[centerIndex] = -65536; // Red center pixel

        // 6. Blit buffer to screen
        if (this.platformMode == 1) {
            // drawRGB copies renderRows rows directly; the other path builds an image from the
            // buffer each frame; both drop the view by headBob >> 1.
            g.drawRGB(this.frameBuffer, 0, screenWidth, 0, this.headBob >> 1, screenWidth, this.renderRows, false);
        } else {
            g.drawImage(Image.createRGBImage(this.frameBuffer, screenWidth, screenHeight, true),
                    0, this.headBob >> 1, 20);
        }

        // 7. Draw weapon overlay
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));

        // The flash is drawn only on firing frames.
        if (this.firing) {
            // Shake muzzle flash
            if (this.gunBobX != 0) {
                // Alternates the shake between 0 and 1 each firing frame.
                this.gunBobY = 0;
                this.gunBobX = 0;
            } else {
                this.gunBobY = 1;
                this.gunBobX = 1;
            }
            // Draw muzzle flash
            g.drawImage(muzzleFlashSprite, screenWidth - 72 + this.gunBobX,
                    screenHeight + (this.headBob >> 1) - 109 + this.gunBobY, 17);
        }

        // Draw gun
        g.drawImage(gunSprite, screenWidth + 10 + this.gunBobX,
                screenHeight + (this.headBob >> 1) + 20 + this.gunBobY, 40);

        // 8. Draw crosshair shadow (in the current color)
        g.drawLine(crosshairX - 21, crosshairY + 1, crosshairX - 10, crosshairY + 1);
        // These shadow strokes, like the one above, use clearColor, the last color set in this
        // method before the white strokes; each arm runs from 10 to about 22 pixels out.
        g.drawLine(crosshairX + 21, crosshairY + 1, crosshairX + 10, crosshairY + 1);
        g.drawLine(crosshairX + 1, crosshairY - 24, crosshairX + 1, crosshairY - 10);
        g.drawLine(crosshairX + 1, crosshairY + 24, crosshairX + 1, crosshairY + 10);

        // 9. Draw crosshair (white inner)
        g.setColor(0xFFFFFF);
        // White arms drawn one pixel up-left of the shadow: 10 to 22 pixels horizontally, 10 to 25
        // vertically.
        g.drawLine(crosshairX - 22, crosshairY, crosshairX - 10, crosshairY);
        g.drawLine(crosshairX + 22, crosshairY, crosshairX + 10, crosshairY);
        g.drawLine(crosshairX, crosshairY - 25, crosshairX, crosshairY - 10);
        g.drawLine(crosshairX, crosshairY + 25, crosshairX, crosshairY + 10);

        // 10. Red damage flash
        if (this.hurtFlash) {
            // Tiles the red overlay down the screen in steps of its own height.
            for (int y = 0; y < screenHeight; y += redFilterSprite.getHeight()) {
                g.drawImage(redFilterSprite, 0, y, 20);
            }
        }

        // 11. Death state
        if (this.playerHealth == 0) {
            // Zero health stops input, firing and spawning until the level reloads.
            this.gameActive = false;
            // Red overlay
            for (int y = 0; y < screenHeight; y += redFilterSprite.getHeight()) {
                g.drawImage(redFilterSprite, 0, y, 20);
            }

            // Increment death timer
            this.stateTimer++;

            // Show level or "Game Over" message
            if (this.stateTimer >= 40) {
                // The level number shows from frame 40 while spare lives remain, otherwise the
                // final message.
                if (this.lives > 1) {
                    // More lives - show level number
                    int levelTens = (this.currentLevel - this.currentLevel % 10) / 10;
                    int levelOnes = this.currentLevel % 10;
                    String levelStr = new StringBuffer().append("").append(levelTens).toString();
                    String levelStr2 = new StringBuffer().append(levelStr).append(levelOnes).toString();

                    // Black outline for text
                    g.setColor(0x000000);
                    // Black text one pixel down-right, then white on top, gives an outline; anchor
                    // 17 centres the text horizontally at its top.
                    g.drawString(new StringBuffer().append(messages[0]).append(" ").append(levelStr2).toString(),
                            this.textCenterX + 1, this.textY + 1, 17);
                    // White foreground
                    g.setColor(0xFFFFFF);
                    g.drawString(new StringBuffer().append(messages[0]).append(" ").append(levelStr2).toString(),
                            this.textCenterX, this.textY, 17);
                } else {
                    // Last life - "Game Over"
                    g.setColor(0x000000);
                    g.drawString(messages[4], this.textCenterX + 1, this.textY + 1, 17);
                    g.setColor(0xFFFFFF);
                    g.drawString(messages[4], this.textCenterX, this.textY, 17);
                }
            }

            // After death, proceed
            if (this.stateTimer >= 80) {
                // At frame 80 a life is spent and the checkpoint state restored.
                this.lives--;
                if (this.lives > 0) {
                    // Restore saved stats
                    this.score = this.startScore;
                    this.ammo = this.startAmmo;
                    this.playerHealth = this.startHealth;
                    // Keeps lives through the reload, since loadLevel copies startLives into
                    // lives.
                    this.startLives = this.lives;
                    this.stateTimer = 0;
                    // Remove spawned enemies
                    if (this.activeAttacks > 0) {
                        // Spawned slots sit at the end and are dropped before the arrays are
                        // rebuilt.
                        this.enemyCount -= this.activeAttacks;
                        this.activeAttacks = 0;
                    }
                    // Rebuilds the map and sprites and sets gameActive and full play state again.
                    loadLevel();
                } else {
                    // All lives used - go to score screen
                    this.running = false;
                    this.gameActive = false;
                    this.finished = true;
                    endLevel();
                }
            }
        }

        // 12. Level complete state
        if (this.levelComplete) {
            // 40 frames of message, then the loop stops.
            this.stateTimer++;
            if (this.stateTimer < 40) {
                // Levels 1 to 8 show one message and clear finished; level 9 shows the other and
                // sets finished.
                if (this.currentLevel < 9) {
                    g.setColor(0x000000);
                    g.drawString(messages[2], this.textCenterX + 1, this.textY + 1, 17); // "Well Done!"
                    g.setColor(0xFFFFFF);
                    g.drawString(messages[2], this.textCenterX, this.textY, 17);
                    this.finished = false;
                } else {
                    g.setColor(0x000000);
                    g.drawString(messages[3], this.textCenterX + 1, this.textY + 1, 17); // "Thanks Hero!"
                    g.setColor(0xFFFFFF);
                    g.drawString(messages[3], this.textCenterX, this.textY, 17);
                    this.finished = true;
                }
            }
            // stateTimer is not reset here; endLevel switches the display away.
            if (this.stateTimer >= 40) {
                this.running = false;
                this.gameActive = false;
                endLevel();
            }
        }

        // 13. Level intro display ("LEVEL X" for 40 frames)
        if (this.introShowing) {
            // Counts up while the banner shows.
            this.stateTimer++;
            if (this.stateTimer < 40) {
                // Same two-digit level text as the death message.
                String levelTens = new StringBuffer().append("").append((this.currentLevel - this.currentLevel % 10) / 10).toString();
                String levelOnes = new StringBuffer().append(levelTens).append(this.currentLevel % 10).toString();
                g.setColor(0x000000);
                g.drawString(new StringBuffer().append(messages[0]).append(" ").append(levelOnes).toString(),
                        this.textCenterX + 1, this.textY + 1, 17);
                g.setColor(0xFFFFFF);
                g.drawString(new StringBuffer().append(messages[0]).append(" ").append(levelOnes).toString(),
                        this.textCenterX, this.textY, 17);
            }
            if (this.stateTimer >= 40) {
                // After 40 frames the banner ends and the timer is reset for the next sequence.
                this.stateTimer = 0;
                this.introShowing = false;
                // Discards key presses latched while the banner showed.
                getKeyStates();
                this.gameActive = true;
            }
        }

        // 14. Draw minimap (bottom left)
        g.drawImage(minimapSprite, 4, this.getHeight() - 4, 36);
        g.setColor(0xFF0000);
        // Two pixels per tile on the 32x32 minimap: tile (5, 3) puts the red marker at x 14 and 6
        // rows below the map's top edge.
        g.fillRect(4 + (this.tileX << 1), this.getHeight() - 4 - minimapSprite.getHeight() + (this.tileY << 1), 2, 2);

        // 15. HUD display
        if (this.playerHealth > 0 && (this.frameStartTime - this.lastFlashTime) / 500L > 0L) {
            // Refreshes the timer after each 500 ms while alive.
            this.lastFlashTime = this.frameStartTime;
        }

        // Two right-aligned HUD columns: 147 and 171 on a 176-pixel screen.
        int leftColumn = screenWidth - 29;
        int rightColumn = screenWidth - 5;

        // Level: [X]
        g.drawRegion(labelSprites, 0, 0, 3, 12, 2, leftColumn + 3, 14, 40); // right bracket
        // Digit glyphs are 6 pixels wide, so level 4 reads x 24 of the digit strip; anchor 40
        // aligns right and bottom.
        g.drawRegion(digitSprites, this.currentLevel * 6, 0, 6, 12, 0, leftColumn, 14, 40); // level digit
        g.drawRegion(labelSprites, 0, 0, 3, 12, 0, leftColumn - 6, 14, 40); // left bracket

        // Ammo: [XXX]
        g.drawRegion(labelSprites, 0, 0, 3, 12, 2, rightColumn + 3, 14, 40); // right bracket
        // Three digits of ammo: 450 shows hundreds 4, tens 5, units 0; larger values show only
        // their last three digits.
        g.drawRegion(digitSprites, this.ammo % 10 * 6, 0, 6, 12, 0, rightColumn, 14, 40); // Ammo units
        g.drawRegion(digitSprites, (this.ammo - this.ammo % 10) / 10 % 10 * 6, 0, 6, 12, 0, rightColumn - 6, 14, 40); // Ammo tens
        g.drawRegion(digitSprites, (this.ammo - this.ammo % 100) / 100 % 10 * 6, 0, 6, 12, 0, rightColumn - 12, 14, 40); // Ammo hundreds
        g.drawRegion(labelSprites, 0, 0, 3, 12, 0, rightColumn - 18, 14, 40); // left bracket

        // Lives: [X]
        g.drawRegion(labelSprites, 0, 0, 3, 12, 2, leftColumn + 3, 26, 40); // right bracket
        // Single digit of lives.
        g.drawRegion(digitSprites, this.lives * 6, 0, 6, 12, 0, leftColumn, 26, 40); // Lives digit
        g.drawRegion(labelSprites, 0, 0, 3, 12, 0, leftColumn - 6, 26, 40); // left bracket

        // Health: [XXX]
        g.drawRegion(labelSprites, 0, 0, 3, 12, 2, rightColumn + 3, 26, 40); // right bracket
        // Health needs three digits to show 100.
        g.drawRegion(digitSprites, this.playerHealth % 10 * 6, 0, 6, 12, 0, rightColumn, 26, 40); // Health units
        g.drawRegion(digitSprites, (this.playerHealth - this.playerHealth % 10) / 10 % 10 * 6, 0, 6, 12, 0, rightColumn - 6, 26, 40); // Health tens
        g.drawRegion(digitSprites, (this.playerHealth - this.playerHealth % 100) / 100 % 10 * 6, 0, 6, 12, 0, rightColumn - 12, 26, 40); // Health hundreds
        g.drawRegion(labelSprites, 0, 0, 3, 12, 0, rightColumn - 18, 26, 40); // left bracket

        // Score: [XXXXX]
        g.drawRegion(labelSprites, 0, 0, 3, 12, 2, rightColumn + 3, 38, 40); // right bracket
        // Five digits of score, each peeled off with modulo: 12345 gives 1, 2, 3, 4, 5 from the
        // left.
        g.drawRegion(digitSprites, this.score % 10 * 6, 0, 6, 12, 0, rightColumn, 38, 40); // Score units
        g.drawRegion(digitSprites, (this.score - this.score % 10) / 10 % 10 * 6, 0, 6, 12, 0, rightColumn - 6, 38, 40); // tens
        g.drawRegion(digitSprites, (this.score - this.score % 100) / 100 % 10 * 6, 0, 6, 12, 0, rightColumn - 12, 38, 40); // hundreds
        g.drawRegion(digitSprites, (this.score - this.score % 1000) / 1000 % 10 * 6, 0, 6, 12, 0, rightColumn - 18, 38, 40); // thousands
        g.drawRegion(digitSprites, (this.score - this.score % 10000) / 10000 % 10 * 6, 0, 6, 12, 0, rightColumn - 24, 38, 40); // ten-thousands
        g.drawRegion(labelSprites, 0, 0, 3, 12, 0, rightColumn - 30, 38, 40); // left bracket
    }

    /**
     * Handle input - keyboard events.
     */
    protected final void keyPressed(int keyCode) {
        // Soft keys: left opens the menu, right ends the game
        if (!this.starting) {
            // Left soft key or star pauses: stops the loop, marks paused so hideNotify keeps the
            // music, and shows the main menu.
            if (keyCode == this.midlet.solSoftTusu || keyCode == GameCanvas.KEY_STAR) {
                this.running = false;
                this.gameActive = false;
                this.paused = true;
                this.midlet.mainMenu.firstRowStart = 0;
                this.midlet.mainMenu.itemOffset = 0;
                this.midlet.mainMenu.prepare();
                this.midlet.mainMenu.setFullScreenMode(true);
                Display.getDisplay(this.midlet).setCurrent(this.midlet.mainMenu);
                this.midlet.mainMenu.resumeMusicOnly = true;
            }
            // Right soft key or pound ends the game and goes to the bonus screen with finished
            // set.
            if (keyCode == this.midlet.sagSoftTusu || keyCode == GameCanvas.KEY_POUND) {
                this.running = false;
                this.gameActive = false;
                this.finished = true;
                endLevel();
            }
        }
    }

    /**
     * When musicStarted is set the host's music player is stopped; otherwise a repaint is
     * requested.
     */
    protected final void showNotify() {
        if (this.musicStarted) {
            try {
                this.midlet.musicPlayer.stop();
            } catch (Exception ignored) {}
        }
        if (!this.musicStarted) {
            repaint();
        }
    }

    /**
     * Leaving the screen stops the loop, stops music unless the player paused on purpose, releases
     * images and closes the sound player; startGame reloads them on the next start.
     */
    protected final void hideNotify() {
        this.running = false;
        this.gameActive = false;
        if (this.midlet.muzikdurumu && !this.paused) {
            try {
                this.midlet.musicPlayer.stop();
            } catch (Exception ignored) {}
        }
        // Dropping these references lets the images be collected while another screen shows.
        gunSprite = null;
        muzzleFlashSprite = null;
        spriteImages[2] = null;
        spriteImages[3] = null;
        spriteImages[4] = null;
        spriteImages[5] = null;
        spriteImages[6] = null;
        spriteImages[7] = null;
        spriteImages[8] = null;
        spriteImages[11] = null;
        spriteImages[13] = null;
        spriteImages[14] = null;
        spriteImages[16] = null;
        redFilterSprite = null;
        digitSprites = null;
        labelSprites = null;
        minimapSprite = null;
        this.paused = false;
        this.gameThread = null;
        // Closing ends the player; run creates a new one when it reloads assets.
        if (this.fireSound != null) {
            this.fireSound.close();
        }
    }

    // ---- Helper methods ----

    /**
     * Load level map data from MapData.
     */
    private void loadLevel() {
        // Set messages
        messages[0] = "LEVEL";
        // Text for the banner, the end messages and the final message, read by index in drawFrame.
        messages[1] = "Checkpoint Saved!";
        messages[2] = "Well Done!";
        messages[3] = "Thanks Hero!";
        messages[4] = "Game Over!";

        // Each level starts facing angle 0, toward lower rows.
        this.playerAngle = 0;

        // Get map data from MapData
        new MapData();
        // The map is indexed row first: map[row][col].
        this.map = MapData.getLevelMap(this.currentLevel);

        // Sprite count per level
        int[] enemiesPerLevel = {15, 16, 17, 17, 19, 18, 19, 21, 21};
        // Tables are indexed by level - 1, so only levels 1 to 9 are valid; the count must cover
        // every sprite tile on the map or the slot arrays overflow.
        this.enemyCount = enemiesPerLevel[this.currentLevel - 1];

        // Pickup count per level
        int[] pickupsPerLevel = {3, 4, 4, 4, 5, 4, 4, 4, 2};
        this.levelPickupCount = pickupsPerLevel[this.currentLevel - 1];

        // Room for the map sprites plus spawned enemies
        int slotCount = this.enemyCount + this.maxAttacks;

        // Level 1 has 15 sprites plus 1 spare, so 16 slots; the grid matches the map size.
        this.spriteIndexGrid = new int[this.map.length][this.map[0].length]; // Sprite index grid
        this.spriteData = new int[slotCount][7]; // Sprite data
        this.spriteVisible = new boolean[slotCount]; // Visible
        this.enemyActive = new boolean[slotCount]; // Active
        this.enemyAttacking = new boolean[slotCount]; // Attacking
        this.enemyAlive = new boolean[slotCount]; // Alive
        this.pickupAvailable = new boolean[slotCount]; // Available
        this.bobbingSprite = new boolean[slotCount]; // Bobbing
        this.spriteType = new int[slotCount]; // Sprite type
        this.leftTargeted = new boolean[slotCount]; // Left targeted
        this.rightTargeted = new boolean[slotCount]; // Right targeted
        this.drawOrder = new int[slotCount]; // Draw order

        // Reset game state
        this.score = this.startScore;
        // Live stats restart from the checkpoint values.
        this.ammo = this.startAmmo;
        this.playerHealth = this.startHealth;
        this.lives = this.startLives;
        this.discCount = 0;
        this.firing = false;
        this.hurtFlash = false;
        this.levelComplete = false;
        // Play starts as soon as the level is built.
        this.gameActive = true;

        // Scan map and place sprites
        int itemIndex = -1;
        // Slots are handed out in row-major reading order of the map.
        for (int row = 0; row < this.map.length; row++) {
            for (int col = 0; col < this.map[row].length; col++) {
                // Enemy types from map tiles
                if (this.map[row][col] == 20) {
                    // Tile 20 becomes an enemy with the type-7 sprite, 1 hit point and looping
                    // state 1, standing at the tile centre.
                    itemIndex++;
                    this.spriteIndexGrid[row][col] = itemIndex;
                    this.spriteData[itemIndex][2] = (row << 10) + 512; // Y position
                    this.spriteData[itemIndex][3] = (col << 10) + 512; // X position
                    this.enemyAlive[itemIndex] = true;  // Alive
                    this.pickupAvailable[itemIndex] = false; // Not a pickup
                    this.spriteData[itemIndex][4] = 1; // HP = 1
                    this.spriteData[itemIndex][5] = 1; // Animation state
                    this.spriteData[itemIndex][6] = 0; // Animation frame
                    this.enemyActive[itemIndex] = false;
                    this.spriteType[itemIndex] = 7;    // Sprite type: guard
                    this.bobbingSprite[itemIndex] = false;
                } else if (this.map[row][col] == 21) {
                    // Tile 21 is the same enemy with the type-8 sprite.
                    itemIndex++;
                    this.spriteIndexGrid[row][col] = itemIndex;
                    this.spriteData[itemIndex][2] = (row << 10) + 512;
                    this.spriteData[itemIndex][3] = (col << 10) + 512;
                    this.enemyAlive[itemIndex] = true;
                    this.pickupAvailable[itemIndex] = false;
                    this.spriteData[itemIndex][4] = 1;
                    this.spriteData[itemIndex][5] = 1;
                    this.spriteData[itemIndex][6] = 0;
                    this.enemyActive[itemIndex] = false;
                    this.spriteType[itemIndex] = 8;
                    this.bobbingSprite[itemIndex] = false;
                } else if (this.map[row][col] == 30) {
                    // Tile 30 is a health pickup: 0 hit points so it can't be shot, and state -1
                    // so it never animates.
                    itemIndex++;
                    this.spriteIndexGrid[row][col] = itemIndex;
                    this.spriteData[itemIndex][2] = (row << 10) + 512;
                    this.spriteData[itemIndex][3] = (col << 10) + 512;
                    this.enemyAlive[itemIndex] = false;
                    this.pickupAvailable[itemIndex] = true;
                    this.spriteData[itemIndex][4] = 0;
                    this.spriteData[itemIndex][5] = -1;
                    this.spriteData[itemIndex][6] = 0;
                    this.enemyActive[itemIndex] = false;
                    this.spriteType[itemIndex] = 2;
                    this.bobbingSprite[itemIndex] = false;
                } else if (this.map[row][col] == 31) {
                    // Tile 31 is an ammo pickup, set up like the health pickup.
                    itemIndex++;
                    this.spriteIndexGrid[row][col] = itemIndex;
                    this.spriteData[itemIndex][2] = (row << 10) + 512;
                    this.spriteData[itemIndex][3] = (col << 10) + 512;
                    this.enemyAlive[itemIndex] = false;
                    this.pickupAvailable[itemIndex] = true;
                    this.spriteData[itemIndex][4] = 0;
                    this.spriteData[itemIndex][5] = -1;
                    this.spriteData[itemIndex][6] = 0;
                    this.enemyActive[itemIndex] = false;
                    this.spriteType[itemIndex] = 3;
                    this.bobbingSprite[itemIndex] = false;
                } else if (this.map[row][col] == 32) {
                    // Tile 32 is the type-4 pickup that enables the exit.
                    itemIndex++;
                    this.spriteIndexGrid[row][col] = itemIndex;
                    this.spriteData[itemIndex][2] = (row << 10) + 512;
                    this.spriteData[itemIndex][3] = (col << 10) + 512;
                    this.enemyAlive[itemIndex] = false;
                    this.pickupAvailable[itemIndex] = true;
                    this.spriteData[itemIndex][4] = 0;
                    this.spriteData[itemIndex][5] = -1;
                    this.spriteData[itemIndex][6] = 0;
                    this.enemyActive[itemIndex] = false;
                    this.spriteType[itemIndex] = 4;
                    this.bobbingSprite[itemIndex] = false;
                } else if (this.map[row][col] == 33) {
                    // Tile 33 is the type-5 exit pickup.
                    itemIndex++;
                    this.spriteIndexGrid[row][col] = itemIndex;
                    this.spriteData[itemIndex][2] = (row << 10) + 512;
                    this.spriteData[itemIndex][3] = (col << 10) + 512;
                    this.enemyAlive[itemIndex] = false;
                    this.pickupAvailable[itemIndex] = true;
                    this.spriteData[itemIndex][4] = 0;
                    this.spriteData[itemIndex][5] = -1;
                    this.spriteData[itemIndex][6] = 0;
                    this.enemyActive[itemIndex] = false;
                    this.spriteType[itemIndex] = 5;
                    this.bobbingSprite[itemIndex] = false;
                } else if (this.map[row][col] == 34) {
                    // Tile 34 is the 200-point item.
                    itemIndex++;
                    this.spriteIndexGrid[row][col] = itemIndex;
                    this.spriteData[itemIndex][2] = (row << 10) + 512;
                    this.spriteData[itemIndex][3] = (col << 10) + 512;
                    this.enemyAlive[itemIndex] = false;
                    this.pickupAvailable[itemIndex] = true;
                    this.spriteData[itemIndex][4] = 0;
                    this.spriteData[itemIndex][5] = -1;
                    this.spriteData[itemIndex][6] = 0;
                    this.enemyActive[itemIndex] = false;
                    this.spriteType[itemIndex] = 13;
                    this.bobbingSprite[itemIndex] = false;
                } else if (this.map[row][col] == 35) {
                    // Tile 35 is the 100-point item.
                    itemIndex++;
                    this.spriteIndexGrid[row][col] = itemIndex;
                    this.spriteData[itemIndex][2] = (row << 10) + 512;
                    this.spriteData[itemIndex][3] = (col << 10) + 512;
                    this.enemyAlive[itemIndex] = false;
                    this.pickupAvailable[itemIndex] = true;
                    this.spriteData[itemIndex][4] = 0;
                    this.spriteData[itemIndex][5] = -1;
                    this.spriteData[itemIndex][6] = 0;
                    this.enemyActive[itemIndex] = false;
                    this.spriteType[itemIndex] = 14;
                    this.bobbingSprite[itemIndex] = false;
                } else if (this.map[row][col] == 10) {
                    // Player spawn point (tile type 10)
                    this.posX = (col << 10) + 512;
                    this.posY = (row << 10) + 512;
                    this.tileX = this.posX >> 10; // tile X
                    this.tileY = this.posY >> 10; // tile Y
                }
            }
        }
    }

    /**
     * Adds one chaser on a random tile-11 neighbour of the player; the caller checks the slot
     * limit, and nothing happens without such a neighbour.
     */
    private void spawnEnemy() {
        // Find random spawn tile (type 11) next to the player
        int[][] nearbyTiles = new int[8][2]; // [row, col] pairs
        int tileCount = 0;

        // Scans the 3x3 block around the player, so the player must not stand on the map border.
        for (int row = this.tileY - 1; row < this.tileY + 2; row++) {
            for (int col = this.tileX - 1; col < this.tileX + 2; col++) {
                // The player's own tile is excluded, leaving at most 8 candidates.
                if (this.map[row][col] == 11 && (row != this.tileY || col != this.tileX)) {
                    nearbyTiles[tileCount][0] = row;
                    nearbyTiles[tileCount][1] = col;
                    tileCount++;
                }
            }
        }

        // No spawn tile nearby, so no enemy this time.
        if (tileCount == 0) {
            return;
        }

        // Uniform pick among the candidates found.
        int pick = Math.abs(this.random.nextInt()) % tileCount;
        // The grid entry lets the pickup code and the chaser find this slot.
        this.spriteIndexGrid[nearbyTiles[pick][0]][nearbyTiles[pick][1]] = this.enemyCount;
        this.spriteData[this.enemyCount][2] = (nearbyTiles[pick][0] << 10) + 512;
        this.spriteData[this.enemyCount][3] = (nearbyTiles[pick][1] << 10) + 512;
        this.enemyAlive[this.enemyCount] = true;
        this.pickupAvailable[this.enemyCount] = false;
        this.spriteData[this.enemyCount][4] = 1; // HP
        this.spriteData[this.enemyCount][5] = 1; // Animation state
        this.spriteData[this.enemyCount][6] = 0; // Animation frame
        // The new enemy starts active and attacking with 1 hit point.
        this.enemyActive[this.enemyCount] = true;
        this.enemyAttacking[this.enemyCount] = true; // start attacking
        int[] enemyTypes = {11};
        // The type list has one entry, so the chaser always starts with sprite 11.
        this.spriteType[this.enemyCount] = enemyTypes[Math.abs(this.random.nextInt()) % enemyTypes.length];
        this.bobbingSprite[this.enemyCount] = false;
        // The chaser takes the last slot; activeAttacks keeps spawning within the reserved spare
        // slots.
        this.enemyCount++;
        this.activeAttacks++;
        // A new chaser waits for the player to change tile twice before moving.
        this.moveStep = 0;
    }

    /**
     * For each slot in range, computes bearing and distance from the player, decides whether the
     * enemy attacks, checks two rays toward it for walls, and finally corrects every slot's
     * distance by the cosine of its angle from the view direction.
     */
    private void updateEnemies() {
        for (int i = 0; i < this.enemyCount; i++) {
            // Uses last frame's corrected distance; a fresh slot has distance 0 and always passes.
            if (this.spriteType[i] > -1 && this.spriteData[i][1] < maxRange) {
                // Reset per-frame flags
                this.spriteVisible[i] = false;
                this.enemyActive[i] = false;
                this.leftTargeted[i] = false;
                this.rightTargeted[i] = false;

                // Direction from player to sprite
                int deltaX = this.spriteData[i][2] - this.posY;
                // deltaX is the row-axis difference and deltaY the column-axis difference,
                // matching spriteData[2] and [3].
                int deltaY = this.spriteData[i][3] - this.posX;
                int facingAngle = 999;

                int maxDelta;
                // The larger absolute component is used to normalise both to at most 45.
                if (Math.abs(deltaX) >= Math.abs(deltaY)) {
                    maxDelta = Math.abs(deltaX);
                } else {
                    maxDelta = Math.abs(deltaY);
                }
                // Avoids dividing by zero when the sprite sits exactly on the player.
                if (maxDelta == 0) {
                    maxDelta = 1;
                }

                // Scaled to -45..45: deltaX -2048 and deltaY 1024 give -45 and 22; the octant
                // cases below then build an approximate angle in degrees from these ratios.
                int normDX = deltaX * 45 / maxDelta;
                int normDY = deltaY * 45 / maxDelta;

                // Angle approximation by octant
                if (normDX == 0 && normDY == 0) {
                    facingAngle = 0;
                } else if (normDX == 0 && normDY < 0) {
                    facingAngle = 270;
                } else if (normDX == 0 && normDY > 0) {
                    facingAngle = 90;
                } else if (normDX > 0 && normDY == 0) {
                    facingAngle = 0;
                } else if (normDX < 0 && normDY == 0) {
                    facingAngle = 180;
                } else if (normDX > 0 && normDY < 0) {
                    if (normDY * 45 / normDX >= -45 && normDY * 45 / normDX < 0) {
                        facingAngle = 360 + normDY * 45 / normDX;
                    } else if (normDX * -45 / normDY > 0 && normDX * -45 / normDY <= 45) {
                        facingAngle = 270 + normDX * -45 / normDY;
                    }
                } else if (normDX > 0 && normDY > 0) {
                    if (normDY * 45 / normDX > 0 && normDY * 45 / normDX <= 45) {
                        facingAngle = normDY * 45 / normDX;
                    } else if (normDX * 45 / normDY > 0 && normDX * 45 / normDY <= 45) {
                        facingAngle = 90 - normDX * 45 / normDY;
                    }
                } else if (normDX < 0 && normDY < 0) {
                    if (normDY * -45 / normDX >= -45 && normDY * -45 / normDX < 0) {
                        facingAngle = 180 - normDY * -45 / normDX;
                    } else if (normDX * -45 / normDY >= -45 && normDX * -45 / normDY < 0) {
                        facingAngle = 270 + normDX * -45 / normDY;
                    }
                } else if (normDX < 0 && normDY > 0) {
                    // With -45 and 22 this branch gives 22 * -45 / -45 = 22 and facingAngle 158,
                    // so the bearing below is 22 degrees, close to the exact 26.6 for two rows up
                    // and one column right.
                    if (normDY * -45 / normDX > 0 && normDY * -45 / normDX <= 45) {
                        facingAngle = 180 - normDY * -45 / normDX;
                    } else if (normDX * 45 / normDY >= -45 && normDX * 45 / normDY < 0) {
                        facingAngle = 90 - normDX * 45 / normDY;
                    }
                }

                // Turns the angle into the player's convention, where 0 is toward lower rows and
                // 90 toward higher columns.
                this.spriteData[i][0] = TrigTables.normalizeAngle(180 - facingAngle);

                // Calculate distance
                if ((this.spriteData[i][0] >= 45 && this.spriteData[i][0] <= 135) ||
                        (this.spriteData[i][0] >= 225 && this.spriteData[i][0] <= 315)) {
                    // Near 90 or 270 degrees the column difference is divided by the matching sine
                    // term, otherwise the row difference by the cosine term; the shift by 10 keeps
                    // 1024 per tile.
                    this.spriteData[i][1] = Math.abs((this.posX - this.spriteData[i][3] << 10) /
                            this.trig.cosTable[TrigTables.normalizeAngle(90 - this.spriteData[i][0])]);
                } else {
                    this.spriteData[i][1] = Math.abs((this.posY - this.spriteData[i][2] << 10) /
                            this.trig.sinTable[TrigTables.normalizeAngle(90 - this.spriteData[i][0])]);
                }

                // Detection range
                if (this.spriteData[i][4] == 1 && this.spriteData[i][1] < maxRange) {
                    // Full-health enemies within seven tiles start attacking, then the wall check
                    // below may cancel it.
                    this.enemyAttacking[i] = true;
                    this.enemyActive[i] = true;
                }
            }

            // Check if enemy can see player (walls between)
            int stepAngle = 2;
            // Beyond two tiles the two test rays are 1 degree each side of the bearing instead of
            // 2.
            if (this.spriteData[i][1] > 2048) {
                stepAngle = 1;
            }

            if (this.enemyAttacking[i]) {
                // Two rays at plus and minus stepAngle around the bearing; quarter-size steps of
                // at most 256 units each.
                int leftDX = this.trig.sinTable[TrigTables.normalizeAngle(this.spriteData[i][0] - stepAngle)] >> 2;
                int leftDY = this.trig.cosTable[TrigTables.normalizeAngle(this.spriteData[i][0] - stepAngle)] >> 2;
                int rightDX = this.trig.sinTable[TrigTables.normalizeAngle(this.spriteData[i][0] + stepAngle)] >> 2;
                int rightDY = this.trig.cosTable[TrigTables.normalizeAngle(this.spriteData[i][0] + stepAngle)] >> 2;

                int absDX = leftDX;
                int absDY = leftDY;
                if (absDX < 0) absDX = -absDX;
                if (absDY < 0) absDY = -absDY;

                int minAbs, maxAbs;
                // Sorts the first ray's components for the length estimate below.
                if (absDX < absDY) {
                    minAbs = absDX;
                    maxAbs = absDY;
                } else {
                    minAbs = absDY;
                    maxAbs = absDX;
                }

                // Approximate step length from the larger and smaller components
                int tileStep = (maxAbs << 8) + (maxAbs << 3) - (maxAbs << 4) - (maxAbs << 1) +
                        (minAbs << 7) - (minAbs << 5) + (minAbs << 3) - (minAbs << 1) >> 8 >> 1;

                // Step along the line of sight checking for walls
                for (int step = 0; step < (Math.abs(this.spriteData[i][1]) + tileStep) / tileStep; step++) {
                    // tileStep above is about (246 * larger + 102 * smaller) / 512; components 0
                    // and 256 give 123, so the loop runs (distance + 123) / 123 steps while each
                    // step moves the ray by the full component vector.
                    int checkX1 = this.posX + step * leftDX;
                    int checkY1 = this.posY - step * leftDY;
                    int checkX2 = this.posX + step * rightDX;
                    int checkY2 = this.posY - step * rightDY;

                    // Check if wall blocks line of sight
                    if ((this.map[checkY1 >> 10][checkX1 >> 10] >= 40 && this.map[checkY1 >> 10][checkX1 >> 10] <= 59) ||
                            (this.map[checkY2 >> 10][checkX2 >> 10] >= 40 && this.map[checkY2 >> 10][checkX2 >> 10] <= 59)) {
                        // Blocked - enemy can't see player
                        this.enemyAttacking[i] = false;
                        // A wall tile (40..59) on either ray stops the attack and resets the
                        // animation frame.
                        this.enemyActive[i] = false;
                        this.spriteData[i][6] = 0;
                        break;
                    }
                }
            }

            // Normalize distance for perspective projection
            this.spriteData[i][1] = this.spriteData[i][1] *
                    this.trig.cosTable[TrigTables.normalizeAngle(
                            Math.abs(this.spriteData[i][0] - this.playerAngle))] >> 10;
        }
    }

    /**
     * For each third screen column, finds the nearest wall by testing vertical then horizontal
     * grid lines, marks sprites whose edges fall on the ray in front of that wall, draws the wall
     * slice, then fills floor and ceiling below and above it.
     */
    private void castWalls() {
        // Cleared here because handleFire, which sets it, runs after this method each frame.
        this.hurtFlash = false;
        // Column 0 looks 30 degrees left of the heading.
        this.viewStartAngle = TrigTables.normalizeAngle(this.playerAngle - (this.fieldOfView >> 1));

        int wallColumn = 0;

        // Cast 3-pixel wide rays across the screen
        for (wallColumn = 0; wallColumn < screenWidth; wallColumn += 3) {
            // Column 88 gives 88 * 60 / 176 = 30 degrees past the start, the heading itself.
            int currentAngle = TrigTables.normalizeAngle(
                    this.viewStartAngle + wallColumn * this.fieldOfView / screenWidth);

            // Track nearest wall hit
            int hitTileY = 0;
            int hitTileX = 0;
            int hitWorldY = 0;
            int hitWorldX = 0;
            // 99999 means no hit; it yields a wall height too small to draw any row.
            int adjustedDist = 99999;
            int rayDist = 99999;
            int textureCol = -1;
            int minDist = 99999;

            // Check vertical grid lines
            if (currentAngle > 0 && currentAngle < 180) {
                // Rays between 0 and 180 degrees head toward larger columns, so vertical grid
                // lines are tried from the next column on; 0 and 180 are left out, where the sine
                // divisor would be zero.
                for (int tx = this.tileX + 1; tx < this.map[0].length; tx++) {
                    // Row coordinate where the ray crosses the line x = tx * 1024.
                    int wy = this.posY + (this.posX - (tx << 10)) *
                            this.trig.cosTable[currentAngle] / this.trig.sinTable[currentAngle];

                    if (wy > 0 && wy < this.map.length << 10) {
                        // Distance along the ray from the column gap, using the cosine of the
                        // angle from due east.
                        rayDist = (Math.abs(this.posX - (tx << 10)) << 10) /
                                this.trig.cosTable[Math.abs(90 - currentAngle)];

                        int tile = wy >> 10;
                        // A crossing within 2 units of a row boundary, heading up, is counted in
                        // the tile above.
                        if (currentAngle <= 90 && wy % 1024 < 2) {
                            tile = (wy >> 10) - 1;
                        }

                        try {
                            if (this.map[tile][tx] >= 40 && this.map[tile][tx] <= 59 &&
                                    rayDist < minDist) {
                                hitTileX = tx;
                                hitTileY = tile;
                                minDist = rayDist;
                                // Removes fisheye by scaling with the cosine of the angle from the
                                // heading.
                                adjustedDist = rayDist *
                                        this.trig.cosTable[TrigTables.normalizeAngle(
                                                Math.abs(currentAngle - this.playerAngle))] >> 10;
                                // Offset inside the tile picks the texture column: a hit at 512
                                // units maps to column 32.
                                textureCol = wy % 1024 >> 4;
                                hitWorldX = tx << 10;
                                hitWorldY = wy;
                                break;
                            }
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
            } else if (currentAngle > 180 && currentAngle < 360) {
                // Rays between 180 and 360 head toward smaller columns, walking lines down from
                // the current column.
                for (int tx = this.tileX; tx > 0; tx--) {
                    int wy = this.posY + (this.posX - (tx << 10)) *
                            this.trig.cosTable[currentAngle] / this.trig.sinTable[currentAngle];

                    if (wy > 0 && wy < this.map.length << 10) {
                        rayDist = (Math.abs(this.posX - (tx << 10)) << 10) /
                                this.trig.cosTable[Math.abs(270 - currentAngle)];

                        int tile = wy >> 10;
                        if (currentAngle >= 270 && wy % 1024 < 2) {
                            tile = (wy >> 10) - 1;
                        }

                        try {
                            if (this.map[tile][tx - 1] >= 40 && this.map[tile][tx - 1] <= 59 &&
                                    rayDist < minDist) {
                                // The wall lies left of the line, so the tile tested is tx - 1.
                                hitTileX = tx - 1;
                                hitTileY = tile;
                                minDist = rayDist;
                                rayDist = rayDist *
                                        this.trig.cosTable[TrigTables.normalizeAngle(
                                                Math.abs(currentAngle - this.playerAngle))] >> 10;
                                adjustedDist = rayDist;
                                // Texture columns run mirrored on west-facing hits, so textures
                                // read the same way from both sides.
                                textureCol = 1024 - wy % 1024 >> 4;
                                hitWorldX = tx << 10;
                                hitWorldY = wy;
                                break;
                            }
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
            }

            // Check horizontal grid lines
            if (currentAngle > 90 && currentAngle < 270) {
                // Rays between 90 and 270 degrees head toward larger rows, trying horizontal lines
                // from the next row.
                for (int ty = this.tileY + 1; ty < this.map.length; ty++) {
                    int wx = this.posX + (this.posY - (ty << 10)) *
                            this.trig.sinTable[currentAngle] / this.trig.cosTable[currentAngle];

                    if (wx > 0 && wx < this.map[0].length << 10) {
                        int rowDist = (Math.abs(this.posY - (ty << 10)) << 10) /
                                this.trig.cosTable[Math.abs(180 - currentAngle)];

                        int tile = wx >> 10;
                        try {
                            // Compares with minDist from the vertical pass, so the nearer of the
                            // two hits wins.
                            if (this.map[ty][tile] >= 40 && this.map[ty][tile] <= 59 &&
                                    rowDist < minDist) {
                                hitTileX = tile;
                                hitTileY = ty;
                                adjustedDist = rowDist *
                                        this.trig.cosTable[TrigTables.normalizeAngle(
                                                Math.abs(currentAngle - this.playerAngle))] >> 10;
                                textureCol = 1024 - wx % 1024 >> 4;
                                hitWorldX = wx;
                                hitWorldY = ty << 10;
                                break;
                            }
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
            } else if ((currentAngle >= 0 && currentAngle < 90) ||
                    (currentAngle > 270 && currentAngle <= 360)) {
                // Remaining angles head toward smaller rows, walking lines up from the current
                // row.
                for (int ty = this.tileY; ty > 0; ty--) {
                    int wx = this.posX + (this.posY - (ty << 10)) *
                            this.trig.sinTable[currentAngle] / this.trig.cosTable[currentAngle];

                    if (wx > 0 && wx < this.map[0].length << 10) {
                        // Distance uses the cosine of the angle to due north on either side of 0.
                        if (currentAngle >= 0 && currentAngle < 90) {
                            rayDist = (Math.abs(this.posY - (ty << 10)) << 10) /
                                    this.trig.cosTable[currentAngle];
                        }
                        if (currentAngle > 270 && currentAngle < 360) {
                            rayDist = (Math.abs(this.posY - (ty << 10)) << 10) /
                                    this.trig.cosTable[360 - currentAngle];
                        }

                        int tile = wx >> 10;
                        try {
                            // The wall lies above the line, so the tile tested is ty - 1.
                            if (this.map[ty - 1][tile] >= 40 && this.map[ty - 1][tile] <= 59 &&
                                    rayDist < minDist) {
                                hitTileX = tile;
                                hitTileY = ty - 1;
                                adjustedDist = rayDist *
                                        this.trig.cosTable[TrigTables.normalizeAngle(
                                                Math.abs(currentAngle - this.playerAngle))] >> 10;
                                textureCol = wx % 1024 >> 4;
                                hitWorldX = wx;
                                hitWorldY = ty << 10;
                                break;
                            }
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
            }

            // Check sprite visibility for this ray column
            for (int s = 0; s < this.enemyCount; s++) {
                // Only sprites farther than half a tile, within range and not already visible are
                // tested on this ray.
                if (this.spriteData[s][1] > 512 && this.spriteData[s][1] <= maxRange &&
                        this.spriteType[s] > -1 && !this.spriteVisible[s]) {
                    // Edge offset in degrees: 10 within two tiles, 5 beyond, as a sprite's
                    // apparent width shrinks with distance.
                    int spriteAdjust = 10;
                    if (this.spriteData[s][1] > 2048) {
                        spriteAdjust = 5;
                    }
                    // Neighbouring rays differ by about one degree but sometimes skip one, so two
                    // adjacent angles are accepted for each edge; the sprite must also be nearer
                    // than this ray's wall.
                    if ((currentAngle == TrigTables.normalizeAngle(this.spriteData[s][0] - spriteAdjust - 1) ||
                            currentAngle == TrigTables.normalizeAngle(this.spriteData[s][0] - spriteAdjust)) &&
                            this.spriteData[s][1] < adjustedDist) {
                        this.leftTargeted[s] = true;
                    }
                    if ((currentAngle == TrigTables.normalizeAngle(this.spriteData[s][0] + spriteAdjust + 1) ||
                            currentAngle == TrigTables.normalizeAngle(this.spriteData[s][0] + spriteAdjust)) &&
                            this.spriteData[s][1] < adjustedDist) {
                        this.rightTargeted[s] = true;
                    }
                    // Both edges hit - sprite is visible
                    if (this.leftTargeted[s] && this.rightTargeted[s]) {
                        // Both edges seen in front of walls makes the sprite visible, and a live
                        // enemy starts attacking.
                        this.spriteVisible[s] = true;
                        if (this.spriteData[s][4] == 1) {
                            this.enemyAttacking[s] = true;
                        }
                    }
                }
            }

            // Draw wall column
            int wallHeight = 2097152 / adjustedDist;
            // Wall height is 2^21 / distance and each half draws height >> 5 rows: a wall one tile
            // away draws 64 rows each side of centre; screenY starts at the centre row and mirrorY
            // one row above.
            int screenY = this.frameBuffer.length / 2 + wallColumn;
            int mirrorY = this.frameBuffer.length / 2 + wallColumn - screenWidth;

            // Render wall pixels
            for (int i = 0; i < wallHeight >> 5; i++) {
                try {
                    // Lower half stops at the last rendered row.
                    if (screenY <= this.renderRows * screenWidth) {
                        // Lower half reads texture rows 31 down to 62; when only one row fits the
                        // divisor is zero and the catch below ends the column.
                        int pixelValue = this.wallTextures[this.map[hitTileY][hitTileX] - 40]
                                [(31 + (i * 31) / ((wallHeight >> 5) - 1) << 6) + textureCol];

                        // Opaque pixels have alpha 0xFF and are negative as ints; other pixels are
                        // skipped.
                        if (pixelValue < 0) {
                            this.frameBuffer[screenY] = pixelValue;
                            // Fill the 3-pixel-wide column
                            if (wallColumn < screenWidth - 1) this.frameBuffer[screenY + 1] = pixelValue;
                            if (wallColumn < screenWidth - 2) this.frameBuffer[screenY + 2] = pixelValue;
                        }
                        // Next row down.
                        screenY += screenWidth;
                    }

                    // Upper half mirrors the lower, reading texture rows 31 up to 0.
                    if (mirrorY >= 0) {
                        int pixelValue = this.wallTextures[this.map[hitTileY][hitTileX] - 40]
                                [(31 - (i * 31) / ((wallHeight >> 5) - 1) << 6) + textureCol];

                        if (pixelValue < 0) {
                            this.frameBuffer[mirrorY] = pixelValue;
                            if (wallColumn < screenWidth - 1) this.frameBuffer[mirrorY + 1] = pixelValue;
                            if (wallColumn < screenWidth - 2) this.frameBuffer[mirrorY + 2] = pixelValue;
                        }
                        mirrorY -= screenWidth;
                    }
                } catch (Exception ignored) {
                    // Any error ends this column's wall slice.
                    break;
                }
            }

            // Draw floor/ceiling
            int scanLine = (screenY - wallColumn) / screenWidth;
            // First row under the wall; floor and ceiling fill from here to the last rendered row.
            if (scanLine < this.renderRows) {
                // Offset turning a screen row into a distanceTable index.
                int farthestFloor = centerY + 1;
                int floorY = adjustedDist;

                for (int row = scanLine; row < this.renderRows; row++) {
                    int currentDist;
                    // Rows at or above the centre use the farthest entry.
                    if (row <= crosshairY) {
                        currentDist = this.distanceTable[0];
                    } else {
                        currentDist = this.distanceTable[row - farthestFloor];
                    }

                    // Correct perspective
                    int aspectX = this.posX + (hitWorldX - this.posX) * currentDist / floorY;
                    // Walks from the player toward the wall hit in proportion to the row's
                    // distance over the wall distance, giving the floor point seen on this row.
                    int aspectY = this.posY + (hitWorldY - this.posY) * currentDist / floorY;

                    // Bounds check
                    if (aspectX < 0 || aspectY < 0) {
                        // Negative or out-of-map points are pinned inside the map before sampling.
                        aspectX = 1024;
                        aspectY = 1024;
                    }
                    if (aspectX >> 10 >= this.map[0].length || aspectY >> 10 >= this.map.length) {
                        aspectX = (this.map[0].length - 1) << 10;
                        aspectY = (this.map.length - 1) << 10;
                    }

                    // Texture coordinates
                    int texX = (aspectX >> 4) % 64;
                    // 1024 / 16 = 64 texels per tile, so the floor texture repeats once per tile.
                    int texY = (aspectY >> 4) % 64;

                    int floorPixel = row * screenWidth + wallColumn;
                    // The ceiling mirrors the floor: row 150 pairs with row 69.
                    int ceilingPixel = (screenHeight - row - 1) * screenWidth + wallColumn;

                    try {
                        // The same texel coordinates sample both textures, then copy across the
                        // three-pixel column.
                        this.frameBuffer[floorPixel] = this.floorTexture[(texY << 6) + texX];
                        this.frameBuffer[ceilingPixel] = this.ceilingTexture[(texY << 6) + texX];

                        // Fill the 3-pixel-wide column
                        for (int offset = 1; offset < 3; offset++) {
                            if (wallColumn < screenWidth - offset) {
                                this.frameBuffer[floorPixel + offset] = this.frameBuffer[floorPixel];
                                this.frameBuffer[ceilingPixel + offset] = this.frameBuffer[ceilingPixel];
                            }
                        }
                    } catch (Exception e) {
                        // Errors are printed and the next row continues.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Picks the nearest visible live enemy within 7 degrees of the heading as the target, rolls
     * each attacking enemy's shot at the player, spends ammo, and kills the target when firing.
     */
    private void handleFire() {
        // No shooting either way during banners or death.
        if (!this.gameActive) return;

        this.targetIndex = -1;
        this.targetDistance = 99999;

        // Check all sprites for shots
        for (int i = 0; i < this.enemyCount; i++) {
            // Player shooting at enemy
            if (this.firing && this.spriteVisible[i] && this.spriteData[i][4] > 0 &&
                    this.spriteData[i][1] < this.targetDistance &&
                    90 > this.trig.addAngles(this.spriteData[i][0] - 7, 90 - this.playerAngle) &&
                    90 < this.trig.addAngles(TrigTables.normalizeAngle(this.spriteData[i][0] + 7), 90 - this.playerAngle) &&
                    (this.targetIndex == -1 ||
                            (this.targetIndex != -1 && this.spriteData[i][1] < this.spriteData[this.targetIndex][1]))) {
                // Candidates must be visible, alive, nearer than the best so far, with 90 strictly
                // between its two edge bearings after both are shifted through trig.addAngles by
                // 90 - playerAngle.
                this.targetIndex = i;
                this.targetDistance = this.spriteData[i][1];
            }

            // Enemy shooting at player
            if (this.enemyAttacking[i] &&
                    (this.spriteData[i][5] == 1 || this.spriteData[i][5] == 2 || this.spriteData[i][5] == 4) &&
                    Math.abs(this.random.nextInt() % 40) == 0) {
                // Each attacking enemy in states 1, 2 or 4 has a 1 in 40 chance per frame to hit
                // for 5; health floors at 0.
                this.hurtFlash = true;
                this.playerHealth -= 5;
                if (this.playerHealth < 0) {
                    this.playerHealth = 0;
                }
            }
        }

        // Player fires weapon
        if (this.firing) {
            // One round per frame while fire is held, so 450 rounds last 450 frames.
            this.ammo--;
            if (this.ammo < 0) {
                this.ammo = 0;
                this.firing = false;
            }
            // The shot sound plays only when effects are switched on.
            if (this.midlet.efektdurumu) {
                playSound();
            }
        }

        // Hit detection
        if (this.firing && this.targetIndex != -1) {
            // Kill the enemy
            this.spriteData[this.targetIndex][4] = 0;  // HP = 0
            // Kill: 0 hit points, one-shot death state 0 from frame -1, and the death sprite;
            // updateAnimations plays it out and removes the slot.
            this.spriteData[this.targetIndex][5] = 0;  // animation state
            this.spriteData[this.targetIndex][6] = -1; // animation frame
            this.spriteType[this.targetIndex] = 6;  // death frame sprite
            this.enemyActive[this.targetIndex] = false;
            this.enemyAttacking[this.targetIndex] = false;
            this.bobbingSprite[this.targetIndex] = false;
            // 100 points per kill.
            this.score += 100;
        }
    }

    /**
     * Builds drawOrder from visible slots, farthest first, and advances animation frames, ending
     * one-shot animations by removing the sprite.
     */
    private void updateAnimations() {
        // Rebuilt from scratch each frame.
        this.visibleSpriteMax = -1;
        // Four-frame cycle used to slow state-1 animation.
        this.animFrame++;
        if (this.animFrame == 4) {
            this.animFrame = 0;
        }

        // Build draw list sorted by distance (farthest first)
        for (int i = 0; i < this.enemyCount; i++) {
            // Insertion sort into drawOrder as slots are met.
            if (this.spriteType[i] > -1 && this.spriteVisible[i]) {
                this.visibleSpriteMax++;
                int insertPos;
                if (this.visibleSpriteMax == 0) {
                    insertPos = 0;
                } else {
                    insertPos = this.visibleSpriteMax;
                    // Finds the lowest position whose entry is nearer: inserting 2000 into 5000,
                    // 3000, 1000 gives position 2.
                    for (int j = this.visibleSpriteMax - 1; j >= 0; j--) {
                        if (this.spriteData[i][1] > this.spriteData[this.drawOrder[j]][1]) {
                            insertPos = j;
                        }
                    }
                    if (insertPos < this.visibleSpriteMax) {
                        // Shifts the nearer entries one place toward the end.
                        for (int j = this.visibleSpriteMax - 1; j >= insertPos; j--) {
                            this.drawOrder[j + 1] = this.drawOrder[j];
                        }
                    }
                }
                this.drawOrder[insertPos] = i;
            }

            // Advance animation frames
            if (!this.gameActive ||
                    (this.animFrame != 1 || this.spriteData[i][5] != 1) &&
                            this.spriteData[i][5] != 0) {
                continue;
            }
            // Reached only while playing, for state 0 every frame and for state 1 once every four
            // frames; other states keep their frame here.
            this.spriteData[i][6]++; // advance frame

            // Enemy firing sound
            if (this.enemyAttacking[i] && this.spriteData[i][5] == 1 && this.spriteData[i][6] == 1 &&
                    this.midlet.efektdurumu) {
                // An attacking enemy's shot sound at frame 1 of state 1.
                playSound();
            }

            // One-shot animation (non-looping) plays sound and vibration
            if (this.spriteData[i][6] == 1 && !this.loopingAnim[this.spriteData[i][5]]) {
                // A one-shot animation's first frame plays the sound and vibrates if those options
                // are on.
                if (this.midlet.efektdurumu) {
                    playSound();
                }
                if (this.midlet.titresimdurumu) {
                    Display.getDisplay(this.midlet).vibrate(250);
                }
            }

            // End of one-shot animation
            if (this.spriteData[i][6] == this.animFrameCounts[this.spriteData[i][5]] &&
                    !this.loopingAnim[this.spriteData[i][5]]) {
                // Death from frame -1 runs 0, 1, 2, then at 3 stays on frame 2 and the slot
                // becomes type -1 and not alive.
                this.spriteData[i][6] = this.animFrameCounts[this.spriteData[i][5]] - 1;
                this.spriteData[i][5] = 0;   // reset to initial state
                this.enemyAlive[i] = false;   // mark as dead
                this.spriteType[i] = -1;  // hide sprite
            }
            // Loop animation
            if (this.spriteData[i][6] == this.animFrameCounts[this.spriteData[i][5]] &&
                    this.loopingAnim[this.spriteData[i][5]]) {
                // Looping states wrap back to frame 0.
                this.spriteData[i][6] = 0;
            }
        }
    }

    /**
     * Restarts the shared effect from the beginning: deallocate drops the prefetched data,
     * prefetch loads it again, then it plays once; any media error is ignored.
     */
    private void playSound() {
        try {
            this.fireSound.deallocate();
            this.fireSound.prefetch();
            this.fireSound.setLoopCount(1);
            this.fireSound.start();
        } catch (Exception ignored) {
            // Media not available
        }
    }

    private void endLevel() {
        this.paused = true;
        // Adds a 10000 base and clamps to five digits: score 2300 gives 12300.
        this.finalScore = 10000 + this.score;
        if (this.finalScore < 10000) this.finalScore = 10000;
        if (this.finalScore > 99999) this.finalScore = 99999;
        // The bonus screen's scores are set up before it is shown full screen.
        this.midlet.bonusScreen.initScores();
        this.midlet.bonusScreen.setFullScreenMode(true);
        Display.getDisplay(this.midlet).setCurrent(this.midlet.bonusScreen);
    }
}

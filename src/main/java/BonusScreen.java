/*
 * Shows the end-of-level bonus tally. initScores copies the finished level's stats from the game
 * screen and computes each bonus once. paint then draws a tiled background, a dark box and
 * bitmap-font text in which every bonus counts up from zero over maxCount frames; each paint
 * advances the frame and creates a BonusCountScheduler until the count is done. A first key press
 * jumps the count to its end, and a second releases the images and moves on, to the scores screen
 * if the game is finished or to the briefing screen otherwise. showNotify and hideNotify start and
 * stop the looping music around this.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BonusScreen extends Canvas {

    private Timer timer;
    private int width;
    private int height;
    /**
     * Glyph cell size and glyphs per row of the font sheet, copied from the MIDlet's font1
     * settings.
     */
    private int charWidth, charHeight, charsPerRow;
    /**
     * Number of frames the count-up lasts; paint also caps frame at this value.
     */
    private int maxCount;
    private int frame;

    private Image background, altCubuk, silahResmi, fontResim;

    /**
     * Static, so these values are shared by every instance; totalScore is public so it can be read
     * without a BonusScreen reference.
     */
    private static int score;
    public static int totalScore;
    private static int level, lives, health, ammo, itemsCollected, itemCount;
    private static int padWidth;

    private String scoreText, livesText, healthText, ammoText, itemsText, totalText;
    private int livesBonus, healthBonus, ammoBonus, itemsBonus;
    private int shownLives, shownHealth, shownAmmo, shownItems, shownTotal;

    private CaptainFatal3D game = null;
    private String fontChars;
    /**
     * firstFrame makes the next paint load the images; gecisDurumu marks a switch to another
     * screen so hideNotify leaves the music playing.
     */
    private boolean firstFrame, gecisDurumu, okunuyorMu, finished;
    
    public BonusScreen(CaptainFatal3D oyun) {
       game = oyun;

       okunuyorMu = false;
       
       padWidth = 5;
       fontChars = game.font1harfleri;
       charWidth = game.font1genisligi;
       charHeight = game.font1yuksekligi;
       charsPerRow = game.font1satirindakiharfadedi;
       maxCount = 100;
    }

     public final void initScores() {
        
        gecisDurumu = false;

        firstFrame = true;
        	
        finished = game.gameScreen.finished;
        
        // The final score carries a 10000 offset that is removed here and added back in keyPressed
        // only when the game is finished.
        score = game.gameScreen.finalScore - 10000;
        level = game.gameScreen.currentLevel;
        lives = game.gameScreen.lives;
        health = game.gameScreen.playerHealth;
        ammo = game.gameScreen.ammo;
        itemsCollected = game.gameScreen.itemsCollected;
        itemCount = game.gameScreen.levelPickupCount;

        livesBonus = 0;
        healthBonus = 0;
        ammoBonus = 0;

        // Lives, health and ammo bonuses are paid only when the level score exceeds 700; otherwise
        // they stay zero.
        if (score > 700) {
            livesBonus = lives * 200;
            healthBonus = health * 10;
            ammoBonus = ammo;
        }

        // Integer division keeps whole tenths before scaling: 7 of 10 items gives 70/10*100 = 700,
        // and 3 of 7 gives 30/7 = 4, so 400. itemCount must be nonzero or the division throws
        // ArithmeticException.
        itemsBonus = itemsCollected * 10 / itemCount * 100;
        
        totalScore = score + livesBonus + healthBonus + ammoBonus + itemsBonus;
        
        frame = 0;
    }

    public final void paint(Graphics g) {

        width = this.getWidth();
        height = this.getHeight();

        // the bonus values count up to their final value over maxCount frames
        if (frame > maxCount) {
            frame = maxCount;
        }
        // Each shown value is the same fraction frame/maxCount of its target, so frame 50 with
        // livesBonus 600 shows 300; multiplying before dividing keeps the steps even.
        shownLives = frame * livesBonus / maxCount;
        shownHealth = frame * healthBonus / maxCount;
        shownAmmo = frame * ammoBonus / maxCount;
        shownItems = frame * itemsBonus / maxCount;
        shownTotal = frame * totalScore / maxCount;
        
        scoreText = "" + score;
        livesText = "" + shownLives;
        healthText = "" + shownHealth;
        ammoText = "" + shownAmmo;
        itemsText = "" + shownItems;
        totalText = "" + shownTotal;

        // Left-pads each text with spaces to padWidth characters so the numbers align on the
        // right; 42 becomes three spaces then 42, and longer texts stay unchanged.
        for (int i = 0; i < padWidth; i++) {
            if (scoreText.length() < i + 1) {
                scoreText = " " + scoreText;
            }

            if (livesText.length() < i + 1) {
                livesText = " " + livesText;
            }

            if (healthText.length() < i + 1) {
                healthText = " " + healthText;
            }

            if (ammoText.length() < i + 1) {
                ammoText = " " + ammoText;
            }

            if (itemsText.length() < i + 1) {
                itemsText = " " + itemsText;
            }

            if (totalText.length() < i + 1) {
                totalText = " " + totalText;
            }
        }

        g.setColor(0, 0, 0);

        // Images load only on the first paint after showNotify or keyPressed, because keyPressed
        // drops them; the bottom bar is stretched to the screen width.
        if (firstFrame) {
            try {
                background = Image.createImage(game.arkaplanresmi);
                altCubuk = Image.createImage(game.altcubuk2resmi);
                silahResmi = Image.createImage(game.silahnamlusuresmi);
                fontResim = Image.createImage(game.font1resmi);
                altCubuk = MainMenuCanvas.scaleImage(altCubuk, width, altCubuk.getHeight());
                
            } catch (IOException e) {
                Alert hata = new Alert("Error:",  "Can't open image file.(1)", null, null);
                hata.setTimeout(Alert.FOREVER);
                Display.getDisplay(game).setCurrent(hata);
            }
            
        }
        
        // One extra tile per axis covers the remainder: width 176 with 64-pixel tiles draws 3
        // columns, reaching 192.
        for(int i = 0; i < width / background.getWidth() + 1; i++)
        {
            for(int j = 0; j < height / background.getHeight() + 1; j++)
            {
                g.drawImage(background, i * background.getWidth(), j * background.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
                
        // The bar is anchored by its bottom edge at the screen bottom, and the weapon image sits
        // right-aligned just above the bar.
        g.drawImage(altCubuk, 0, height, Graphics.BOTTOM | Graphics.LEFT);
        

        g.drawImage(silahResmi, width, height - altCubuk.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        
        int boxWidth = width - 30;
        int boxHeight = height - 60;
        
        // The box is filled with the black set above, then outlined in grey, leaving 15-pixel side
        // margins.
        g.fillRect(15,20,boxWidth,boxHeight);
        g.setColor(96, 96, 96);
        g.drawRect(15,20,boxWidth,boxHeight);
                
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(192, 192, 192);

        String title = "BONUS";
        String[] lines = new String[9];
        lines[0] = "Score .... " + scoreText;
        lines[1] = "Items .... " + itemsText;
        lines[2] = "Lives .... " + livesText;
        lines[3] = "Health ... " + healthText;
        lines[4] = "Ammo ..... " + ammoText;
        lines[5] = " ";
        lines[6] = "Total .... " + totalText;
        lines[7] = " ";
        lines[8] = "Press any key";

        // Centres the title using its glyph count times the fixed glyph width.
        int cx = (width - title.length() * charWidth) / 2;

        for (int i = 0; i < title.length(); i++) {

            // The upper-cased character's index in fontChars gives its cell: column pos %
            // charsPerRow and row pos / charsPerRow. With font1's 50 glyphs and 50 per row, every
            // glyph sits in row 0.
            int pos = fontChars.indexOf(title.substring(i, i + 1).toUpperCase());
            int rx = pos % charsPerRow;
            int ry = pos / charsPerRow;

            g.drawRegion(fontResim, rx * charWidth, ry * charHeight, charWidth, charHeight, Sprite.TRANS_NONE, cx + i * charWidth, 25, Graphics.TOP | Graphics.LEFT);
        }

        // Lines start at x 25 and y 45 and are 15 pixels apart; only the last line is centred, and
        // blank lines still draw a space glyph.
        for (int i = 0; i < 9; i++) {
            int lineX = 25;

            if(i == 8) {
                lineX =  (width  - lines[i].length() * charWidth) / 2;
            }
            
            int baslangicy = 45;

            for (int j = 0; j < lines[i].length(); j++) {

                int pos = fontChars.indexOf(lines[i].substring(j, j + 1).toUpperCase());

                int rx = pos % charsPerRow;

                int ry = pos / charsPerRow;
                       

                g.drawRegion(fontResim, rx * charWidth, ry * charHeight, charWidth, charHeight, Sprite.TRANS_NONE, lineX + j * charWidth, baslangicy + i * 15, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Cleared after drawing so later frames reuse the loaded images.
        if (firstFrame) {
            okunuyorMu = false;
            firstFrame = false;
        }
        
        // On the last frame, frame becomes maxCount + 1, so the check below stops creating
        // schedulers once the final values have been drawn.
        frame++;
        
        if (frame <= maxCount) {

            new BonusCountScheduler(this);
        }
   }

   protected final void keyPressed(int key) {

        // While counting, a key only jumps frame to maxCount so the following paint shows the
        // final values; another key is needed to leave.
        if (frame < maxCount) {

            frame = maxCount;

            return;
        }

        // Drops the image references so they can be collected; firstFrame below makes the next
        // showing reload them.
        background = null;
        altCubuk = null;
        silahResmi = null;
        fontResim = null;
        gecisDurumu = true;

        if (finished) {

            gecisDurumu = true;

            // Restores the 10000 removed in initScores and clamps the result to 10000 to 99999, so
            // a total of 95000 becomes 105000 and is stored as 99999.
            totalScore += 10000;

            if (totalScore < 10000) {
                totalScore = 10000;
            }

            if (totalScore > 99999) {
                totalScore = 99999;
            }
            
            game.scoresScreen.reset();
            game.scoresScreen.setFullScreenMode(true);
            Display.getDisplay(game).setCurrent(game.scoresScreen);

        } else {
            // The next level starts from this level's value and from the end-of-level lives,
            // health, ammo and bonus-inclusive total.
            game.briefingScreen.setFullScreenMode(true);
            Display.getDisplay(game).setCurrent(game.briefingScreen);

            game.briefingScreen.missionIndex = level;
            game.briefingScreen.startLives = lives;
            game.briefingScreen.startHealth = health;
            game.briefingScreen.startAmmo = ammo;
            game.briefingScreen.startScore = totalScore;

            game.briefingScreen.initLevel();
        }

        firstFrame = true;
    }

    protected final void showNotify() {

        firstFrame = true;
        if(game.muzikdurumu == true){
        	try {
        		// A loop count of -1 makes the player repeat indefinitely; any failure to start is
        		// ignored.
        		game.musicPlayer.setLoopCount(-1);
        		game.musicPlayer.start();
        		game.muzikdurumu = true;
        	}
        	catch (Exception e) {
        	}
        }

        repaint();
    }

     protected final void hideNotify() {
        // Music stops only when the screen is hidden without a screen switch in progress; the flag
        // is then cleared for the next showing.
        if(game.muzikdurumu == true && gecisDurumu == false){
        	try {
        		game.musicPlayer.stop();
        	}
        	catch (Exception e) {
        	}
        }
        gecisDurumu = false;
        
    }

    /**
     * Static accessors let other classes read and set this screen's timer and maxCount through an
     * instance argument.
     */
    static Timer setTimer(BonusScreen screen, Timer timer) {
        screen.timer = timer;
        return timer;
    }

    static int getMaxCount(BonusScreen screen) {
        return screen.maxCount;
    }

    static Timer getTimer(BonusScreen screen) {
        return screen.timer;
    }
}

/*
 * Draws the main menu: a 3x3 grid of 48-pixel buttons over a tiled background, a highlight frame
 * on the selected cell, and the selected item's name in a bitmap font underneath. Key presses move
 * selectedRow and selectedColumn and repaint. FIRE turns the cell into a menu index (itemOffset +
 * row*3 + column) and either hands the display to the matching screen held by the midlet or shuts
 * the application down. paint recomputes itemOffset and highlightShift on every pass, and
 * keyPressed later reads them. hideNotify drops every image and stops the music unless a menu
 * action is switching screens, and showNotify sets loadImages so the next paint reloads them.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class MainMenuCanvas extends Canvas {
	private int screenWidth;
	private int screenHeight;
	/**
	 * Column and row of the highlighted button, each kept within 0..2 by keyPressed.
	 */
	private int selectedColumn;
	private int selectedRow;
	private int previousRow;
	private boolean freshEntry;
	private boolean switchingScreen;
	private boolean loadImages;
	/**
	 * When true, showNotify only restarts stopped music and does not reset the menu. The first
	 * paint after a full reset clears it.
	 */
	public boolean resumeMusicOnly;
	private Image[] buttonImages;
	private Image backgroundImage;
	private Image bottomBarImage;
	private Image gunBarrelImage;
	private Image fontImage;
	private Image highlightImage;
	private CaptainFatal3D midlet = null;
	/**
	 * Added to row*3 + column to get the menuLabels index. It is 1 only on the first row while
	 * "Continue" is hidden, so that row's two buttons map to indices 1 and 2.
	 */
	public int itemOffset;
	/**
	 * 1 while the "Continue" button is hidden and 0 once paint sees the saved-game flag. It is
	 * also the first frame drawn for the top row.
	 */
	public int firstRowStart;
	public int highlightShift;
	/**
	 * Horizontal shift of the third button row. Because it is positive, keyPressed also limits
	 * that row to columns 0 and 1, keeping the label index within the eight menuLabels.
	 */
	private int thirdRowOffset;
	/**
	 * Paints since the last prepare or full showNotify, used to clear resumeMusicOnly on the first
	 * paint and freshEntry from the second on.
	 */
	private int paintCount;
	private int fontCharsPerRow;
	private int fontCharWidth;
	private int fontCharHeight;
	private String fontChars;
	private String[] menuLabels;
	
	public MainMenuCanvas(CaptainFatal3D midlet) {
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
		this.selectedColumn = 0;
		this.selectedRow = 0;
		this.previousRow = 0;
		this.freshEntry = true;
		this.resumeMusicOnly = false;
		this.midlet = midlet;
		this.itemOffset = 1;
		this.firstRowStart = this.itemOffset;
		this.buttonImages = new Image[3];
		this.highlightShift = 27;
		this.thirdRowOffset = this.highlightShift;
		this.fontChars = this.midlet.font1harfleri;
		this.fontCharWidth = this.midlet.font1genisligi;
		this.fontCharHeight = this.midlet.font1yuksekligi;
		this.fontCharsPerRow = this.midlet.font1satirindakiharfadedi;
		// Indexed by itemOffset + row*3 + column, so "Continue" is 0 and "Hall of Fame" is 7.
		this.menuLabels = new String[8];
		this.menuLabels[0] = "Continue";
		this.menuLabels[1] = "New Game";
		this.menuLabels[2] = "Settings";
		this.menuLabels[3] = "Help";
		this.menuLabels[4] = "About";
		this.menuLabels[5] = "Exit";
		this.menuLabels[6] = "Scores";
		this.menuLabels[7] = "Hall of Fame";
	
	}
	
	public final void prepare() {
		this.switchingScreen = false;
		this.loadImages = true;
		this.paintCount = 0;
		this.repaint();
	}
	
	public final void paint(Graphics graphics) {
		// A saved-game flag of "1" brings "Continue" back as the first button, so every first-row
		// offset becomes 0.
		if (this.midlet.durdurmakaydi.equals("1")) {
			this.firstRowStart = 0;
			this.itemOffset = 0;
			this.highlightShift = 0;
		}
		
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
		// 154 is the width of three 48-pixel buttons at a 53-pixel pitch (2*53 + 48). For example,
		// a 240-pixel screen gives left = 43.
		int left = (this.screenWidth - 154) / 2;
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		graphics.setFont(font);
		graphics.setColor(0, 0, 0);
		// Images are loaded only once after prepare or showNotify sets loadImages. If loading
		// fails, an alert is shown and loading is still marked done, so it is not retried.
		if (this.loadImages) {
		try {
		this.buttonImages[0] = Image.createImage("/resimler/menutuslari00.png");
		this.buttonImages[1] = Image.createImage("/resimler/menutuslari01.png");
		this.buttonImages[2] = Image.createImage("/resimler/menutuslari02.png");
		this.highlightImage = Image.createImage("/resimler/menu_tus_arkaplan_6.png");
		this.backgroundImage = Image.createImage(this.midlet.arkaplanresmi);
		this.bottomBarImage = Image.createImage(this.midlet.altcubuk2resmi);
		this.gunBarrelImage = Image.createImage(this.midlet.silahnamlusuresmi);
		this.fontImage = Image.createImage(this.midlet.font1resmi);
		// Stretches the bottom bar to the full screen width while keeping its own height.
		this.bottomBarImage = scaleImage(this.bottomBarImage, this.screenWidth, this.bottomBarImage.getHeight());
		}catch (IOException e) {
			Alert alert = new Alert("Error:","Can't open image file.(1)",
			null,null);
			alert.setTimeout(Alert.FOREVER);
			Display.getDisplay(this.midlet).setCurrent(alert);
		}
		
		this.loadImages = false;
		}
		
		int labelBoxX = (this.screenWidth - 100) / 2;
		// Top of the label box, 12 pixels above the bottom bar.
		int labelBoxY = this.screenHeight - this.bottomBarImage.getHeight() - 15 + 3;
		// The colour is still black, so this clears the screen before tiling.
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		
		// The + 1 covers the leftover strip. For example, 64-pixel tiles on a 240-pixel width draw
		// 4 columns, reaching 256.
		for(int tileX = 0; tileX < this.screenWidth / this.backgroundImage.getWidth() + 1; ++tileX) {
			for(int tileY = 0; tileY < this.screenHeight / this.backgroundImage.getHeight() + 1; ++tileY) {
				graphics.drawImage(this.backgroundImage, tileX * this.backgroundImage.getWidth(), tileY * this.backgroundImage.getHeight(), 20);
			}
		}
		
		// Anchor 36 is BOTTOM|LEFT, so the bar sits on the bottom edge. The barrel uses 40
		// (BOTTOM|RIGHT) to rest on the bar's top at the right edge.
		graphics.drawImage(this.bottomBarImage, 0, this.screenHeight, 36);
		graphics.drawImage(this.gunBarrelImage, this.screenWidth, this.screenHeight - this.bottomBarImage.getHeight(), 40);
		++this.paintCount;
		// A black box filled behind the label, then outlined in grey.
		graphics.fillRect(labelBoxX - 1, labelBoxY - 1, 102, 17);
		graphics.setColor(192, 192, 192);
		graphics.drawRect(labelBoxX - 1, labelBoxY - 1, 102, 17);
		if (!this.freshEntry) {
			this.itemOffset = 0;
		}
		
		if (this.paintCount < 2) {
			this.resumeMusicOnly = false;
		}
		
		if (this.paintCount > 1) {
			this.loadImages = false;
			this.freshEntry = false;
		}
		
		// Both are reset on every paint, so the first-row shift below applies only while row 0 is
		// selected.
		this.itemOffset = 0;
		this.highlightShift = 0;
		// With "Continue" hidden, the first row skips one item and is shifted to stay centred
		if (this.firstRowStart == 1 && this.selectedRow == 0) {
			// This lines the highlight up with the shifted top row. With firstRowStart 1, button 1
			// is drawn at left + 53/2 = left + 26, and the highlight for column 0 lands at left +
			// 26 - 1.
			this.highlightShift = 26;
			this.itemOffset = this.firstRowStart;
		}
		
		int rowShift = 0;
		if (this.selectedRow == 2) {
			rowShift = this.thirdRowOffset;
		}
		
		// The highlight is drawn one pixel up and left of its button. Rows sit 52 pixels apart at
		// y = 5, 57 and 109.
		graphics.drawImage(this.highlightImage, left + this.selectedColumn * 53 + this.itemOffset * this.highlightShift + rowShift - 1, 5 + this.selectedRow * 52 - 1, 20);
		
		// Each button image is a vertical strip of 48x48 frames, and frame `item` starts at y =
		// item*48. Starting at firstRowStart skips the "Continue" frame and centres the remaining
		// two buttons.
		for(int item = this.firstRowStart; item < 3; ++item) {
			graphics.drawRegion(this.buttonImages[0], 0, item * 48, 48, 48, 0, left + (item - this.firstRowStart) * 53 + this.firstRowStart * (53 - 0) / 2, 5, 20);
		}
		
		for(int item = 0; item < 3; ++item) {
			graphics.drawRegion(this.buttonImages[1], 0, item * 48, 48, 48, 0, left + item * 53, 57, 20);
		}
		
		for(int item = 0; item < 3; ++item) {
			graphics.drawRegion(this.buttonImages[2], 0, item * 48, 48, 48, 0, left + item * 53 + this.thirdRowOffset, 109, 20);
		}
		
		// For example, row 1, column 2 gives index 0 + 3 + 2 = 5, which is "Exit".
		String label = this.menuLabels[this.itemOffset + this.selectedRow * 3 + this.selectedColumn];
		Font labelFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(labelFont);
		labelFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(labelFont);
		// Centres the label by its fixed glyph width. A 4-letter label with 8-pixel glyphs on a
		// 240-pixel screen starts at (240 - 32) / 2 = 104.
		int textX = (this.screenWidth - label.length() * this.fontCharWidth) / 2;
		int textY = labelBoxY + 4;
		
		// Draw the label with the bitmap font, one character at a time
		for(int charIndex = 0; charIndex < label.length(); ++charIndex) {
			String character = label.substring(charIndex, charIndex + 1);
			character = character.toUpperCase();
			// Glyphs are looked up in uppercase, so every label character, including the space,
			// must appear in fontChars. Its position is then split into a grid cell of
			// fontCharsPerRow columns.
			int glyphIndex = this.fontChars.indexOf(character);
			int glyphColumn = glyphIndex % this.fontCharsPerRow;
			int glyphRow = glyphIndex / this.fontCharsPerRow;
			graphics.drawRegion(this.fontImage, glyphColumn * this.fontCharWidth, glyphRow * this.fontCharHeight, this.fontCharWidth, this.fontCharHeight, 0, textX + charIndex * this.fontCharWidth, textY, 20);
		}
		
	}
	
	protected final void keyPressed(int keyCode) {
		int action = this.getGameAction(keyCode);
		// The left soft key and * both act as FIRE.
		if (keyCode == this.midlet.solSoftTusu || keyCode == Canvas.KEY_STAR) {
			action = Canvas.FIRE;
		}
		
		// The right soft key and # quit straight away, stopping and releasing the music first if
		// it is on. Failures are ignored so that shutdown continues.
		if (keyCode == this.midlet.sagSoftTusu || keyCode == Canvas.KEY_POUND) {
			if (this.midlet.muzikdurumu) {
				try {
					this.midlet.musicPlayer.stop();
					this.midlet.musicPlayer.close();
					this.midlet.musicPlayer = null;
					this.midlet.muzikdurumu = false;
				} catch (Exception e) {
				}
			}
			
			try {
				this.midlet.destroyApp(false);
				this.midlet.notifyDestroyed();
			} catch (Exception e) {
			}
			
		} else {
			switch(action) {
			case Canvas.UP:
				this.previousRow = this.selectedRow;
				--this.selectedRow;
				if (this.selectedRow < 0) {
					this.selectedRow = 0;
				}
				
				// With "Continue" hidden, the top row has only two buttons, so the column is
				// capped at 1.
				if (this.selectedRow == 0 && this.firstRowStart == 1 && this.selectedColumn > 1) {
					this.selectedColumn = 1;
				}
				
				this.repaint();
				break;
			case Canvas.LEFT:
				this.previousRow = this.selectedRow;
				--this.selectedColumn;
				if (this.selectedColumn < 0) {
					this.selectedColumn = 0;
				}
				
				this.repaint();
				break;
			// Any other game action is ignored.
			case 3:
			case 4:
			case 7:
			default:
				break;
			case Canvas.RIGHT:
				this.previousRow = this.selectedRow;
				++this.selectedColumn;
				if (this.selectedColumn > 2) {
					this.selectedColumn = 2;
				}
				
				if (this.selectedRow == 0 && this.firstRowStart == 1 && this.selectedColumn > 1) {
					this.selectedColumn = 1;
				}
				
				// The shifted third row is also limited to columns 0 and 1, which keeps index 6 +
				// column within menuLabels.
				if (this.selectedRow == 2 && this.thirdRowOffset > 0 && this.selectedColumn > 1) {
					this.selectedColumn = 1;
				}
				
				this.repaint();
				break;
			case Canvas.DOWN:
				this.previousRow = this.selectedRow;
				++this.selectedRow;
				if (this.selectedRow > 2) {
					this.selectedRow = 2;
				}
				
				if (this.selectedRow == 0 && this.firstRowStart == 1 && this.selectedColumn > 1) {
					this.selectedColumn = 1;
				} else if (this.selectedRow == 2 && this.selectedColumn > 1 && this.thirdRowOffset > 0) {
					this.selectedColumn = 1;
				}
				
				this.repaint();
				break;
			case Canvas.FIRE:
				// This uses itemOffset as last set by paint, so the index matches what is shown on
				// screen. Each branch sets switchingScreen so that the hideNotify it triggers
				// leaves the music playing.
				if (Math.abs(this.itemOffset + (this.selectedRow * 3 + this.selectedColumn)) == 0) {
					this.switchingScreen = true;
					this.midlet.gameScreen.musicStarted = true;
					this.midlet.gameScreen.setFullScreenMode(true);
					Display.getDisplay(this.midlet).setCurrent(this.midlet.gameScreen);
					this.midlet.gameScreen.startGame();
					this.previousRow = this.selectedRow;
					this.freshEntry = true;
				}
				
				if (Math.abs(this.itemOffset + (this.selectedRow * 3 + this.selectedColumn)) == 1) {
					this.switchingScreen = true;
					this.midlet.introScreen.isPaused = true;
					this.midlet.introScreen.setFullScreenMode(true);
					Display.getDisplay(this.midlet).setCurrent(this.midlet.introScreen);
					this.midlet.introScreen.startStory();
					this.previousRow = this.selectedRow;
					// Starting a new game clears the saved-game flag.
					this.midlet.durdurmakaydi = "0";
					this.freshEntry = true;
				}
				
				if (Math.abs(this.itemOffset + (this.selectedRow * 3 + this.selectedColumn)) == 2) {
					this.switchingScreen = true;
					this.midlet.settingsScreen.loadSettings();
					this.midlet.settingsScreen.setFullScreenMode(true);
					Display.getDisplay(this.midlet).setCurrent(this.midlet.settingsScreen);
					// Each sub-screen receives the current top-row layout through
					// menuFirstRowStart.
					this.midlet.settingsScreen.menuFirstRowStart = this.firstRowStart;
					this.previousRow = this.selectedRow;
					this.freshEntry = true;
				}
				
				if (Math.abs(this.itemOffset + (this.selectedRow * 3 + this.selectedColumn)) == 3) {
					this.switchingScreen = true;
					this.midlet.helpScreen.loadResources();
					this.midlet.helpScreen.setFullScreenMode(true);
					Display.getDisplay(this.midlet).setCurrent(this.midlet.helpScreen);
					this.midlet.helpScreen.menuFirstRowStart = this.firstRowStart;
					this.previousRow = this.selectedRow;
					this.freshEntry = true;
				}
				
				if (Math.abs(this.itemOffset + (this.selectedRow * 3 + this.selectedColumn)) == 4) {
					this.switchingScreen = true;
					this.midlet.aboutScreen.prepareView();
					this.midlet.aboutScreen.setFullScreenMode(true);
					Display.getDisplay(this.midlet).setCurrent(this.midlet.aboutScreen);
					this.midlet.aboutScreen.menuFirstRowStart = this.firstRowStart;
					this.previousRow = this.selectedRow;
					this.freshEntry = true;
				}
				
				if (Math.abs(this.itemOffset + (this.selectedRow * 3 + this.selectedColumn)) == 5) {
					this.switchingScreen = true;
					
					try {
						// Stops and releases the player without checking the music flag. Any
						// exception is swallowed so that pause and destroy still run.
						this.midlet.musicPlayer.stop();
						this.midlet.musicPlayer.close();
						this.midlet.musicPlayer = null;
					} catch (Exception e) {
					}
					
					this.midlet.pauseApp();
					
					try {
						this.midlet.destroyApp(false);
						this.midlet.notifyDestroyed();
					} catch (Exception e) {
					}
					
					this.freshEntry = true;
				}
				
				if (Math.abs(this.itemOffset + (this.selectedRow * 3 + this.selectedColumn)) == 6) {
					this.switchingScreen = true;
					this.midlet.scoresScreen.prepare();
					this.midlet.scoresScreen.setFullScreenMode(true);
					Display.getDisplay(this.midlet).setCurrent(this.midlet.scoresScreen);
					this.midlet.scoresScreen.menuFirstRowStart = this.firstRowStart;
					// Scores is the only screen that is also told it was opened from the menu.
					this.midlet.scoresScreen.openedFromMenu = true;
					this.previousRow = this.selectedRow;
					this.freshEntry = true;
				}
				
				if (Math.abs(this.itemOffset + (this.selectedRow * 3 + this.selectedColumn)) == 7) {
					this.switchingScreen = true;
					this.midlet.hallOfFameScreen.prepare();
					this.midlet.hallOfFameScreen.setFullScreenMode(true);
					Display.getDisplay(this.midlet).setCurrent(this.midlet.hallOfFameScreen);
					this.midlet.hallOfFameScreen.menuFirstRowStart = this.firstRowStart;
					this.previousRow = this.selectedRow;
					this.freshEntry = true;
				}
				
				
			}
			
		}
	}
	
	// Nearest-neighbour scaling of an image to the given size
	public static Image scaleImage(Image source, int targetWidth, int targetHeight) {
		
		// Pixels are copied with nearest-neighbour sampling: source row
		// y*sourceHeight/targetHeight and column x*sourceWidth/targetWidth. Scaling 176 to 240
		// wide maps x = 239 to 239*176/240 = 175, the last source column.
		int scanLength = source.getWidth();
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		int[] sourcePixels = new int[sourceWidth * sourceHeight];
		source.getRGB(sourcePixels, 0, scanLength, 0, 0, sourceWidth, sourceHeight);
		int[] targetPixels = new int[targetWidth * targetHeight];
		
		for(int y = 0; y < targetHeight; ++y) {
			int targetRowStart = y * targetWidth;
			int sourceRowStart = y * sourceHeight / targetHeight * scanLength;
			
			for(int x = 0; x < targetWidth; ++x) {
				targetPixels[targetRowStart + x] = sourcePixels[sourceRowStart + x * sourceWidth / targetWidth];
			}
		}
		
		// Passing true keeps the alpha channel of the copied pixels.
		return Image.createRGBImage(targetPixels, targetWidth, targetHeight, true);
	}
	
	protected final void showNotify() {
		if (this.resumeMusicOnly) {
			// In this mode, music is restarted only if the player is stopped but still prefetched,
			// and it loops indefinitely (-1).
			if (this.midlet.muzikdurumu && this.midlet.musicPlayer.getState() == Player.PREFETCHED) {
				try {
					this.midlet.musicPlayer.setLoopCount(-1);
					this.midlet.musicPlayer.start();
				} catch (Exception e) {
				}
			}
		}
		
		if (!this.resumeMusicOnly) {
			// A full re-entry forces the next paint to reload the images that hideNotify released
			// and restarts the paint count.
			this.previousRow = this.selectedRow;
			this.loadImages = true;
			this.freshEntry = true;
			this.paintCount = 0;
			if (this.midlet.muzikdurumu) {
				try {
					this.midlet.musicPlayer.setLoopCount(-1);
					this.midlet.musicPlayer.start();
					this.midlet.muzikdurumu = true;
				} catch (Exception e) {
				}
			}
			
			this.repaint();
		}
	}
	
	protected final void hideNotify() {
		if (this.midlet.muzikdurumu) {
			// Music keeps playing when a menu action switched screens, and stops only on other
			// hides.
			if (!this.switchingScreen) {
				try {
					this.midlet.musicPlayer.stop();
				} catch (Exception e) {
				}
			}
		}
		
		// Every image is dropped while the menu is hidden. showNotify's loadImages flag reloads
		// them.
		this.backgroundImage = null;
		this.bottomBarImage = null;
		this.gunBarrelImage = null;
		this.buttonImages[0] = null;
		this.buttonImages[1] = null;
		this.buttonImages[2] = null;
		this.highlightImage = null;
		this.gunBarrelImage = null;
		this.fontImage = null;
		
		// Reset so that the next hide is treated as a plain one unless a menu action sets it
		// again.
		this.switchingScreen = false;
	}
}

/*
 * Acts as the MIDlet that owns every screen, the shared music player, and the resource paths and
 * font metrics that the screens read directly. The constructor builds all screens, each with a
 * reference back to this object. startApp checks MP3 support, prepares MIDI music, reads and
 * resets the paused-game flag and shows the splash screen. pauseApp saves the running game's start
 * values to a record store as a fixed-width digit string and sets the flag so the next launch
 * finds them. destroyApp releases the player.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class CaptainFatal3D extends MIDlet {

	private InputStream musicStream;  
	Player musicPlayer;               

	MainMenuCanvas mainMenu;
	GameScreen gameScreen;
	AboutScreen aboutScreen;
	HelpScreen helpScreen;
	ScoresScreen scoresScreen;
	private SplashCanvas splashCanvas;
	TitleScreen titleScreen;
	SettingsScreen settingsScreen;
	HallOfFameScreen hallOfFameScreen;
	ScoreTableScreen scoreTableScreen;
	StoryScreen introScreen;
	BonusScreen bonusScreen;
	MissionMapCanvas briefingScreen;

	/**
	 * The DurdurulanOyun store holds the pause flag as record 1, and the DurdurmaVerileri store
	 * holds the saved game string as record 1.
	 */
	private RecordStore pauseStore = null;
	private RecordStore pausedGameStore = null;
	private RecordStore pauseDataStore = null;

	public RecordStore durdurulanoyun = null;

	/**
	 * durdurmakaydi holds the pause flag read at start, "0" or "1"; alinandurdurmaverisi holds the
	 * saved game string when that flag was 1.
	 */
	public String durdurmakaydi; 
	public String alinandurdurmaverisi; 

	public String arkaplanresmi;
	public String font1harfleri;
	public String font2harfleri;
	public String altcubuk2resmi;
	public String silahnamlusuresmi;
	public String font1resmi;
	public String font2resmi;
	public int font1genisligi;
	public int font1yuksekligi;
	public int font1satirindakiharfadedi;
	public int font2genisligi;
	public int font2yuksekligi;
	public int font2satirindakiharfadedi;

	public InputStream is;

	public boolean mp3calinabilir;

	/**
	 * Settings and session flags shared with the screens; muzikdurumu gates starting and stopping
	 * the music player.
	 */
	public int solSoftTusu = 0;
	public int sagSoftTusu = 0;
	public boolean muzikdurumu = false;
	public boolean efektdurumu = true;
	public boolean titresimdurumu = true;
	public int zorlukdurumu = 1;
	public boolean oyunoynaniyor;
	public boolean yenioyunbasladi;

	public CaptainFatal3D() {
		arkaplanresmi = "/resimler/doku_13.png";
		altcubuk2resmi = "/resimler/altcubuk2.png";
		silahnamlusuresmi = "/resimler/dusman_gard_01.png";
		font2resmi = "/resimler/font3.png";
		font2harfleri = "!,. 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		font2genisligi = 8;
		font2yuksekligi = 11;
		font2satirindakiharfadedi = 40;  
		font1resmi = "/resimler/font1.png";
		font1harfleri = "! .,;:'?()-/<>0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		// Glyph width and height in pixels and glyphs per row of the sheet; font1's 50 glyphs fit
		// in a single row of 50.
		font1genisligi = 8;
		font1yuksekligi = 7;
		font1satirindakiharfadedi = 50; 

		mainMenu = new MainMenuCanvas(this);
		gameScreen = new GameScreen(this);
		aboutScreen = new AboutScreen(this);
		helpScreen = new HelpScreen(this); 
		scoresScreen = new ScoresScreen(this);
		titleScreen = new TitleScreen(this);
		splashCanvas = new SplashCanvas(this);
		settingsScreen = new SettingsScreen(this);
		hallOfFameScreen = new HallOfFameScreen(this);
		scoreTableScreen = new ScoreTableScreen(this);
		introScreen = new StoryScreen(this);
		bonusScreen = new BonusScreen(this);
		briefingScreen = new MissionMapCanvas(this);

		oyunoynaniyor = false;
		yenioyunbasladi = false;
	}

	public void startApp() {

		// Only content types for the http protocol are checked; mp3calinabilir is set when any of
		// them equals audio/mpeg.
		String[] supportedContentTypes = Manager.getSupportedContentTypes("http");
		for(int i=0; i < supportedContentTypes.length; i++){
			if(supportedContentTypes[i].equals("audio/mpeg")){
				mp3calinabilir = true;
			}
		}

		// Music is prepared and the pause flag handled before the splash screen is shown.
		muzikcalariHazirla();

		durdurmaKontrolu();

		splashCanvas.setFullScreenMode(true);
		splashCanvas.restart();
		Display.getDisplay(this).setCurrent(splashCanvas);
	}

	public void muzikcalariHazirla(){

		try {

			// Any previous player and its stream are closed before being replaced; exceptions are
			// swallowed, so callers must cope with a player that failed to load.
			if (musicPlayer != null) {
				musicPlayer.close();
				musicStream.close();
			}
			musicStream = this.getClass().getResourceAsStream("/sesler/muzik.mid");
			musicPlayer = Manager.createPlayer(musicStream, "audio/midi");
			// Realizing and prefetching now shortens the delay when start is called later.
			musicPlayer.realize();
			musicPlayer.prefetch();
		}
		catch (Exception e) {

		}
	}


	public void durdurmaKontrolu(){

		// Defaults to "0", so a missing store or record means there is no paused game.
		durdurmakaydi = "0";
		try{
			pausedGameStore = RecordStore.openRecordStore("DurdurulanOyun", false);		
			byte data[];
			data = pausedGameStore.getRecord(1);
			durdurmakaydi = new String(data, 0, data.length);
			pausedGameStore.closeRecordStore();
		}
		catch(RecordStoreException e1){

		}

		// The flag must parse as an integer; any value other than 1 skips loading the saved data.
		int durdurulmusoyundurumu = Integer.parseInt(durdurmakaydi);
		if(durdurulmusoyundurumu == 1){

			try{
				pauseDataStore = RecordStore.openRecordStore("DurdurmaVerileri", false);
				byte ddata[];
				ddata = pauseDataStore.getRecord(1);
				alinandurdurmaverisi = new String(ddata, 0, ddata.length);
				pauseDataStore.closeRecordStore();
			}
			catch (RecordStoreException e1) {
			}
		}

		// Resets the flag to 0 so saved data is offered only once. If the store or record is
		// missing, the store is created and the flag is added as its first record, which is id 1
		// in an empty store.
		try{

			durdurulanoyun = RecordStore.openRecordStore("DurdurulanOyun", false);		
			String bas = "0";
			byte[] Bas_Bytes = bas.getBytes();
			durdurulanoyun.setRecord(1, Bas_Bytes, 0, Bas_Bytes.length);
			durdurulanoyun.closeRecordStore();
		}
		catch(RecordStoreException e1){

			try{

				durdurulanoyun = RecordStore.openRecordStore("DurdurulanOyun", true);		
				String bas = "0";
				byte[] Bas_Bytes = bas.getBytes();
				durdurulanoyun.addRecord(Bas_Bytes, 0, Bas_Bytes.length);
				durdurulanoyun.closeRecordStore();
			}
			catch(RecordStoreException e2){

			}
		}

		// Marks a session as running but not a new game; pauseApp uses this to choose what to
		// write.
		oyunoynaniyor = true;
		yenioyunbasladi = false;
	}

	public void pauseApp(){

		// A new game in progress writes flag 1 and then its start values; the fallback branches
		// create the store and add the record when it is missing.
		if((oyunoynaniyor == true)&&(yenioyunbasladi == true)){

			try{

				durdurulanoyun = RecordStore.openRecordStore("DurdurulanOyun", false);
				String durduruldu = "1";
				byte[] Durdurma_Bytes = durduruldu.getBytes();
				durdurulanoyun.setRecord(1, Durdurma_Bytes, 0, Durdurma_Bytes.length);
				durdurulanoyun.closeRecordStore();
			}
			catch(RecordStoreException e1){

				try{

					durdurulanoyun = RecordStore.openRecordStore("DurdurulanOyun", true);		
					String durduruldu = "1";
					byte[] Durdurma_Bytes = durduruldu.getBytes();
					durdurulanoyun.addRecord(Durdurma_Bytes, 0, Durdurma_Bytes.length);
					durdurulanoyun.closeRecordStore();
				}
				catch(RecordStoreException e2){

				}
			}

			// Fields are zero-padded to fixed widths: level 2, health 3, ammo 3 and score 5, with
			// lives unpadded. Level 3, health 75, ammo 8, lives 2 and score 4200 give
			// 03075008204200. The widest checks run first so that a later, narrower one overrides
			// them.
			String seviye = (gameScreen.currentLevel + "");
			if((gameScreen.currentLevel < 10) )
			{
				seviye = ("0" + gameScreen.currentLevel);
			}

			String saglik = (gameScreen.startHealth + "");
			if((gameScreen.startHealth < 100) )
			{
				saglik = ("0" + gameScreen.startHealth);
			}
			if((gameScreen.startHealth < 10) )
			{
				saglik = ("00" + gameScreen.startHealth);
			}

			String kursun = (gameScreen.startAmmo + "");
			if((gameScreen.startAmmo < 100) )
			{
				kursun = ("0" + gameScreen.startAmmo);
			}
			if((gameScreen.startAmmo < 10) )
			{
				kursun = ("00" + gameScreen.startAmmo);
			}

			String hayat = (gameScreen.startLives + "");

			String puan = (gameScreen.startScore + "");
			if((gameScreen.startScore < 10000) )
			{
				puan = ("0" + gameScreen.startScore);
			}
			if((gameScreen.startScore < 1000) )
			{
				puan = ("00" + gameScreen.startScore);
			}
			if((gameScreen.startScore < 100) )
			{
				puan = ("000" + gameScreen.startScore);
			}
			if((gameScreen.startScore < 10) )
			{
				puan = ("0000" + gameScreen.startScore);
			}

			String yeniveri = "" + seviye + saglik + kursun + hayat + puan;
			try{

				pauseStore = RecordStore.openRecordStore("DurdurmaVerileri", false);
				byte[] Veri_Bytes = yeniveri.getBytes();
				pauseStore.setRecord(1, Veri_Bytes, 0, Veri_Bytes.length);
				pauseStore.closeRecordStore();
			}
			catch(RecordStoreException e1){

				try{

					pauseStore = RecordStore.openRecordStore("DurdurmaVerileri", true);		
					byte[] Veri_Bytes = yeniveri.getBytes();
					pauseStore.addRecord(Veri_Bytes, 0, Veri_Bytes.length);
					pauseStore.closeRecordStore();
				}
				catch(RecordStoreException e2){


				}
			}
		}

		// When a resumed session has not been replaced by a new game, the flag that
		// durdurmaKontrolu cleared is set back to 1 so the saved data survives to the next launch.
		if((oyunoynaniyor == true)&&(yenioyunbasladi == false)&&(durdurmakaydi.equals("1"))){

			try{

				durdurulanoyun = RecordStore.openRecordStore("DurdurulanOyun", false);
				String kaydet = "1";
				byte[] Kaydet_Bytes = kaydet.getBytes();
				durdurulanoyun.setRecord(1, Kaydet_Bytes, 0, Kaydet_Bytes.length);
				durdurulanoyun.closeRecordStore();
			}
			catch(RecordStoreException e1){

				try{

					durdurulanoyun = RecordStore.openRecordStore("DurdurulanOyun", true);		
					String kaydet = "1";
					byte[] Kaydet_Bytes = kaydet.getBytes();
					durdurulanoyun.addRecord(Kaydet_Bytes, 0, Kaydet_Bytes.length);
					durdurulanoyun.closeRecordStore();
				}
				catch(RecordStoreException e2){
				}
			}
		}
	}


	public void destroyApp(boolean unconditional) {

		// The player is released only when music is enabled; errors are ignored.
		if(muzikdurumu == true){
			try{
				musicPlayer.stop();
				musicPlayer.close();
				musicPlayer = null;
				muzikdurumu = false;
			}
			catch(Exception e){
			}
		}
	}
}

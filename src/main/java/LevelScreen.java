/*
 * Runs one level on a board of units and props: it loads the board, runs it frame by frame, draws
 * it, and saves or restores progress in save slots. runGame drives everything. It loads resources,
 * then loops updateState, repaintNow and view.update about every 80 ms until mode becomes 14, then
 * plays a closing row animation. The int field mode is the shared state machine: key callbacks
 * only set flags, updateState reads them for the current mode, and paint draws overlays for that
 * mode. Scripts from the board manager run through runScript and executeScript, which wait in mode
 * 6 until every unit and prop is idle and in mode 7 until a speech line is dismissed.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;

public final class LevelScreen extends BaseCanvas {
  /** Size of one board tile.
   */
  public static int cellSize = 1;
   
  /** Three board tiles.
    */
  public static int cellSpan = 1;

  /** Global game flags, stored in save files.
   */
  public static byte[] flags;

  /** Per-act item availability, stored in save files.
   */
  public static boolean[][] ownedItems;
  
  /**
   * Board view returned by BoardManager.loadBoard in initLevel; drawing, camera, cursor and
   * picking all go through it.
   */
  private GameBoard view;

  /** The current selected unit.
   */
  public Unit currentUnit;

  /**
   * Key state set by onKeyPressed and cleared by onKeyReleased or clearInput; updateState reads
   * these flags once per frame instead of acting inside the key callbacks.
   */
  private boolean leftPressed;
  private boolean upPressed;
  private boolean downPressed;
  private boolean rightPressed;

  /**
   * Select is cleared on release, but the menu and action keys have no release handling, so those
   * two flags stay true until updateState or clearInput consumes them.
   */
  private boolean selectPressed;
  private boolean menuPressed;
  private boolean actionPressed;
  
  /**
   * Frames of camera jitter left; updateState decrements it only while it is above 1, and paint
   * restores scrollX and scrollY while it is above 0.
   */
  public int shakeTicks;
  /**
   * State machine shared by updateState and paint: 0 free play, 2 prop action menu, 3 unit command
   * menu, 4 item dialog open, 5 loading, 6 script waiting for animations, 7 speech waiting for
   * select, 8 question list open, 9 answer message, 10 row animation, 12 pause menu, 14 leave the
   * level.
   */
  public int mode;
  public int subState;
  /**
   * Mode to return to after a row animation, a speech line or an answer message ends.
   */
  public int previousMode;

  /**
   * Level to load; when restoring a save, the constructor's value is a slot number until
   * loadResources replaces it with the level stored in that slot.
   */
  public int levelNumber;
  /**
   * Speech text colour per unit index, passed to setTintColor when that unit talks.
   */
  public int[] tints;
  public Prop[] props;
  public Unit[] units;
  public String currentText;
  /**
   * Index of the prop under the cursor, or -1; it is only looked up when no unit is picked.
   */
  public int hoverProp;
  public String unitName;
  /**
   * Index of the unit under the cursor, or -1; it takes priority over props.
   */
  public int hoverUnit;
  /**
   * Direction chosen in the action or command menu, 0 meaning none; the action menu uses 1 to 4,
   * the command menu 3, 5 and 6.
   */
  public int actionType; 
  
  /**
   * Created anew by each initLevel with this screen; it loads the board and performs unit and prop
   * actions.
   */
  public BoardManager boardManager;
  
  // ---------------- load level graphics variables --------------------------------
  /** For Level Loading Animation.
   * This is the progress bar of loading 0-100 
   */
  public int loadProgress;
  

  /**
   * Set by the constructor so other code can reach the live screen; loadResources also reports
   * progress through it.
   */
  public static LevelScreen instance;
  
  /**
   * Unit the camera follows while a script or speech runs, or -1 for none.
   */
  public int targetUnit;
  /**
   * Script rows laid out as {kind, op, a, b, c}: kind 0 targets units[a], kind 1 props[a], kind 2
   * screen-level operations; scriptPos is the next row to run.
   */
  public int[][] script;
  public int scriptPos;
  /**
   * Level text table loaded from levtxt.stg; propTextIds, speech text ids and question options
   * index into it.
   */
  public String[] texts;
  /**
   * Text shown in modes 7 and 9; while it is empty, select does nothing in those modes.
   */
  public String pendingText;
  /**
   * Speaking unit and listener; a target of 100 or more means no listener, as the 255 passed by
   * showScene does.
   */
  public int actorIndex;
  public int targetIndex;

  /**
   * Camera offset saved by startShake so paint can put the view back between jitters.
   */
  public int scrollX;
  public int scrollY;
  /**
   * Question id and chosen answer index kept by chooseOption and handed to boardManager.endAction
   * when the answer message is dismissed.
   */
  public int menuId;
  public int chosenIndex;
  
  /**
   * Black bar heights for the opening and closing transitions, one per row; paint changes them
   * each frame while mode is 10.
   */
  private int[] rowOffsets;
  private int[] rowHeights;
  /**
   * collapsing runs the opening animation and expanding the closing one; mode 10 ends once both
   * are false.
   */
  private boolean collapsing;
  private boolean expanding;

  /**
   * Screen height divided into ten rows; rowSize is the full height a row bar reaches.
   */
  private int baseRowSize;
  private int rowSize;

  /**
   * Per-prop index into texts for the hover caption; script op 15 can change it.
   */
  public int[] propTextIds;
  /**
   * Per-unit text id in Assets text group 1, used as the hover name.
   */
  public int[] unitNameIds;
  /**
   * Index into units of the player-controlled unit; written into saves as one byte.
   */
  public int selectedIndex;
  /**
   * Script-requested pause in milliseconds; runGame subtracts the frame time and updateState does
   * nothing while it is above 0.
   */
  public int delayTicks;
  /**
   * Track passed to GameUtil.playMusic after loading and when sound is switched back on.
   */
  public String musicName;
  
  /**
   * True when levelNumber is a save slot to restore rather than a level to start fresh.
   */
  public boolean fromSave;
  
  //---------- Level Screen Graphics ---------------------------------------
  private Sprite iconSheet;
  /**
   * itemSheet's item count sets the width of ownedItems and of the item block in save files;
   * uiSheet holds the menu direction icons.
   */
  private Sprite itemSheet;
  private Sprite uiSheet;
 
  //----------------------------------- constructor -------------------------------  
  /** Creates the level screen for the given level, or for the given save slot
   * when a saved game is to be restored.
   */
  public LevelScreen(int levelNumber, boolean fromSave) throws Exception {
    // No unit or prop is hovered until the first frame of play picks one.
    this.hoverProp = -1;
    this.hoverUnit = -1;
    this.actionType = 0;
    
    this.levelNumber = levelNumber;
    this.fromSave = fromSave;

    // Publishing the instance before loading lets loadResources and other code reach this screen
    // while the level loads.
    instance = this;
    redraw = true;
    // loading screen
    mode = 5;
    
    // Only the sprite sheets load here; the board and texts wait until runGame calls
    // loadResources, so the loading screen can show progress meanwhile.
    loadSheets();
  }


  //-------------------------------- end of constructor --------------------------

  
  // ---------------- Level loading animation ----------------------------------
  /**
   * Loads the level resources, updating the loading progress shown on screen.
   */
  
  public final void loadResources() throws Exception{
	  loadProgress = 0; // start of loading animation and resources
	  // The icon sheet is loaded in both paths because paint draws its corner icons during free
	  // play.
	  iconSheet = new Sprite("gicons.is");
	  
	  if(fromSave){
		  // The constructor argument is the slot number here; it is kept because levelNumber is
		  // about to be replaced by the level stored in that slot.
		  int restoredLevel = this.levelNumber;
		  this.levelNumber = readSavedLevel(this.levelNumber);
	          initLevel(this.levelNumber);
		  
	          // flags and ownedItems must exist, with itemSheet.itemCount() columns per row,
	          // before loadState fills them in place from the slot.
	          flags = new byte[100];
	          ownedItems = new boolean[3][itemSheet.itemCount()];
	          loadProgress = 96;
	          repaintNow();
	          GameUtil.pause(10);
	          
	          // loadState runs after initLevel because it writes into the units and props arrays
	          // and the view that loading the board created.
	          loadState(restoredLevel);
	          
	          // Progress jumps straight into the high 90s because the board load does not report
	          // progress; each repaint plus a short pause lets the bar redraw.
	          instance.loadProgress = 98;
	          instance.repaintNow();
	          GameUtil.pause(10);
	          
	          // Texts are loaded only after levelNumber holds the real level, so the restored game
	          // gets that level's table.
	          texts = Assets.loadLevelText("levtxt.stg", this.levelNumber);
	          GameUtil.playMusic(musicName, true);
	          
	          loadProgress = 100;
	          repaintNow();
	          GameUtil.pause(10); 
	  }
	  else{
		  initLevel(this.levelNumber);
		  loadProgress = 97;
	          repaintNow();
	          GameUtil.pause(10); 
		  
		  texts = Assets.loadLevelText("levtxt.stg", this.levelNumber);
		  loadProgress = 98;
		  repaintNow();
		  GameUtil.pause(10); 
		  
		  GameUtil.playMusic(musicName, true);
		  loadProgress = 100;
		  repaintNow();
		  GameUtil.pause(10);
	  }

          
          loadProgress = 100;
          repaintNow();
          GameUtil.pause(10);
  }

  // ------------------- LevelScreen methods --------------------------------

  /**
   * Resets the global flags and the item availability table.
   */
  public static final void resetFlags() {
    // Fresh game state: 100 zero flag bytes and 3 rows of 50 item slots, all false; loadResources
    // sizes the item rows from the sheet instead.
    flags = new byte[100];
    ownedItems = new boolean[3][50];
  }

  /**
   * Reads only the header of a save slot: the time label is skipped and the level byte after it
   * returned. Slot 2 opens the save named "2".
   */
  public final int readSavedLevel(int level) throws Exception
  {
	  DataInputStream input = null;
	  String saveName = "" + level;

	  int savedLevel = 0;
	  SaveFile saveFile = null;
	  
	  saveFile = new SaveFile(saveName);
	  saveFile.open();

	  input = saveFile.openInput();
	  input.readUTF();
	  savedLevel = input.readByte();

	  input.close();
	  saveFile.close();
	  
	  return savedLevel;
  }
  
  /**
   * Builds a save list entry from the slot number and the stored time label; slot 2 gives "2- "
   * followed by that label.
   */
  public final String readLabel(int slot) throws Exception
  {
	  DataInputStream input = null;
	  String saveName = "" + slot;
	  String label = null;
	  SaveFile saveFile = null;
	  
	  saveFile = new SaveFile(saveName);
	  saveFile.open();

	  input = saveFile.openInput();
	  label = slot + "- " + input.readUTF();

	  input.close();
	  saveFile.close();
	  
	  return label;
  }

  /**
   * Restores a slot in exactly the order saveState writes it: time label, level byte, 100 flags, 3
   * rows of item booleans, 10 unit records, the selected unit byte, 50 prop records, then three
   * view shorts. Errors are printed and rethrown, so loadResources stops.
   */
  public final void loadState(int slot) throws Exception
  {
	  DataInputStream input = null;
	  String saveName = "" + slot;

	  try 
	  {
		  SaveFile saveFile = null;
		  
		  saveFile = new SaveFile(saveName);
		  saveFile.open();

		  input = saveFile.openInput();
		  input.readUTF();

		  levelNumber = input.readByte();

		  // Requires at least 100 flags and ownedItems rows at least itemCount long; loadResources
		  // allocates both just before.
		  for(int i = 0; i < 100; i++)
		  {
			  flags[i] = input.readByte();
		  }

		  for(int i = 0; i < 3; i++) 
		  {
			  for(int j = 0; j < itemSheet.itemCount(); j++) 
			  {
				  ownedItems[i][j] = input.readBoolean();
			  }
		  }

		  // The file holds ten unit records of 12 bytes each (three shorts, a byte, two booleans,
		  // a byte, two booleans); records past units.length are read and dropped so the stream
		  // stays aligned for the prop block.
		  for(int i = 0; i < 10; i++) 
		  {
			  if(i < units.length) 
			  {
				  units[i].x = input.readShort();
				  units[i].y = input.readShort();
				  units[i].z = input.readShort();
				  // Stance byte, then the two flags saveState wrote from isDone and isLooping.
				  units[i].setStance(input.readByte(), input.readBoolean(), input.readBoolean());
				  units[i].facing = input.readByte();
				  units[i].active = input.readBoolean();
				  units[i].visible = input.readBoolean();
			  }
			  else 
			  {
				  input.readShort();
				  input.readShort();
				  input.readShort();
				  input.readByte();
				  input.readBoolean();
				  input.readBoolean();
				  input.readByte();
				  input.readBoolean();
				  input.readBoolean();
			  }
		  }
		  
		  // Re-selects the saved player unit; an index outside units leaves currentUnit unchanged,
		  // as selectUnit shows.
		  selectUnit(input.readByte());
		  
		  // Prop records share the unit record layout; fifty are always stored.
		  for(int i = 0; i < 50; i++) {
			  if(i < props.length)  {
				  props[i].x = input.readShort();
				  props[i].y = input.readShort();
				  props[i].z = input.readShort();
				  props[i].setStance(input.readByte(), input.readBoolean(), input.readBoolean());
				  props[i].facing = input.readByte();
				  props[i].active = input.readBoolean();
				  props[i].visible = input.readBoolean();
			  }
			  else  {
				  input.readShort();
				  input.readShort();
				  input.readShort();
				  input.readByte();
				  input.readBoolean();
				  input.readBoolean();
				  input.readByte();
				  input.readBoolean();
				  input.readBoolean();
			  }
		  }
		  
		  // Java evaluates the three reads left to right, so the view gets the saved cursorX,
		  // cursorY and the stored 0, in that order.
		  view.scrollTo(input.readShort(), input.readShort(), input.readShort());

		  input.close();
		  saveFile.close();
	  }
	  catch (Exception ex) {
		  ex.printStackTrace();
		  throw ex;
	  }
  }
  
  /**
   * Writes the slot in the layout loadState reads and reports success or failure with a modal
   * message; exceptions are caught here and never reach the caller.
   */
  public final void saveState(int slot) 
  {
	  DataOutputStream out = null;
	  String saveName = "" + slot;
	  String year = null;
	  String month = null;
	  String day = null;
	  String time = null;
	  String hours = null;
	  String mins = null;
	  String secs = null;
	  
	  try 
	  {
		  SaveFile saveFile = null;
		  
		  saveFile = new SaveFile(saveName);
		  saveFile.open();

		  out = saveFile.openOutput();
		  
		  Date date = new Date();
		  Calendar calendar = Calendar.getInstance();
		  
		  calendar.setTime(date);
		  calendar.setTimeZone(TimeZone.getDefault());

		  int d = calendar.get(Calendar.DAY_OF_MONTH);
		  // Calendar months start at 0, so 1 is added to get the usual 1 to 12.
		  int mo = calendar.get(Calendar.MONTH) + 1;
		  int y = calendar.get(Calendar.YEAR);
		  int h = calendar.get(Calendar.HOUR_OF_DAY);
		  int mi = calendar.get(Calendar.MINUTE);
		  int s = calendar.get(Calendar.SECOND);
		  
		  month = "";
		  day = "";
		  hours = "";
		  mins = "";
		  secs = "";
		  
		  // Single-digit parts get a leading zero, so month 3 becomes "03" and minute 5 becomes
		  // "05"; the year is written as it is.
		  if(mo < 10) month = "0";
		  if(d < 10) day = "0";
		  if(h < 10) hours = "0";
		  if(mi < 10) mins = "0";
		  if(s < 10) secs = "0";
		  
		  year = "";
		  month += mo;
		  
		  day += d;
		  year += y;
		  // The label reads year/month/day hours:minutes:seconds and is what readLabel shows in
		  // the save list.
		  time = year + "/" + month + "/" + day + " " + hours + h + ":" + mins + mi + ":" + secs + s;
		  
		  out.writeUTF(time);
		  out.writeByte(levelNumber);

		  for(int i = 0; i < 100; i++) 
		  {
			  out.writeByte(flags[i]);
		  }

		  // Item rows are walked up to itemSheet.itemCount(), the same bound loadState reads with.
		  for(int i = 0; i < 3; i++) {
			  for(int j = 0; j < itemSheet.itemCount(); j++) {
				  out.writeBoolean(ownedItems[i][j]);
			  }
		  }

		  // Missing units are padded with zero records, so every save holds exactly ten.
		  for(int i = 0; i < 10; i++) {
			  out.writeShort(i < units.length ? units[i].x : 0);
			  out.writeShort(i < units.length ? units[i].y : 0);
			  out.writeShort(i < units.length ? units[i].z : 0);
			  out.writeByte(i < units.length ? units[i].getStance() : 0);
			  out.writeBoolean(i < units.length ? units[i].isDone() : false);
			  out.writeBoolean(i < units.length ? units[i].isLooping() : false);
			  out.writeByte(i < units.length ? units[i].facing : 0);
			  out.writeBoolean(i < units.length ? units[i].active : false);
			  out.writeBoolean(i < units.length ? units[i].visible  : false);
		  }

		  out.writeByte(selectedIndex);

		  // Props are padded the same way to a fixed fifty.
		  for(int i = 0; i < 50; i++) {
			  out.writeShort(i < props.length ? props[i].x : 0);
			  out.writeShort(i < props.length ? props[i].y : 0);
			  out.writeShort(i < props.length ? props[i].z : 0);
			  out.writeByte(i < props.length ? props[i].getStance() : 0);
			  out.writeBoolean(i < props.length ? props[i].isDone() : false);
			  out.writeBoolean(i < props.length ? props[i].isLooping() : false);
			  out.writeByte(i < props.length ? props[i].facing : 0);
			  out.writeBoolean(i < props.length ? props[i].active : false);
			  out.writeBoolean(i < props.length ? props[i].visible : false);
		  }

		  // Saves the view cursor; the third short is a fixed 0 that loadState passes on as the z
		  // value.
		  out.writeShort(view.cursorX);
		  out.writeShort(view.cursorY);
		  out.writeShort(0);

		  out.close();
		  saveFile.close();
		  
		  MessageBox messageBox = new MessageBox(Assets.getText(0, 28), null);
		  messageBox.showModal();
	  }
	  catch (Exception ex) 
	  {
		  // The failure message is itself guarded so a second error cannot escape; the original
		  // error is then printed.
		  try 
		  {
			  MessageBox messageBox = new MessageBox(Assets.getText(0, 29), null);
			  messageBox.showModal();
		  }
		  catch (Exception e) {}
		  
		  ex.printStackTrace();
	  }
  }
  
  /** Loads the sprite sheets for rendering assets during the level.
   */
  public final void loadSheets() throws Exception {
    // Three sheets are loaded; only the first two are kept in fields.
    itemSheet = SheetLoader.load("items.is");
    uiSheet = SheetLoader.load("icons.is");
    SheetLoader.load("bl.is");
    subState = 0;
  }
  
  /**
   * Loads the board and units of the given level.
   */
  public final void initLevel(int levelNumber) throws Exception {
    mode = 5;
    redraw = true;

    // Board geometry comes from GameBoard.tileSize; a tile size of 16 gives cellSize 16 and
    // cellSpan 48. cellSize is the reach used by the prop action check in updateState.
    LevelScreen.cellSize = GameBoard.tileSize;
    LevelScreen.cellSpan = GameBoard.tileSize * 3;

    // A new BoardManager is built for each level with this screen, and loadBoard returns the view
    // drawn from then on.
    boardManager = new BoardManager(this);
    view = boardManager.loadBoard(levelNumber);
    selectedIndex = 0;
    // units is not assigned in this class, so the null check skips selection if loading left it
    // unset.
    if (units != null) {
      currentUnit = units[selectedIndex];
    }
    repaintNow();
    GameUtil.pause(10);
    System.gc();
  }

  /** Requests the given level and ends the current level loop.
   */
  public final void requestLevel(int level) {
    // Mode 14 ends runGame's main loop at its next check; levelNumber then holds the requested
    // level.
    levelNumber = level;
    mode = 14;
    subState = 0;
  }

  /** Clean up when exiting level play.
   */
  public final void release() {
    // Drops the level's references; boardManager and view are released before their fields are
    // cleared. paint and updateState use both, so this belongs after runGame returns.
    texts = null;
    boardManager.release();
    boardManager = null;
    iconSheet = null;
    itemSheet = null;
 
    uiSheet = null;
    SheetLoader.clearCache();
    view.release();
    view = null;
  }

  /** Runs the level loop until the level is left, then plays the closing transition.
   */
  public final void runGame() throws Exception {
    // Draws the loading screen, mode 5, once before loading starts.
    redraw = true;
    repaintNow();
    GameUtil.pause(10);
    
    loadResources();
    
    // Play starts in mode 0, but startPhase at once switches to mode 10 with 0 saved as
    // previousMode, so control returns when the opening rows are gone.
    mode = 0;
    boardManager.start();
    // Requires a unit at selectedIndex; the camera starts on it.
    scrollTo(units[selectedIndex].x, units[selectedIndex].y, 0);
    startPhase();
    do {
      // One frame: reset the timer, update logic, draw, advance the view, then wait until 80 ms
      // have passed since the reset.
      GameUtil.resetTimer();
      updateState();
      repaintNow();

      view.update();
      GameUtil.elapsedMillis();
      GameUtil.waitElapsed(80);
      // The script delay is reduced by the frame time GameUtil reports; updateState skips all
      // logic until it reaches 0 or below.
      if (delayTicks > 0) {
        delayTicks -= GameUtil.elapsedMillis();
      }
    }
    while (mode != 14);
    // After leaving, the closing animation fills the screen with black rows; the loop ends once
    // expanding turns false, either when the last row is full or when select or action is pressed.
    startTransition();
    do {
      GameUtil.resetTimer();
      updateState();
      if (expanding) {
	    repaintNow();
      }
      view.update();
      GameUtil.elapsedMillis();
      GameUtil.waitElapsed(80);
    }
    while (expanding);
  }

  /** Starts the opening animation where the black rows covering the screen shrink away.
   */
  public final void startPhase() throws Exception {
    // All ten rows start at full height, covering the screen, and paint shrinks them in mode 10; a
    // screen 320 pixels tall gives rowSize 32.
    collapsing = true;
    rowOffsets = new int[10];
    rowHeights = new int[10];

    baseRowSize = Screen.height / 10;
    rowSize = baseRowSize;
    for (int i = 0; i < rowHeights.length; i++) {
      rowHeights[i] = rowSize;
    }
    // Refreshes the view so the board under the bars is current when they open.
    view.refreshView();
    previousMode = mode;
    mode = 10;
    collapsing = true;
  }

  /** Initiates the row expansion animation.
   *  The objective here is to create an animation where blocks of black rows are appearing/filling up each row of the screen.
   */
  public final void startTransition() throws Exception {
    // The mirror of startPhase: rows start at height 0 and paint grows them until the last one is
    // full.
    rowOffsets = new int[10];
    rowHeights = new int[10];

    baseRowSize = Screen.height / 10;
    rowSize = baseRowSize;
    for (int i = 0; i < rowHeights.length; i++) {
      rowHeights[i] = 0;
    }
    view.refreshView();
    previousMode = mode;
    mode = 10;
    expanding = true;
  }

  /** Starts a screen shake lasting the given number of ticks.
   */
  public final void startShake(int ticks) {
    // Stores the current offset so paint can put the view back each frame while updateState
    // jitters it by up to 1 pixel sideways and 3 vertically.
    shakeTicks = ticks;
    scrollX = view.offsetX;
    scrollY = view.offsetY;
  }

  /**
   * This is the core logic for the screen, run once per frame.
   * Commands are monitored in here.
   */
  public final void updateState() throws Exception {
    // The highlight is cleared every frame and set again only while something is hovered.
    view.setHighlight(false);
    // While a script delay runs nothing below happens, including shake and input.
    if (delayTicks <= 0) {
      if (shakeTicks > 1) {
        shakeTicks--;
        view.panTo(view.offsetX + GameUtil.randomRange(-1, 1), view.offsetY + GameUtil.randomRange(-3, 3), view.viewWidth, view.viewHeight);
      }
      switch (mode) {
      // Free play: the direction keys turn the unit, then the cursor is placed on the current unit
      // to find what it points at.
      case 0:
	    handleInput();
	    view.refreshView();
	    setCursorTo(currentUnit.x, currentUnit.y, currentUnit.depth);
	    // Units win over props: a prop is looked up only when no unit is picked.
	    hoverUnit = view.pickUnit(selectedIndex);
	    if (hoverUnit == -1) {
	      hoverProp = boardManager.findProp(selectedIndex);
	      if (hoverProp >= 0) {
            // An invisible prop keeps hoverProp set but gets no caption and no highlight.
            if (props[hoverProp].visible) {
              currentText = texts[propTextIds[hoverProp]];
              view.setHighlight(true);
              // The camera focuses on the middle of the object's height, z plus half the height; z
              // 0 and height 40 focus at 20.
              view.focusOn(props[hoverProp].x, props[hoverProp].y, props[hoverProp].z + props[hoverProp].height / 2);
            }
	      }
	      else {
            currentText = "";
	      }
	    }
	    else {
	      hoverProp = -1;
	      currentText = "";
	      unitName = Assets.getText(1, unitNameIds[hoverUnit]);
	      view.setHighlight(true);
	      view.focusOn(units[hoverUnit].x, units[hoverUnit].y, units[hoverUnit].z + units[hoverUnit].height / 2);
	    }
	    // Select clears every direction flag first so the same press cannot also drive the menu
	    // opened next.
	    if (selectPressed) {
	      currentUnit.refresh();
	      selectPressed = false;
	      upPressed = false;
	      leftPressed = false;
	      downPressed = false;
	      rightPressed = false;
	      // A prop that canUse accepts is acted on at once with action 1; otherwise select opens
	      // the unit command menu (mode 3) or the prop action menu (mode 2).
	      if (hoverProp != -1 && boardManager.canUse(hoverProp)) {
            boardManager.performProp(1, hoverProp, 0);
	      }
	      else {
            if (hoverUnit >= 0) {
              mode = 3;
            }
            if (hoverProp >= 0) {
              mode = 2;
            }
	      }
	    }
	    // Pause menu loop: it reopens after showing the text, saving or changing sound, and closes
	    // on resume, quit or cancel.
	    if (menuPressed) {
	      do {
            mode = 12;
            menuPressed = false;
            ListMenu listMenu = new ListMenu(new byte[]{15, 14, 16, 17, 18}, 5, null, 0, null);
            listMenu.showModal();
            int action = listMenu.getSelection();
            listMenu.dispose();
            switch (action) {
              
            case 0:
                  mode = 0;
                  break;
                  
            case 1:
                  // Shows the group 4 text whose index is stored in flags[33], which script op 13
                  // sets.
                  MessageBox messageBox = new MessageBox(Assets.getText(4, flags[33]), null);
                  messageBox.showModal();
                  break;
                  
            case 2:
                  // The four save slots are listed by their stored time labels; the chosen index
                  // is the slot number.
                  String[] saveNames = new String[4];
                  
                  for(int i = 0; i < 4; i++) {
                      saveNames[i] = readLabel(i);
                  }
                  
                  ListMenu listMenu2 = new ListMenu(saveNames, 5, Assets.getText(0, 16), 0, null);
                  listMenu2.showModal();
                  int action2 = listMenu2.getSelection();
                  listMenu2.dispose();
                  
                  // A negative selection means the list was left without a choice, so nothing is
                  // saved.
                  if(action2 >= 0) {
                      saveState(action2);
                  }
                  
                  break;
                  
            case 3:
                  ListMenu optionsMenu = new ListMenu(new byte[]{12, 13}, 2, Assets.getText(0, 2), 0, null);
                  optionsMenu.showModal();
                  int optionChoice = optionsMenu.getSelection();
                  
                  switch(optionChoice)  {
                  case 0:
                    GameUtil.setSoundEnabled(true);
                    GameUtil.playMusic(musicName, true);
                    break;
                  case 1:
                    GameUtil.stopMusic();
                    GameUtil.setSoundEnabled(false);
                    break;
                  }
                  
                  optionsMenu.dispose();
                  break;
                  
            // Quitting sets mode 14, which ends both this menu loop and runGame's main loop.
            case 4:
                  mode = 14;
                  subState = 2;
                  break;

            default:
                  mode = 0;
                  break;
            }
	      }
        while (mode == 12);
	    }
	    // The action key opens the item dialog for the ownedItems row chosen by flags[0]; mode 4
	    // stands while it is open.
	    if (actionPressed) {
	      mode = 4;
	      actionPressed = false;
	      // For a unit, choice 3 with a selected item sends command 6 in mode 3, which
	      // issueCommand turns into action 2 on that unit.
	      if (hoverUnit != -1) {
            Dialog dialog = new Dialog(ownedItems[flags[0]], 1, unitName);
            dialog.showModal();
            if (dialog.getChoice() == 3) {
              int choice = dialog.getSelection();
              if (choice != -1) {
                mode = 3;
                issueCommand(6, choice);
              }
              else {
                mode = 0;
              }
            }
            else {
              mode = 0;
            }
	      }
	      else if (hoverProp != -1) {
            // For a prop, choice 2 with a selected item sends command 8 in mode 2, which becomes
            // action 4 on that prop.
            Dialog dialog = new
	                      Dialog(ownedItems[flags[0]],
	                             2, currentText);
            dialog.showModal();
            if (dialog.getChoice() == 2) {
              int choice = dialog.getSelection();
              if (choice != -1) {
                mode = 2;
                issueCommand(8, choice);
              }
              else {
                mode = 0;
              }
            }
            else {
              mode = 0;
            }
	      }
	      else {
            // With nothing hovered the dialog is shown without a target and free play resumes
            // afterwards.
            Dialog dialog = new Dialog(ownedItems[flags[0]],
	                                   0,
	                                   null);
            dialog.showModal();
            mode = 0;
	      }
	      return;
	    }
	    break;
      // Prop action menu: held directions pick actionType, and later checks override earlier ones,
      // so up wins when several keys are held.
      case 2:
	    if (downPressed) {
	      actionType = 3;
	    }
	    if (rightPressed) {
	      actionType = 4;
	    }
	    if (leftPressed) {
	      actionType = 1;
	    }
	    if (upPressed) {
	      actionType = 2;
	    }
	    // Select confirms: issueCommand maps 1 to action 3, 2 to 1, 3 to 0 and 4 to 2, all
	    // performed on hoverProp.
	    if (selectPressed) {
	      clearInput();
	      switch (actionType) {
          case 1:
            // Action 1 needs the current unit within cellSize of the prop's footprint on both
            // axes: |dx| less half the width, and |dy| less half the depth, must each be below
            // cellSize. With cellSize 16, width 32 and dx 20, 20 - 16 = 4 is close enough.
            if (Math.abs(currentUnit.x - props[hoverProp].x) -
	                    props[hoverProp].width / 2 < cellSize &&
	                Math.abs(currentUnit.y - props[hoverProp].y) -
	                props[hoverProp].depth / 2 < cellSize) {
              issueCommand(1, 0);
            }
            else {
              // Too far away: scene 9 shows a fixed text instead of acting.
              showScene(9);
            }
            break;
          case 2:
            issueCommand(2, 0);
            break;
          case 3:
            issueCommand(3, 0);
            break;
          case 4:
            issueCommand(4, 0);
            break;
          default:
            mode = 0;
	      }
	      selectPressed = false;
	      upPressed = false;
	      leftPressed = false;
	      downPressed = false;
	      rightPressed = false;
	      actionType = 0;
	    }
	    // The action or menu key backs out of the menu without acting.
	    if (actionPressed || menuPressed) {
	      actionPressed = false;
	      menuPressed = false;
	      actionType = 0;
	      mode = 0;
	      return;
	    }
	    break;
      // Unit command menu: down picks 3, left 6, up 5; right has no entry.
      case 3:
	    if (downPressed) {
	      actionType = 3;
	    }
	    if (leftPressed) {
	      actionType = 6;
	    }
	    if (upPressed) {
	      actionType = 5;
	    }
	    if (selectPressed) {
	      clearInput();
	      // 3 becomes action 0 and 5 action 1 on hoverUnit; 6 opens the item dialog and sends a
	      // chosen item as command 6, that is action 2.
	      switch (actionType) {
          case 3:
            issueCommand(3, 0);
            break;
          case 5:
            issueCommand(5, 0);
            break;
          case 6:
            mode = 0;
            // mode was set to 0 first, so cancelling the dialog or choosing nothing returns to
            // free play.
            Dialog dialog = new Dialog(ownedItems[flags[0]], 1, unitName, 3);
            dialog.showModal();
            if (dialog.getChoice() == 3) {
              int choice = dialog.getSelection();
              if (choice != -1) {
                mode = 3;
                issueCommand(6, choice);
              }
            }
            else {
              mode = 0;
            }
            break;
          default:
            mode = 0;
	      }
	      selectPressed = false;
	      upPressed = false;
	      leftPressed = false;
	      downPressed = false;
	      rightPressed = false;
	      actionType = 0;
	    }
	    if (actionPressed || menuPressed) {
	      actionPressed = false;
	      menuPressed = false;
	      actionType = 0;
	      mode = 0;
	      break;
	    }
	    break;
	  
      // Script waiting: the next script batch runs once every unit and prop is idle.
      case 6:
	    checkIdle();
	    view.refreshView();
	    // The camera follows targetUnit while one is set.
	    if (targetUnit >= 0) {
	      setCursorTo(units[targetUnit].x,
	               units[targetUnit].y, 0);
	    }
	    break;
	  
      // Speech shown: select dismisses it and continues the script, or returns to play when no
      // rows remain.
      case 7:
	    if (selectPressed) {
	      if (!pendingText.equals("")) {
            selectPressed = false;
            pendingText = "";
            mode = 6;
            units[actorIndex].refresh();
            resumeState();
	      }
	    }
	    view.refreshView();
	    if (targetUnit != -1) {
	      setCursorTo(units[targetUnit].x,
	               units[targetUnit].y, 0);
	    }
	    break;
      // Mode 8 lasts while chooseOption's list is open; nothing runs here.
      case 8:
	    return;
	  
      // Answer message: the camera stays on unit 0, and select restores previousMode and reports
      // menuId and chosenIndex to the board manager.
      case 9:
	    view.refreshView();
	    setCursorTo(units[0].x, units[0].y, 0);
	    if (selectPressed) {
	      if (!pendingText.equals("")) {
            selectPressed = false;
            pendingText = "";
            // A target of 100 or more means there is no listener to refresh.
            if (targetIndex < 100) {
              units[targetIndex].refresh();
            }
            units[actorIndex].refresh();
            mode = previousMode;
            boardManager.endAction(menuId,
	                               chosenIndex);
	      }
	    }
	    break;
      // Row animation: select or action skips it, and once both flags are false the saved mode
      // returns.
      case 10:
	    view.refreshView();
	    setCursorTo(currentUnit.x,
	                 currentUnit.y, 0);
	    if (selectPressed || actionPressed) {
	      collapsing = false;
	      expanding = false;
	    }
	    if (!collapsing && !expanding) {
	      mode = previousMode;
	    }
	    break;
      }
    }
  }

  //--------------------------------END MAJOR CORE LOGIC FOR THE LEVEL GAME ---------------------
  
  /** Carries out a command 
   * based on various actions.  
   * Maps the selected action to the board command and passes it on
   * for the hovered unit or prop.
   * 
   * @param command A symbolic number indicating a certain command
   * @param optionNo  reflects which sub menu option is selected
   * @throws Exception
   */
  public final void issueCommand(int command, int optionNo) throws Exception {
	// Maps menu commands to board actions: 1 to 3, 2 and 5 to 1, 3 to 0, 4 and 6 to 2, 8 to 4; any
	// other value passes through unchanged.
	int action = command;
	
    switch (command) {
    case 1: action = 3; break;
    case 2: action = 1; break;
    case 5: action = 1; break;
    case 3 : action = 0; break; 
    case 4 : action = 2; break;
    case 6 : action = 2; break;
    case 8 : action = 4; break;
    default:
    }

    // The current mode picks the receiver: 3 sends the action to hoverUnit, 2 to hoverProp, and
    // any other mode does nothing. mode is reset to 0 before the call, so any mode the board
    // manager sets during it stands.
    if (mode == 3) {
      mode = 0;
      boardManager.performUnit(action, hoverUnit, optionNo);
    }
    else if (mode == 2) {
      mode = 0;
      boardManager.performProp(action, hoverProp, optionNo);
    }
  }

  /** Starts running the given script.
   * @param stage        The script steps to run.
   * @throws Exception
   */
  public final void runScript(int[][] stage) throws Exception {
    // Starts at row 0 and saves the current mode; mode 6 makes updateState call checkIdle each
    // frame to run later batches.
    script = stage;
    scriptPos = 0;
    unitName = "";
    currentText = "";
    previousMode = mode;
    mode = 6;
    // The first batch runs at once.
    executeScript();
    view.clearSelection();
  }

  /** Executes script steps in order until a step has to wait
   * for earlier steps to finish.
   * @throws Exception
   */
  public final void executeScript() throws Exception {
    // animated turns true after the first row of this call; rows that must start a batch check it.
    boolean done = false;
    boolean animated = false;
    // Runs rows until the end of the script or a stop; each call is one batch, started by
    // runScript or resumeState.
    while (scriptPos < script.length && !done) {
      // Kind 0 sends op with arguments b and c to units[a]; kind 1 does the same for props[a].
      if (script[scriptPos][0] == 0) {
	units[script[scriptPos][2]].runCommand(script[scriptPos][1],
					      script[scriptPos][3],
					      script[scriptPos][4]);
      }
      else if (script[scriptPos][0] == 1) {
	props[script[scriptPos][2]].runCommand(script[scriptPos][1],
					      script[scriptPos][3],
					      script[scriptPos][4]);
      }
      else if (script[scriptPos][0] == 2) {
	// Kind 2 rows are screen-level operations chosen by op.
	switch (script[scriptPos][1]) {
	case 1:
	  startShake(script[scriptPos][2]);
	  break;

	case 2:
	  // Op 2 ends the level loop with a as the requested level.
	  requestLevel(script[scriptPos][2]);
	  break;

	case 3:
	  GameUtil.playMusic("m4.mid", true);
	  break;

	case 4:
	  setCursorTo(script[scriptPos][2], script[scriptPos][3], script[scriptPos][4]);
	  targetUnit = -1;
	  break;

	case 5:
	  targetUnit = -1;
	  scrollTo(script[scriptPos][2], script[scriptPos][3], script[scriptPos][4]);
	  break;

	case 6:
	  // Op 6 sets the unit the camera follows in modes 6 and 7.
	  targetUnit = script[scriptPos][2];
	  break;

	case 7:
	  setCursorTo(props[script[scriptPos][2]].x,
		   props[script[scriptPos][2]].y,
		   props[script[scriptPos][2]].z);
	  break;

	case 8:
	  // Op 8 grants item a in ownedItems row b; op 17 takes it away again.
	  ownedItems[script[scriptPos][3]][script[scriptPos][2]] = true;
	  break;

	case 9:
		selectUnit(script[scriptPos][2]);
		// Op 9 selects unit a and sets flags[0], the ownedItems row used by the item dialogs, to
		// b.
		flags[0] = (byte) script[scriptPos][3];
		break;

	case 10:
	  // Op 10 ends the batch; scriptPos still advances past it, so the next batch starts after it.
	  done = true;
	  break;

	case 11:
	  // Speech must start a batch: if a row already ran in this call, stop and step back so the
	  // increment below leaves scriptPos on this row for the next batch.
	  if (animated) {
	    done = true;
	    scriptPos--;
	    break;
	  }
	  // If the speaker is off camera, the camera is told to follow it.
	  if (!view.camera.isVisible(units[script[scriptPos][2]])) {
	    targetUnit = script[scriptPos][2];
	  }
	  // Op 11 shows texts[c] spoken by unit a to unit b and switches to mode 7.
	  showLocalized(script[scriptPos][2], script[scriptPos][3], script[scriptPos][4]);
	  break;

	case 12:
	  // A question is held back the same way as speech, then handed to the board manager by id a.
	  if (animated) {
	    done = true;
	    scriptPos--;
	    break;
	  }
	  boardManager.askQuestion(script[scriptPos][2]);
	  break;

	case 13:
	  flags[33] = (byte) script[scriptPos][2];
	  break;

	case 14:
	  // A delay only counts at the start of a batch; later in a batch it is skipped.
	  if (!animated) {
	    delayTicks = script[scriptPos][2];
	  }
	  break;

	case 15:
	  propTextIds[script[scriptPos][2]] = script[scriptPos][3];
	  break;

	case 16:
	  flags[script[scriptPos][2]] = (byte) script[scriptPos][3];
	  break;

	case 17:
	  ownedItems[script[scriptPos][3]][script[scriptPos][2]] = false;
	  break;

	case 18:
	  // Ops 18 and 19 both add b to flags[a]; the sum wraps as a byte, so 120 plus 10 stores -126.
	  flags[script[scriptPos][2]] += script[scriptPos][3];
	  break;

	case 19:
	  flags[script[scriptPos][2]] += script[scriptPos][3];
	  break;
	}
      }
      animated = true;
      scriptPos++;
    }
  }

  /** Applies the lasting effects of a script at once, without waiting.
   */
  public final void restoreScript(int[][] steps) throws Exception {
    // Replays a script with no waiting: positions, stances, active and visible flags, facing,
    // items, texts and flags are set directly, while level changes, music, delays, questions and
    // flag additions are skipped. Unit ops 1 and 7 both set a position from b and c.
    for (int i = 0; i < steps.length; i++) {
      if (steps[i][0] == 0) {
	switch (steps[i][1]) {
	case 1:
	case 7:
	  units[steps[i][2]].x = steps[i][3];
	  units[steps[i][2]].y = steps[i][4];
	  break;

	case 2:
	  try {
	    // An error while setting a unit stance is printed and the replay goes on.
	    units[steps[i][2]].setStance(steps[i][3], true, steps[i][4] == 1);
	  } catch (Exception e) {
	    e.printStackTrace();
	  }
	  break;

	case 3:
	  units[steps[i][2]].active = false;
	  break;

	case 4:
	  units[steps[i][2]].active = true;
	  break;

	case 5:
	  units[steps[i][2]].visible = true;
	  break;

	case 6:
	  units[steps[i][2]].visible = false;
	  break;

	case 8:
	  units[steps[i][2]].facing = steps[i][3];
	  units[steps[i][2]].refresh();
	  break;

	// Ops 9 to 11 only refresh the unit and then fall through to default.
	case 9:
	case 10:
	case 11:
	  units[steps[i][2]].refresh();

	default:
	  break;
	}

      }
      else if (steps[i][0] == 1) {
	switch (steps[i][1]) {
	case 2:
	  props[steps[i][2]].setStance(steps[i][3],
					  true, true);
	  break;

	case 3:
	  props[steps[i][2]].active = false;
	  break;

	case 4:
	  props[steps[i][2]].active = true;
	  break;

	case 5:
	  props[steps[i][2]].visible = true;
	  break;

	case 6:
	  props[steps[i][2]].visible = false;
	  break;

	case 7:
	  props[steps[i][2]].x = steps[i][3];
	  props[steps[i][2]].y = steps[i][4];
	  break;

	default:
	  break;
	}

      }
      else if (steps[i][0] == 2) {
        	switch (steps[i][1]) {
	case 1:
	  startShake(steps[i][2]);
	  break;

	// Ops 4 and 5 both scroll the camera here instead of moving the cursor.
	case 4:
	case 5:
	  scrollTo(steps[i][2], steps[i][3], steps[i][4]);
	  targetUnit = -1;
	  break;

	case 6:
	  targetUnit = steps[i][2];
	  break;

	case 7:
	  scrollTo(props[steps[i][2]].x,
		     props[steps[i][2]].y,
		     props[steps[i][2]].z);
	  break;

	case 8:
	  ownedItems[steps[i][3]][steps[i][2]] = true;
	  break;

	case 9:
	  selectUnit(steps[i][2]);
	  break;

	case 11:
	  // Speech is still shown during replay, which switches mode to 7.
	  if (!view.camera.isVisible(units[steps[i][2]])) {
	    targetUnit = steps[i][2];
	  }
	  showLocalized(steps[i][2], steps[i][3], steps[i][4]);
	  break;

	case 13:
	  flags[33] = (byte) steps[i][2];
	  break;

	case 15:
	  propTextIds[steps[i][2]] = steps[i][3];
	  break;

	case 16:
	  flags[steps[i][2]] = (byte) steps[i][3];
	  break;

	default:
	  break;
	}
      }
    }
  }

  /** Sets the current selected player 
   * unit to be evaluated for certain commands executed by the player.
   * @param target
   */
  public final void selectUnit(int target) {
    // selectedIndex is always updated, but if target is outside units the exception is swallowed
    // and currentUnit keeps the previous unit.
    selectedIndex = target;
	try {
      currentUnit = units[selectedIndex];
	} catch (Exception e) {}
  }

  public final void checkIdle() throws Exception {
	// A batch counts as finished when every unit and every prop has busy equal to 0; props are
	// checked only when no unit is busy, and only then does resumeState run.
	boolean actionsRemain = false;
    for (int i = 0; i < units.length; i++) {
      if (units[i].busy != 0) {
		  actionsRemain = true;
		  break;
      }
    }
    if (!actionsRemain) {
      for (int i = 0; i < props.length; i++) {
        if (props[i].busy != 0) {
    	  actionsRemain = true;
    	  break;
        }
      }
    }
    if (!actionsRemain) {
	  resumeState();
    }
  }

  public final void resumeState() throws Exception {
    // With rows left the next batch runs; otherwise play returns to mode 0 and the view is reset.
    if (script != null && scriptPos < script.length) {
      executeScript();
    }
    else {
      mode = previousMode;
      mode = 0;
      view.reset();
    }
  }

  public final void setCursorTo(int x, int y, int z) {
    view.setCursorTo(x, y, z);
  }

  public final void scrollTo(int x, int y, int z) {
    // The z argument is dropped; the view always scrolls with z 0.
    view.scrollTo(x, y, 0);
  }

  /**
   * Shows the fixed scene text for the given scene number.
   * @param scene
   * @throws Exception
   */
  public final void showScene(int scene) throws Exception {
    // Clearing the script means dismissing the text returns to play instead of resuming a script.
    // Scenes map to group 0 texts: 1 to 35, 2 to 30, 3 to 34, 4 to 31, 5 to 32, 6 to 33, 9 to 36;
    // unit 0 speaks with no listener, and other scene numbers show nothing.
    script = null;
    switch (scene) {
    case 1:
       showTextDialog(0, 255, 35);
      break;
    case 2:
       showTextDialog(0, 255, 30);
      break;
    case 3:
       showTextDialog(0, 255, 34);
      break;
    case 4:
       showTextDialog(0, 255, 31);
      break;
    case 5:
       showTextDialog(0, 255, 32);
      break;
    case 6:
       showTextDialog(0, 255, 33);
      break;
    case 9:
       showTextDialog(0, 255, 36);
      break;
    }
  }

  public final void showTextDialog(int actor, int target, int token) throws Exception {
    // Text comes from Assets group 0; showLocalized below takes it from the level's texts instead.
    showInteraction(actor, target, Assets.getText(0, token));
  }

  public final void showLocalized(int actor, int target, int textId) throws Exception {
    showInteraction(actor, target, texts[textId]);
  }

  public final void showInteraction(int actor, int target, String text) throws Exception {
    // Saves the mode and enters mode 7, where paint draws the text over the actor and select
    // dismisses it.
    previousMode = mode;
    mode = 7;
    pendingText = text;
    actorIndex = actor;
    targetIndex = target;
    // With no listener only the actor plays action 9.
    if (targetIndex >= 100) {
      units[actorIndex].setAction(9);
    }
    else {
      // Both units turn to face along the axis with the larger distance, x on a tie. With actor x
      // 10, target x 40 and equal y, dx is -30, so the target gets facing 3 and the actor facing
      // 2.
      int dx = units[actorIndex].x - units[targetIndex].x;
      int dy = units[actorIndex].y - units[targetIndex].y;
      if (Math.abs(dx) >= Math.abs(dy)) {
        if (dx < 0) {
          units[targetIndex].facing = 3;
          units[actorIndex].facing = 2;
        }
        else {
          units[targetIndex].facing = 2;
          units[actorIndex].facing = 3;
        }
      }
      else {
        if (dy < 0) {
          units[targetIndex].facing = 0;
          units[actorIndex].facing = 1;
        }
        else {
          units[targetIndex].facing = 1;
          units[actorIndex].facing = 0;
        }
      }
      units[targetIndex].refresh();
      units[actorIndex].setAction(9);
    }
  }

  public final void showMessage(int unitIndex, String text) throws Exception {
    // Works like a speech line but in mode 9, whose dismissal reports the answer to the board
    // manager; called from chooseOption it records 8 as previousMode.
    previousMode = mode;
    mode = 9;
    pendingText = text;
    actorIndex = unitIndex;
    units[actorIndex].setAction(9);
  }

  public final void chooseOption(int id, int[] options) {
    // Shows the options from texts as a list that cannot be cancelled, then unit 0 speaks the
    // chosen answer in mode 9. Errors are printed, not thrown.
    mode = 8;
    menuId = id;
    try {
      String[] answers = new String[options.length];
      for (int i = 0; i < options.length; i++) {
    	answers[i] = texts[options[i]];
      }
      ListMenu listMenu = new ListMenu(answers, 0, null, 1, null);
      listMenu.setCancelable(false);
      listMenu.showModal();
      chosenIndex = listMenu.getSelection();
      showMessage(0, answers[chosenIndex]);
    } catch (Exception e) {
	    e.printStackTrace();
    }
  }

  //---------------------------------- BEGIN rendering the graphics to the screen --------------------------------
  public final void paint(Graphics g, boolean redraw) {
	  
	  // Loading screen: lower half black, a frame, a progress bar and a jittering loading text,
	  // then nothing else is drawn.
	  if(mode == 5)
	  {
		  Assets.clip(0,  0, Screen.width, Screen.height);
		  
		  g.setColor(0);
		  g.fillRect(0, Screen.centerY, Screen.width, Screen.centerY);
		  
		  g.setColor(0xeecc44);
          g.drawRect(0, 0, Screen.width-1, Screen.height-1);
          
          // Loading bar
          int barWidth = (loadProgress * (Screen.width - 20)) / 100;
          // The bar fills width - 20 pixels in proportion to loadProgress; width 240 at 50 gives
          // 110 pixels, drawn from x 10 at five thirds of centerY.
          g.setColor(0xeecc44);
          g.fillRect(10, ((Screen.centerY * 5) / 3) - 4, barWidth, 10);
          g.setColor(0x592800);
          g.drawRect(10, ((Screen.centerY * 5) / 3) - 4, Screen.width - 20, 10);
          
          // Loading text
          g.setColor(0xeecc44);
          Assets.selectFont("fd");
          Assets.setFontColors(new int[] { 0xff000000, 0xffeecc44 });
          // The text position jitters by up to one pixel each frame.
          Assets.drawString(g, (Screen.width / 2) + GameUtil.randomRange(-1, 1), Screen.centerY + GameUtil.randomRange(-1, 1),
                  -16777199, Assets.getText(0, 0));
          return;
	  }
	  
    // Board first, then overlays in order: transition rows, shake restore, top caption bar, then
    // menus, speech or corner icons by mode.
    view.draw(g, redraw);
    if (mode == 10) {
      // Each bar is filled from the top of its row down, so shrinking bars uncover each row from
      // its lower edge.
      for (int i = 0; i < rowOffsets.length; i++) {
        g.setColor(0x000000);
        g.fillRect(0, view.offsetY + i * rowSize, Screen.width, rowHeights[i]);
      }
      // Opening: the last row shrinks 2 pixels per frame and each row above shrinks 1 once the row
      // below it is under four fifths of rowSize, so the bars lift in a wave from the bottom;
      // rowSize 32 gives a threshold of 25. It ends when row 0 falls below 0.
      if (collapsing) {
        rowHeights[rowHeights.length - 1] -= 2;
        for (int i = rowHeights.length - 2; i >= 0; i--) {
          if (rowHeights[i + 1] < rowSize * 4 / 5) {
            rowHeights[i]--;
          }
        }
        if (rowHeights[0] < 0) {
          collapsing = false;
        }
      }
      else if (expanding) {
        // Closing: row 0 grows 2 per frame and each later row grows 1 once the row above exceeds a
        // fifth of rowSize, 6 for 32; it ends when the last row reaches rowSize.
        rowHeights[0] += 2;
        for (int i = 1; i <= rowHeights.length - 1; i++) {
          if (rowHeights[i - 1] > rowSize * 1 / 5) {
            rowHeights[i]++;
          }
        }
        if (rowHeights[rowHeights.length - 1] >= rowSize) {
          expanding = false;
        }
      }
    }

    // Puts the view back at the offset saved by startShake, so each frame's jitter starts from the
    // saved position and does not add up.
    if (shakeTicks > 0) {
      view.panTo(scrollX, scrollY, view.viewWidth, view.viewHeight);
    }

    // A 14 pixel strip at the top holds the rounded caption bar.
    g.setColor(0x000000);
    g.fillRect(0, 0, Screen.width, 14);
    g.setColor(0xbd7531);
    g.fillRoundRect(5, 0, Screen.width - 10, 13, 5, 5);

    // The hovered unit's name takes priority; otherwise the hovered prop's caption is shown.
    if (hoverUnit != -1) {  
      Assets.clip(0, 0, Screen.width, Screen.height);
      Assets.selectFont("ft");
      Assets.setColor(0xffffff);
      Assets.drawString(g, Screen.centerX, 1, -16777199, unitName);
    }
    else if (hoverProp != -1) {
      Assets.clip(0, 0, Screen.width, Screen.height);
      Assets.selectFont("ft");
      Assets.setColor(0xffffff);
      Assets.drawString(g, Screen.centerX,
		      1, -16777199, currentText);
    }

    if (mode == 2) {
      drawActionMenu(g);
    }
    else if (mode == 3) {
      drawCommandMenu(g);
    }
    else if (mode == 7 || mode == 9) {
      // The speech text is placed over the actor: board position to screen, minus the camera, plus
      // the view offset, raised by the unit's drawOffset.
      int tint = tints[actorIndex];
      int px = view.screenX(units[actorIndex].x, units[actorIndex].y, units[actorIndex].z) - view.camera.getX() + view.offsetX;
      int py = view.screenY(units[actorIndex].x, units[actorIndex].y, units[actorIndex].z) - units[actorIndex].drawOffset + view.offsetY - view.camera.getY();
      setTintColor(tint);
      int width = Assets.textWidth(pendingText);
      // Text at least width - 2 pixels wide is wrapped into pendingText itself, so later frames
      // reuse the wrapped form.
      if (width >= Screen.width - 2) {
        pendingText = Assets.wrapText(pendingText, Screen.width);
        width = Assets.textWidth(pendingText);
      }
      // Keeps centred text on screen: px 20 with width 60 puts the left edge at -10, so px moves
      // to 30; on a 240 pixel screen px 220 puts the right edge at 250, so px drops by 10 to 210.
      if (px - width / 2 <= 0) {
        px += - (px - width / 2);
      }
      if (px + width / 2 >= Screen.width - 2) {
        px -= px + width / 2 - Screen.width;
      }
      int height = Assets.textHeight(pendingText);
      // Shifts the text 5 pixels up when its top, less 14, lies above offsetY, then sets py to
      // height + 2 when the top would leave the screen.
      if (py - height - 14 < view.offsetY) {
        py -= 5;
      }
      if (py - height < 0) {
        py = height + 3 - 1;
      }
      g.setClip(0, 0, Screen.width, Screen.height);
      Assets.clip(0, 0, Screen.width, Screen.height);
      Assets.drawString(g, px, py, -16777183, pendingText);
    }
    else if (mode == 0) {
      // In free play two icons are drawn at the bottom corners of the screen.
      iconSheet.draw(g, 0, 0, Screen.height, -16777180, 0);
      iconSheet.draw(g, 1, Screen.width, Screen.height, -16777176, 0);
    }
  }

  public final void setTintColor(int color) {
    // OR-ing 0xff000000 makes the tint opaque; 0x336699 becomes 0xff336699.
    Assets.selectFont("fcont");
    Assets.setFontColors(new int[] { 0x00000000, 0xff000000, color | 0xff000000, 0xff000000 });
  }

  public final void drawActionMenu(Graphics g) {
    // Draws four direction icons 12 pixels around the current unit, with the highlighted frame for
    // the chosen actionType (above 3, right 2, below 4, left 1), then that action's glyph. Each
    // icon x is clamped to frameWidth(0)/2 + 1 up to width - frameWidth(0)/2 - 1; a frame 20 wide
    // keeps x between 11 and width - 11.
    int basex = view.offsetX;
    int basey = view.offsetY;
    int currentx = view.screenX(currentUnit.x, currentUnit.y, currentUnit.z) - currentUnit.drawWidth;
    int currenty = view.screenY(currentUnit.x, currentUnit.y, currentUnit.z) - currentUnit.drawHeight / 2;

    // The menu centre sits 10 pixels above the middle of the unit's drawn height.
    currenty -= 10;
    int x = currentx - view.camera.getX() + basex;
    if (x >= Screen.width - (uiSheet.frameWidth(0) / 2)) {
	    x = Screen.width - (uiSheet.frameWidth(0) / 2) - 1;
    } else   if (x < (uiSheet.frameWidth(0) / 2) + 1) {
	    x = (uiSheet.frameWidth(0) / 2) + 1;
    }
    uiSheet.draw(g, (actionType == 3) ? 11 : 5, x, currenty - view.camera.getY() + basey - 12,
		 -16777183, 0);
    int rightX = currentx - view.camera.getX() + basex + 12;
    if (rightX >= Screen.width - (uiSheet.frameWidth(0) / 2)) {
	    rightX = Screen.width - (uiSheet.frameWidth(0) / 2) - 1;
    } else   if (rightX < (uiSheet.frameWidth(0) / 2) + 1) {
	    rightX = (uiSheet.frameWidth(0) / 2) + 1;
    }
    uiSheet.draw(g, (actionType == 2) ? 7 : 1, rightX, currenty - view.camera.getY() + basey, -16777183, 0);
    int bottomX = currentx - view.camera.getX() + basex;
    if (bottomX >= Screen.width - (uiSheet.frameWidth(0) / 2)) {
	    bottomX = Screen.width - (uiSheet.frameWidth(0) / 2) - 1;
    } else   if (bottomX < (uiSheet.frameWidth(0) / 2) + 1) {
	    bottomX = (uiSheet.frameWidth(0) / 2) + 1;
    }
    uiSheet.draw(g, (actionType == 4) ? 9 : 3, bottomX, currenty - view.camera.getY() + basey + 12, -16777183, 0);
    int leftX = currentx - view.camera.getX() + basex - 12;
    if (leftX >= Screen.width - (uiSheet.frameWidth(0) / 2)) {
	    leftX = Screen.width - (uiSheet.frameWidth(0) / 2) - 1;
    } else   if (leftX < (uiSheet.frameWidth(0) / 2) + 1) {
	    leftX = (uiSheet.frameWidth(0) / 2) + 1;
    }
    uiSheet.draw(g, (actionType == 1) ? 6 : 0, leftX, currenty - view.camera.getY() + basey, -16777183, 0);
    g.setColor(0xffffff);
    setTintColor(0xffffff);
    // The chosen action's glyph is drawn 10 pixels left of and below the menu centre.
    switch (actionType) {
    case 1: Assets.drawGlyph(g, currentx - view.camera.getX() + basex - 10, currenty - view.camera.getY() + basey + 10, 0, 0, 39); break; 
    case 2: Assets.drawGlyph(g, currentx - view.camera.getX() + basex - 10, currenty - view.camera.getY() + basey + 10, 0, 0, 22); break; 
    case 3: Assets.drawGlyph(g, currentx - view.camera.getX() + basex - 10, currenty - view.camera.getY() + basey + 10, 0, 0, 19); break;
    case 4: Assets.drawGlyph(g, currentx - view.camera.getX() + basex - 10, currenty - view.camera.getY() + basey + 10, 0, 0, 38); break;
    }
  }

  public final void drawCommandMenu(Graphics g) {
    // Same layout as drawActionMenu with three icons: above for 3, right for 5, left for 6, and
    // none below.
    int currentx = view.screenX(currentUnit.x, currentUnit.y, currentUnit.z) - currentUnit.drawWidth;
    int currenty = view.screenY(currentUnit.x, currentUnit.y, currentUnit.z) - currentUnit.drawHeight / 2;
    int basex = view.offsetX;
    int basey = view.offsetY;

    currenty -= 10;
    int x = currentx - view.camera.getX() + basex;
    if (x >= Screen.width - (uiSheet.frameWidth(0) / 2)) {
	    x = Screen.width - (uiSheet.frameWidth(0) / 2) - 1;
    } else   if (x < (uiSheet.frameWidth(0) / 2) + 1) {
	    x = (uiSheet.frameWidth(0) / 2) + 1;
    }
    uiSheet.draw(g, (actionType == 3) ? 11 : 5, x, currenty - view.camera.getY() + basey - 12,
		 -16777183, 0);
    int rightX = currentx - view.camera.getX() + basex + 12;
    if (rightX >= Screen.width - (uiSheet.frameWidth(0) / 2)) {
	    rightX = Screen.width - (uiSheet.frameWidth(0) / 2) - 1;
    } else   if (rightX < (uiSheet.frameWidth(0) / 2) + 1) {
	    rightX = (uiSheet.frameWidth(0) / 2) + 1;
    }
    uiSheet.draw(g, (actionType == 5) ? 10 : 4, rightX,
		 currenty - view.camera.getY() + basey, -16777183, 0);
    int leftX = currentx - view.camera.getX() + basex - 12;
    if (leftX >= Screen.width - (uiSheet.frameWidth(0) / 2)) {
	    leftX = Screen.width - (uiSheet.frameWidth(0) / 2) - 1;
    } else   if (leftX < (uiSheet.frameWidth(0) / 2) + 1) {
	    leftX = (uiSheet.frameWidth(0) / 2) + 1;
    }
    uiSheet.draw(g, (actionType == 6) ? 8 : 2, leftX,
		 currenty - view.camera.getY() + basey, -16777183, 0);
    g.setColor(0xffffff);
    setTintColor(0xffffff);
    switch (actionType) {
    case 3: Assets.drawGlyph(g, currentx - view.camera.getX() + basex - 10, currenty - view.camera.getY() + basey + 10, 0, 0, 19); break; 
    case 5: Assets.drawGlyph(g, currentx - view.camera.getX() + basex - 10, currenty - view.camera.getY() + basey + 10, 0, 0, 37); break; 
    case 6: Assets.drawGlyph(g, currentx - view.camera.getX() + basex - 10, currenty - view.camera.getY() + basey + 10, 0, 0, 21); break; 
    }
  }   
  //------------------------- END of rendering graphics to the screen ------------------------------------------------
  
  //------------------------ Begin handling the user input ------------------
  public final void handleInput() throws Exception {
    // Only the first held direction counts, checked as down (facing 0), right (1), left (3), up
    // (2); the unit turns and plays action 12. With no direction held it is refreshed.
    if (mode != 6) {
	if (downPressed) {
	  currentUnit.facing = 0;
	  currentUnit.setAction(12);
	    return;
    }
	
	if (rightPressed) {
	  currentUnit.facing = 1;
	  currentUnit.setAction(12);
	    return;
    }
	
	if (leftPressed) {
	  currentUnit.facing = 3;
	  currentUnit.setAction(12);
	    return;
    }
	
	if (upPressed) {
	  currentUnit.facing = 2;
	  currentUnit.setAction(12);
	    return;
    }
	currentUnit.refresh();
    }
  }
  
  public final void onKeyPressed(int keyCode) {
    // Each direction answers to a raw key code or a number key: 8192 or KEY_NUM6 sets up, 4096 or
    // KEY_NUM4 left, 12288 or KEY_NUM2 down, 16384 or KEY_NUM8 right; select answers to 5, FIRE or
    // KEY_NUM5.
    if (keyCode == 8192 || keyCode == KEY_NUM6) {
      upPressed = true;
    }
    if (keyCode == 4096 || keyCode == KEY_NUM4) {
      leftPressed = true;
    }
    if (keyCode == 12288 || keyCode == KEY_NUM2) {
      downPressed = true;
    }
    if (keyCode == 16384 || keyCode == KEY_NUM8) {
      rightPressed = true;
    }
    if (keyCode == 5 || keyCode == FIRE || keyCode == KEY_NUM5) {
      selectPressed = true;
    }
    // The menu and action flags stay set until updateState or clearInput clears them.
    if (keyCode == 7) {
      menuPressed = true;
    }
    if (keyCode == 6) {
      actionPressed = true;
    }
  }

  public final void onKeyReleased(int keyCode) {
    // Release clears only directions and select.
    if (keyCode == 8192 || keyCode == KEY_NUM6) {
      upPressed = false;
    }
    if (keyCode == 4096 || keyCode == KEY_NUM4) {
      leftPressed = false;
    }
    if (keyCode == 12288 || keyCode == KEY_NUM2) {
      downPressed = false;
    }
    if (keyCode == 16384 || keyCode == KEY_NUM8) {
      rightPressed = false;
    }
    if (keyCode == 5 || keyCode == FIRE || keyCode == KEY_NUM5) {
      selectPressed = false;
    }
  }

  public final void clearInput() {
    // Called when a menu choice is confirmed, so no key state carries into the next mode.
    upPressed = false;
    leftPressed = false;
    downPressed = false;
    rightPressed = false;
    selectPressed = false;
    actionPressed = false;
    menuPressed = false;
  }
  
  
}

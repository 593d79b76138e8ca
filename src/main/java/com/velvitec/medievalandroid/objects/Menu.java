/*
 * Runs the game's front-end menu: a fixed array of buttons indexed by buttonsIds, a set of integer
 * screen states from menuStates, and two scrolling text panels for help and about. setMenuState
 * builds one screen by hiding every button, then positioning and showing only that screen's
 * buttons with labels from TextDepot. step runs once per frame: it advances the torch animation,
 * ticks the buttons and turns clicks into state changes. changeStaged spreads each change over
 * several frames as a fade-out, a layout switch and a fade-in, and the static menuLock blocks
 * button input meanwhile. draw paints background, header, panels, buttons and the fade overlay,
 * and the touch handlers pass pointer events to buttons and the active panel.
 */
package com.velvitec.medievalandroid.objects;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.velvitec.medievalandroid.consts.Consts;
import com.velvitec.medievalandroid.graphics.CGPoint;
import com.velvitec.medievalandroid.graphics.CGRect;
import com.velvitec.medievalandroid.graphics.CGSize;
import com.velvitec.medievalandroid.graphics.DrawUtils;
import com.velvitec.medievalandroid.graphics.Font;
import com.velvitec.medievalandroid.graphics.FontDepot;
import com.velvitec.medievalandroid.graphics.RMSDepot;
import com.velvitec.medievalandroid.graphics.SoundDepot;
import com.velvitec.medievalandroid.graphics.TextDepot;
import com.velvitec.medievalandroid.graphics.TextureDepot;
import com.velvitec.medievalandroidlite.AndroidMedievalActivity;
import com.velvitec.medievalandroidlite.GameView;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Menu {
	
	/**
	 * Layout flag: when false, most screens move their first button down and tighten the spacing
	 * by a few pixels; when true, the slot grid gets wider gaps.
	 */
	private boolean iPadBuild = false;
	
	/**
	 * Owning view; supplies SCREEN_RECT for background drawing and the Android context the buy
	 * button uses to start an intent.
	 */
	private GameView gameView;
	
	/**
	 * Button slots. Each value is the index into buttons and buttonsTexts, and the values run 0 to
	 * 42 in declaration order, so value equals ordinal. buttonsCount is not a button but the array
	 * length, so a new button goes before it, with the later values renumbered and a text added at
	 * the same position.
	 */
	private enum buttonsIds {
		BUTTON_PLAY(0),
		BUTTON_LOAD(1),
		BUTTON_RESUME(2),
		BUTTON_OPTIONS(3),
		BUTTON_HELP(4),
		BUTTON_ABOUT(5),
		BUTTON_MORE_GAMES(6),
		BUTTON_MUSIC_ON(7),
		BUTTON_MUSIC_OFF(8),
		BUTTON_SOUND_ON(9),
		BUTTON_SOUND_OFF(10),      
		BUTTON_DIFFICULTY_HARD(11),
		BUTTON_DIFFICULTY_NORMAL(12),
		BUTTON_DIFFICULTY_EASY(13),
		BUTTON_DIFFICULTY_CHEAT(14),
		BUTTON_MODE_LEFT(15),
		BUTTON_MODE_RIGHT(16),
		BUTTON_SHOOT_TYPE1(17),
		BUTTON_SHOOT_TYPE2(18),
		BUTTON_SHOOT_TYPE3(19),
		BUTTON_LANGUAGE(20),
		BUTTON_LANGUAGE_ENGLISH(21),
		BUTTON_LANGUAGE_SPANISH(22),
		BUTTON_LANGUAGE_FRENCH(23),
		BUTTON_LANGUAGE_GERMAN(24),
		BUTTON_LANGUAGE_RUSSIAN(25),
		BUTTON_BACK(26),
		BUTTON_SLOT1(27),
		BUTTON_SLOT2(28),
		BUTTON_SLOT3(29),
		BUTTON_SLOT4(30),
		BUTTON_LOAD_SAVED(31),
		BUTTON_YES(32),
		BUTTON_NO(33),
		BUTTON_OPEN_FEINT(34),
		BUTTON_RATE_ME(35),
		BUTTON_FULL_VERSION(36),
		BUTTON_COMING_SOON(37),
		BUTTON_BUY_NOW(38),
		BUTTON_UNLOCK_NOW(39), 
		BUTTON_GET_MORE_CREDITS(40),
		BUTTON_ELIGIBLE_FOR_UPGRADE(41),
		BUTTON_MAIN_MENU(42),
		buttonsCount(43);
		
		public final int value;	
		private buttonsIds(int value) { this.value = value;	}
	}
	
	/**
	 * Passed into the about text format together with fixed numbers.
	 */
	private static final int REVISION = 9;
	
	/**
	 * Fallback labels indexed by buttonsIds value. It holds exactly buttonsCount (43) entries
	 * because the constructor reads one per button. setMenuState overwrites most entries with
	 * localized strings, while the language names and the four empty entries keep these values.
	 */
	String[] buttonsTexts = {"Play", "Load Game", "Resume", "Options", "Help", 
						"About", "More games", "Music ON", "Music OFF", "SFX ON", 
					"SFX OFF", "Hard", "Normal", "Easy", "Fast fire", "Left-side",
				"Right-side", "Auto Fire", "Show Arc", "Drag Fire", "Language",
				"English", "Spanish", "Fran\u040cais", "Deutsch", "Russian","Back", 
				"Empty", "Empty", "Empty", "Empty", "Load Saved", "Yes", "No",
					"", "", "", "", "Buy Now!" , "Unlock Now!", "Get More Credits!", "Eligible", "Main Menu"};
	
	
	/**
	 * Static and public, so it is shared by every Menu and visible to other code. It is true from
	 * a changeStaged call until the fade-in completes, and while it is true step ignores clicks
	 * and only advances the transition.
	 */
	public static boolean menuLock = false;	
	
	/**
	 * One button per buttonsIds value; the four slot entries are ThumbButton instances, which the
	 * casts in setMenuState rely on.
	 */
	private Button[] buttons = new Button[buttonsIds.buttonsCount.value];
	/**
	 * Consts.DIFFICULTY value stored by the last difficulty button; 0 until one is clicked.
	 */
	private int _hardLevel;
	
	/**
	 * Current screen as a menuStates value; public, so outside code can see states such as
	 * START_GAME, which this class lays out with no buttons.
	 */
	public int _menuState;
	
	/**
	 * Header drawn at the top of the screen; an empty string means no header is drawn.
	 */
	private String _headerText = "";
	private int _selectedLevel;
	/**
	 * Set by Play, Load and Load Saved. startGame clears it when the chosen slot has no save, and
	 * it then decides between starting directly and asking for a difficulty.
	 */
	private boolean _load;
	
	/**
	 * Target state of the running transition; step keeps passing it to changeStaged while menuLock
	 * is set.
	 */
	private int _nextStage;	
	
	/**
	 * Vertical gap in pixels between stacked buttons in the layout formulas.
	 */
	int _buttonsDelta;	
	
	/**
	 * Slot number 1 to 4 picked on the slot screen; kept so the Yes handler knows which slot's
	 * keys to clear.
	 */
	private int _gameSlot;
	/**
	 * Fade level from 0 to 255. At 255 the screen is fully visible, and at 0 the overlay in draw
	 * covers it completely. It starts at 0, so the first screen fades in.
	 */
	private int _alpha;	
	
	/**
	 * 0 shows the right-side button and any other value shows the left-side one; loaded from and
	 * saved to the LeftyMode key.
	 */
	private int _leftyMode;
	/**
	 * Fire mode 0, 1 or 2, cycled by the three shoot buttons and saved under shootType; any other
	 * value shows no fire-mode button on the options screen.
	 */
	private int _shootType;	
	
	private ScrollContainer _helpContainer, _aboutContainer;
	
	/**
	 * Torch animation frame, advanced on every second step and wrapped to 0 after 45; static, so
	 * shared across instances.
	 */
	public static int flameIndex = 0;
	
	/**
	 * Builds every button once with texture 29, a 214 by 52 size and a provisional stacked
	 * position of 60 + i*60; setMenuState later moves only the buttons it shows. The saved side
	 * and fire-mode preferences are read only here, so later changes come from the click handlers.
	 */
	public Menu(GameView gameView)
	{		
		this.gameView = gameView;
		
		_buttonsDelta = 5;		
		_alpha = 0;
		
      _leftyMode = RMSDepot.instance().loadInt("LeftyMode", 0);		
      _shootType = RMSDepot.instance().loadInt("shootType", 0);		
      
		for (int i = 0; i < buttonsIds.buttonsCount.value; i++)
		{
			
			// Slot indices 27 to 30 need ThumbButton for the setGameSlot and setEmpty calls made
			// on the slot screen.
			if ((i >= buttonsIds.BUTTON_SLOT1.value) && (i <= buttonsIds.BUTTON_SLOT4.value)) 
			{
				buttons[i] = new ThumbButton();
			}
			else 
			{
				buttons[i] = new Button();
			}		
						
			buttons[i].setTextureId(29); 
			buttons[i].setSize(new CGSize(214, 52));
			buttons[i].setPosition(GameView.SCR_W / 2, 60 + i * 60);
			buttons[i].setText(buttonsTexts[i]);
			buttons[i].setTexturePressedId(39);
		}	
		
		_helpContainer = new ScrollTextContainer();
		_aboutContainer = new ScrollTextContainer();
	}
	
	/**
	 * Rebuilds the screen for state. It refreshes every label from TextDepot in the current
	 * language and hides and enables all buttons, then the matching branch sets the header and
	 * shows and positions its buttons. Because everything starts hidden, a state with no branch,
	 * such as START_GAME or RESUME_GAME, ends with no buttons and keeps the previous header.
	 * Callers normally reach it through changeStaged when the fade-out hits zero.
	 */
	public void setMenuState(GL10 gl, int state)
	{				
		// obtain strings;
		
		buttonsTexts[buttonsIds.BUTTON_PLAY.value] = TextDepot.instance().string(TextDepot.TEXT_PLAY);
		buttonsTexts[buttonsIds.BUTTON_LOAD.value] = TextDepot.instance().string(TextDepot.TEXT_LOAD_GAME);
		buttonsTexts[buttonsIds.BUTTON_RESUME.value] = TextDepot.instance().string(TextDepot.TEXT_RESUME);
		buttonsTexts[buttonsIds.BUTTON_OPTIONS.value] = TextDepot.instance().string(TextDepot.TEXT_OPTIONS);
		buttonsTexts[buttonsIds.BUTTON_HELP.value] = TextDepot.instance().string(TextDepot.TEXT_HELP);
		buttonsTexts[buttonsIds.BUTTON_ABOUT.value] = TextDepot.instance().string(TextDepot.TEXT_ABOUT);
		buttonsTexts[buttonsIds.BUTTON_MORE_GAMES.value] = TextDepot.instance().string(TextDepot.TEXT_MORE_GAMES);
		buttonsTexts[buttonsIds.BUTTON_MUSIC_ON.value] = TextDepot.instance().string(TextDepot.TEXT_MUSIC_ON);
		buttonsTexts[buttonsIds.BUTTON_MUSIC_OFF.value] = TextDepot.instance().string(TextDepot.TEXT_MUSIC_OFF);
		buttonsTexts[buttonsIds.BUTTON_SOUND_ON.value] = TextDepot.instance().string(TextDepot.TEXT_SFX_ON);
		buttonsTexts[buttonsIds.BUTTON_SOUND_OFF.value] = TextDepot.instance().string(TextDepot.TEXT_SFX_OFF);
		buttonsTexts[buttonsIds.BUTTON_DIFFICULTY_HARD.value] = TextDepot.instance().string(TextDepot.TEXT_HARD);
		buttonsTexts[buttonsIds.BUTTON_DIFFICULTY_NORMAL.value] = TextDepot.instance().string(TextDepot.TEXT_NORMAL);
		buttonsTexts[buttonsIds.BUTTON_DIFFICULTY_EASY.value] = TextDepot.instance().string(TextDepot.TEXT_EASY);
		buttonsTexts[buttonsIds.BUTTON_DIFFICULTY_CHEAT.value] = TextDepot.instance().string(TextDepot.TEXT_FAST_FIRE);
		buttonsTexts[buttonsIds.BUTTON_MODE_LEFT.value] = TextDepot.instance().string(TextDepot.TEXT_LEFT_SIDE);
		buttonsTexts[buttonsIds.BUTTON_MODE_RIGHT.value] = TextDepot.instance().string(TextDepot.TEXT_RIGHT_SIDE);
		buttonsTexts[buttonsIds.BUTTON_SHOOT_TYPE1.value] = TextDepot.instance().string(TextDepot.TEXT_AUTO_FIRE);
		buttonsTexts[buttonsIds.BUTTON_SHOOT_TYPE2.value] = TextDepot.instance().string(TextDepot.TEXT_SHOW_ARC);
		buttonsTexts[buttonsIds.BUTTON_SHOOT_TYPE3.value] = TextDepot.instance().string(TextDepot.TEXT_DRAW_ARC);
		buttonsTexts[buttonsIds.BUTTON_BACK.value] = TextDepot.instance().string(TextDepot.TEXT_BACK);
		buttonsTexts[buttonsIds.BUTTON_SLOT1.value] = TextDepot.instance().string(TextDepot.TEXT_EMPTY);
		buttonsTexts[buttonsIds.BUTTON_SLOT2.value] = TextDepot.instance().string(TextDepot.TEXT_EMPTY);
		buttonsTexts[buttonsIds.BUTTON_SLOT3.value] = TextDepot.instance().string(TextDepot.TEXT_EMPTY);
		buttonsTexts[buttonsIds.BUTTON_SLOT4.value] = TextDepot.instance().string(TextDepot.TEXT_EMPTY);
		buttonsTexts[buttonsIds.BUTTON_LOAD_SAVED.value] = TextDepot.instance().string(TextDepot.TEXT_LOAD_SAVED);
		buttonsTexts[buttonsIds.BUTTON_YES.value] = TextDepot.instance().string(TextDepot.TEXT_YES);
		buttonsTexts[buttonsIds.BUTTON_NO.value] = TextDepot.instance().string(TextDepot.TEXT_NO);
		buttonsTexts[buttonsIds.BUTTON_LANGUAGE.value] = TextDepot.instance().string(TextDepot.TEXT_LANGUAGE);
		buttonsTexts[buttonsIds.BUTTON_FULL_VERSION.value] = TextDepot.instance().string(TextDepot.TEXT_FULL_VERSION);
		buttonsTexts[buttonsIds.BUTTON_GET_MORE_CREDITS.value] = TextDepot.instance().string(TextDepot.TEXT_BUTTON_GET_CREDITS);
		buttonsTexts[buttonsIds.BUTTON_BUY_NOW.value] = TextDepot.instance().string(TextDepot.TEXT_BUTTON_BUY_NOW);
		buttonsTexts[buttonsIds.BUTTON_UNLOCK_NOW.value] = TextDepot.instance().string(TextDepot.TEXT_BUTTON_UNLOCK_NOW);
		buttonsTexts[buttonsIds.BUTTON_ELIGIBLE_FOR_UPGRADE.value] = TextDepot.instance().string(TextDepot.TEXT_BUTTON_ELIGIBLE);
		buttonsTexts[buttonsIds.BUTTON_MAIN_MENU.value] = TextDepot.instance().string(TextDepot.TEXT_MAIN_MENU);
		
		// Pushes the refreshed labels into the buttons; the slot branch relabels the slot buttons
		// again from saved names.
		for (int i = 0; i < buttonsIds.buttonsCount.value; i++)
		{
			buttons[i].setText(buttonsTexts[i]);
		}
				
		// Resets every button, so each branch below only has to show what its screen uses.
		for (int i = 0; i < buttonsIds.buttonsCount.value; i++)
		{
			buttons[i].setVisible(false);		
			buttons[i].setEnabled(true);	
		}
				
		// The about panel keeps its text and image only while the about screen is current; leaving
		// that screen clears them, and entering it rebuilds them below.
		if (state != menuStates.MENU_STATE_ABOUT.value)
			_aboutContainer.clearAll();
		
		_menuState = state;
		
		if (state == menuStates.MENU_STATE_CONFIRM_CLEAR_SLOT.value)
		{
			_headerText = TextDepot.instance().string(TextDepot.TEXT_CLEAR_SLOT_CONFIRMATION);
			
			int colButtons = 2;
			
			int firstY, deltaY;
			// Centres two buttons vertically, with firstY as the centre of the first. With a
			// button height of 52 and a screen height of 320, (320 - 104 - 5) / 2 + 26 truncates
			// to 131 and deltaY is 57, so Yes sits at 131 and No at 188.
			firstY = (int)((GameView.SCR_H - colButtons * buttons[buttonsIds.BUTTON_PLAY.value].height() - _buttonsDelta * 1) / 2.0f + buttons[buttonsIds.BUTTON_PLAY.value].height() /2.0f) ;
			deltaY = (int)( buttons[buttonsIds.BUTTON_PLAY.value].height() +  _buttonsDelta);
			
			buttons[buttonsIds.BUTTON_YES.value].setVisible(true);
			buttons[buttonsIds.BUTTON_YES.value].setPosition(GameView.SCR_W/2, firstY);				
			buttons[buttonsIds.BUTTON_NO.value].setVisible(true);
			buttons[buttonsIds.BUTTON_NO.value].setPosition(GameView.SCR_W/2, firstY + deltaY);		
		}
		else if (state == menuStates.MENU_STATE_MAIN.value)
		{
			// Kept false, so the Load branches below are skipped and Options takes the row after
			// Play.
			boolean showLoadButton=false;
			int dopButton = 0;
			_headerText = "";
						
			// With no resumable game five buttons are stacked; otherwise Resume is added on top.
			if (RMSDepot.instance().loadInt("CanResume", 0) == 0)
			{
				int colButtons = 5 + dopButton;
				
				int firstY, deltaY;
				// Same centring for five rows, but the step is 7 pixels less than the height, so
				// the buttons overlap slightly. With height 52 and screen height 320, (320 - 260 -
				// 20) / 2 + 26 = 46, plus 20 when the layout flag is false gives 66, then Options
				// at 116, Help at 166, About at 216 and More games at 266 + 29 = 295.
				firstY = (int)((GameView.SCR_H - colButtons * buttons[buttonsIds.BUTTON_PLAY.value].height() - _buttonsDelta * (colButtons -1) )/ 2.0f + buttons[buttonsIds.BUTTON_PLAY.value].height() /2.0f) ;
				deltaY = (int)(buttons[buttonsIds.BUTTON_PLAY.value].height() - 7 + _buttonsDelta);
				
				if (!iPadBuild)
				{
					firstY += 20;
				}
				
				buttons[buttonsIds.BUTTON_PLAY.value].setVisible(true);
				buttons[buttonsIds.BUTTON_PLAY.value].setPosition(GameView.SCR_W / 2, firstY);
				
				if (showLoadButton)
				{
					buttons[buttonsIds.BUTTON_LOAD.value].setVisible(true);
					buttons[buttonsIds.BUTTON_LOAD.value].setPosition(GameView.SCR_W / 2, firstY  + deltaY);
				}
				
								
				buttons[buttonsIds.BUTTON_OPTIONS.value].setVisible(true);
				buttons[buttonsIds.BUTTON_OPTIONS.value].setPosition(GameView.SCR_W / 2, firstY + (1) * deltaY);
				
				buttons[buttonsIds.BUTTON_HELP.value].setVisible(true);
				buttons[buttonsIds.BUTTON_HELP.value].setPosition(GameView.SCR_W / 2, firstY + (2) * deltaY);
				
				buttons[buttonsIds.BUTTON_ABOUT.value].setVisible(true);
				buttons[buttonsIds.BUTTON_ABOUT.value].setPosition(GameView.SCR_W / 2, firstY + (3) * deltaY);
				
				buttons[buttonsIds.BUTTON_MORE_GAMES.value].setVisible(true);
				buttons[buttonsIds.BUTTON_MORE_GAMES.value].setPosition(GameView.SCR_W / 2, firstY + (4) * deltaY + 29);
			}
			else
			{
				int colButtons = 6 + dopButton;
				
				int firstY, deltaY;
				// Centres six rows using a height reduced by 7 and steps by height - 10 + gap;
				// More games gets a position on this path but stays hidden.
				firstY = (int)((GameView.SCR_H - colButtons * (buttons[buttonsIds.BUTTON_PLAY.value].height() - 7) - _buttonsDelta * (colButtons -1) )/ 2.0f + (buttons[buttonsIds.BUTTON_PLAY.value].height() - 7) /2.0f) ;
				deltaY = (int)(buttons[buttonsIds.BUTTON_PLAY.value].height() - 10 +  _buttonsDelta);
				
				if (!iPadBuild)
				{
					firstY += 20;
					deltaY-=3;
				}
				
				buttons[buttonsIds.BUTTON_RESUME.value].setVisible(true);
				buttons[buttonsIds.BUTTON_RESUME.value].setPosition(GameView.SCR_W / 2, firstY);
				
				buttons[buttonsIds.BUTTON_PLAY.value].setVisible(true);
				buttons[buttonsIds.BUTTON_PLAY.value].setPosition(GameView.SCR_W / 2, firstY + deltaY);
				
				if (showLoadButton)
				{
					buttons[buttonsIds.BUTTON_LOAD.value].setVisible(true);
					buttons[buttonsIds.BUTTON_LOAD.value].setPosition(GameView.SCR_W / 2, firstY + (1) * deltaY);
				}
				
								
				buttons[buttonsIds.BUTTON_OPTIONS.value].setVisible(true);
				buttons[buttonsIds.BUTTON_OPTIONS.value].setPosition(GameView.SCR_W / 2, firstY + (2) * deltaY);
				
				buttons[buttonsIds.BUTTON_HELP.value].setVisible(true);
				buttons[buttonsIds.BUTTON_HELP.value].setPosition(GameView.SCR_W / 2, firstY + (3) * deltaY);
								
				buttons[buttonsIds.BUTTON_ABOUT.value].setVisible(true);
				buttons[buttonsIds.BUTTON_ABOUT.value].setPosition(GameView.SCR_W / 2, firstY + (4) * deltaY);
				
				buttons[buttonsIds.BUTTON_MORE_GAMES.value].setVisible(false);
				buttons[buttonsIds.BUTTON_MORE_GAMES.value].setPosition(GameView.SCR_W / 2, firstY + (5) * deltaY + 21);
			}	
			
			// Lite builds add the full-version button at a fixed y of 295, the spot Back uses on
			// other screens.
			if (AndroidMedievalActivity.LITE_VERSION)
			{
				buttons[buttonsIds.BUTTON_FULL_VERSION.value].setVisible(true);
				buttons[buttonsIds.BUTTON_FULL_VERSION.value].setPosition(GameView.SCR_W / 2, 295);			
			}
		}
		else if (state == menuStates.MENU_STATE_HELP.value)
		{
			_headerText = TextDepot.instance().string(TextDepot.TEXT_HELP);
			
			// Frees the main-menu background texture while help is shown; draw asks TextureDepot
			// for it again by id on the main and options screens.
			TextureDepot.getInstance().removeTexture(gl, TextureDepot.textureIds.TEXTURE_MAIN_MENU_BACKGROUND.value);
			
			buttons[buttonsIds.BUTTON_BACK.value].setVisible(true);		
			// Back is anchored to the bottom edge, with its centre half a button height plus 5
			// pixels above SCR_H.
			buttons[buttonsIds.BUTTON_BACK.value].setPosition(GameView.SCR_W/2, (int)(GameView.SCR_H - buttons[buttonsIds.BUTTON_BACK.value].height() / 2.0f - 5));
										
			// The help texts come from initHelpContainer; this branch only places and shows the
			// panel.
			_helpContainer.setPosition(new CGPoint(15, 40));
			_helpContainer.setVisible(true);		
		}
		else if (state == menuStates.MENU_STATE_MORE_GAMES.value)
		{
			_headerText = "";					

			buttons[buttonsIds.BUTTON_BACK.value].setVisible(true);		
			buttons[buttonsIds.BUTTON_BACK.value].setPosition(GameView.SCR_W/2, (int)(GameView.SCR_H - buttons[buttonsIds.BUTTON_BACK.value].height() / 2.0f));
		}
		else if (state == menuStates.MENU_STATE_SELECT_HARD_LEVEL.value)
		{
			_headerText = TextDepot.instance().string(TextDepot.TEXT_SELECT_GAME_MODE);
			
			int colButtons = 5;
			
			int firstY, deltaY;
			// Centred like a five-row menu plus 5 pixels. From the top the rows are Fast fire
			// (full build only), Easy, Normal and Hard, so the lite build moves the three levels
			// up one row.
			firstY = (int)((GameView.SCR_H - colButtons * buttons[buttonsIds.BUTTON_PLAY.value].height() - _buttonsDelta * (colButtons -1) )/ 2.0f + buttons[buttonsIds.BUTTON_PLAY.value].height() / 2.0f + 5) ;
			deltaY = (int)( buttons[buttonsIds.BUTTON_PLAY.value].height() + _buttonsDelta );
			
			if (!iPadBuild)
			{
				firstY += 10;
				deltaY -=3;
			}
			
			if (!AndroidMedievalActivity.LITE_VERSION)
			{
				buttons[buttonsIds.BUTTON_DIFFICULTY_HARD.value].setVisible(true);
				buttons[buttonsIds.BUTTON_DIFFICULTY_HARD.value].setPosition(GameView.SCR_W/2, firstY + deltaY * 3);
				
				buttons[buttonsIds.BUTTON_DIFFICULTY_NORMAL.value].setVisible(true);
				buttons[buttonsIds.BUTTON_DIFFICULTY_NORMAL.value].setPosition(GameView.SCR_W/2, firstY + deltaY * 2);
				
				buttons[buttonsIds.BUTTON_DIFFICULTY_EASY.value].setVisible(true);
				buttons[buttonsIds.BUTTON_DIFFICULTY_EASY.value].setPosition(GameView.SCR_W/2, firstY + deltaY);				
				
				buttons[buttonsIds.BUTTON_DIFFICULTY_CHEAT.value].setVisible(true);		
				buttons[buttonsIds.BUTTON_DIFFICULTY_CHEAT.value].setPosition(GameView.SCR_W/2, firstY);
			}
			else
			{
				buttons[buttonsIds.BUTTON_DIFFICULTY_HARD.value].setVisible(true);
				buttons[buttonsIds.BUTTON_DIFFICULTY_HARD.value].setPosition(GameView.SCR_W/2, firstY + deltaY * 2);
				
				buttons[buttonsIds.BUTTON_DIFFICULTY_NORMAL.value].setVisible(true);
				buttons[buttonsIds.BUTTON_DIFFICULTY_NORMAL.value].setPosition(GameView.SCR_W/2, firstY + deltaY);
				
				buttons[buttonsIds.BUTTON_DIFFICULTY_EASY.value].setVisible(true);
				buttons[buttonsIds.BUTTON_DIFFICULTY_EASY.value].setPosition(GameView.SCR_W/2, firstY);			
			}
			
			buttons[buttonsIds.BUTTON_BACK.value].setVisible(true);		
			// Back goes 10 pixels below row 4 in both builds.
			buttons[buttonsIds.BUTTON_BACK.value].setPosition(GameView.SCR_W/2, firstY + deltaY * 4 + 10);
		}
		else if ((state == menuStates.MENU_STATE_OPTIONS.value) || (state == menuStates.MENU_STATE_OPTIONS_SOUND_ON.value) ||
				(state == menuStates.MENU_STATE_OPTIONS_SOUND_OFF.value) || (state == menuStates.MENU_STATE_OPTIONS_MUSIC_ON.value) || 
				(state == menuStates.MENU_STATE_OPTIONS_MUSIC_OFF.value) || (state == menuStates.MENU_STATE_MODE_LEFT.value) || (state == menuStates.MENU_STATE_MODE_RIGHT.value) ||
				(state== menuStates.MENU_STATE_MODE_SHOOT1.value) ||
				(state== menuStates.MENU_STATE_MODE_SHOOT2.value) ||
				(state== menuStates.MENU_STATE_MODE_SHOOT3.value) ||
				(state== menuStates.MENU_STATE_OPTIONS_LANGUAGE_A.value) || (state== menuStates.MENU_STATE_OPTIONS_LANGUAGE_B.value))
		{
			// Every options sub-state shares this layout. Each toggle click targets a state that
			// differs from the current one, so changeStaged runs setMenuState again and the other
			// button of the pair is shown.
			_headerText = TextDepot.instance().string(TextDepot.TEXT_OPTIONS);
			
			int colButtons = 6;
			
			int firstY, deltaY;
			// Six-row spacing moved down 20 pixels. The rows are Language, Music, SFX, side and
			// fire mode, and Back is pinned at y 295 instead of row 5.
			firstY = (int)((GameView.SCR_H - colButtons * buttons[buttonsIds.BUTTON_PLAY.value].height() - _buttonsDelta * (colButtons -1) )/ 2.0f + buttons[buttonsIds.BUTTON_PLAY.value].height() /2.0f + 20) ;
			deltaY = (int)( buttons[buttonsIds.BUTTON_PLAY.value].height() -6 + _buttonsDelta);
			
			if (!iPadBuild)
			{
				firstY += 17;
				deltaY-=5;
			}
			
			buttons[buttonsIds.BUTTON_LANGUAGE.value].setVisible(true);
			buttons[buttonsIds.BUTTON_LANGUAGE.value].setPosition(GameView.SCR_W / 2, firstY);
			
			// Each toggle shows only the button that matches the current setting, and both buttons
			// of a pair use the same row.
			if (SoundDepot.instance().isSoundEnabled())
			{
				buttons[buttonsIds.BUTTON_SOUND_ON.value].setVisible(true);
				buttons[buttonsIds.BUTTON_SOUND_ON.value].setPosition(GameView.SCR_W / 2, firstY + deltaY * 2);
			}
			else
			{
				buttons[buttonsIds.BUTTON_SOUND_OFF.value].setVisible(true);
				buttons[buttonsIds.BUTTON_SOUND_OFF.value].setPosition(GameView.SCR_W / 2, firstY + deltaY * 2);
			}			
			if (SoundDepot.instance().isMusicEnabled())
			{
				buttons[buttonsIds.BUTTON_MUSIC_ON.value].setVisible(true);
				buttons[buttonsIds.BUTTON_MUSIC_ON.value].setPosition(GameView.SCR_W / 2, firstY + deltaY);
			}
			else			
			{
				buttons[buttonsIds.BUTTON_MUSIC_OFF.value].setVisible(true);
				buttons[buttonsIds.BUTTON_MUSIC_OFF.value].setPosition(GameView.SCR_W / 2, firstY + deltaY);
			}
			
			if (_leftyMode == 0)
			{			
				buttons[buttonsIds.BUTTON_MODE_RIGHT.value].setVisible(true);
				buttons[buttonsIds.BUTTON_MODE_RIGHT.value].setPosition(GameView.SCR_W / 2, firstY + deltaY * 3);
			}
			else
			{
				buttons[buttonsIds.BUTTON_MODE_LEFT.value].setVisible(true);
				buttons[buttonsIds.BUTTON_MODE_LEFT.value].setPosition(GameView.SCR_W / 2, firstY + deltaY * 3);
			}		
			
			// A value other than 0, 1 or 2 matches no case and leaves the fire-mode row empty.
			switch (_shootType)
			{
				case 0:
					buttons[buttonsIds.BUTTON_SHOOT_TYPE1.value].setVisible(true);
					buttons[buttonsIds.BUTTON_SHOOT_TYPE1.value].setPosition(GameView.SCR_W / 2, firstY + deltaY * 4);
					break;
				
				case 1:
					buttons[buttonsIds.BUTTON_SHOOT_TYPE2.value].setVisible(true);
					buttons[buttonsIds.BUTTON_SHOOT_TYPE2.value].setPosition(GameView.SCR_W / 2, firstY + deltaY * 4);
					break;
					
				case 2:
					buttons[buttonsIds.BUTTON_SHOOT_TYPE3.value].setVisible(true);
					buttons[buttonsIds.BUTTON_SHOOT_TYPE3.value].setPosition(GameView.SCR_W / 2, firstY + deltaY * 4);
					break;
			}			
						
			buttons[buttonsIds.BUTTON_BACK.value].setVisible(true);			
			buttons[buttonsIds.BUTTON_BACK.value].setPosition(GameView.SCR_W/2, 295);
		}
		else if (state == menuStates.MENU_STATE_LANGUAGE.value)
		{
			// The header is a fixed English string rather than a TextDepot lookup; five language
			// buttons stack downward with the options spacing.
			_headerText = "SELECT LANGUAGE:";
			
			int colButtons = 5;
			
			int firstY, deltaY;
			firstY = (int)((GameView.SCR_H - colButtons * buttons[buttonsIds.BUTTON_PLAY.value].height() - _buttonsDelta * (colButtons -1) )/ 2.0f + buttons[buttonsIds.BUTTON_PLAY.value].height() /2.0f + 20) ;
			deltaY = (int)( buttons[buttonsIds.BUTTON_PLAY.value].height() -6 + _buttonsDelta);			
			
			buttons[buttonsIds.BUTTON_LANGUAGE_ENGLISH.value].setVisible(true);
			buttons[buttonsIds.BUTTON_LANGUAGE_ENGLISH.value].setPosition(GameView.SCR_W / 2, firstY);
			
			buttons[buttonsIds.BUTTON_LANGUAGE_SPANISH.value].setVisible(true);
			buttons[buttonsIds.BUTTON_LANGUAGE_SPANISH.value].setPosition(GameView.SCR_W / 2, firstY + deltaY * 1);
			
			buttons[buttonsIds.BUTTON_LANGUAGE_FRENCH.value].setVisible(true);
			buttons[buttonsIds.BUTTON_LANGUAGE_FRENCH.value].setPosition(GameView.SCR_W / 2, firstY + deltaY * 2);
			
			buttons[buttonsIds.BUTTON_LANGUAGE_GERMAN.value].setVisible(true);
			buttons[buttonsIds.BUTTON_LANGUAGE_GERMAN.value].setPosition(GameView.SCR_W / 2, firstY +deltaY * 3);
			
			buttons[buttonsIds.BUTTON_LANGUAGE_RUSSIAN.value].setVisible(true);
			buttons[buttonsIds.BUTTON_LANGUAGE_RUSSIAN.value].setPosition(GameView.SCR_W / 2, firstY + deltaY * 4);			
		}
		else if (state == menuStates.MENU_STATE_ABOUT.value)
		{
			_headerText = "";
			
			buttons[buttonsIds.BUTTON_BACK.value].setVisible(true);		
			buttons[buttonsIds.BUTTON_BACK.value].setPosition(GameView.SCR_W/2, (int)(GameView.SCR_H - buttons[buttonsIds.BUTTON_BACK.value].height() / 2.0f - 5));			
						
			// The about panel spans 480 by 280 from y 15. Its single text is built on each entry,
			// because leaving the state clears it.
			_aboutContainer.setPosition(new CGPoint(0, 15));
			_aboutContainer.setSize(new CGSize(480, 280));
			
			// Fills the localized template with fixed numbers and REVISION, then collapses each
			// double line break into a single one.
			String[] _AboutcontainerText = {
						String.format(TextDepot.instance().string(TextDepot.TEXT_ABOUT_TEXT), 1, 0, REVISION, 2010).replace("\n\n", "\n")
			};
			int[] _containerFonts = {
					FontDepot.FontIds.FONT_DEFAULT.id()
			};
			
			_aboutContainer.setTexts(gl, _AboutcontainerText, 1, _containerFonts);			
			
			// These image ids are the same logo ids that draw uses on the main screen, chosen by
			// build.
			if (AndroidMedievalActivity.LITE_VERSION)
				_aboutContainer.addImage(722, 160, 10, 160, 48);
			else
				_aboutContainer.addImage(721, 160, 10, 160, 48);
			_aboutContainer.setVisible(true);
		}
		else if (state == menuStates.MENU_STATE_SELECT_SLOT.value)
		{
			_headerText = TextDepot.instance().string(TextDepot.TEXT_SELECT_GAME_SLOT);
									
			// Slot buttons are resized to 176 by 128 here, before the grid math below, because
			// that math reads their height and width; this loop has to run first.
			for (int i = 0; i < 4; i++)
			{	
				buttons[buttonsIds.BUTTON_SLOT1.value + i].setTextureId(40);
				buttons[buttonsIds.BUTTON_SLOT1.value + i].setSize(new CGSize(176, 128));
				
				ThumbButton thumbButton = (ThumbButton)buttons[buttonsIds.BUTTON_SLOT1.value + i];
				// Tells each thumbnail which slot number, 1 to 4, it stands for.
				thumbButton.setGameSlot(i + 1);
			}
			
			int colButtons, delta_X, delta_Y, firstX, firstY, deltaX, deltaY;
			
			delta_Y = 0;
			delta_X = 10;
							
			if (iPadBuild)
			{
				delta_Y += 30;
				delta_X += 70;
			}			
		
			colButtons=2;
			
			int colButtonsX = 2;
			int colButtonsY = 2;
			
			// Centres two rows of slots plus the Back button, then adds 22. delta_Y is 0 unless
			// the layout flag is set, so the rows touch.
			firstY = (int)((GameView.SCR_H - colButtonsY * buttons[buttonsIds.BUTTON_SLOT1.value].height() - delta_Y * (colButtons -1)- buttons[buttonsIds.BUTTON_BACK.value].height() - delta_Y)/ 2.0f + buttons[buttonsIds.BUTTON_SLOT1.value].height() /2.0f) + 22;
			deltaY = (int)( buttons[buttonsIds.BUTTON_SLOT1.value].height() + delta_Y);
						
			// Centres two columns. With width 176, gap 10 and screen width 480, (480 - 352 - 10) /
			// 2 + 88 = 147 and deltaX is 186, so the columns sit at 147 and 333.
			firstX = (int)((GameView.SCR_W - colButtonsX * buttons[buttonsIds.BUTTON_SLOT1.value].width() - delta_X * (colButtons -1))/ 2.0f + buttons[buttonsIds.BUTTON_SLOT1.value].width() /2.0f);
			deltaX = (int)( buttons[buttonsIds.BUTTON_SLOT1.value].width() + delta_X);
			
			firstY-=5;
			
			// Walks the 2 by 2 grid row by row. Cell (j, i) is button BUTTON_SLOT1 + j*2 + i and
			// stored slot j*2 + i + 1, so the bottom-right cell is slot 4.
			for (int j = 0; j < colButtonsY; j++)
			for (int i = 0; i < colButtonsX; i++)
			{
				buttons[buttonsIds.BUTTON_SLOT1.value + j * colButtonsX + i].setVisible(true);				
				buttons[buttonsIds.BUTTON_SLOT1.value + j * colButtonsX + i].setPosition(i * deltaX + firstX, j * deltaY + firstY);
				
				// A slot whose slotNCanResume flag is non-zero shows its saved name, or a dash
				// placeholder if none is stored, and is marked not empty; other slots show the
				// localized Empty label.
				if (RMSDepot.instance().loadInt(String.format("slot%dCanResume", j * colButtonsX + i + 1), 0) != 0)
				{
					buttons[buttonsIds.BUTTON_SLOT1.value + j * colButtonsX + i].setText(RMSDepot.instance().loadString(String.format("slot%dName", j * colButtonsX + i + 1), "-----"));
										
					ThumbButton thumbButton = (ThumbButton)buttons[buttonsIds.BUTTON_SLOT1.value + j * colButtonsX + i];
					thumbButton.setEmpty(false);					
				}
				else 
				{
					ThumbButton thumbButton = (ThumbButton)buttons[buttonsIds.BUTTON_SLOT1.value + j * colButtonsX + i];
					thumbButton.setEmpty(true);			
					buttons[buttonsIds.BUTTON_SLOT1.value + j * colButtonsX + i].setText(TextDepot.instance().string(TextDepot.TEXT_EMPTY));
				}
				
				buttons[buttonsIds.BUTTON_SLOT1.value + j * colButtonsX + i].setTexturePressedId(41);			
				buttons[buttonsIds.BUTTON_SLOT1.value + j * colButtonsX + i].setSize(new CGSize(176, 128));
			}
			
			buttons[buttonsIds.BUTTON_BACK.value].setVisible(true);			
			// Back goes 45 pixels above the point two rows below firstY, which puts it under the
			// grid.
			buttons[buttonsIds.BUTTON_BACK.value].setPosition(GameView.SCR_W/2,colButtonsY * deltaY + firstY - 45);
		}
		else if (state == menuStates.MENU_STATE_FULL_VERSION.value)
		{
			_headerText = TextDepot.instance().string(TextDepot.TEXT_GET_FULL_VERSION);					
			
			buttons[buttonsIds.BUTTON_BUY_NOW.value].setVisible(true);		
			buttons[buttonsIds.BUTTON_BUY_NOW.value].setPosition(GameView.SCR_W/2, 80);
			
			buttons[buttonsIds.BUTTON_BACK.value].setVisible(true);		
			buttons[buttonsIds.BUTTON_BACK.value].setPosition(GameView.SCR_W/2, 295);
		}
		else if (state == menuStates.MENU_STATE_AARKI_CREDITS.value)
		{
			// The header is a fixed English string here.
			_headerText = "Unlock Medieval";					
			
			buttons[buttonsIds.BUTTON_GET_MORE_CREDITS.value].setVisible(true);		
			buttons[buttonsIds.BUTTON_GET_MORE_CREDITS.value].setPosition(GameView.SCR_W/2, 80);
			
			buttons[buttonsIds.BUTTON_BACK.value].setVisible(true);		
			buttons[buttonsIds.BUTTON_BACK.value].setPosition(GameView.SCR_W/2, 295);
		}
		else if (state == menuStates.MENU_STATE_UNLOCKED.value)
		{
			_headerText = "";
			
			// This screen offers only the way back to the main menu.
			buttons[buttonsIds.BUTTON_MAIN_MENU.value].setVisible(true);		
			buttons[buttonsIds.BUTTON_MAIN_MENU.value].setPosition(GameView.SCR_W/2, 295);			
		}
	}
	
	/**
	 * Loads the twenty help strings into a 450 by 210 help panel. The help branch of setMenuState
	 * never sets texts, so this must run before help is shown, and again after a language change
	 * if the panel is to follow it.
	 */
	public void initHelpContainer(GL10 gl)
	{
		_helpContainer.setSize(new CGSize(450,210));
			
		String[] _containerText = {
				TextDepot.instance().string(TextDepot.TEXT_HELP_1),
				TextDepot.instance().string(TextDepot.TEXT_HELP_2),
				TextDepot.instance().string(TextDepot.TEXT_HELP_3),
				TextDepot.instance().string(TextDepot.TEXT_HELP_4),
				TextDepot.instance().string(TextDepot.TEXT_HELP_5),
				TextDepot.instance().string(TextDepot.TEXT_HELP_6),				
				TextDepot.instance().string(TextDepot.TEXT_HELP_7),
				TextDepot.instance().string(TextDepot.TEXT_HELP_8),
				TextDepot.instance().string(TextDepot.TEXT_HELP_9),
				TextDepot.instance().string(TextDepot.TEXT_HELP_10),
				TextDepot.instance().string(TextDepot.TEXT_HELP_11),
				TextDepot.instance().string(TextDepot.TEXT_HELP_12),
				TextDepot.instance().string(TextDepot.TEXT_HELP_13),
				TextDepot.instance().string(TextDepot.TEXT_HELP_14),
				TextDepot.instance().string(TextDepot.TEXT_HELP_15),
				TextDepot.instance().string(TextDepot.TEXT_HELP_16),
				TextDepot.instance().string(TextDepot.TEXT_HELP_17),
				TextDepot.instance().string(TextDepot.TEXT_HELP_18),
				TextDepot.instance().string(TextDepot.TEXT_HELP_19),
				TextDepot.instance().string(TextDepot.TEXT_HELP_20)
		};
			
		// Fonts pair with texts by index: even entries use the biggest font and odd ones the
		// default, which gives heading and body pairs. Both arrays must hold the 20 entries passed
		// to setTexts.
		int[] _containerFontsiPhone = {
				FontDepot.FontIds.FONT_BIGGEST.id(),
				FontDepot.FontIds.FONT_DEFAULT.id(),
				FontDepot.FontIds.FONT_BIGGEST.id(),
				FontDepot.FontIds.FONT_DEFAULT.id(),
				FontDepot.FontIds.FONT_BIGGEST.id(),
				FontDepot.FontIds.FONT_DEFAULT.id(),
				FontDepot.FontIds.FONT_BIGGEST.id(),
				FontDepot.FontIds.FONT_DEFAULT.id(),
				FontDepot.FontIds.FONT_BIGGEST.id(),
				FontDepot.FontIds.FONT_DEFAULT.id(),
				FontDepot.FontIds.FONT_BIGGEST.id(),
				FontDepot.FontIds.FONT_DEFAULT.id(),
				FontDepot.FontIds.FONT_BIGGEST.id(),
				FontDepot.FontIds.FONT_DEFAULT.id(),
				FontDepot.FontIds.FONT_BIGGEST.id(),
				FontDepot.FontIds.FONT_DEFAULT.id(),
				FontDepot.FontIds.FONT_BIGGEST.id(),
				FontDepot.FontIds.FONT_DEFAULT.id(),
				FontDepot.FontIds.FONT_BIGGEST.id(),
				FontDepot.FontIds.FONT_DEFAULT.id()
		};		
		
		for (int i = 0; i < _containerText.length; i++)
		{
			Log.d("Menu", "HELP TEXT=" + _containerText[i]);
		}
		
		_helpContainer.setTexts(gl, _containerText, 20, _containerFontsiPhone);
	}
	
	/**
	 * Paints one frame back to front: the background with optional torches and logo, then the
	 * header, the help or about panel, the buy text, every button, and last a full-screen overlay
	 * of strength 255 - _alpha that produces the fade.
	 */
	public void draw(GL10 gl)
	{
		// The main, options and option sub-states use the main-menu background with torches; every
		// other state uses the plain background.
		if ((_menuState == menuStates.MENU_STATE_OPTIONS_LANGUAGE_B.value) || (_menuState == menuStates.MENU_STATE_OPTIONS_LANGUAGE_A.value) || 
				(_menuState == menuStates.MENU_STATE_MAIN.value) || (_menuState == menuStates.MENU_STATE_OPTIONS.value) || 
				(_menuState == menuStates.MENU_STATE_OPTIONS_SOUND_ON.value) ||
				(_menuState == menuStates.MENU_STATE_OPTIONS_SOUND_OFF.value) || (_menuState == menuStates.MENU_STATE_OPTIONS_MUSIC_ON.value) || 
				(_menuState == menuStates.MENU_STATE_OPTIONS_MUSIC_OFF.value) ||  (_menuState == menuStates.MENU_STATE_MODE_LEFT.value) || (_menuState == menuStates.MENU_STATE_MODE_RIGHT.value) ||
				(_menuState== menuStates.MENU_STATE_MODE_SHOOT1.value) ||
				(_menuState== menuStates.MENU_STATE_MODE_SHOOT2.value) ||
				(_menuState== menuStates.MENU_STATE_MODE_SHOOT3.value))
		{		
			TextureDepot.getInstance().getTexture(gl, TextureDepot.textureIds.TEXTURE_MAIN_MENU_BACKGROUND.value).drawInRect(gl, gameView.SCREEN_RECT);
			// animated torch flames on both sides of the main menu
			if (flameIndex < 30)
			{			
				// Each torch glow has an alpha that rises from 0 at frame 0 to 1 at frame 15 and
				// falls back to 0 at 30, plus a random jitter of -0.12 to +0.12. At frame 5 the
				// base is (15 - 10) / 15 = 0.33. Frames 30 to 45 draw no flame, which leaves a
				// pause before step wraps the index.
				TextureDepot.getInstance().getAtlas(gl, 0).drawAtlas(gl, 719, new CGRect(21, 218, 48, 48), (float)(( 15 - Math.abs(flameIndex - 15)) / 15.0 + (new Random().nextInt(7) - 3) / 25.0));			
				TextureDepot.getInstance().getAtlas(gl, 0).drawAtlas(gl, 720, new CGRect(411, 218, 48, 48), (float)(( 15 - Math.abs(flameIndex - 15)) / 15.0 + (new Random().nextInt(7) - 3) / 25.0));			
				// The flame sprite for the frame, ids 784 to 813, is drawn 5 pixels above the glow
				// on both sides.
				TextureDepot.getInstance().getAtlas(gl, 0).drawAtlas(gl, flameIndex + 784, new CGRect(21, 213, 48, 48), 1);
				TextureDepot.getInstance().getAtlas(gl, 0).drawAtlas(gl, flameIndex + 784, new CGRect(411, 213, 48, 48), 1);
			}
		}
		else TextureDepot.getInstance().getTexture(gl, TextureDepot.textureIds.TEXTURE_BACKGROUND.value).drawInRect(gl, gameView.SCREEN_RECT);
		
		if (_menuState == menuStates.MENU_STATE_MAIN.value)
		{
			if (AndroidMedievalActivity.LITE_VERSION)
			{
				// The logo id depends on the build, matching the image the about panel adds.
				TextureDepot.getInstance().getAtlas(gl, 0).drawAtlas(gl, 722, new CGRect(160, 5, 160, 48), 1);
			}
			else 
			{
				TextureDepot.getInstance().getAtlas(gl, 0).drawAtlas(gl, 721, new CGRect(160, 5, 160, 48), 1);
			}
		}
		
		drawMenuHeader(gl);
		
		if (_menuState == menuStates.MENU_STATE_HELP.value)
		{
			_helpContainer.draw(gl);
			
			// Thin strips at y 33 and 249 frame the help panel, which spans y 40 to 250.
			TextureDepot.getInstance().getAtlas(gl, 1).drawAtlas(gl, 7, new CGRect(20, 33, 440, 8), 1);
			TextureDepot.getInstance().getAtlas(gl, 1).drawAtlas(gl, 6, new CGRect(20, 249, 440, 8), 1);
		}
		if (_menuState == menuStates.MENU_STATE_ABOUT.value)
		{			
			_aboutContainer.draw(gl);						
		}
		
		if (_menuState == menuStates.MENU_STATE_FULL_VERSION.value)
		{		
			Font font = FontDepot.getInstance().getFont(gl, FontDepot.FontIds.FONT_DEFAULT.id());
			
			// The full-version screen draws its explanatory text near the top, wrapped to 480
			// pixels.
			font.drawText(gl, TextDepot.instance().string(TextDepot.TEXT_BUY_NOW), new CGPoint(GameView.SCR_W / 2, 40), 480, Font.FontAnchor.TOP.value() | Font.FontAnchor.HCENTER.value(), Font.FontAnchor.HCENTER.value());
		}
		
		// Buttons are drawn in index order, so where two overlap the higher index is painted over
		// the lower.
		for (int i = 0; i < buttonsIds.buttonsCount.value; i++)
		{
			buttons[i].draw(gl);
		}
		
		// At 255 no overlay is drawn; at 200 it is drawn with a value of 55.
		if (_alpha < 255)
		{
			DrawUtils.getInstance().drawRect(gl, new CGRect(0, 0, GameView.SCR_W, GameView.SCR_H), 255 - _alpha);
		}
	}
	
	/**
	 * Draws _headerText centred at the top: the difficulty screen uses y 14 and width 400, the
	 * slot screen y 3 and the full 480 width, and the other screens y 8 and width 400.
	 */
	private void drawMenuHeader(GL10 gl)
	{
		if (!"".equals(_headerText))
		{
			Font font = FontDepot.getInstance().getFont(gl, FontDepot.FontIds.FONT_DEFAULT.id());
			
			if (_menuState != menuStates.MENU_STATE_SELECT_SLOT.value)
			{
				if (_menuState == menuStates.MENU_STATE_SELECT_HARD_LEVEL.value)
					font.drawText(gl, _headerText, new CGPoint(GameView.SCR_W / 2, 14), 400, Font.FontAnchor.TOP.value() | Font.FontAnchor.HCENTER.value(), Font.FontAnchor.HCENTER.value());
				else 
					font.drawText(gl, _headerText, new CGPoint(GameView.SCR_W / 2, 8), 400, Font.FontAnchor.TOP.value() | Font.FontAnchor.HCENTER.value(), Font.FontAnchor.HCENTER.value());				
			}
			else 
			{
				font.drawText(gl, _headerText, new CGPoint(GameView.SCR_W / 2, 3), 480, Font.FontAnchor.TOP.value() | Font.FontAnchor.HCENTER.value(), Font.FontAnchor.HCENTER.value());
			}
		}
	}	
	
	/**
	 * Passes the touch start to every button and, on the help or about screen only, to that panel.
	 */
	public void handleTouchBegin(float x, float y, int touchHash)
	{			
		Log.d("Menu", "TOUCH BEGIN " + x + " " + y);
		
		for (int i = 0; i < buttonsIds.buttonsCount.value; i++)
		{
			buttons[i].handleTouchBegin(x, y, touchHash);
		}	
		
		if (_menuState == menuStates.MENU_STATE_HELP.value)
		{
			_helpContainer.handleTouchBegin(x, y, touchHash);
		}

		if (_menuState == menuStates.MENU_STATE_ABOUT.value)
		{
			_aboutContainer.handleTouchBegin(x, y, touchHash);
		}
	}
	
	/**
	 * Moves go only to the scroll panels; buttons never receive drag events.
	 */
	public void handleTouchMoved(float x, float y, int touchHash)
	{
		Log.d("Menu", "TOUCH MOVED " + x + " " + y);
		
		if (_menuState == menuStates.MENU_STATE_HELP.value)
		{
			_helpContainer.handleTouchMoved(x, y, touchHash);
		}

		if (_menuState == menuStates.MENU_STATE_ABOUT.value)
		{
			_aboutContainer.handleTouchMoved(x, y, touchHash);
		}	
	}
	
	/**
	 * Touch end goes to every button; step later polls each button's wasClicked to act on clicks.
	 */
	public void handleTouchEnd(float x, float y, int touchHash)
	{		
		Log.d("Menu", "TOUCH ENDED " + x + " " + y);
		
		for (int i = 0; i < buttonsIds.buttonsCount.value; i++)
		{
			buttons[i].handleTouchEnd(x, y, touchHash);
		}	
		
		if (_menuState == menuStates.MENU_STATE_HELP.value)
		{
			_helpContainer.handleTouchEnd(x, y, touchHash);
		}

		if (_menuState == menuStates.MENU_STATE_ABOUT.value)
		{
			_aboutContainer.handleTouchEnd(x, y, touchHash);
		}
	}
	
	/**
	 * Advances one frame of a screen change and returns true only on the frame the change
	 * completes. It records newStage and locks input. While the target differs from the current
	 * state, it lowers _alpha toward 0, and a call that finds alpha already at 0 runs
	 * setMenuState, which makes the two states equal. Later calls raise alpha to 255, and the call
	 * that finds 255 unlocks. If the states are equal and alpha is 255, one call locks and
	 * unlocks.
	 */
	private boolean changeStaged(GL10 gl, int newStage)
	{	
		boolean result = false;
			
		_nextStage = newStage;
		menuLock = true;
		
		if (_nextStage != _menuState)
		{
			// fade out, then switch state
			if (_alpha > 0)
			{
				// If FADE_STEP were 51, alpha would go 255, 204, 153, 102, 51, 0 over five calls,
				// and the sixth call would switch the layout.
				_alpha -= Consts.FADE_STEP;
				if (_alpha < 0)
				{
					_alpha = 0;
				}
			}			
			else
			{				
				// While the full-version screen is current, the fade-out ends by applying that
				// same screen again rather than newStage.
				if (_menuState == menuStates.MENU_STATE_FULL_VERSION.value)
				{
					setMenuState(gl, _menuState);
				}
				else
				{
					setMenuState(gl, newStage);									
				}
			}			
		}
		else
		{
			// fade in, then unlock
			if (_alpha < 255)
			{
				_alpha += Consts.FADE_STEP;
				if (_alpha > 255)
				{
					_alpha = 255;
				}
			}
			else			
			{
				menuLock = false;
				result = true;
			}			
		}		
		
		return result;
	}
	
	/**
	 * Per-frame update: moves the torch animation, then handles input while unlocked or pushes the
	 * running transition on while locked. Clicks are polled in button index order, and each click
	 * handler calls changeStaged once to start a fade; the later frames of that fade come from the
	 * locked branch.
	 */
	public void step(GL10 gl, int currentStep)
	{
		// The torch frame advances only on even steps, so if currentStep rises by one per frame,
		// the 46-frame cycle takes 92 steps.
		if (currentStep % 2 == 0)
		{
			flameIndex++;			
		}
		
		if (flameIndex > 45)
		{
			flameIndex = 0;
		}
		
		if (!menuLock)
		{
			// Buttons and panels tick only while unlocked, so they do not advance during a fade.
			for (int i = 0; i < buttonsIds.buttonsCount.value; i++)
			{
				buttons[i].step(currentStep);
			}			
			
			if (_menuState == menuStates.MENU_STATE_HELP.value)
			{
				_helpContainer.step(currentStep);
			}
			
			if (_menuState == menuStates.MENU_STATE_ABOUT.value)
			{
				_aboutContainer.step(currentStep);
			}
			
			for (int i = 0; i < buttonsIds.buttonsCount.value; i++)
			{				
				if (buttons[i].wasClicked())
				{
					// Play and Load both set _load and go to slot selection; startGame clears
					// _load when the chosen slot has nothing saved, so Play on a saved slot loads
					// it.
					if (i == buttonsIds.BUTTON_PLAY.value)
					{
						_load = true;
						changeStaged(gl, menuStates.MENU_STATE_SELECT_SLOT.value);
					}
					else if (i == buttonsIds.BUTTON_LOAD.value)
					{
						_load = true;
						changeStaged(gl, menuStates.MENU_STATE_SELECT_SLOT.value);
					}
					else if (i == buttonsIds.BUTTON_RESUME.value)
					{
						changeStaged(gl, menuStates.MENU_STATE_RESUME_GAME.value);
					}
					else if (i == buttonsIds.BUTTON_HELP.value)
					{
						changeStaged(gl, menuStates.MENU_STATE_HELP.value);
					}
					else if (i == buttonsIds.BUTTON_ABOUT.value)
					{
						changeStaged(gl, menuStates.MENU_STATE_ABOUT.value);
					}
					else if (i == buttonsIds.BUTTON_OPTIONS.value)
					{
						changeStaged(gl, menuStates.MENU_STATE_OPTIONS.value);
					}								
					else if (i == buttonsIds.BUTTON_SOUND_ON.value)
					{
						// Each sound or music click flips the setting and moves to the sub-state
						// that shows the opposite button in the shared options layout.
						SoundDepot.instance().setSoundEnabled(false);
						changeStaged(gl, menuStates.MENU_STATE_OPTIONS_SOUND_OFF.value);
					}
					else if (i == buttonsIds.BUTTON_SOUND_OFF.value)
					{
						SoundDepot.instance().setSoundEnabled(true);
						changeStaged(gl, menuStates.MENU_STATE_OPTIONS_SOUND_ON.value);
					}
					else if (i == buttonsIds.BUTTON_MUSIC_ON.value)
					{
						SoundDepot.instance().setMusicEnabled(false);
						changeStaged(gl, menuStates.MENU_STATE_OPTIONS_MUSIC_OFF.value);
					}
					else if (i == buttonsIds.BUTTON_MUSIC_OFF.value)
					{
						SoundDepot.instance().setMusicEnabled(true);
						changeStaged(gl, menuStates.MENU_STATE_OPTIONS_MUSIC_ON.value);
					}	
					else if (i == buttonsIds.BUTTON_MODE_LEFT.value)
					{
						// The field changes before the fade starts because setMenuState reads it
						// at the end of the fade-out to pick the button; the value is then saved
						// and flushed.
						_leftyMode = 0;
						changeStaged(gl, menuStates.MENU_STATE_MODE_RIGHT.value);
						
						RMSDepot.instance().saveInt(_leftyMode, "LeftyMode");
						RMSDepot.instance().synchronize();
					}
					else if (i == buttonsIds.BUTTON_MODE_RIGHT.value)
					{
						_leftyMode = 1;
						changeStaged(gl, menuStates.MENU_STATE_MODE_LEFT.value);
						
						RMSDepot.instance().saveInt(_leftyMode, "LeftyMode");
						RMSDepot.instance().synchronize();
					}	
					else if (i == buttonsIds.BUTTON_SHOOT_TYPE1.value)
					{
						// Fire mode cycles 0 to 1 to 2 and back to 0, and each click targets the
						// SHOOT state that shows the button for the new mode.
						_shootType = 1;
						
						changeStaged(gl, menuStates.MENU_STATE_MODE_SHOOT2.value);
						
						RMSDepot.instance().saveInt(_shootType, "shootType");
						RMSDepot.instance().synchronize();
					}	
					else if (i == buttonsIds.BUTTON_SHOOT_TYPE2.value)
					{
						_shootType = 2;
						changeStaged(gl, menuStates.MENU_STATE_MODE_SHOOT3.value);
						
						RMSDepot.instance().saveInt(_shootType, "shootType");
						RMSDepot.instance().synchronize();
					}	
					else if (i == buttonsIds.BUTTON_SHOOT_TYPE3.value)
					{
						_shootType = 0;
						changeStaged(gl, menuStates.MENU_STATE_MODE_SHOOT1.value);
						
						RMSDepot.instance().saveInt(_shootType, "shootType");
						RMSDepot.instance().synchronize();
					}	
					else if (i == buttonsIds.BUTTON_BACK.value)
					{
						// Back switches the layout at once with setMenuState, so the next
						// changeStaged sees equal states and, with alpha at 255, unlocks in the
						// same call without a fade. From the credits screen it returns to the
						// full-version screen, and from anywhere else to the main menu.
						if(_menuState ==  menuStates.MENU_STATE_AARKI_CREDITS.value){
							setMenuState(gl, menuStates.MENU_STATE_FULL_VERSION.value);
							changeStaged(gl, menuStates.MENU_STATE_FULL_VERSION.value);
						}
						else {						
							setMenuState(gl, menuStates.MENU_STATE_MAIN.value);
							changeStaged(gl, menuStates.MENU_STATE_MAIN.value);
						}
					}
					else if (i == buttonsIds.BUTTON_DIFFICULTY_HARD.value)
					{
						// Difficulty buttons store the level and go to START_GAME, which has no
						// layout here, so the screen empties and getHardLevel returns the stored
						// level.
						_hardLevel = Consts.DIFFICULTY.DIFF_HARD.value;								
						changeStaged(gl, menuStates.MENU_STATE_START_GAME.value);
	
					}
					else if (i == buttonsIds.BUTTON_DIFFICULTY_NORMAL.value)
					{
						_hardLevel = Consts.DIFFICULTY.DIFF_NORMAL.value;
						
						changeStaged(gl, menuStates.MENU_STATE_START_GAME.value);
						
						
					}
					else if (i == buttonsIds.BUTTON_DIFFICULTY_EASY.value)
					{
						_hardLevel = Consts.DIFFICULTY.DIFF_EASY.value;
						changeStaged(gl, menuStates.MENU_STATE_START_GAME.value);
						
					}
					else if (i == buttonsIds.BUTTON_DIFFICULTY_CHEAT.value)
					{
						_hardLevel = Consts.DIFFICULTY.DIFF_CHEAT.value;
						changeStaged(gl, menuStates.MENU_STATE_START_GAME.value);				
					}		
					else if (i == buttonsIds.BUTTON_LANGUAGE.value)
					{
						// Moves to the next language and alternates between LANGUAGE_A and
						// LANGUAGE_B, so the target always differs from the current state. A
						// repeated target would skip setMenuState, and the labels would stay in
						// the old language.
						TextDepot.instance().nextLanguage();
						if(_menuState == menuStates.MENU_STATE_OPTIONS_LANGUAGE_A.value){
							changeStaged(gl, menuStates.MENU_STATE_OPTIONS_LANGUAGE_B.value);
						}
						else {
							changeStaged(gl, menuStates.MENU_STATE_OPTIONS_LANGUAGE_A.value);
						}
					}
					else if ((i == buttonsIds.BUTTON_SLOT1.value) ||
							 (i == buttonsIds.BUTTON_SLOT2.value) ||
							 (i == buttonsIds.BUTTON_SLOT3.value) ||
							 (i == buttonsIds.BUTTON_SLOT4.value))
					{				
						
						// When isClearLevel is true, the slot number is stored first for the Yes
						// handler, and a slot with a save asks for confirmation while an empty one
						// starts at once; otherwise the slot starts directly.
						if (buttons[i].isClearLevel())
						{
							_gameSlot = i - buttonsIds.BUTTON_SLOT1.value + 1;							
							
							// Concatenation builds the same key the formatted calls use elsewhere;
							// slot 3 gives slot3CanResume.
							if (RMSDepot.instance().loadInt("slot" + _gameSlot + "CanResume", 0) == 0)
								startGame(gl, i - buttonsIds.BUTTON_SLOT1.value + 1);
							else changeStaged(gl, menuStates.MENU_STATE_CONFIRM_CLEAR_SLOT.value);
						}
						else startGame(gl, i - buttonsIds.BUTTON_SLOT1.value + 1);						
					}
					else if (i==buttonsIds.BUTTON_YES.value)
					{						
						// Zeroes this slot's resume flag and counters plus the global CanResume
						// flag, writes them out, and returns to slot selection, where the slot
						// then shows Empty.
						RMSDepot.instance().saveInt(0, String.format("slot%dCanResume", _gameSlot));
						RMSDepot.instance().saveInt(0,"CanResume");		
						RMSDepot.instance().saveInt(0, String.format("slot%dLoseFlagCounter", _gameSlot));		
						RMSDepot.instance().saveInt(0, String.format("slot%dKillCastle", _gameSlot));		
						RMSDepot.instance().saveInt(0, String.format("slot%dFlagCaptureCounter", _gameSlot));	
						
						RMSDepot.instance().synchronize();						
						
						changeStaged(gl, menuStates.MENU_STATE_SELECT_SLOT.value);						
					}	
					else if (i==buttonsIds.BUTTON_NO.value)
					{
						// No returns to the main menu from the exit prompt and to slot selection
						// from any other prompt, including the clear-slot one.
						if (_menuState == menuStates.MENU_STATE_EXIT_CONFIRMATION.value)
						{
							changeStaged(gl, menuStates.MENU_STATE_MAIN.value);
						}
						else changeStaged(gl, menuStates.MENU_STATE_SELECT_SLOT.value);						
					}
					else if (i == buttonsIds.BUTTON_LOAD_SAVED.value)
					{
						_load = true;
						startGame(gl,_gameSlot);
					}
					else if(i == buttonsIds.BUTTON_MORE_GAMES.value){					
						changeStaged(gl, menuStates.MENU_STATE_MORE_GAMES.value);
					}
					else if (i == buttonsIds.BUTTON_LANGUAGE_ENGLISH.value)
					{
						// Language indices 0 to 4 follow the button order English, Spanish,
						// French, German, Russian; the rebuilt main menu then shows the new texts.
						TextDepot.instance().setLanguage(0);
						changeStaged(gl, menuStates.MENU_STATE_MAIN.value);
					}
					else if (i == buttonsIds.BUTTON_LANGUAGE_SPANISH.value)
					{
						TextDepot.instance().setLanguage(1);
						changeStaged(gl, menuStates.MENU_STATE_MAIN.value);
					}
					else if (i == buttonsIds.BUTTON_LANGUAGE_FRENCH.value)
					{
						TextDepot.instance().setLanguage(2);
						changeStaged(gl, menuStates.MENU_STATE_MAIN.value);
					}
					else if (i == buttonsIds.BUTTON_LANGUAGE_GERMAN.value)
					{
						TextDepot.instance().setLanguage(3);
						changeStaged(gl, menuStates.MENU_STATE_MAIN.value);
					}
					else if (i == buttonsIds.BUTTON_LANGUAGE_RUSSIAN.value)
					{
						TextDepot.instance().setLanguage(4);
						changeStaged(gl, menuStates.MENU_STATE_MAIN.value);
					}
					else if (i==buttonsIds.BUTTON_RATE_ME.value)
					{
						// no action
					}
					else if (i==buttonsIds.BUTTON_FULL_VERSION.value)
					{
						changeStaged(gl, menuStates.MENU_STATE_FULL_VERSION.value);												
					}
					else if (i==buttonsIds.BUTTON_BUY_NOW.value)
					{
						// Opens a fixed web address with an ACTION_VIEW intent from the view's
						// context; no state change or fade follows.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, 				        	
								Uri.parse( "https://market.android.com/details?id=com.velvitec.medievalandroid"));
					 	       	gameView.getContext().startActivity(browserIntent);
					}
					else if (i==buttonsIds.BUTTON_UNLOCK_NOW.value)
					{
						// no action
					}
					else if (i==buttonsIds.BUTTON_MAIN_MENU.value)
					{
						changeStaged(gl, menuStates.MENU_STATE_MAIN.value);
					}
				}
			}
		}
		else 
		{
			// While locked, each frame continues the transition toward _nextStage. On the
			// full-version screen it targets the current state instead, which turns a started
			// fade-out back into a fade-in.
			if (_menuState == menuStates.MENU_STATE_FULL_VERSION.value)
			{
				changeStaged(gl, _menuState);
			}
			else changeStaged(gl, _nextStage);			
		}
	}
	
	/**
	 * Records the slot and forces _load off when that slot has no save, then goes to START_GAME to
	 * load a saved game or to difficulty selection for a new one. _selectedLevel is reset to 1 on
	 * every call.
	 */
	private void startGame(GL10 gl, int slot)
	{
		_gameSlot = slot;
		
		if(RMSDepot.instance().loadInt("slot" + _gameSlot + "CanResume", 0) == 0)
			_load=false;
		
		if (_load) 
		{				
			changeStaged(gl, menuStates.MENU_STATE_START_GAME.value);
		}		
		else 
		{
			changeStaged(gl, menuStates.MENU_STATE_SELECT_HARD_LEVEL.value);
		}
		
		_selectedLevel = 1;
	}
	
	public int getHardLevel()
	{
		return _hardLevel;
	}
	
	/**
	 * Slot 1 to 4 from the last slot pick; 0 before any pick.
	 */
	public int getGameSlot()
	{
		return _gameSlot;
	}
	
	public int getSelectedLevel()
	{
		return _selectedLevel;
	}
	
	/**
	 * Sets the fade level directly, where 0 covers the screen and 255 removes the overlay. A value
	 * below 255 is raised again only by changeStaged while menuLock is set.
	 */
	public void setAlpha(int alpha)
	{
		_alpha = alpha;
	}
	
	/**
	 * Integer screen ids whose value equals declaration order; _menuState and setMenuState compare
	 * the int, not the enum. START_GAME and RESUME_GAME have no layout branch in setMenuState.
	 */
	public enum menuStates {
		MENU_STATE_MAIN(0),
		MENU_STATE_OPTIONS(1),
		MENU_STATE_OPTIONS_SOUND_ON(2),
		MENU_STATE_OPTIONS_SOUND_OFF(3),
		MENU_STATE_OPTIONS_MUSIC_ON(4),
		MENU_STATE_OPTIONS_MUSIC_OFF(5),	
		MENU_STATE_OPTIONS_LANGUAGE_A(6),
		MENU_STATE_OPTIONS_LANGUAGE_B(7),
		MENU_STATE_SELECT_HARD_LEVEL(8),		
		MENU_STATE_MODE_LEFT(9),
		MENU_STATE_MODE_RIGHT(10),
		MENU_STATE_MODE_SHOOT1(11),
		MENU_STATE_MODE_SHOOT2(12),
		MENU_STATE_MODE_SHOOT3(13),	
		MENU_STATE_HELP(14),
		MENU_STATE_ABOUT(15),
		MENU_STATE_SELECT_SLOT(16),
		MENU_STATE_START_GAME(17),
		MENU_STATE_RESUME_GAME(18),
		MENU_STATE_CONFIRM_CLEAR_SLOT(19),
		MENU_STATE_COMING_SOON(20),
		MENU_STATE_LANGUAGE(21),
		MENU_STATE_EXIT_CONFIRMATION(22),
		MENU_STATE_MORE_GAMES(23),
		MENU_STATE_FULL_VERSION(24),
		MENU_STATE_AARKI_CREDITS(25),
		MENU_STATE_UNLOCKED(26);
		
		private menuStates(int value) { this.value = value;	}
		public final int value;
	}
}

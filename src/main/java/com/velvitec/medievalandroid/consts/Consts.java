/*
 * Shared constants: integer app-state codes, touch tolerances, counts and flags, two enums that
 * tie names to integer codes, and the string names used for app-state change intents.
 */
package com.velvitec.medievalandroid.consts;

public class Consts {

	final public static int STATE_SPLASH = 0;
	/**
	 * STATES repeats codes 0 to 4 with the same numbers, so value() matches these constants; codes
	 * 5 to 7 have no enum constant.
	 */
	final public static int STATE_AD = 1;
	final public static int STATE_MENU = 2;
	final public static int STATE_GAME = 3;
	final public static int STATE_LOADING_SCREEN = 4;
	final public static int STATE_INIT = 5;
	final public static int STATE_FULL_VERSION_MENU = 6;
	final public static int STATE_PROMO_VIDEO = 7;
	
	// touch tolerance for navigation buttons
	final public static int NAV_BUTTON_TOUCH_DELTA_X = 20; 
	final public static int NAV_BUTTON_TOUCH_DELTA_Y = 30; 

	final public static int HELP_PAGES_COUNT = 3;
	final public static int LEVELS_COUNT = 15;
	final public static int FADE_STEP = 35;

	final public static boolean HACK_MONEY = false;

	final public static boolean YES = true;
	/**
	 * Derived from YES, so NO is false.
	 */
	final public static boolean NO = !YES;
	
	public static enum STATES {
		STATE_SPLASH(0),
		STATE_AD(1),
		STATE_MENU(2),
		STATE_GAME(3),
		STATE_LOADING_SCREEN(4);
		
		public final int value;
		private STATES(int value){
			this.value = value;
		}
		public int value(){
			return value;
		}
	}
	public static enum DIFFICULTY {
		DIFF_NORMAL(0),
		DIFF_EASY(1),
		DIFF_HARD(2),
		DIFF_CHEAT(3);
		
		public final int value;
		private DIFFICULTY(int value){
			this.value = value;
		}
		public int value(){
			return value;
		}
		/**
		 * Scans values() in declaration order and returns the first constant whose code equals the
		 * argument, e.g. get(2) gives DIFF_HARD, while any unlisted code such as 4 returns null.
		 */
		public static DIFFICULTY get(int _difficulty){
			for(int i=0;i<DIFFICULTY.values().length;i++){
				if (_difficulty == DIFFICULTY.values()[i].value)
					return DIFFICULTY.values()[i];
			}
			return null;
		}
	}
	
	// intent action and extra name for app state changes
	final public static String APP_STATE_CHANGED = "app_state_changed";
	final public static String APP_STATE_INTENT_EXTRA = "app_state_intent_extra";


}

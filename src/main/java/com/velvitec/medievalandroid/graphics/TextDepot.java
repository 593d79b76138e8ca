/*
 * Loads every translatable string from the strings.csv asset once into a table indexed by language
 * and text id, and returns the entry for the current language by integer id. createSingleton must
 * run before instance(). It builds the table in the constructor, which also reads the saved
 * language choice through RMSDepot, so RMSDepot has to be usable before then. After that,
 * string(id) reads the table using the current language, while setLanguage and nextLanguage change
 * that language and store it back through RMSDepot. The TEXT_* constants are the ids that the
 * asset's second column must use.
 */
package com.velvitec.medievalandroid.graphics;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextDepot {

    /**
     * Ids 1 to 202 index the second dimension of strings. Each must match the id column of a row
     * in strings.csv, and an id with no row returns null from string.
     */
    public static final int TEXT_NO_MONEY = 1;
    public static final int TEXT_YES = 2;
    public static final int TEXT_NO = 3;
    public static final int TEXT_LEVEL_GOLD = 4;
    public static final int TEXT_EXIT_CONFIRMATION = 5;
    public static final int TEXT_RESTART_CONFIRMATION = 6;
    public static final int TEXT_GAME_PAUSE = 7;
    public static final int TEXT_LIKE_GAME = 8;
    public static final int TEXT_PLEASE_RATE = 9;
    public static final int TEXT_NO_THANKS = 10;
    public static final int TEXT_RATE_IT = 11;
    public static final int TEXT_PLAY = 12;
    public static final int TEXT_LOAD_GAME = 13;
    public static final int TEXT_RESUME = 14;
    public static final int TEXT_OPTIONS = 15;
    public static final int TEXT_HELP = 16;
    public static final int TEXT_ABOUT = 17;
    public static final int TEXT_MORE_GAMES = 18;
    public static final int TEXT_MUSIC_ON = 19;
    public static final int TEXT_MUSIC_OFF = 20;
    public static final int TEXT_SFX_ON = 21;
    public static final int TEXT_SFX_OFF = 22;
    public static final int TEXT_HARD = 23;
    public static final int TEXT_NORMAL = 24;
    public static final int TEXT_EASY = 25;
    public static final int TEXT_FAST_FIRE = 26;
    public static final int TEXT_LEFT_SIDE = 27;
    public static final int TEXT_RIGHT_SIDE = 28;
    public static final int TEXT_AUTO_FIRE = 29;
    public static final int TEXT_SHOW_ARC = 30;
    public static final int TEXT_DRAW_ARC = 31;
    public static final int TEXT_NEXT = 32;
    public static final int TEXT_PREVIOUSE = 33;
    public static final int TEXT_BACK = 34;
    public static final int TEXT_EMPTY = 35;
    public static final int TEXT_LOAD_SAVED = 36;
    public static final int TEXT_CLEAR_SLOT_CONFIRMATION = 37;
    public static final int TEXT_HELP_1 = 38;
    public static final int TEXT_HELP_2 = 39;
    public static final int TEXT_HELP_3 = 40;
    public static final int TEXT_HELP_4 = 41;
    public static final int TEXT_HELP_5 = 42;
    public static final int TEXT_HELP_6 = 43;
    public static final int TEXT_HELP_7 = 44;
    public static final int TEXT_HELP_8 = 45;
    public static final int TEXT_HELP_9 = 46;
    public static final int TEXT_HELP_10 = 47;
    public static final int TEXT_HELP_11 = 48;
    public static final int TEXT_HELP_12 = 49;
    public static final int TEXT_HELP_13 = 50;
    public static final int TEXT_HELP_14 = 51;
    public static final int TEXT_HELP_15 = 52;
    public static final int TEXT_HELP_16 = 53;
    public static final int TEXT_HELP_17 = 54;
    public static final int TEXT_HELP_18 = 55;
    public static final int TEXT_HELP_19 = 56;
    public static final int TEXT_HELP_20 = 57;
    public static final int TEXT_SELECT_GAME_MODE = 58;
    public static final int TEXT_SELECT_GAME_SLOT = 59;
    public static final int TEXT_ABOUT_TEXT = 60;
    public static final int TEXT_CONNECTING = 61;
    public static final int TEXT_CONNECTING_ERROR = 62;
    public static final int TEXT_MAIN_MENU = 63;
    public static final int TEXT_FAST = 64;
    public static final int TEXT_STATISTIC_DIFFICULTY = 65;
    public static final int TEXT_STATISTIC_MONEY = 66;
    public static final int TEXT_STATISTIC_KILLED = 67;
    public static final int TEXT_STATISTIC_BONUS = 68;
    public static final int TEXT_NEXT_LEVEL = 69;
    public static final int TEXT_FULL_VERSION = 70;
    public static final int TEXT_RESTART = 71;
    public static final int TEXT_LEVEL_GOLD_HUD = 72;
    public static final int TEXT_WEAPONS_MULTIFIRE = 73;
    public static final int TEXT_WEAPON_0_LEVEL_1 = 74;
    public static final int TEXT_WEAPON_1_LEVEL_1 = 75;
    public static final int TEXT_WEAPON_2_LEVEL_1 = 76;
    public static final int TEXT_WEAPON_3_LEVEL_1 = 77;
    public static final int TEXT_WEAPON_4_LEVEL_1 = 78;
    public static final int TEXT_WEAPON_5_LEVEL_1 = 79;
    public static final int TEXT_WEAPON_6_LEVEL_1 = 80;
    public static final int TEXT_WEAPON_7_LEVEL_1 = 81;
    public static final int TEXT_WEAPON_8_LEVEL_1 = 82;
    public static final int TEXT_WEAPON_9_LEVEL_1 = 83;
    public static final int TEXT_WEAPON_10_LEVEL_1 = 84;
    public static final int TEXT_WEAPON_11_LEVEL_1 = 85;
    public static final int TEXT_WEAPON_12_LEVEL_1 = 86;
    public static final int TEXT_WEAPON_13_LEVEL_1 = 87;
    public static final int TEXT_WEAPON_14_LEVEL_1 = 88;
    public static final int TEXT_WEAPON_15_LEVEL_1 = 89;
    public static final int TEXT_WEAPON_16_LEVEL_1 = 90;
    public static final int TEXT_WEAPON_17_LEVEL_1 = 91;
    public static final int TEXT_WEAPON_18_LEVEL_1 = 92;
    public static final int TEXT_WEAPON_0_LEVEL_2 = 93;
    public static final int TEXT_WEAPON_1_LEVEL_2 = 94;
    public static final int TEXT_WEAPON_2_LEVEL_2 = 95;
    public static final int TEXT_WEAPON_3_LEVEL_2 = 96;
    public static final int TEXT_WEAPON_4_LEVEL_2 = 97;
    public static final int TEXT_WEAPON_5_LEVEL_2 = 98;
    public static final int TEXT_WEAPON_6_LEVEL_2 = 99;
    public static final int TEXT_WEAPON_7_LEVEL_2 = 100;
    public static final int TEXT_WEAPON_8_LEVEL_2 = 101;
    public static final int TEXT_WEAPON_9_LEVEL_2 = 102;
    public static final int TEXT_WEAPON_10_LEVEL_2 = 103;
    public static final int TEXT_WEAPON_11_LEVEL_2 = 104;
    public static final int TEXT_WEAPON_12_LEVEL_2 = 105;
    public static final int TEXT_WEAPON_13_LEVEL_2 = 106;
    public static final int TEXT_WEAPON_14_LEVEL_2 = 107;
    public static final int TEXT_WEAPON_15_LEVEL_2 = 108;
    public static final int TEXT_WEAPON_16_LEVEL_2 = 109;
    public static final int TEXT_WEAPON_17_LEVEL_2 = 110;
    public static final int TEXT_WEAPON_18_LEVEL_2 = 111;
    public static final int TEXT_WEAPON_0_LEVEL_3 = 112;
    public static final int TEXT_WEAPON_1_LEVEL_3 = 113;
    public static final int TEXT_WEAPON_2_LEVEL_3 = 114;
    public static final int TEXT_WEAPON_3_LEVEL_3 = 115;
    public static final int TEXT_WEAPON_4_LEVEL_3 = 116;
    public static final int TEXT_WEAPON_5_LEVEL_3 = 117;
    public static final int TEXT_WEAPON_6_LEVEL_3 = 118;
    public static final int TEXT_WEAPON_7_LEVEL_3 = 119;
    public static final int TEXT_WEAPON_8_LEVEL_3 = 120;
    public static final int TEXT_WEAPON_9_LEVEL_3 = 121;
    public static final int TEXT_WEAPON_10_LEVEL_3 = 122;
    public static final int TEXT_WEAPON_11_LEVEL_3 = 123;
    public static final int TEXT_WEAPON_12_LEVEL_3 = 124;
    public static final int TEXT_WEAPON_13_LEVEL_3 = 125;
    public static final int TEXT_WEAPON_14_LEVEL_3 = 126;
    public static final int TEXT_WEAPON_15_LEVEL_3 = 127;
    public static final int TEXT_WEAPON_16_LEVEL_3 = 128;
    public static final int TEXT_WEAPON_17_LEVEL_3 = 129;
    public static final int TEXT_WEAPON_18_LEVEL_3 = 130;
    public static final int TEXT_WEAPON_0_LEVEL_4 = 131;
    public static final int TEXT_WEAPON_1_LEVEL_4 = 132;
    public static final int TEXT_WEAPON_2_LEVEL_4 = 133;
    public static final int TEXT_WEAPON_3_LEVEL_4 = 134;
    public static final int TEXT_WEAPON_4_LEVEL_4 = 135;
    public static final int TEXT_WEAPON_5_LEVEL_4 = 136;
    public static final int TEXT_WEAPON_6_LEVEL_4 = 137;
    public static final int TEXT_WEAPON_7_LEVEL_4 = 138;
    public static final int TEXT_WEAPON_8_LEVEL_4 = 139;
    public static final int TEXT_WEAPON_9_LEVEL_4 = 140;
    public static final int TEXT_WEAPON_10_LEVEL_4 = 141;
    public static final int TEXT_WEAPON_11_LEVEL_4 = 142;
    public static final int TEXT_WEAPON_12_LEVEL_4 = 143;
    public static final int TEXT_WEAPON_13_LEVEL_4 = 144;
    public static final int TEXT_WEAPON_14_LEVEL_4 = 145;
    public static final int TEXT_WEAPON_15_LEVEL_4 = 146;
    public static final int TEXT_WEAPON_16_LEVEL_4 = 147;
    public static final int TEXT_WEAPON_17_LEVEL_4 = 148;
    public static final int TEXT_WEAPON_18_LEVEL_4 = 149;
    public static final int TEXT_WEAPON_0_LEVEL_5 = 150;
    public static final int TEXT_WEAPON_1_LEVEL_5 = 151;
    public static final int TEXT_WEAPON_2_LEVEL_5 = 152;
    public static final int TEXT_WEAPON_3_LEVEL_5 = 153;
    public static final int TEXT_WEAPON_4_LEVEL_5 = 154;
    public static final int TEXT_WEAPON_5_LEVEL_5 = 155;
    public static final int TEXT_WEAPON_6_LEVEL_5 = 156;
    public static final int TEXT_WEAPON_7_LEVEL_5 = 157;
    public static final int TEXT_WEAPON_8_LEVEL_5 = 158;
    public static final int TEXT_WEAPON_9_LEVEL_5 = 159;
    public static final int TEXT_WEAPON_10_LEVEL_5 = 160;
    public static final int TEXT_WEAPON_11_LEVEL_5 = 161;
    public static final int TEXT_WEAPON_12_LEVEL_5 = 162;
    public static final int TEXT_WEAPON_13_LEVEL_5 = 163;
    public static final int TEXT_WEAPON_14_LEVEL_5 = 164;
    public static final int TEXT_WEAPON_15_LEVEL_5 = 165;
    public static final int TEXT_WEAPON_16_LEVEL_5 = 166;
    public static final int TEXT_WEAPON_17_LEVEL_5 = 167;
    public static final int TEXT_WEAPON_18_LEVEL_5 = 168;
    public static final int TEXT_RETURN = 169;
    public static final int TEXT_BUY = 170;
    public static final int TEXT_RATE_ME = 171;
    public static final int TEXT_YOU_LOSE = 172;
    public static final int TEXT_YOU_WIN = 173;
    public static final int TEXT_LOADING = 174;
    public static final int TEXT_DRAG_FIRE_TIPS = 175;
    public static final int TEXT_AUTO_FIRE_TIPS = 176;
    public static final int TEXT_SHOW_ARC_TIPS = 177;
    public static final int TEXT_HEAL_CASTLE_TIPS = 178;
    public static final int TEXT_YOU_CAN_CHANGE_FIRING_TYPE = 179;

    public static final int TEXT_BUTTON_HOME = 180;
    public static final int TEXT_BUTTON_PAUSE = 181;
    public static final int TEXT_BUTTON_UPGRADES = 182;
    public static final int TEXT_BUTTON_RESTART = 183;
    public static final int TEXT_BUTTON_PLAY = 184;
    public static final int TEXT_LEVEL_NO = 185;
    public static final int TEXT_BUTTON_FULL_SCREEEN = 186;
    public static final int TEXT_BUTTON_WINDOW = 187;
    public static final int TEXT_BUTTON_CLOSE = 188;
    public static final int TEXT_EXITGAME_CONFIRMATION = 189;
    public static final int TEXT_BUY_NOW = 190;
    public static final int TEXT_UNLOCK_NOW = 191;
    public static final int TEXT_CREDITS = 192;
    public static final int TEXT_REQUIRED_CREDITS = 193;
    public static final int TEXT_BUTTON_GET_CREDITS = 194;
    public static final int TEXT_BUTTON_BUY_NOW = 195;
    public static final int TEXT_BUTTON_UNLOCK_NOW = 196;
    public static final int TEXT_GET_FULL_VERSION = 197;
    public static final int TEXT_GET_MEDIEVAL = 198;
    public static final int TEXT_ELIGIBLE_FOR_UPGRADE = 199;
    public static final int TEXT_BUTTON_ELIGIBLE = 200;
    public static final int TEXT_OR = 201;
    public static final int TEXT_UNLOCKED = 202;

    /**
     * One past the highest id (202), so it sizes the id dimension of strings. A new id must stay
     * below this value, or storing its asset row throws ArrayIndexOutOfBoundsException in the
     * constructor.
     */
    public static final int TEXT_COUNT = 203;
    /**
     * Text id of each language's own name. The same 0 serves as the default language and as the
     * wrap target in nextLanguage.
     */
    public static final int TEXT_LANGUAGE = 0;

    /**
     * Number of language columns each asset row carries after the label and the id. It sizes the
     * language dimension of strings and is the bound at which nextLanguage wraps.
     */
    public static final int TEXT_LANGUAGES = 5;

    /**
     * Set once by createSingleton and never cleared, so the loaded table lives as long as the
     * class does.
     */
    private static TextDepot instance;

    /**
     * Singleton static initializer
     */
    public static TextDepot createSingleton(Context context) throws IOException {
        // Only the first successful call builds the table; later calls return the same object and
        // ignore their context. If the constructor throws, instance stays null and the next call
        // tries again.
        if (instance == null) instance = new TextDepot(context);
        return instance;
    }

    /**
     * Throws RuntimeException rather than returning null when called before createSingleton.
     */
    public static TextDepot instance() {
        if (instance == null)
            throw new RuntimeException("must call public static TextDepot createSingleton(Context context) throws IOException first!");
        return instance;
    }
    /**
     * Indexed as strings[language][textId]. Slots whose id has no row in the asset stay null.
     */
    private String[][] strings;
    /**
     * Row index into strings for every lookup. nextLanguage keeps it in 0..TEXT_LANGUAGES-1, but
     * setLanguage stores whatever value it is given.
     */
    private int _currentLanguage;

    /**
     * Constructor. Hidden because of singleton pattern
     */
    private TextDepot(Context context) throws IOException {
        strings = new String[TEXT_LANGUAGES][TEXT_COUNT];

        // Reads the stored choice under the key "language", with TEXT_LANGUAGE as the default
        // argument, before the asset is parsed. The value is not range-checked, so a stored value
        // outside 0..4 makes every later string call throw ArrayIndexOutOfBoundsException.
        _currentLanguage = RMSDepot.instance().loadInt("language", TEXT_LANGUAGE);

        // The whole file is read into memory before parsing. The stream is closed here because
        // inputStreamToString leaves it open.
        InputStream is = context.getAssets().open("strings.csv");
        String input = inputStreamToString(is);
        is.close();
        // each line: label|textId|one column per language
        String[] stringLanguageSet = input.split("\n");
        for (int i = 0; i < stringLanguageSet.length; i++) {
            // The pipe is escaped because split takes a regex. String.split drops trailing empty
            // fields, so a row whose last language columns are empty comes back with fewer fields.
            String[] set = stringLanguageSet[i].split("\\|");
            // Runs before the length check, so it also prints the label of short and blank lines;
            // a blank line splits into one empty field.
            System.out.println("---> " + set[0]);
            // split never returns null, so only the length test matters: rows with two or fewer
            // fields, such as blank lines, are skipped. Any row that passes needs at least seven
            // fields, or set[j+2] throws.
            if (set == null || set.length <= 2) continue;
            // The id must be a decimal integer in 0..202. Otherwise parseInt throws
            // NumberFormatException or the store below throws ArrayIndexOutOfBoundsException, and
            // either one aborts the constructor. A later row with the same id overwrites the
            // earlier one.
            int textId = Integer.parseInt(set[1]);
            for(int j = 0; j < TEXT_LANGUAGES; j++) {
                // Column j+2 holds language j: for a row X|5|a|b|c|d|e, a goes to strings[0][5]
                // and e to strings[4][5]. The two-character sequence backslash-n in the file
                // becomes a real line break.
                strings[j][textId] = set[j+2].replace("\\n", "\n");
            }
        }

        System.out.println(strings);
    }


    /**
     * Decodes the stream as UTF-8 into one String, reading up to 1024 chars per call until read
     * returns -1, and does not close the stream.
     */
    public static String inputStreamToString(InputStream stream) throws IOException {
        StringBuffer s = new StringBuffer();
        BufferedReader r = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        int amount;
        while (true)
        {
            // A fresh buffer is allocated on each pass. Only its first amount chars are appended,
            // because read may fill fewer than 1024.
            char[] buffer = new char[1024];
            amount = r.read(buffer, 0, 1024);
            if (amount == -1)
                break;
            s.append(buffer, 0, amount);
        }
        // Logs the full decoded text at error level on every call.
        Log.e("TextDepot", "Input:" +s);
        return s.toString();
    }

    /**
     * Set the language
     */
    public void setLanguage(int language) {
        // Takes effect on the next string call right away. The value is stored through RMSDepot
        // with the value first and the key second. There is no range check, so an index outside
        // 0..4 makes string throw.
        _currentLanguage = language;
        RMSDepot.instance().saveInt(_currentLanguage, "language");
    }


    public void nextLanguage() {
        // Cycles through the languages: from 4 the increment gives 5, which reaches TEXT_LANGUAGES
        // and wraps to 0, while from 1 it gives 2. The result is then saved through setLanguage.
        _currentLanguage ++;
        if (_currentLanguage >= TEXT_LANGUAGES) {
            _currentLanguage = TEXT_LANGUAGE;
        }
        setLanguage(_currentLanguage);
    }

    public String string(int stringToFind) {
        // Throws ArrayIndexOutOfBoundsException for an id outside 0..202 and returns null for an
        // id the asset never defined. string(TEXT_LANGUAGE) gives the current language's own name.
        return strings[_currentLanguage][stringToFind];
    }

    public int language() {
        // Returns the same index that string uses, so it can be passed back to setLanguage.
        return _currentLanguage;
    }
}

/*
 * Runs one castle-defence level: step() advances it by one frame, draw() renders it, and the three
 * touch handlers aim and fire. step() first turns button clicks into state changes and stops there
 * unless the state is STATE_PLAY. It then spawns enemies on a timer, walks them to the wall, moves
 * the stones, removes each stone along with the first enemy it hits, and finally ends the level as
 * lost or won. setState keeps the buttons' visibility in line with the state, stops the ad during
 * play and loads it otherwise. Saves and loads go through RMSDepot keys prefixed with the game
 * slot. Lefty mode puts the castle at the left edge and brings enemies in from the right.
 */
package com.velvitec.medievalandroid.objects;

import android.content.Context;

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
import com.velvitec.medievalandroid.graphics.TextureAtlas;
import com.velvitec.medievalandroid.graphics.TextureDepot;
import com.velvitec.medievalandroidlite.AndroidMedievalActivity;
import com.velvitec.medievalandroidlite.GameView;
import com.velvitec.medievalandroidlite.NSMutableArray;

import javax.microedition.khronos.opengles.GL10;

/**
 * One level of castle defence. Enemies walk from the far side to the castle wall and batter it;
 * the castle throws stones that fly under gravity and kill the enemy they hit. The level is won
 * when all its enemies are dead and lost when the castle falls.
 */
public class GameField
{
	/**
	 * Of these states, only STATE_PLAY runs the simulation; GameView reads the others through
	 * getState.
	 */
	public static final int STATE_PLAY = 1;
	public static final int STATE_PAUSE = 2;
	/** GameView returns to the main menu. */
	public static final int STATE_MAIN_MENU = 4;
	public static final int STATE_WON = 9;
	public static final int STATE_LOST = 10;
	/** GameView opens the full-version menu. */
	public static final int STATE_FULL_VERSION = 15;
	/** getFluent() value that asks GameView for the fluent overlay. */
	public static final int FLUENT_REQUEST = 16;
	
	/** The lite build's free levels. */
	public static final int LITE_LEVELS_COUNT = 3;
	
	/**
	 * At 5 damage a blow the castle takes 20 blows. A lone enemy fells it 19 * 30 = 570 steps
	 * after its first blow.
	 */
	static final int CASTLE_HEALTH = 100;
	static final int BLOW_DAMAGE = 5;
	static final int BLOW_INTERVAL = 30;
	/**
	 * Because _spawnTimer starts at 0, the first enemy appears on the first play step and each
	 * later one 90 steps after the one before.
	 */
	static final int SPAWN_INTERVAL = 90;
	static final int KILL_GOLD = 10;
	/**
	 * y grows downward, so a stone with y past this line has hit the ground.
	 */
	static final float GROUND_Y = 290;
	static final float GRAVITY = 0.25f;
	static final float CASTLE_WIDTH = 60, CASTLE_HEIGHT = 110;
	static final float ENEMY_WIDTH = 16, ENEMY_HEIGHT = 32;
	static final float STONE_SIZE = 8;
	
	/** Indexed by Consts.DIFFICULTY value: NORMAL, EASY, HARD, CHEAT. */
	static final float[] ENEMIES_SCALE = { 1f, 0.7f, 1.5f, 1f };
	/**
	 * Enemy speed is (0.9 + 0.1 * level) times this scale; level 1 on hard gives 1.0 * 1.3 = 1.3
	 * units a step.
	 */
	static final float[] SPEED_SCALE = { 1f, 0.75f, 1.3f, 1f };
	/**
	 * Steps between throws; the cheat setting throws three times as often.
	 */
	static final int[] RELOAD_FRAMES = { 15, 15, 15, 5 };
	
	/**
	 * Frame numbers in atlas 1.
	 */
	private static final int FRAME_CASTLE = 50, FRAME_ENEMY = 51, FRAME_STONE = 52;
	
	static class Enemy
	{
		/**
		 * The enemy's centre. The sign of speed sets its direction, and blowTimer starts at 0, so
		 * the first blow lands on the step the enemy reaches the wall.
		 */
		float x;
		final float speed;
		int blowTimer;
		
		Enemy(float x, float speed)
		{
			this.x = x;
			this.speed = speed;
		}
		
		CGRect rect()
		{
			// A 16x32 box standing on the ground, centred on x.
			return new CGRect(x - ENEMY_WIDTH / 2, GROUND_Y - ENEMY_HEIGHT, ENEMY_WIDTH, ENEMY_HEIGHT);
		}
	}
	
	static class Stone
	{
		float x, y, vx, vy;
		
		/**
		 * Thrown from x, y so that it passes through targetX, targetY.
		 */
		Stone(float x, float y, float targetX, float targetY)
		{
			this.x = x;
			this.y = y;
			// Flight time in steps; the gravity added over those steps is taken out of vy.
			float steps = Math.max(20, Math.abs(targetX - x) / 6);
			// Horizontal travel is 6 units a step, but any throw takes at least 20 steps; a target
			// straight above or below gives vx 0.
			vx = (targetX - x) / steps;
			// After n steps y = y0 + n * vy + 0.25 * n(n-1)/2, so the target is reached exactly
			// when steps is whole. For example, from (450, 180) at (90, 250): steps = 60, vx = -6,
			// vy = 70/60 - 7.375 ≈ -6.21, and 180 - 372.5 + 442.5 = 250.
			vy = (targetY - y) / steps - GRAVITY * (steps - 1) / 2;
		}
		
		void move()
		{
			// Position moves with the old velocity before gravity is added, which is why the
			// gravity sum runs from 0 to n-1.
			x += vx;
			y += vy;
			vy += GRAVITY;
		}
	}
	
	/**
	 * Read once, in the constructor, from "LeftyMode"; only a stored value of 1 turns lefty mode
	 * on.
	 */
	final boolean _lefty;
	/**
	 * 0 fires while held; any other value fires on release, and only 1 draws the arc.
	 */
	final int _shootType;
	/**
	 * Indexes the four scale tables, so it must be from 0 to 3.
	 */
	int _hardLevel = Consts.DIFFICULTY.DIFF_NORMAL.value;
	int _level = 1;
	private int _gameSlot;
	/**
	 * _gold runs across levels and setLevel does not reset it; _levelGold counts this level only.
	 */
	int _gold, _levelGold, _castleHealth;
	int _state = STATE_PLAY;
	/**
	 * Set to FLUENT_REQUEST when a level ends; only setFluent changes it after that.
	 */
	private int _fluent;
	final NSMutableArray<Enemy> _enemies = new NSMutableArray<Enemy>();
	final NSMutableArray<Stone> _stones = new NSMutableArray<Stone>();
	/**
	 * Enemies not yet spawned; the level can be won only once this reaches 0 and _enemies is
	 * empty.
	 */
	int _enemiesToCome;
	private int _spawnTimer, _reloadTimer;
	boolean _aiming;
	float _aimX, _aimY;
	
	private final Button _pauseButton = new Button(), _resumeButton = new Button(), _nextButton = new Button(), _restartButton = new Button(), _menuButton = new Button();
	/**
	 * Step, draw and touch handling go through the buttons in this order.
	 */
	private final Button[] _buttons = { _pauseButton, _resumeButton, _nextButton, _restartButton, _menuButton };
	
	public GameField(Context context)
	{
		// Reads from RMSDepot, so RMSDepot.createSingleton must have run first.
		_lefty = RMSDepot.instance().loadInt("LeftyMode", 0) == 1;
		_shootType = RMSDepot.instance().loadInt("shootType", 0);
		
		// Every button shares frames 29 and 39 and a 214x52 size; the pause button is then shrunk.
		for (Button button : _buttons)
		{
			button.setTextureId(29);
			button.setTexturePressedId(39);
			button.setSize(new CGSize(214, 52));
		}
		_pauseButton.setSize(new CGSize(80, 32));
		_pauseButton.setPosition(GameView.SCR_W - 44, 20);
		_pauseButton.setText(TextDepot.instance().string(TextDepot.TEXT_BUTTON_PAUSE));
		// Resume, next and restart share one spot, and setState shows at most one of them at a
		// time.
		_resumeButton.setPosition(GameView.SCR_W / 2, 170);
		_resumeButton.setText(TextDepot.instance().string(TextDepot.TEXT_RESUME));
		_nextButton.setPosition(GameView.SCR_W / 2, 170);
		_nextButton.setText(TextDepot.instance().string(TextDepot.TEXT_NEXT_LEVEL));
		_restartButton.setPosition(GameView.SCR_W / 2, 170);
		_restartButton.setText(TextDepot.instance().string(TextDepot.TEXT_RESTART));
		_menuButton.setPosition(GameView.SCR_W / 2, 230);
		_menuButton.setText(TextDepot.instance().string(TextDepot.TEXT_MAIN_MENU));
		// Sets the buttons' visibility and stops the ad before the first level is set.
		setState(STATE_PLAY);
	}
	
	public void setHardLevel(int hardLevel)
	{
		_hardLevel = hardLevel;
	}
	
	public void setGameSlot(int gameSlot)
	{
		_gameSlot = gameSlot;
	}
	
	public int getState()
	{
		return _state;
	}
	
	public int getFluent()
	{
		return _fluent;
	}
	
	public void setFluent(int fluent)
	{
		_fluent = fluent;
	}
	
	/**
	 * A wave of enemies growing with the level and scaled by the difficulty, and the castle whole.
	 */
	public void setLevel(int level, GL10 gl)
	{
		_level = level;
		_castleHealth = CASTLE_HEALTH;
		_levelGold = 0;
		_enemies.clear();
		_stones.clear();
		// For example, level 1 on easy gives round(3 * 0.7) = 2, and level 5 on hard gives
		// round(10.5) = 11; the floor of 1 guarantees at least one enemy.
		_enemiesToCome = Math.max(1, Math.round((2 + level) * ENEMIES_SCALE[_hardLevel]));
		_spawnTimer = 0;
		_reloadTimer = 0;
		_aiming = false;
		setState(STATE_PLAY);
	}
	
	private void setState(int state)
	{
		_state = state;
		_pauseButton.setVisible(state == STATE_PLAY);
		_resumeButton.setVisible(state == STATE_PAUSE);
		_nextButton.setVisible(state == STATE_WON);
		_restartButton.setVisible(state == STATE_LOST);
		_menuButton.setVisible(state == STATE_PAUSE || state == STATE_WON || state == STATE_LOST);
		if (state == STATE_PLAY)
			GameView.stopAd();
		else
			GameView.loadAd();
	}
	
	public void pauseGame()
	{
		// Pausing is ignored outside play, so a won or lost level stays as it is.
		if (_state == STATE_PLAY)
			setState(STATE_PAUSE);
	}
	
	private String key(String name)
	{
		// Slot 2 and "Gold" give the key "slot2Gold".
		return String.format("slot%d" + name, _gameSlot);
	}
	
	/**
	 * Saves the level to resume: the next one once this is won, this one otherwise (a lost level
	 * from its start).
	 */
	public void saveToRMS(GL10 gl)
	{
		RMSDepot rms = RMSDepot.instance();
		// Winning level 5 saves level 6, but never a level beyond LEVELS_COUNT.
		int level = _state == STATE_WON ? Math.min(_level + 1, Consts.LEVELS_COUNT) : _level;
		rms.saveInt(1, key("CanResume"));
		rms.saveString(String.format(TextDepot.instance().string(TextDepot.TEXT_LEVEL_NO), level), key("Name"));
		rms.saveInt(level, key("Level"));
		rms.saveInt(_hardLevel, key("HardLevel"));
		rms.saveInt(_gold, key("Gold"));
		// A lost level is saved with full health, so resuming it starts the castle whole.
		rms.saveInt(_state == STATE_LOST ? CASTLE_HEALTH : _castleHealth, key("Castle"));
		// The key without a slot prefix records which slot was saved last.
		rms.saveInt(_gameSlot, "CanResume");
		rms.synchronize();
	}
	
	/**
	 * Sets up the slot's saved level, if it holds one.
	 */
	public void readFromRMS(GL10 gl)
	{
		RMSDepot rms = RMSDepot.instance();
		// With nothing saved in the slot, every field keeps its current value.
		if (rms.loadInt(key("CanResume"), 0) == 0)
			return;
		// The difficulty is loaded before setLevel because setLevel scales the enemy count by it.
		_hardLevel = rms.loadInt(key("HardLevel"), _hardLevel);
		setLevel(rms.loadInt(key("Level"), 1), gl);
		// Gold and castle health are loaded after setLevel because setLevel resets the health to
		// full.
		_gold = rms.loadInt(key("Gold"), 0);
		_castleHealth = rms.loadInt(key("Castle"), CASTLE_HEALTH);
	}
	
	private float wallX()
	{
		// The inner face of the castle: x 60 in lefty mode, 420 otherwise.
		return _lefty ? CASTLE_WIDTH : GameView.SCR_W - CASTLE_WIDTH;
	}
	
	private CGPoint launchPoint()
	{
		// The top centre of the castle: (30, 180) or (450, 180).
		return new CGPoint(_lefty ? CASTLE_WIDTH / 2 : GameView.SCR_W - CASTLE_WIDTH / 2, GROUND_Y - CASTLE_HEIGHT);
	}
	
	private void fire()
	{
		if (_reloadTimer > 0)
			return;
		CGPoint from = launchPoint();
		_stones.add(new Stone(from.x, from.y, _aimX, _aimY));
		// With _reloadTimer set to 15 and one decrement per step, held auto fire throws every 15
		// steps.
		_reloadTimer = RELOAD_FRAMES[_hardLevel];
		SoundDepot.instance().playSound(1);
	}
	
	public void step(int counter, GL10 gl)
	{
		for (Button button : _buttons)
			button.step(counter);
		// Clicks are checked even outside play, which is how the pause, win and loss buttons work.
		if (_pauseButton.wasClicked())
			pauseGame();
		if (_resumeButton.wasClicked())
			setState(STATE_PLAY);
		if (_restartButton.wasClicked())
			setLevel(_level, gl);
		if (_nextButton.wasClicked())
		{
			// On the last level, next returns to the main menu instead of loading a new level.
			if (_level >= Consts.LEVELS_COUNT)
				setState(STATE_MAIN_MENU);
			else
				setLevel(_level + 1, gl);
		}
		if (_menuButton.wasClicked())
		{
			// Saves before leaving, so the slot can be resumed from the menu.
			saveToRMS(gl);
			setState(STATE_MAIN_MENU);
		}
		
		if (_state != STATE_PLAY)
			return;
		
		// The predecrement takes a timer of 0 to -1, so a spawn is due at once.
		if (_enemiesToCome > 0 && --_spawnTimer <= 0)
		{
			float speed = (0.9f + 0.1f * _level) * SPEED_SCALE[_hardLevel];
			// Starts just off screen, at x -16 or 496, walking toward the castle.
			_enemies.add(_lefty ? new Enemy(GameView.SCR_W + ENEMY_WIDTH, -speed) : new Enemy(-ENEMY_WIDTH, speed));
			_enemiesToCome--;
			_spawnTimer = SPAWN_INTERVAL;
		}
		
		for (Enemy enemy : _enemies)
		{
			// The test compares the enemy's leading edge with wallX; once an enemy reaches the
			// wall it stays there.
			boolean atWall = _lefty ? enemy.x - ENEMY_WIDTH / 2 <= wallX() : enemy.x + ENEMY_WIDTH / 2 >= wallX();
			if (!atWall)
				enemy.x += enemy.speed;
			else if (--enemy.blowTimer <= 0)
			{
				_castleHealth -= BLOW_DAMAGE;
				enemy.blowTimer = BLOW_INTERVAL;
				SoundDepot.instance().playSound(3);
			}
		}
		
		// The timer keeps counting below 0; fire() only checks whether it is above 0.
		_reloadTimer--;
		if (_aiming && _shootType == 0)
			fire();
		
		// Walks backward so that removing index i does not skip the next stone.
		for (int i = _stones.size() - 1; i >= 0; i--)
		{
			Stone stone = _stones.get(i);
			stone.move();
			// Stones above the top of the screen are kept and fall back under gravity.
			boolean gone = stone.y > GROUND_Y || stone.x < 0 || stone.x > GameView.SCR_W;
			// The !gone test ends the loop after the first hit, so each stone kills at most one
			// enemy and the removal cannot disturb the indices.
			for (int j = 0; j < _enemies.size() && !gone; j++)
			{
				if (_enemies.get(j).rect().contains(stone.x, stone.y))
				{
					_enemies.remove(j);
					_gold += KILL_GOLD;
					_levelGold += KILL_GOLD;
					SoundDepot.instance().playSound(2);
					gone = true;
				}
			}
			if (gone)
				_stones.remove(i);
		}
		
		// Loss is checked first, so a castle that falls on the step the last enemy dies counts as
		// lost.
		if (_castleHealth <= 0)
		{
			// Clamped so the HUD and the save never show negative health.
			_castleHealth = 0;
			endLevel(STATE_LOST);
		}
		else if (_enemiesToCome == 0 && _enemies.isEmpty())
		{
			// The lite build stops at its last free level and asks for the full version.
			endLevel(AndroidMedievalActivity.LITE_VERSION && _level >= LITE_LEVELS_COUNT ? STATE_FULL_VERSION : STATE_WON);
			// Only a win, or reaching the lite build's end, saves here; a loss is saved only
			// through the menu button.
			saveToRMS(gl);
		}
	}
	
	private void endLevel(int state)
	{
		_aiming = false;
		setState(state);
		// Set after setState, so GameView sees the overlay request together with the new state.
		_fluent = FLUENT_REQUEST;
		GameView.displayInterstitial();
	}
	
	public void draw(GL10 gl)
	{
		// Draw order sets the layering: background, castle, enemies, stones, arc, HUD, dimming
		// overlay, then buttons on top.
		TextureDepot.getInstance().getTexture(gl, TextureDepot.textureIds.TEXTURE_BACKGROUND.value).drawInRect(gl, new CGRect(0, 0, GameView.SCR_W, GameView.SCR_H));
		TextureAtlas atlas = TextureDepot.getInstance().getAtlas(gl, 1);
		atlas.drawAtlas(gl, FRAME_CASTLE, new CGRect(_lefty ? 0 : GameView.SCR_W - CASTLE_WIDTH, GROUND_Y - CASTLE_HEIGHT, CASTLE_WIDTH, CASTLE_HEIGHT), 1);
		for (Enemy enemy : _enemies)
			atlas.drawAtlas(gl, FRAME_ENEMY, enemy.rect(), 1);
		for (Stone stone : _stones)
			atlas.drawAtlas(gl, FRAME_STONE, new CGRect(stone.x - STONE_SIZE / 2, stone.y - STONE_SIZE / 2, STONE_SIZE, STONE_SIZE), 1);
		
		if (_aiming && _shootType == 1)
		{
			// The arc: where the stone would be every fourth step, to the ground.
			CGPoint from = launchPoint();
			// A throwaway stone using fire's own calculation, so the drawn arc matches the real
			// throw.
			Stone stone = new Stone(from.x, from.y, _aimX, _aimY);
			// Plots up to 100 dots, one every fourth step, over at most 400 steps.
			for (int i = 0; stone.y <= GROUND_Y && i < 400; i++, stone.move())
			{
				if (i % 4 == 0)
					atlas.drawAtlas(gl, FRAME_STONE, new CGRect(stone.x - 2, stone.y - 2, 4, 4), 0.6f);
			}
		}
		
		Font font = FontDepot.getInstance().getFont(gl, FontDepot.FontIds.FONT_DEFAULT.id());
		int top = Font.FontAnchor.TOP.value() | Font.FontAnchor.HCENTER.value();
		font.drawText(gl, String.format(TextDepot.instance().string(TextDepot.TEXT_LEVEL_GOLD_HUD), _level, _gold, _castleHealth), new CGPoint(GameView.SCR_W / 2, 6), 320, top, Font.FontAnchor.HCENTER.value());
		
		if (_state == STATE_PAUSE || _state == STATE_WON || _state == STATE_LOST)
		{
			// Alpha 150 of 255 dims the field behind the pause, win or loss text.
			DrawUtils.getInstance().drawRect(gl, new CGRect(0, 0, GameView.SCR_W, GameView.SCR_H), 150);
			String text = TextDepot.instance().string(TextDepot.TEXT_GAME_PAUSE);
			if (_state == STATE_WON)
				text = TextDepot.instance().string(TextDepot.TEXT_YOU_WIN) + "\n" + String.format(TextDepot.instance().string(TextDepot.TEXT_LEVEL_GOLD), _levelGold);
			else if (_state == STATE_LOST)
				text = TextDepot.instance().string(TextDepot.TEXT_YOU_LOSE);
			FontDepot.getInstance().getFont(gl, FontDepot.FontIds.FONT_BIGGEST.id()).drawText(gl, text, new CGPoint(GameView.SCR_W / 2, 70), 400, top, Font.FontAnchor.HCENTER.value());
		}
		
		// Hidden buttons return from draw without drawing anything.
		for (Button button : _buttons)
			button.draw(gl);
	}
	
	/**
	 * A touch on the field aims at its point. Auto fire (shoot type 0) fires while the finger is
	 * down; show arc (1) and drag fire (2) fire where it is lifted.
	 */
	public void handleToucheBegin(float x, float y, int touchHash)
	{
		// Every button sees the touch; hidden and disabled ones ignore it.
		for (Button button : _buttons)
			button.handleTouchBegin(x, y, touchHash);
		// The pause button's area is excluded, so tapping pause does not also aim.
		if (_state == STATE_PLAY && !_pauseButton.contains(x, y))
		{
			_aiming = true;
			_aimX = x;
			_aimY = y;
		}
	}
	
	public void handleToucheMoved(float x, float y, int touchHash)
	{
		// Moves change the aim only while a touch that began on the field is down.
		if (_aiming)
		{
			_aimX = x;
			_aimY = y;
		}
	}
	
	public void handleToucheEnd(float x, float y, int touchHash)
	{
		for (Button button : _buttons)
			button.handleTouchEnd(x, y, touchHash);
		if (_aiming)
		{
			_aiming = false;
			_aimX = x;
			_aimY = y;
			// Release fires for any shoot type other than 0, still subject to the reload timer.
			if (_shootType != 0)
				fire();
		}
	}
}

/*
 * Drives the game's front-end menus. setMenu builds each menu's item strings, disabled flags,
 * soft-key labels, cursor start and layout from the midlet's text tables and the loaded golfer,
 * course, tour, stats and award data. handleKey turns key codes into cursor moves, value cycling,
 * prompt handling, and moves between menus or into play. paint redraws over the rendered
 * background only when dirty is set. The prompt flags, selected/savedSelection and previousMenu
 * are shared by all three paths and change what each does. loadResources must run after the
 * constructor and before the first setMenu, and the background camera is placed on the first
 * paint.
 */
import TW2006.renderer.Renderer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class MenuScreen
{
	/**
	 * Static, so setupCamera and every instance reach the game data and text tables through the
	 * one most recently constructed midlet.
	 */
	static GolfMIDlet midlet;
	int width;
	int height;
	/**
	 * Cursor row in items; handleKey also uses it directly as the action index of the chosen row.
	 */
	int selected;
	/**
	 * Copy of selected taken at the top of handleKey; since setMenu resets selected to 0, callers
	 * that rebuild the current menu write this back to keep the cursor in place.
	 */
	int savedSelection;
	/**
	 * Indexes midlet.softKeys, menuTitles, menuItems and messages, and picks the branch in
	 * setMenu, drawMenu and handleKey.
	 */
	byte menuId;
	/**
	 * Menu to return to, also read as context: 1 makes menu 4 read-only, 8 or 9 tells menu 19
	 * which list to install into, and menus 10, 11 and 20 go back to it.
	 */
	byte previousMenu;
	byte returnMenu;
	int itemCount;
	/**
	 * Row strings drawn by drawMenu; disabled must be at least as long, since both are indexed by
	 * the same row.
	 */
	String[] items;
	boolean[] disabled;
	/**
	 * First row drawn; moveUp lowers it while positive and moveDown sets it to 0 when the cursor
	 * wraps.
	 */
	int firstVisible = 0;
	/**
	 * When set, drawMenu skips the highlighted redraw of the selected row.
	 */
	boolean hideCursor = false;
	/**
	 * Shared text drawer holding scroll state, lines per page and the award grid images; null
	 * until loadResources runs.
	 */
	static ImageHolder renderer = null;
	/**
	 * x passed to drawText for every row; setMenu sets -1, the same x the prompts use, except menu
	 * 21, which uses 8.
	 */
	int textX;
	/**
	 * Rows start 30 pixels below this y and are 18 pixels apart.
	 */
	int menuTop;
	/**
	 * Running y cursor; drawItem draws at it and then moves it down one row.
	 */
	int lineY;
	/**
	 * paint does nothing unless this is set; setMenu and the key handlers set it.
	 */
	boolean dirty;
	String softKeyLeft;
	String softKeyRight;
	String title;
	Image stripeImage;
	Image logoImage;
	/**
	 * While exitPrompt, overwritePrompt, retryPrompt or deletePrompt is set, handleKey passes only
	 * keys -6 and -7 on to the menu logic.
	 */
	boolean exitPrompt = false;
	boolean retryPrompt = false;
	boolean overwritePrompt = false;
	boolean deletePrompt = false;
	/**
	 * Starts true so the first paint places and renders the background camera; nothing here sets
	 * it again, so later paints reuse the same back buffer.
	 */
	boolean cameraPending = true;
	boolean resetStatsPrompt = false;
	boolean resetAwardsPrompt = false;
	/**
	 * Game setup chosen in the menus; with a saved game present these are held until the overwrite
	 * prompt is confirmed and then passed to session.startHole.
	 */
	public int golferIndex = 0;
	public int playerOption = 0;
	public int courseIndex = 0;
	/**
	 * In menu 2 with holeRange 0 this is a 0-based hole (shown as startHole + 1); elsewhere it
	 * holds a 1-based first hole.
	 */
	public int startHole = 0;
	public int endHole = 0;
	public int gameMode = 0;
	/**
	 * 0 plays one hole, 2 holes 1 to 9, 3 holes 10 to 18, and any other value 1 to 18; cycled over
	 * 0..3 in menu 2.
	 */
	public int holeRange = 0;
	public int subMode = 0;
	public int tourIndex = 0;
	public int roundIndex = 0;
	public int tourProgress;
	/**
	 * Cell of the 4x4 award grid, 0..15; left and right step by 1, up and down by 4, both wrapping
	 * modulo 16.
	 */
	int awardIndex = 0;
	Image ballImage;
	/**
	 * Text shown alone by menu 20.
	 */
	String errorMessage = null;
	/**
	 * Row picked in menu 8 or 9 whose archive entry is missing; passed to Diagnostics.describe and
	 * later to Diagnostics.install.
	 */
	int downloadId;
	/**
	 * Progress through the key sequence 35, 55, 49, 57, 51 then 42; any key out of order drops it
	 * back to 0.
	 */
	int cheatStep = 0;

	public MenuScreen(GolfMIDlet midlet, int width, int height)
	{
		MenuScreen.midlet = midlet;
		this.menuId = 0;
		this.width = width;
		this.height = height;
		// Called before the next two lines read midlet.menuItems.
		midlet.loadTexts(24);
		// Puts the MIDlet-Version property in place of the first "%W" in the first line of text
		// page 17; page 18 gets MIDlet-Vendor the same way.
		midlet.menuItems[17][0] = replacePlaceholder(midlet.menuItems[17][0], 'W', midlet.getAppProperty("MIDlet-Version"));
		midlet.menuItems[18][0] = replacePlaceholder(midlet.menuItems[18][0], 'W', midlet.getAppProperty("MIDlet-Vendor"));
	}

	/**
	 * Must run before the first setMenu, which writes to renderer.
	 */
	public final void loadResources()
	{
		// Static, so this one holder serves all instances; setMenu writes its scroll and
		// linesPerPage.
		renderer = new ImageHolder(this.width, this.height, midlet);
		this.ballImage = GolfMIDlet.loadImage("ball1.png");
		this.stripeImage = GolfMIDlet.loadImage("menu_stripe.png");
		this.logoImage = GolfMIDlet.loadImage("eamenulogo.png");
	}

	// Replaces the first "%<key>" in text with value
	private static String replacePlaceholder(String text, char key, String value)
	{
		// Starts as the input so text without a match comes back unchanged.
		String result = text;
		int length = text.length();
		for(int i = 0; i < length; i++)
		{
			if(text.charAt(i) == '%' && text.charAt(i + 1) == key)
			{
				// Cuts out both the '%' and the key; with text "Ver %W" and value "2", i is 4 and
				// the result is "Ver " + "2" + "" = "Ver 2".
				result = new StringBuffer().append(text.substring(0, i)).append(value).append(text.substring(i + 2, length)).toString();
				break;
			}
		}
		return result;
	}

	/**
	 * Rebuilds the whole state of menu id: it resets cursor, text x, top, scroll, soft keys, title
	 * and items to the table defaults, lets the per-menu branch replace items, disabled flags,
	 * soft keys, start row and cursor visibility, and marks the screen dirty. Because selected is
	 * reset, callers that only refresh the current menu save and restore it around the call.
	 */
	public final void setMenu(byte id)
	{
		this.hideCursor = false;
		this.menuId = id;
		// Reset here; many callers restore selected from savedSelection right after the call.
		this.selected = 0;
		this.textX = -1;
		this.menuTop = this.height / 4;
		renderer.scroll = 0;
		this.softKeyLeft = midlet.softKeys[id][0][0];
		this.softKeyRight = midlet.softKeys[id][1][0];
		this.title = midlet.menuTitles[id];
		this.items = midlet.menuItems[id];
		switch(id)
		{
		case 0:
			// Seven flags even when items drops to six rows; handleKey adds 1 to the row when
			// there is no saved game so the rows still map to the same actions.
			this.disabled = new boolean[] {false, false, false, false, false, false, false};
			if(!midlet.hasSavedGame)
			{
				// Without a saved game the first table entry is left out, so row 0 becomes table
				// entry 1.
				this.items = new String[] {midlet.menuItems[id][1], midlet.menuItems[id][2], midlet.menuItems[id][3], midlet.menuItems[id][4], midlet.menuItems[id][5], midlet.menuItems[id][6]};
			}
			// The second soft-key pair is used only while no exit or overwrite prompt is open; a
			// prompt keeps the defaults.
			if(!this.exitPrompt && !this.overwritePrompt)
			{
				this.softKeyLeft = midlet.softKeys[id][0][1];
				this.softKeyRight = midlet.softKeys[id][1][1];
			}
			break;

		case 1:
			// Outside play mode 1, row 3 is disabled; it is the row that opens menu 4.
			if(midlet.canvas.session.playMode == 1)
			{
				this.disabled = new boolean[] {false, false, false, false, false, false, false, false};
			} else
			{
				this.disabled = new boolean[] {false, false, false, true, false, false, false, false};
			}
			if(!this.exitPrompt && !this.retryPrompt)
			{
				this.softKeyLeft = null;
				this.softKeyRight = midlet.softKeys[id][1][1];
			}
			break;

		case 2:
			// Labels sit on even rows and values on odd rows; holeRange 0 adds a start-hole pair,
			// giving 8 rows instead of 6. In the full version golfer and course values carry
			// arrows; otherwise they are plain text and the cursor starts on row 4, the hole
			// range.
			if(this.holeRange == 0)
			{
				if(GolfMIDlet.fullVersion)
				{
					this.disabled = new boolean[] {false, false, false, false, false, false, false, false};
					this.items = new String[] {midlet.menuItems[id][0],
							new StringBuffer().append("< ").append(midlet.canvas.data.golfers.names[this.golferIndex]).append(" >").toString(),
							midlet.menuItems[id][1],
							new StringBuffer().append("< ").append(midlet.canvas.data.courses.names[this.courseIndex]).append(" >").toString(),
							midlet.menuItems[id][2],
							new StringBuffer().append("< ").append(midlet.messages[id][this.holeRange]).append(" >").toString(),
							midlet.menuItems[id][3],
							new StringBuffer().append("< ").append(Integer.toString(this.startHole + 1)).append(" >").toString()};
				} else
				{
					this.disabled = new boolean[] {false, false, false, false, false, false, false, false};
					this.items = new String[] {midlet.menuItems[id][0], midlet.canvas.data.golfers.names[this.golferIndex], midlet.menuItems[id][1], midlet.canvas.data.courses.names[this.courseIndex], midlet.menuItems[id][2],
							new StringBuffer().append("< ").append(midlet.messages[id][this.holeRange]).append(" >").toString(),
							midlet.menuItems[id][3],
							new StringBuffer().append("< ").append(Integer.toString(this.startHole + 1)).append(" >").toString()};
					this.selected = 4;
				}
			} else
			if(GolfMIDlet.fullVersion)
			{
				this.disabled = new boolean[] {false, false, false, false, false, false};
				this.items = new String[] {midlet.menuItems[id][0],
						new StringBuffer().append("< ").append(midlet.canvas.data.golfers.names[this.golferIndex]).append(" >").toString(),
						midlet.menuItems[id][1],
						new StringBuffer().append("< ").append(midlet.canvas.data.courses.names[this.courseIndex]).append(" >").toString(),
						midlet.menuItems[id][2], new StringBuffer().append("< ").append(midlet.messages[id][this.holeRange]).append(" >").toString()};
			} else
			{
				this.disabled = new boolean[] {false, false, false, false, false, false};
				this.items = new String[] {midlet.menuItems[id][0], midlet.canvas.data.golfers.names[this.golferIndex], midlet.menuItems[id][1], midlet.canvas.data.courses.names[this.courseIndex], midlet.menuItems[id][2],
						new StringBuffer().append("< ").append(midlet.messages[id][this.holeRange]).append(" >").toString()};
				this.selected = 4;
			}
			// A golfer's archive entry is its name with spaces turned to underscores, lower-cased,
			// plus ".grs", so "Pro Two" is looked up as "pro_two.grs"; index 0 is never disabled.
			if(TW2006.archive.Archive.getEntrySize(new StringBuffer().append(midlet.canvas.data.golfers.names[this.golferIndex].replace(' ', '_').toLowerCase()).append(".grs").toString()) == 0 && this.golferIndex != 0)
			{
				this.disabled[1] = true;
			}
			// Courses are looked up by name plus ".crs" passed through resolveName; a missing
			// entry disables the course value row 3 unless the index is 0.
			if(TW2006.archive.Archive.getEntrySize(GolfMIDlet.resolveName(new StringBuffer().append(midlet.canvas.data.courses.names[this.courseIndex]).append(".crs").toString())) == 0 && this.courseIndex != 0)
			{
				this.disabled[3] = true;
			}
			// selected is 0 here unless the trial layout moved it to 4, so the first test mostly
			// matches the golfer row when its value is disabled.
			if(this.disabled[3] && this.selected == 2 || this.disabled[1] && this.selected == 0)
			{
				this.softKeyRight = midlet.softKeys[id][1][1];
			} else
			if(this.disabled[3] && this.savedSelection != 2 || this.disabled[1] && this.savedSelection != 0)
			{
				this.softKeyRight = "";
			}
			// The overwrite prompt takes over both soft keys whatever the checks above chose.
			if(this.overwritePrompt)
			{
				this.softKeyLeft = midlet.softKeys[id][0][1];
				this.softKeyRight = midlet.softKeys[id][1][2];
			}
			break;

		case 3:
			// height / 5 is taken first, so a height of 320 gives 64 * 2 = 128.
			this.menuTop = this.height / 5 * 2;
			this.disabled = new boolean[] {false, false, false, false};
			if(GolfMIDlet.fullVersion)
			{
				// Full version shows a cyclable golfer for the tour plus the course; the trial
				// shows golfer 0 and the course with no cursor, while disabled still has four
				// flags.
				this.items = new String[] {midlet.menuItems[id][0],
						new StringBuffer().append("< ").append(midlet.canvas.data.golfers.names[midlet.canvas.data.tours.golferIds[this.tourIndex]]).append(" >").toString(),
						midlet.menuItems[id][1], midlet.canvas.data.courses.names[midlet.canvas.data.tours.courseIds[this.tourIndex]]};
			} else
			{
				this.items = new String[] {midlet.canvas.data.golfers.names[0], midlet.menuItems[id][1], midlet.canvas.data.courses.names[midlet.canvas.data.tours.courseIds[this.tourIndex]]};
				this.hideCursor = true;
			}
			// A tour other than 0 whose course entry is missing disables row 3, which drawMenu and
			// handleKey read even in the three-row trial layout.
			if(TW2006.archive.Archive.getEntrySize(GolfMIDlet.resolveName(midlet.canvas.data.courses.names[midlet.canvas.data.tours.courseIds[this.tourIndex]] + ".crs")) == 0 && this.tourIndex != 0)
			{
				this.disabled[3] = true;
				this.softKeyRight = midlet.softKeys[id][1][1];
			}
			break;

		case 4:
			// A quarter of the height less 10, since this menu has eight rows.
			this.menuTop -= 10;
			this.disabled = new boolean[] {false, false, false, false, false, false, false, false};
			if(GolfMIDlet.fullVersion)
			{
				// Rows: 0 tour golfer, 1 label, 2 course, 3 blank, 4 label, 5 chosen golfer, 6
				// blank, 7 round "< label N >"; only rows 4 and 7 are reachable, and row 4 acts
				// for the golfer value in row 5.
				this.items = new String[] {midlet.canvas.data.golfers.names[midlet.canvas.data.tours.golferIds[this.tourIndex]], midlet.menuItems[id][0], midlet.canvas.data.courses.names[midlet.canvas.data.tours.courseIds[this.tourIndex]], "",
						midlet.menuItems[id][1],
						new StringBuffer().append("< ").append(midlet.canvas.data.golfers.names[this.golferIndex]).append(" >").toString(), "",
						new StringBuffer().append("< ").append(midlet.menuItems[id][2]).append(this.roundIndex + 1).append(" >").toString()};
				this.selected = 4;
			} else
			{
				this.items = new String[] {midlet.canvas.data.golfers.names[0], midlet.menuItems[id][0], midlet.canvas.data.courses.names[midlet.canvas.data.tours.courseIds[this.tourIndex]], "", midlet.menuItems[id][1],
						midlet.canvas.data.golfers.names[this.golferIndex], "",
						new StringBuffer().append("< ").append(midlet.menuItems[id][2]).append(this.roundIndex + 1).append(" >").toString()};
				this.selected = 7;
			}
			// A missing entry for the chosen golfer disables row 5, and the right soft key
			// switches to the third label.
			if(TW2006.archive.Archive.getEntrySize(new StringBuffer().append(midlet.canvas.data.golfers.names[this.golferIndex].replace(' ', '_').toLowerCase()).append(".grs").toString()) == 0 && this.golferIndex != 0)
			{
				this.disabled[5] = true;
				this.softKeyRight = midlet.softKeys[id][1][2];
			}
			// Opened from the in-game menu 1 this is read-only: arrows are dropped, the cursor
			// hidden and the right soft key removed, and handleKey ignores confirm and cycling
			// here.
			if(this.previousMenu == 1)
			{
				this.softKeyRight = null;
				this.items[5] = midlet.canvas.data.golfers.names[this.golferIndex];
				this.items[7] = new StringBuffer().append(midlet.menuItems[id][2]).append(this.roundIndex + 1).toString();
				this.hideCursor = true;
			}
			if(this.overwritePrompt)
			{
				this.softKeyLeft = midlet.softKeys[id][0][1];
				this.softKeyRight = midlet.softKeys[id][1][1];
			}
			break;

		case 5:
			this.menuTop = this.height / 3;
			// roundIndex 3 is the last round for menu 5; in the full version it also shows
			// menuItems[5][4], the trial shows three rows, and earlier rounds show
			// menuItems[5][3].
			if(this.roundIndex == 3)
			{
				if(GolfMIDlet.fullVersion)
				{
					this.disabled = new boolean[] {false, false, false, false, false, false, false};
					// Round number shown 1-based, so roundIndex 3 reads as round 4.
					this.items = new String[] {midlet.menuItems[id][0], midlet.canvas.data.courses.names[midlet.canvas.data.tours.courseIds[this.tourIndex]],
							new StringBuffer().append(midlet.menuItems[id][1]).append(this.roundIndex + 1).append(" ").append(midlet.menuItems[id][2]).toString(), "", midlet.menuItems[id][4]};
				} else
				{
					this.disabled = new boolean[] {false, false, false, false, false};
					this.items = new String[] {midlet.menuItems[id][0], midlet.canvas.data.courses.names[midlet.canvas.data.tours.courseIds[this.tourIndex]],
							new StringBuffer().append(midlet.menuItems[id][1]).append(this.roundIndex + 1).append(" ").append(midlet.menuItems[id][2]).toString()};
				}
			} else
			{
				this.disabled = new boolean[] {false, false, false, false, false};
				this.items = new String[] {midlet.menuItems[id][0], midlet.canvas.data.courses.names[midlet.canvas.data.tours.courseIds[this.tourIndex]],
						new StringBuffer().append(midlet.menuItems[id][1]).append(this.roundIndex + 1).append(" ").append(midlet.menuItems[id][2]).toString(), "", midlet.menuItems[id][3]};
			}
			this.hideCursor = true;
			break;

		case 6:
			this.menuTop = this.height / 3;
			this.disabled = new boolean[] {false, false, false};
			this.items = new String[] {midlet.menuItems[id][0], "", midlet.menuItems[id][1]};
			this.hideCursor = true;
			break;

		case 7:
			// The full version keeps the five default rows; the trial keeps only entries 2 and 3,
			// which handleKey maps to menus 21 and 22.
			if(GolfMIDlet.fullVersion)
			{
				this.disabled = new boolean[] {false, false, false, false, false};
				break;
			}
			this.disabled = new boolean[] {false, false};
			this.items = new String[] {midlet.menuItems[id][2], midlet.menuItems[id][3]};
			break;

		case 8:
			// One row per golfer; row 0, the built-in golfer, is always enabled.
			this.disabled = new boolean[midlet.canvas.data.golfers.count];
			this.items = new String[midlet.canvas.data.golfers.count];
			// Runs count - 1 times, filling rows 1 to count - 1 and disabling each whose .grs
			// entry is missing.
			for(int i = 0; i < midlet.canvas.data.golfers.count - 1; i++)
			{
				if(TW2006.archive.Archive.getEntrySize(new StringBuffer().append(midlet.canvas.data.golfers.names[i + 1].replace(' ', '_').toLowerCase()).append(".grs").toString()) != 0)
				{
					this.disabled[i + 1] = false;
				} else
				{
					this.disabled[i + 1] = true;
				}
				this.items[i + 1] = midlet.canvas.data.golfers.names[i + 1];
			}
			// selected is still 0 from the reset above, so the right soft key starts empty; the up
			// and down handlers set it when the cursor lands on a missing entry.
			if(this.selected == 0)
			{
				this.softKeyRight = null;
			}
			this.disabled[0] = false;
			this.items[0] = midlet.canvas.data.golfers.names[0];
			break;

		case 9:
			// Same as the golfer list but for courses and their resolved .crs entries.
			this.disabled = new boolean[midlet.canvas.data.courses.count];
			this.items = new String[midlet.canvas.data.courses.count];
			for(int i = 0; i < midlet.canvas.data.courses.count - 1; i++)
			{
				if(TW2006.archive.Archive.getEntrySize(GolfMIDlet.resolveName(new StringBuffer().append(midlet.canvas.data.courses.names[i + 1]).append(".crs").toString())) != 0)
				{
					this.disabled[i + 1] = false;
				} else
				{
					this.disabled[i + 1] = true;
				}
				this.items[i + 1] = midlet.canvas.data.courses.names[i + 1];
			}
			if(this.selected == 0)
			{
				this.softKeyRight = null;
			}
			this.disabled[0] = false;
			this.items[0] = midlet.canvas.data.courses.names[0];
			break;

		case 10:
		{
			this.disabled = new boolean[] {false, false, false, false};
			// Row 0 shows the unit choice (entry 4 or 5), rows 1 to 3 show sound, hints and trail
			// as entry 6 when on or 7 when off, each wrapped in "< " and " >".
			if(midlet.canvas.session.metricUnits)
			{
				this.items = new String[] {new StringBuffer().append("< ").append(midlet.menuItems[id][0]).append(": ").append(midlet.menuItems[id][4]).append(" >").toString(),
						new StringBuffer().append("< ").append(midlet.menuItems[id][1]).toString(),
						new StringBuffer().append("< ").append(midlet.menuItems[id][2]).toString(),
						new StringBuffer().append("< ").append(midlet.menuItems[id][3]).toString()};
			} else
			{
				this.items = new String[] {new StringBuffer().append("< ").append(midlet.menuItems[id][0]).append(": ").append(midlet.menuItems[id][5]).append(" >").toString(),
						new StringBuffer().append("< ").append(midlet.menuItems[id][1]).toString(),
						new StringBuffer().append("< ").append(midlet.menuItems[id][2]).toString(),
						new StringBuffer().append("< ").append(midlet.menuItems[id][3]).toString()};
			}
			if(midlet.soundOn)
			{
				this.items[1] = new StringBuffer().append(this.items[1]).append(": ").append(midlet.menuItems[id][6]).toString();
			} else
			{
				this.items[1] = new StringBuffer().append(this.items[1]).append(": ").append(midlet.menuItems[id][7]).toString();
			}
			if(midlet.canvas.session.showHints)
			{
				this.items[2] = new StringBuffer().append(this.items[2]).append(": ").append(midlet.menuItems[id][6]).toString();
			} else
			{
				this.items[2] = new StringBuffer().append(this.items[2]).append(": ").append(midlet.menuItems[id][7]).toString();
			}
			if(midlet.canvas.session.trailEnabled)
			{
				this.items[3] = new StringBuffer().append(this.items[3]).append(": ").append(midlet.menuItems[id][6]).toString();
			} else
			{
				this.items[3] = new StringBuffer().append(this.items[3]).append(": ").append(midlet.menuItems[id][7]).toString();
			}
			// The closing arrows are added last because rows 1 to 3 get their value appended
			// first.
			this.items[1] = new StringBuffer().append(this.items[1]).append(" >").toString();
			this.items[2] = new StringBuffer().append(this.items[2]).append(" >").toString();
			this.items[3] = new StringBuffer().append(this.items[3]).append(" >").toString();
			break;
		}

		case 11:
			// The trial has five rows built from entries 0, 1, 2, 5 and 6, so handleKey maps its
			// rows 3 and 4 to menus 17 and 18.
			if(GolfMIDlet.fullVersion)
			{
				this.disabled = new boolean[] {false, false, false, false, false, false, false};
				this.items = new String[] {midlet.menuItems[id][0], midlet.menuItems[id][1], midlet.menuItems[id][2], midlet.menuItems[id][3], midlet.menuItems[id][4], midlet.menuItems[id][5], midlet.menuItems[id][6]};
				break;
			}
			this.disabled = new boolean[] {false, false, false, false, false, false};
			this.items = new String[] {midlet.menuItems[id][0], midlet.menuItems[id][1], midlet.menuItems[id][2], midlet.menuItems[id][5], midlet.menuItems[id][6]};
			break;

		case 12:
			this.menuTop = this.height / 10 * 2;
			// The text pages show 14 lines each and scroll through renderer.
			renderer.linesPerPage = 14;
			this.disabled = new boolean[] {false};
			this.hideCursor = true;
			break;

		case 13:
			this.menuTop = this.height / 10 * 2;
			renderer.linesPerPage = 14;
			this.disabled = new boolean[] {false};
			this.hideCursor = true;
			break;

		case 14:
			this.menuTop = this.height / 10 * 2;
			renderer.linesPerPage = 14;
			this.disabled = new boolean[] {false};
			this.hideCursor = true;
			break;

		case 15:
			this.menuTop = this.height / 10 * 2;
			renderer.linesPerPage = 14;
			this.disabled = new boolean[] {false};
			this.hideCursor = true;
			break;

		case 16:
			this.menuTop = this.height / 10 * 2;
			renderer.linesPerPage = 14;
			this.disabled = new boolean[] {false};
			this.hideCursor = true;
			break;

		case 17:
			this.menuTop = this.height / 10 * 2;
			renderer.linesPerPage = 14;
			this.disabled = new boolean[] {false};
			this.hideCursor = true;
			break;

		case 18:
			this.menuTop = this.height / 10 * 2;
			renderer.linesPerPage = 14;
			this.disabled = new boolean[] {false};
			this.hideCursor = true;
			break;

		case 19:
			this.menuTop = this.height * 2 / 3;
			this.disabled = new boolean[] {false};
			// Shows the current diagnostics report as one row, two thirds of the way down.
			this.items = new String[] {Diagnostics.report.toString()};
			this.hideCursor = true;
			break;

		case 20:
			this.disabled = new boolean[] {false};
			this.items = new String[] {this.errorMessage};
			this.hideCursor = true;
			break;

		case 21:
			// The only menu with a fixed left text x; its numbers are drawn at the right by
			// drawMenu.
			this.textX = 8;
			this.menuTop = this.height / 5 + 2;
			this.disabled = new boolean[] {false, false, false, false, false, false, false, false, false};
			if(!this.resetStatsPrompt)
			{
				// Soft-key labels are taken crosswise here, [1][1] on the left and [0][1] on the
				// right, unless the reset prompt is open.
				this.softKeyLeft = midlet.softKeys[id][1][1];
				this.softKeyRight = midlet.softKeys[id][0][1];
			}
			this.hideCursor = true;
			break;

		case 22:
			// The award name and description rows are drawn by drawMenu from y 242.
			this.menuTop = this.height - 24;
			this.disabled = new boolean[] {false, false};
			if(this.resetAwardsPrompt)
			{
				this.items = new String[] {"", ""};
			} else
			{
				// Name and description sit 16 apart in messages[22]; awardIndex 3 reads entries 4
				// and 20.
				this.items = new String[] {midlet.messages[id][this.awardIndex + 1], midlet.messages[id][this.awardIndex + 17]};
				this.softKeyLeft = midlet.softKeys[id][1][1];
				this.softKeyRight = midlet.softKeys[id][0][1];
			}
			this.hideCursor = true;
			break;

		case 23:
		{
			// Downloaded courses first, then downloaded golfers
			this.disabled = new boolean[midlet.canvas.data.courses.count + midlet.canvas.data.golfers.count - 2];
			// Index 0 of each list is left out, hence minus 2; with 5 courses and 4 golfers there
			// are 7 rows, rows 0 to 3 for courses 1 to 4 and rows 4 to 6 for golfers 1 to 3.
			this.items = new String[midlet.canvas.data.courses.count + midlet.canvas.data.golfers.count - 2];
			for(int i = 1; i < midlet.canvas.data.courses.count; i++)
			{
				this.items[i - 1] = midlet.canvas.data.courses.names[i];
				if(TW2006.archive.Archive.getEntrySize(GolfMIDlet.resolveName(new StringBuffer().append(midlet.canvas.data.courses.names[i]).append(".crs").toString())) == 0)
				{
					this.disabled[i - 1] = true;
					this.softKeyRight = null;
				}
			}
			for(int i = 1; i < midlet.canvas.data.golfers.count; i++)
			{
				// Golfer i lands at row courses.count - 2 + i, so with 5 courses golfer 1 is row
				// 4.
				this.items[midlet.canvas.data.courses.count - 2 + i] = midlet.canvas.data.golfers.names[i];
				if(TW2006.archive.Archive.getEntrySize(new StringBuffer().append(midlet.canvas.data.golfers.names[i].replace(' ', '_').toLowerCase()).append(".grs").toString()) == 0)
				{
					this.disabled[midlet.canvas.data.courses.count - 2 + i] = true;
					this.softKeyRight = null;
				}
			}
			// Any missing entry clears the right soft key above; it comes back only when the
			// cursor row itself is present.
			if(!this.disabled[this.selected])
			{
				this.softKeyRight = midlet.softKeys[id][1][0];
			}
			break;
		}

		default:
			break;
		}
		this.itemCount = this.items.length;
		this.dirty = true;
	}

	/**
	 * Draws every row from menuTop + 30, then the selected row again highlighted at menuTop +
	 * selected * 18 + 30 (menuTop 80 and selected 2 give 146), then per-menu prompts and hints,
	 * and the overwrite prompt over everything.
	 */
	private void drawMenu(Graphics g)
	{
		// Common y for prompts and hints, 45 pixels above the bottom.
		int promptY = this.height - 45;
		this.lineY = this.menuTop + 30;
		for(int row = this.firstVisible; row < this.itemCount; row++)
		{
			drawItem(g, this.items[row], false, this.disabled[row]);
		}
		if(!this.hideCursor)
		{
			this.lineY = this.menuTop + this.selected * 18 + 30;
			drawItem(g, this.items[this.selected], true, this.disabled[this.selected]);
		}
		switch(this.menuId)
		{
		case 0:
			if(this.exitPrompt)
			{
				renderer.drawText(midlet.messages[this.menuId][0], g, -1, promptY, 320, false, false, false, true);
			}
			break;

		case 1:
			// The retry prompt is shown only while the ball is not moving; otherwise the exit
			// prompt text may show.
			if(this.retryPrompt && !midlet.canvas.session.ballMoving)
			{
				renderer.drawText(midlet.messages[this.menuId][0], g, -1, promptY, 145, false, false, false, true);
				break;
			}
			if(this.exitPrompt)
			{
				renderer.drawText(midlet.messages[this.menuId][1], g, -1, promptY, 145, false, false, false, true);
			}
			break;

		case 2:
			// Explains a missing golfer or course only while the cursor is on that label row.
			if(this.disabled[1] && this.selected == 0)
			{
				renderer.drawText(midlet.messages[this.menuId][5], g, -1, promptY, 145, false, false, false, false);
			}
			if(this.disabled[3] && this.selected == 2)
			{
				renderer.drawText(midlet.messages[this.menuId][4], g, -1, promptY, 145, false, false, false, false);
			}
			break;

		case 3:
			if(this.disabled[3])
			{
				renderer.drawText(midlet.messages[this.menuId][0], g, -1, promptY, 145, false, false, false, false);
			}
			break;

		case 4:
			if(this.disabled[5] && this.selected == 4)
			{
				renderer.drawText(midlet.messages[this.menuId][0], g, -1, promptY, 145, false, false, false, false);
				break;
			}
			// With no missing golfer under the cursor, the description of the current tour round
			// fills the line above the prompt area.
			renderer.drawText(midlet.canvas.data.tours.descriptions[this.tourIndex][this.roundIndex], g, -1, this.height - 55, this.width - 2, false, false, false, false);
			break;

		case 8:
		case 9:
			if(this.disabled[this.selected])
			{
				renderer.drawText(midlet.messages[this.menuId][0], g, -1, promptY, 145, false, false, false, false);
			}
			break;

		case 21:
		{
			// Value column for the nine stats, right of the labels and 18 pixels apart like the
			// rows.
			int y = this.height / 5 + 34;
			int x = this.width - 8;
			for(int i = 0; i < 9; i++)
			{
				switch(i)
				{
				case 7:
				case 8:
					// Stats 7 and 8 go through toFixed and formatDistance, so they follow the unit
					// setting; the rest print as plain integers.
					renderer.drawText(midlet.canvas.session.formatDistance(NumberFormatter.toFixed(midlet.canvas.data.stats.values[i])), g, x, y, true, false, false);
					break;

				default:
					renderer.drawText(new StringBuffer().append("").append(midlet.canvas.data.stats.values[i]).toString(), g, x, y, true, false, false);
					break;
				}
				y += 18;
			}
			if(this.resetStatsPrompt)
			{
				// The back buffer strip under the prompt is copied back first so the stat rows
				// there do not show through the prompt text.
				promptY -= 10;
				g.setClip(0, promptY, this.width, 25);
				g.drawImage(Renderer.backBuffer, 0, 0, 0);
				g.setClip(0, 0, this.width, this.height);
				renderer.drawText(midlet.messages[this.menuId][0], g, -1, promptY, 145, false, false, false, true);
			}
			break;
		}

		case 22:
		{
			// 4x4 grid of awards, the selected cell filled
			int cellWidth = renderer.gridImage.getWidth() / 4;
			// Cells are a quarter of the grid image width wide and 8 pixels shorter than wide; an
			// image 200 wide gives 50 by 42.
			int cellHeight = renderer.gridImage.getWidth() / 4 - 8;
			int cell = 0;
			// The grid image is bottom-anchored, so it ends at y 64, where the first cell
			// row starts.
			g.drawImage(renderer.gridImage, this.width / 2, 64, Graphics.HCENTER | Graphics.BOTTOM);
			for(int row = 0; row < 4; row++)
			{
				for(int column = 0; column < 4; column++)
				{
					// The post-increment compares before counting, so after this line cell is one
					// past the current index, hence cell - 1 below.
					if(cell++ != this.awardIndex)
					{
						if(column != 3)
						{
							// A MIDP outline covers one pixel more than its width, so outlines use
							// cellWidth and the last column cellWidth - 1, while fills use
							// cellWidth + 1 and cellWidth, giving each cell the same footprint
							// either way.
							g.drawRect((this.width - cellWidth * 4) / 2 + cellWidth * column, 64 + cellHeight * row, cellWidth, cellHeight);
						} else
						{
							g.drawRect((this.width - cellWidth * 4) / 2 + cellWidth * column, 64 + cellHeight * row, cellWidth - 1, cellHeight);
						}
					} else
					if(column != 3)
					{
						g.fillRect((this.width - cellWidth * 4) / 2 + cellWidth * column, 64 + cellHeight * row, cellWidth + 1, cellHeight);
					} else
					{
						g.fillRect((this.width - cellWidth * 4) / 2 + cellWidth * column, 64 + cellHeight * row, cellWidth, cellHeight);
					}
					if(midlet.canvas.data.awards.unlocked[cell - 1])
					{
						// Unlocked awards get the ball icon centered in the cell, 6 pixels below
						// its top.
						g.drawImage(this.ballImage, (this.width - cellWidth * 4) / 2 + cellWidth * column + cellWidth / 2 + 1, 64 + cellHeight * row + 6, Graphics.HCENTER | Graphics.TOP);
					}
				}
			}
			// The footer image starts right under the fourth row of cells.
			g.drawImage(renderer.gridFooter, this.width / 2, 64 + cellHeight * 4, Graphics.HCENTER | Graphics.TOP);
			if(this.resetAwardsPrompt)
			{
				renderer.drawText(midlet.messages[this.menuId][0], g, -1, this.height - 138, 145, false, false, false, true);
			}
			// The award name and description are drawn from a fixed y 242.
			this.lineY = 242;
			for(int row = this.firstVisible; row < this.itemCount; row++)
			{
				drawItem(g, this.items[row], false, this.disabled[row]);
			}
			break;
		}

		case 23:
		{
			if(this.deletePrompt)
			{
				// The prompt wraps the chosen row's name between messages 1 and 2 and replaces the
				// free-space line.
				renderer.drawText(new StringBuffer().append(midlet.messages[this.menuId][1]).append(this.items[this.selected]).append(midlet.messages[this.menuId][2]).toString(), g, -1, this.height - 38, 145, false, false, false, true);
				break;
			}
			int available = 0;
			try
			{
				// Opens the store, creating it if absent, only to ask how many bytes remain, and
				// closes it again right away.
				RecordStore store = RecordStore.openRecordStore("TWTestData", true);
				available = store.getSizeAvailable();
				store.closeRecordStore();
			} catch(Exception ex)
			{
				// available space stays 0
			}
			renderer.drawText(new StringBuffer().append(available).append(" ").append(midlet.messages[this.menuId][0]).toString(), g, -1, promptY, 145, false, false, false, false);
			break;
		}

		default:
			break;
		}
		if(this.overwritePrompt)
		{
			// The overwrite prompt is drawn on top of any menu after a 25-pixel strip of the back
			// buffer is copied back to blank what is under it.
			g.setClip(0, promptY - 5, this.width, 25);
			g.drawImage(Renderer.backBuffer, 0, 0, 0);
			g.setClip(0, 0, this.width, this.height);
			renderer.drawText(midlet.messages[0][1], g, -1, promptY, 145, false, false, false, true);
		}
	}

	// Places the menu background camera behind the ball, looking along the hole
	private static void setupCamera()
	{
		// Angle from the origin to the cup, with the cup coordinates shifted left 12 bits into the
		// fixed-point scale the NumberFormatter math works in.
		int angle = NumberFormatter.angle(0, 0, midlet.canvas.session.cup.x << 12, midlet.canvas.session.cup.z << 12, 0);
		// The camera offset is a fixed length along that angle, split into x by cosine and z by
		// sine.
		int offsetX = NumberFormatter.mul(655360, NumberFormatter.cos(angle));
		int offsetZ = NumberFormatter.mul(655360, NumberFormatter.sin(angle));
		int turn = NumberFormatter.div(NumberFormatter.mul(angle, Tables.halfCircle), 205887);
		int yaw;
		// The signs of the cup's x and z pick the quadrant, which sets the offset signs and
		// whether the turn is added to or taken from 270 or 90; a cup on either axis takes yaw 90
		// with the offsets unchanged.
		if(0 > midlet.canvas.session.cup.x << 12 && 0 > midlet.canvas.session.cup.z << 12)
		{
			yaw = 270 - NumberFormatter.toInt(turn);
		} else
		if(0 > midlet.canvas.session.cup.x << 12 && 0 < midlet.canvas.session.cup.z << 12)
		{
			offsetZ = -offsetZ;
			yaw = 270 + NumberFormatter.toInt(turn);
		} else
		if(0 < midlet.canvas.session.cup.x << 12 && 0 < midlet.canvas.session.cup.z << 12)
		{
			offsetZ = -offsetZ;
			offsetX = -offsetX;
			yaw = 90 - NumberFormatter.toInt(turn);
		} else
		if(0 < midlet.canvas.session.cup.x << 12 && 0 > midlet.canvas.session.cup.z << 12)
		{
			offsetX = -offsetX;
			yaw = 90 + NumberFormatter.toInt(turn);
		} else
		{
			yaw = 90;
		}
		// The camera height is the cup's y in the same fixed-point scale plus a constant lift.
		Renderer.setCameraPosition((byte) 2, Renderer.toModel(offsetX), Renderer.toModel((midlet.canvas.session.cup.y << 12) + 983040), Renderer.toModel(offsetZ));
		Renderer.setCameraAngles((byte) 2, yaw, 10);
		if(midlet.canvas.session.courseIndex == 0)
		{
			Renderer.render((byte) 2, HoleScene.courseData, 43);
		} else
		{
			Renderer.render((byte) 2, HoleScene.courseData, 11);
		}
		// paint copies Renderer.backBuffer right after this returns, so the render is flushed
		// here.
		TW2006.renderer.Rasterizer.flush(false);
	}

	public final void paint(Graphics g)
	{
		if(!this.dirty)
		{
			return;
		}
		// Cleared before drawing, so any change made later asks for a new paint.
		this.dirty = false;
		if(this.cameraPending)
		{
			setupCamera();
			this.cameraPending = false;
		}
		// The rendered hole scene is the background; copying it erases the previous menu frame.
		g.drawImage(Renderer.backBuffer, 0, 0, 0);
		renderer.setFont(0);
		drawMenu(g);
		renderer.setFont(0);
		// The stripe, logo and title are drawn last so they sit on top of the menu.
		g.drawImage(this.stripeImage, 240, 10, Graphics.RIGHT | Graphics.TOP);
		g.drawImage(this.logoImage, 190, 2, Graphics.LEFT | Graphics.TOP);
		// The title is drawn at y 20 with the same -1 x as the prompts.
		renderer.drawText(this.title, g, -1, 20, false, false, false);
	}

	/**
	 * Moves the cursor up by step, wrapping from below 0 to itemCount - step; with 8 rows and step
	 * 2, row 0 goes to 6. Menus 2 and 4 then snap to their reachable rows, menus 8, 9 and 23 may
	 * rest on disabled rows, and other menus skip disabled rows by calling again.
	 */
	private void moveUp(int step)
	{
		this.dirty = true;
		this.selected -= step;
		if(this.selected < 0)
		{
			this.selected = this.itemCount - step;
		}
		if(this.firstVisible > 0)
		{
			this.firstVisible--;
		}
		switch(this.menuId)
		{
		case 2:
			// The trial menu 2 reaches only rows 4 and 6, so going above row 4 wraps back to the
			// last label row.
			if(!GolfMIDlet.fullVersion && this.selected < 4)
			{
				this.selected = this.itemCount - step;
				return;
			}
			break;

		case 4:
			// In the full version rows 4 and 7 alternate: from 7 the cursor lands on 6 and snaps
			// to 4, from 4 it lands on 3 and snaps to 7; the trial keeps row 7.
			if(GolfMIDlet.fullVersion)
			{
				if(this.selected == 6)
				{
					this.selected = 4;
					return;
				}
				if(this.selected == 3)
				{
					this.selected = 7;
					return;
				}
				break;
			}
			this.selected = 7;
			return;

		case 8:
		case 9:
		case 23:
			// These lists let the cursor rest on disabled rows so a missing entry can be offered
			// or shown.
			return;

		default:
			if(this.disabled[this.selected])
			{
				// Recurses until an enabled row is found, so a menu here needs at least one
				// enabled row.
				moveUp(step);
			}
			break;
		}
	}

	/**
	 * Moves the cursor down by step; passing the last row returns to row 0 and scrolls back to the
	 * top. The per-menu snapping matches moveUp.
	 */
	private void moveDown(int step)
	{
		this.dirty = true;
		this.selected += step;
		if(this.selected > this.itemCount - 1)
		{
			this.selected = 0;
			this.firstVisible = 0;
		}
		switch(this.menuId)
		{
		case 2:
			// The trial menu 2 skips the first two label rows: a wrap to 0 goes to 4.
			if(!GolfMIDlet.fullVersion && this.selected == 0)
			{
				this.selected = 4;
				return;
			}
			break;

		case 4:
			if(GolfMIDlet.fullVersion)
			{
				// Full version: row 4 goes down to 5 and snaps to 7, and row 7 wraps to 0 and
				// snaps to 4.
				if(this.selected == 5)
				{
					this.selected = 7;
					return;
				}
				if(this.selected == 0)
				{
					this.selected = 4;
					return;
				}
				break;
			}
			this.selected = 7;
			return;

		case 8:
		case 9:
		case 23:
			return;

		default:
			if(this.disabled[this.selected])
			{
				moveDown(step);
			}
			break;
		}
	}

	/**
	 * Handles one key: digits 35, 55, 49, 57, 51 and 42 only advance or reset cheatStep; any other
	 * key is passed on to the menu logic when no blocking prompt is open, or when it is -6 or -7.
	 * There -5, -6 and -8 confirm, -7 goes back, -4 and -3 cycle a value forward or back, and -2
	 * and -1 move down or up.
	 */
	public final void handleKey(int key)
	{
		// Taken before any branch so later setMenu calls can restore the cursor.
		this.savedSelection = this.selected;
		// The key sequence # 7 1 9 3 * toggles the debug flag
		switch(key)
		{
		case 35:
			if(this.cheatStep == 0)
			{
				this.cheatStep++;
				return;
			}
			this.cheatStep = 0;
			return;

		case 42:
			// Only the sixth key of the sequence flips GolfMIDlet.debugMode; the sequence then
			// starts over either way.
			if(this.cheatStep == 5)
			{
				if(GolfMIDlet.debugMode)
				{
					GolfMIDlet.debugMode = false;
				} else
				{
					GolfMIDlet.debugMode = true;
				}
			}
			this.cheatStep = 0;
			return;

		case 49:
			if(this.cheatStep == 2)
			{
				this.cheatStep++;
				return;
			}
			this.cheatStep = 0;
			return;

		case 51:
			if(this.cheatStep == 4)
			{
				this.cheatStep++;
				return;
			}
			this.cheatStep = 0;
			return;

		case 55:
			if(this.cheatStep == 1)
			{
				this.cheatStep++;
				return;
			}
			this.cheatStep = 0;
			return;

		case 57:
			if(this.cheatStep == 3)
			{
				this.cheatStep++;
				return;
			}
			this.cheatStep = 0;
			return;

		default:
			this.cheatStep = 0;
			// An open prompt blocks all keys but -6 and -7, which then confirm or cancel it.
			if(!this.exitPrompt && !this.overwritePrompt && !this.retryPrompt && !this.deletePrompt || key == -6 || key == -7)
			{
				switch(this.menuId)
				{
				// Read-only menu 4 ignores -5; otherwise menus 2, 3 and 4 turn -5 into -4, so it
				// cycles the value under the cursor instead of confirming.
				case 4:
					if(this.previousMenu == 1 && key == -5)
					{
						return;
					}
					// fall through
				case 2:
				case 3:
					if(key == -5)
					{
						key = -4;
					}
					break;

				case 21:
				case 22:
					if(key == -5)
					{
						// 48 matches no case below, so -5 does nothing on the stats and awards
						// screens.
						key = 48;
					}
					break;

				default:
					break;
				}
				switch(key)
				{
				case -8:
				case -6:
				case -5:
					this.savedSelection = this.selected;
					switch(this.menuId)
					{
					case 0:
					{
						// Recorded before anything else so menus 10 and 11 return here.
						this.previousMenu = this.menuId;
						// An open exit or overwrite prompt is carried out instead of the row's
						// action.
						if(confirmPrompt())
						{
							return;
						}
						int choice = this.selected;
						// Without a saved game row 0 is table entry 1, so the row is shifted to
						// keep each action on the same entry.
						if(!midlet.hasSavedGame)
						{
							choice++;
						}
						switch(choice)
						{
						case 0:
							if(midlet.hasSavedGame)
							{
								// Restores the saved round: 18 holes of scores and strokes and the
								// ball position are copied back before startHole, then the round
								// is marked resumed and play starts.
								midlet.canvas.session.retry = true;
								this.tourIndex = midlet.savedTour;
								this.roundIndex = midlet.savedRound;
								for(int i = 0; i < 18; i++)
								{
									midlet.canvas.session.ballState.strokes[i] = midlet.savedScores[i];
									midlet.canvas.session.scorecard.strokes[i] = midlet.savedStrokes[i];
								}
								midlet.canvas.session.ballState.shot.x = midlet.savedPosX;
								midlet.canvas.session.ballState.shot.y = midlet.savedPosY;
								midlet.canvas.session.ballState.shot.z = midlet.savedPosZ;
								midlet.canvas.session.startHole(midlet.savedMode, midlet.savedSubMode, midlet.savedStartHole, midlet.savedEndHole, midlet.savedCourse, midlet.savedGolfer, midlet.savedOption, midlet.savedTour,
										midlet.savedRound, midlet.savedProgress);
								midlet.canvas.session.ballState.round.resumed = true;
								midlet.canvas.setScreen((byte) 1);
							}
							break;

						case 1:
							this.savedSelection = this.selected;
							// With a saved game the quick game parameters (holes 1 to 18 on the
							// saved course, golfer 0, option -1) are stored and the overwrite
							// prompt opened; without one play starts at once with the same values.
							if(midlet.hasSavedGame)
							{
								this.gameMode = 0;
								this.subMode = 0;
								this.startHole = 1;
								this.endHole = 18;
								this.courseIndex = midlet.savedCourse;
								this.golferIndex = 0;
								this.playerOption = -1;
								this.tourIndex = 0;
								this.roundIndex = 0;
								this.tourProgress = 0;
								this.overwritePrompt = true;
								// Rebuilt so the prompt's soft keys apply, with the cursor put
								// back.
								setMenu((byte) 0);
								this.selected = this.savedSelection;
								break;
							}
							midlet.canvas.session.startHole((byte) 0, (byte) 0, (byte) 1, (byte) 18, midlet.savedCourse, (byte) 0,
									(byte) -1, 0, 0, 0);
							midlet.canvas.setScreen((byte) 1);
							return;

						case 2:
							// The hole picker opens on its first hole.
							this.startHole = 0;
							setMenu((byte) 2);
							break;

						case 3:
							setMenu((byte) 3);
							break;

						case 4:
							setMenu((byte) 7);
							break;

						case 5:
							setMenu((byte) 10);
							break;

						case 6:
							setMenu((byte) 11);
							break;

						default:
							break;
						}
						return;
					}

					case 1:
						// Recorded so menus 4, 10 and 11 know they were opened from here.
						this.previousMenu = this.menuId;
						if(!confirmPrompt())
						{
							switch(this.selected)
							{
							case 0:
								midlet.canvas.resumeGame();
								// Cleared after resuming, so menus 4, 10 and 11 no longer see the
								// in-game context.
								this.previousMenu = 0;
								break;

							case 1:
								// Opens the retry prompt; carrying it out is done by confirmPrompt
								// on the next confirm.
								this.retryPrompt = true;
								setMenu((byte) 1);
								this.selected = this.savedSelection;
								break;

							case 2:
								midlet.canvas.session.overview.open(1);
								break;

							case 3:
								// Only when row 3 is enabled, which setMenu allows only in play
								// mode 1.
								if(!this.disabled[3])
								{
									setMenu((byte) 4);
								}
								break;

							case 4:
								setMenu((byte) 10);
								break;

							case 5:
								setMenu((byte) 11);
								break;

							case 6:
								setMenu((byte) 0);
								break;

							case 7:
								this.exitPrompt = true;
								setMenu((byte) 1);
								this.selected = this.savedSelection;
								break;

							default:
								break;
							}
							return;
						}
						break;

					case 2:
						// Starts only when both the golfer and the course are present.
						if(!this.disabled[1] && !this.disabled[3])
						{
							this.savedSelection = this.selected;
							int firstHole = 1;
							int lastHole = 18;
							// Hole range to holes: 0 plays startHole..startHole + 1 here, 2 plays
							// 1 to 9, 3 plays 10 to 18, anything else 1 to 18.
							switch(this.holeRange)
							{
							case 0:
								firstHole = this.startHole;
								lastHole = this.startHole + 1;
								break;

							case 2:
								lastHole = 9;
								break;

							case 3:
								firstHole = 10;
								break;

							default:
								break;
							}
							if(!confirmPrompt())
							{
								if(!midlet.hasSavedGame)
								{
									// startHole is 0-based in this mode, so with startHole 4 both
									// bounds become hole 5.
									if(this.holeRange == 0)
									{
										firstHole++;
									}
									midlet.canvas.session.startHole((byte) 0, (byte) 0, (byte) firstHole, (byte) lastHole, (byte) this.courseIndex, (byte) this.golferIndex,
											(byte) -1, 0, 0, 0);
									midlet.canvas.setScreen((byte) 1);
									return;
								}
								// With a saved game the setup is kept and the overwrite prompt
								// opened; the +1 for a single hole is applied later in
								// confirmPrompt.
								this.gameMode = 0;
								this.subMode = 0;
								this.startHole = firstHole;
								this.endHole = lastHole;
								this.playerOption = -1;
								this.tourIndex = 0;
								this.roundIndex = 0;
								this.tourProgress = 0;
								this.overwritePrompt = true;
							}
						} else
						{
							// With a missing golfer or course under the cursor the key only
							// records previousMenu.
							if(this.disabled[3] && this.selected == 2)
							{
								this.previousMenu = this.menuId;
								return;
							}
							if(this.disabled[1] && this.selected == 0)
							{
								this.previousMenu = this.menuId;
								return;
							}
						}
						// Rebuilt to show the prompt's soft keys, keeping the cursor.
						setMenu((byte) 2);
						this.selected = this.savedSelection;
						return;

					case 3:
						if(this.disabled[3])
						{
							this.previousMenu = this.menuId;
							return;
						}
						// A newly picked tour always opens on its first round.
						this.roundIndex = 0;
						setMenu((byte) 4);
						return;

					case 4:
						if(this.disabled[5] && this.selected == 4)
						{
							this.previousMenu = this.menuId;
							return;
						}
						// Starting needs menu 4 not opened from the in-game menu and rows 5 and 7
						// enabled; otherwise nothing happens.
						if(this.previousMenu != 1 && !this.disabled[5] && !this.disabled[7])
						{
							if(!confirmPrompt())
							{
								if(midlet.hasSavedGame)
								{
									this.gameMode = 1;
									this.subMode = 0;
									// A first start hole of -1 means the round starts from hole 1
									// when stored for the overwrite prompt.
									if(midlet.canvas.data.tours.rounds[this.tourIndex][this.roundIndex].startHoles[0] == -1)
									{
										this.startHole = 1;
									} else
									{
										this.startHole = midlet.canvas.data.tours.rounds[this.tourIndex][this.roundIndex].startHoles[0];
									}
									this.courseIndex = midlet.canvas.data.tours.courseIds[this.tourIndex];
									this.endHole = 18;
									this.playerOption = -1;
									this.tourProgress = 0;
									this.overwritePrompt = true;
								} else
								if(TW2006.archive.Archive.getEntrySize(new StringBuffer()
										.append(midlet.canvas.data.golfers.names[this.golferIndex].replace(' ', '_').toLowerCase())
										.append(".grs").toString()) != 0)
								{
									midlet.canvas.session.startHole((byte) 1, (byte) 0, midlet.canvas.data.tours.rounds[this.tourIndex][this.roundIndex].startHoles[0], (byte) 18,
											(byte) midlet.canvas.data.tours.courseIds[this.tourIndex], (byte) this.golferIndex, (byte) -1, this.tourIndex, this.roundIndex, 0);
									midlet.canvas.setScreen((byte) 1);
									return;
								}
							}
							setMenu((byte) 4);
							this.selected = this.savedSelection;
							return;
						}
						break;

					case 5:
						this.previousMenu = this.menuId;
						// After rounds 1 to 3 the next round is offered; after round 4 the tour
						// picker comes back.
						if(this.roundIndex < 3)
						{
							this.roundIndex++;
							setMenu((byte) 4);
							return;
						}
						setMenu((byte) 3);
						return;

					case 6:
						this.previousMenu = this.menuId;
						setMenu((byte) 4);
						return;

					case 7:
						this.previousMenu = this.menuId;
						if(GolfMIDlet.fullVersion)
						{
							switch(this.selected)
							{
							case 0:
								setMenu((byte) 8);
								break;

							case 1:
								setMenu((byte) 9);
								break;

							case 2:
								setMenu((byte) 21);
								break;

							case 3:
								setMenu((byte) 22);
								break;

							case 4:
								setMenu((byte) 23);
								break;

							default:
								break;
							}
							return;
						}
						// Trial rows 0 and 1 are the stats and awards screens.
						switch(this.selected)
						{
						case 0:
							setMenu((byte) 21);
							break;

						case 1:
							setMenu((byte) 22);
							break;

						default:
							break;
						}
						return;

					case 8:
					case 9:
						if(this.disabled[this.selected])
						{
							// A missing entry opens the download screen, which reads previousMenu.
							this.downloadId = this.selected;
							this.previousMenu = this.menuId;
							// The entry type passed is 0 for courses (menu 9) and 1 for golfers
							// (menu 8).
							Diagnostics.describe(midlet, this.downloadId, this.menuId == 9 ? 0 : 1);
							setMenu((byte) 19);
							return;
						}
						break;

					case 10:
						toggleOption();
						return;

					case 11:
						if(GolfMIDlet.fullVersion)
						{
							switch(this.selected)
							{
							case 0:
								setMenu((byte) 12);
								break;

							case 1:
								setMenu((byte) 13);
								break;

							case 2:
								setMenu((byte) 14);
								break;

							case 3:
								setMenu((byte) 15);
								break;

							case 4:
								setMenu((byte) 16);
								break;

							case 5:
								setMenu((byte) 17);
								break;

							case 6:
								setMenu((byte) 18);
								break;

							default:
								break;
							}
							return;
						}
						switch(this.selected)
						{
						case 0:
							setMenu((byte) 12);
							break;

						case 1:
							setMenu((byte) 13);
							break;

						case 2:
							setMenu((byte) 14);
							break;

						case 3:
							setMenu((byte) 17);
							break;

						case 4:
							setMenu((byte) 18);
							break;

						default:
							break;
						}
						return;

					case 19:
					{
						boolean installed = false;
						// Installs into the list named by previousMenu; course installs also
						// reload the course and tour data so the new names show. A failure, or a
						// previousMenu other than 8 or 9, leads to menu 20 with the first error
						// text.
						midlet.canvas.showLoading(midlet.messages[this.menuId][0], 1);
						if(this.previousMenu == 9)
						{
							if(installed = Diagnostics.install(this.downloadId, 0))
							{
								midlet.canvas.data.courses.reload();
								midlet.canvas.data.tours.reload();
								setMenu((byte) 9);
							}
						} else
						if(this.previousMenu == 8 && (installed = Diagnostics.install(this.downloadId, 1)))
						{
							setMenu((byte) 8);
						}
						if(!installed)
						{
							this.errorMessage = midlet.messages[20][0];
							setMenu((byte) 20);
							return;
						}
						break;
					}

					case 21:
						// The first confirm opens the reset prompt; a confirm while it is open is
						// carried out by confirmPrompt.
						if(!confirmPrompt())
						{
							this.resetStatsPrompt = true;
							setMenu((byte) 21);
							return;
						}
						break;

					case 22:
						if(!confirmPrompt())
						{
							this.resetAwardsPrompt = true;
							this.savedSelection = this.selected;
							setMenu((byte) 22);
							this.selected = this.savedSelection;
							return;
						}
						break;

					case 23:
						// A row whose entry is already missing cannot be deleted.
						if(this.disabled[this.selected])
						{
							return;
						}
						// Opens the delete prompt with its own soft keys; the next confirm deletes
						// through confirmPrompt.
						if(!confirmPrompt())
						{
							this.deletePrompt = true;
							this.softKeyLeft = midlet.softKeys[23][0][1];
							this.softKeyRight = midlet.softKeys[23][1][1];
						}
						this.dirty = true;
						break;

					default:
						break;
					}
					break;

				case -7:
					this.savedSelection = this.selected;
					// Back first closes any open prompt and does nothing else.
					if(cancelPrompt())
					{
						return;
					}
					switch(this.menuId)
					{
					case 0:
						// Back on the main menu asks to exit instead of leaving.
						this.exitPrompt = true;
						setMenu((byte) 0);
						this.selected = this.savedSelection;
						break;

					case 3:
						// Leaving the tour picker resets playerOption, then goes to the main menu
						// like menus 2 and 7.
						this.playerOption = 0;
						// fall through
					case 2:
					case 7:
						setMenu((byte) 0);
						break;

					case 4:
						if(this.previousMenu == 1)
						{
							// Read-only menu 4 goes back to the in-game menu; otherwise to the
							// tour picker.
							setMenu(this.previousMenu);
							break;
						}
						setMenu((byte) 3);
						break;

					case 8:
					case 9:
					case 23:
						setMenu((byte) 7);
						break;

					case 10:
					case 11:
						setMenu(this.previousMenu);
						break;

					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
					case 18:
						setMenu((byte) 11);
						break;

					case 19:
						// Leaving the download screen clears the diagnostics and always returns to
						// the course list.
						Diagnostics.reset();
						setMenu((byte) 9);
						break;

					case 20:
						setMenu(this.previousMenu);
						break;

					case 21:
						if(key == -8)
						{
							this.resetAwardsPrompt = false;
							setMenu((byte) 7);
							return;
						}
						setMenu((byte) 7);
						break;

					case 22:
						if(key == -8)
						{
							this.resetStatsPrompt = false;
							setMenu((byte) 7);
							return;
						}
						setMenu((byte) 7);
						break;

					default:
						break;
					}
					return;

				case -4:
					// Steps the value under the cursor forward and wraps, then rebuilds the menu
					// and puts the cursor back.
					switch(this.menuId)
					{
					case 2:
						switch(this.selected)
						{
						case 0:
							// Golfer and course only cycle in the full version; in the trial the
							// index stays put and the menu is only rebuilt.
							if(GolfMIDlet.fullVersion && ++this.golferIndex == midlet.canvas.data.golfers.count)
							{
								this.golferIndex = 0;
							}
							break;

						case 2:
							if(GolfMIDlet.fullVersion && ++this.courseIndex == midlet.canvas.data.courses.count)
							{
								this.courseIndex = 0;
							}
							break;

						case 4:
							if(++this.holeRange == 4)
							{
								this.holeRange = 0;
							}
							break;

						case 6:
							// 0-based hole index over 18 holes, so 17 wraps to 0.
							if(++this.startHole == 18)
							{
								this.startHole = 0;
							}
							break;

						default:
							break;
						}
						setMenu(this.menuId);
						this.softKeyRight = null;
						// savedSelection + 1 is the value row under the label: a missing value
						// takes the second right soft-key label, and the first comes back only
						// when golfer and course are both present.
						if(this.disabled[this.savedSelection + 1])
						{
							this.softKeyRight = midlet.softKeys[this.menuId][1][1];
							break;
						}
						if(!this.disabled[1] && !this.disabled[3])
						{
							this.softKeyRight = midlet.softKeys[this.menuId][1][0];
						}
						break;

					case 3:
						if(GolfMIDlet.fullVersion)
						{
							// Skips hidden tours; at least one tour must be visible or this loop
							// never ends.
							do
							{
								if(++this.tourIndex == midlet.canvas.data.tours.count)
								{
									this.tourIndex = 0;
								}
							} while(midlet.canvas.data.tours.hidden[this.tourIndex]);
							setMenu(this.menuId);
						}
						break;

					case 4:
						if(this.previousMenu == 1)
						{
							return;
						}
						switch(this.selected)
						{
						case 4:
							if(GolfMIDlet.fullVersion && ++this.golferIndex == midlet.canvas.data.golfers.count)
							{
								this.golferIndex = 0;
							}
							break;

						case 7:
							// Rounds wrap at tours.roundCount.
							if(++this.roundIndex == midlet.canvas.data.tours.roundCount)
							{
								this.roundIndex = 0;
							}
							break;

						default:
							break;
						}
						setMenu(this.menuId);
						// Row 7 with a missing golfer gets no right soft key; row 4 gets the third
						// label.
						if(this.savedSelection == 7 && this.disabled[5])
						{
							this.softKeyRight = null;
						}
						if(this.savedSelection == 4 && this.disabled[5])
						{
							this.softKeyRight = midlet.softKeys[4][1][2];
						}
						break;

					case 10:
						toggleOption();
						break;

					case 22:
						if(!this.resetAwardsPrompt)
						{
							// Moves one cell right, 15 wrapping to 0; the prompt freezes the grid.
							if(++this.awardIndex > 15)
							{
								this.awardIndex -= 16;
							}
							setMenu(this.menuId);
						}
						break;

					default:
						break;
					}
					// Restored because setMenu above reset the cursor.
					this.selected = this.savedSelection;
					this.dirty = true;
					return;

				// Mirror of -4: steps the same values backward, wrapping to the last index.
				case -3:
					switch(this.menuId)
					{
					case 2:
						switch(this.selected)
						{
						case 0:
							if(GolfMIDlet.fullVersion && --this.golferIndex == -1)
							{
								this.golferIndex = midlet.canvas.data.golfers.count - 1;
							}
							break;

						case 2:
							if(GolfMIDlet.fullVersion && --this.courseIndex == -1)
							{
								this.courseIndex = midlet.canvas.data.courses.count - 1;
							}
							break;

						case 4:
							if(--this.holeRange == -1)
							{
								this.holeRange = 3;
							}
							break;

						case 6:
							if(--this.startHole == -1)
							{
								this.startHole = 17;
							}
							break;

						default:
							break;
						}
						setMenu(this.menuId);
						this.softKeyRight = null;
						if(this.disabled[this.savedSelection + 1])
						{
							this.softKeyRight = midlet.softKeys[this.menuId][1][1];
							break;
						}
						if(!this.disabled[1] && !this.disabled[3])
						{
							this.softKeyRight = midlet.softKeys[this.menuId][1][0];
						}
						break;

					case 3:
						if(GolfMIDlet.fullVersion)
						{
							do
							{
								if(--this.tourIndex < 0)
								{
									this.tourIndex = midlet.canvas.data.tours.count - 1;
								}
							} while(midlet.canvas.data.tours.hidden[this.tourIndex]);
							setMenu(this.menuId);
						}
						break;

					case 4:
						if(this.previousMenu == 1)
						{
							return;
						}
						switch(this.selected)
						{
						case 4:
							if(GolfMIDlet.fullVersion && --this.golferIndex == -1)
							{
								this.golferIndex = midlet.canvas.data.golfers.count - 1;
							}
							break;

						case 7:
							if(--this.roundIndex < 0)
							{
								this.roundIndex = midlet.canvas.data.tours.roundCount - 1;
							}
							break;

						default:
							break;
						}
						setMenu(this.menuId);
						if(this.savedSelection == 7 && this.disabled[5])
						{
							this.softKeyRight = null;
						}
						if(this.savedSelection == 4 && this.disabled[5])
						{
							this.softKeyRight = midlet.softKeys[4][1][2];
						}
						break;

					case 10:
						toggleOption();
						break;

					case 22:
						if(!this.resetAwardsPrompt)
						{
							if(--this.awardIndex < 0)
							{
								this.awardIndex += 16;
							}
							setMenu(this.menuId);
						}
						break;

					default:
						break;
					}
					this.selected = this.savedSelection;
					this.dirty = true;
					return;

				case -2:
					// Movement is blocked while an exit, overwrite or retry prompt is open.
					if(!this.exitPrompt && !this.overwritePrompt && !this.retryPrompt)
					{
						switch(this.menuId)
						{
						case 2:
							// Steps by 2 so the cursor stays on label rows; the value row below
							// decides the right soft key, as in the cycling case.
							moveDown(2);
							this.softKeyRight = null;
							if(this.disabled[this.selected + 1])
							{
								this.softKeyRight = midlet.softKeys[this.menuId][1][1];
								break;
							}
							if(!this.disabled[1] && !this.disabled[3])
							{
								this.softKeyRight = midlet.softKeys[this.menuId][1][0];
							}
							break;

						case 3:
							// The tour picker has no movable cursor.
							break;

						case 4:
							moveDown(1);
							if(this.selected == 7 && this.disabled[5])
							{
								this.softKeyRight = null;
							}
							if(this.selected == 4 && this.disabled[5])
							{
								this.softKeyRight = midlet.softKeys[4][1][2];
							}
							break;

						case 8:
						case 9:
							moveDown(1);
							this.softKeyRight = null;
							// Here the right soft key appears only on a missing entry, where
							// confirming opens the download screen.
							if(this.disabled[this.selected])
							{
								this.softKeyRight = midlet.softKeys[this.menuId][1][0];
							}
							break;

						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
						case 17:
						case 18:
							// Text pages scroll the renderer instead of moving a cursor.
							renderer.scrollDown();
							this.dirty = true;
							break;

						case 22:
							if(!this.resetAwardsPrompt)
							{
								// Down one grid row; 13 + 4 = 17 wraps to 1.
								this.awardIndex += 4;
								if(this.awardIndex > 15)
								{
									this.awardIndex -= 16;
								}
								setMenu(this.menuId);
							}
							break;

						case 23:
							// The cursor is frozen while the delete prompt names the chosen row.
							if(!this.deletePrompt)
							{
								this.softKeyRight = null;
								moveDown(1);
								if(!this.disabled[this.selected])
								{
									this.softKeyRight = midlet.softKeys[this.menuId][1][0];
								}
							}
							break;

						default:
							moveDown(1);
							break;
						}
						this.dirty = true;
						return;
					}
					return;

				case -1:
					if(!this.exitPrompt && !this.overwritePrompt && !this.retryPrompt)
					{
						switch(this.menuId)
						{
						case 2:
							moveUp(2);
							this.softKeyRight = null;
							if(this.disabled[this.selected + 1])
							{
								this.softKeyRight = midlet.softKeys[this.menuId][1][1];
								break;
							}
							if(!this.disabled[1] && !this.disabled[3])
							{
								this.softKeyRight = midlet.softKeys[this.menuId][1][0];
							}
							break;

						case 3:
							break;

						case 4:
							moveUp(1);
							if(this.selected == 7 && this.disabled[5])
							{
								this.softKeyRight = null;
							}
							if(this.selected == 4 && this.disabled[5])
							{
								this.softKeyRight = midlet.softKeys[4][1][2];
							}
							break;

						case 8:
						case 9:
							moveUp(1);
							this.softKeyRight = null;
							if(this.disabled[this.selected])
							{
								this.softKeyRight = midlet.softKeys[this.menuId][1][0];
							}
							break;

						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
						case 17:
						case 18:
							renderer.scrollUp();
							this.dirty = true;
							break;

						case 22:
							if(!this.resetAwardsPrompt)
							{
								// Up one grid row; 2 - 4 = -2 wraps to 14.
								this.awardIndex -= 4;
								if(this.awardIndex < 0)
								{
									this.awardIndex += 16;
								}
								setMenu(this.menuId);
							}
							break;

						case 23:
							if(!this.deletePrompt)
							{
								moveUp(1);
								this.softKeyRight = null;
								if(!this.disabled[this.selected])
								{
									this.softKeyRight = midlet.softKeys[this.menuId][1][0];
								}
							}
							break;

						default:
							moveUp(1);
							break;
						}
						this.dirty = true;
						return;
					}
					return;

				default:
					break;
				}
				return;
			}
			return;
		}
	}

	// Dismisses an open prompt; returns true if there was one
	private boolean cancelPrompt()
	{
		// Closes only the first open prompt found, in this order; exit, retry and overwrite
		// rebuild the current menu with the cursor restored, the others rebuild their own screen.
		if(this.exitPrompt)
		{
			this.exitPrompt = false;
			setMenu(this.menuId);
			this.selected = this.savedSelection;
			return true;
		}
		if(this.retryPrompt)
		{
			this.retryPrompt = false;
			setMenu(this.menuId);
			this.selected = this.savedSelection;
			return true;
		}
		if(this.overwritePrompt)
		{
			this.overwritePrompt = false;
			setMenu(this.menuId);
			this.selected = this.savedSelection;
			return true;
		}
		if(this.resetStatsPrompt)
		{
			this.resetStatsPrompt = false;
			setMenu((byte) 21);
			return true;
		}
		if(this.resetAwardsPrompt)
		{
			this.resetAwardsPrompt = false;
			setMenu((byte) 22);
			return true;
		}
		if(this.deletePrompt)
		{
			this.deletePrompt = false;
			// The delete prompt's soft keys are set back to the list defaults before the list is
			// rebuilt.
			this.softKeyLeft = midlet.softKeys[23][0][0];
			this.softKeyRight = midlet.softKeys[23][1][0];
			setMenu((byte) 23);
			return true;
		}
		return false;
	}

	// Carries out an open prompt; returns true if there was one
	private boolean confirmPrompt()
	{
		// Carries out only the first open prompt found, in this order, and returns false when none
		// is open so the caller runs the row's own action.
		if(this.exitPrompt)
		{
			try
			{
				// Any exception from destroyApp is ignored and the prompt still counts as handled.
				midlet.destroyApp(true);
			} catch(Exception ex) { }
			return true;
		}
		if(this.overwritePrompt)
		{
			// Only menu 2 single-hole play stores a 0-based startHole, so it alone is raised by 1:
			// startHole 4 with endHole 5 starts hole 5 through 5.
			if(this.holeRange == 0 && this.menuId == 2)
			{
				midlet.canvas.session.startHole((byte) this.gameMode, (byte) this.subMode, (byte) (this.startHole + 1), (byte) this.endHole, (byte) this.courseIndex, (byte) this.golferIndex, (byte) this.playerOption, this.tourIndex, this.roundIndex, this.tourProgress);
			} else
			{
				midlet.canvas.session.startHole((byte) this.gameMode, (byte) this.subMode, (byte) this.startHole, (byte) this.endHole, (byte) this.courseIndex, (byte) this.golferIndex, (byte) this.playerOption, this.tourIndex, this.roundIndex, this.tourProgress);
			}
			this.overwritePrompt = false;
			midlet.canvas.setScreen((byte) 1);
			return true;
		}
		if(this.resetAwardsPrompt)
		{
			this.resetAwardsPrompt = false;
			// Clears all 16 awards and 5 trophies and saves before the awards screen is rebuilt.
			for(int i = 0; i < 16; i++)
			{
				midlet.canvas.data.awards.unlocked[i] = false;
			}
			for(int i = 0; i < 5; i++)
			{
				midlet.canvas.data.awards.trophies[i] = false;
			}
			midlet.canvas.data.awards.save();
			setMenu((byte) 22);
			this.selected = this.savedSelection;
			return true;
		}
		if(this.resetStatsPrompt)
		{
			this.resetStatsPrompt = false;
			for(int i = 0; i < 9; i++)
			{
				midlet.canvas.data.stats.values[i] = 0;
			}
			midlet.canvas.data.stats.save();
			setMenu((byte) 21);
			return true;
		}
		if(this.deletePrompt)
		{
			// Rows below courses.count - 1 are courses and map to course selected + 1; later rows
			// map to golfer selected - courses.count + 2, so with 5 courses row 5 is golfer 2.
			if(this.selected < midlet.canvas.data.courses.count - 1)
			{
				midlet.canvas.showLoading(midlet.texts[0][2], 2);
				// Repainted and serviced at once so the loading screen shows before the delete
				// runs.
				midlet.canvas.repaint();
				midlet.canvas.serviceRepaints();
				TW2006.archive.Archive.deleteEntry(midlet.canvas.data.courses.names[this.selected + 1]);
				midlet.canvas.refreshContent();
				// Deleting the saved game's course also drops the saved game and resets the
				// session course to 0.
				if(midlet.savedCourse == this.selected + 1)
				{
					midlet.canvas.session.courseIndex = 0;
					midlet.savedCourse = 0;
					midlet.hasSavedGame = false;
					midlet.saveSettings();
				}
			} else
			{
				midlet.canvas.showLoading(midlet.texts[0][2], 2);
				midlet.canvas.repaint();
				midlet.canvas.serviceRepaints();
				TW2006.archive.Archive.deleteEntry(midlet.canvas.data.golfers.names[this.selected - midlet.canvas.data.courses.count + 2]);
				midlet.canvas.refreshContent();
				// Deleting the saved game's golfer sets the round's first golfer back to 0 and
				// drops the saved game.
				if(midlet.savedGolfer == this.selected - midlet.canvas.data.courses.count + 2)
				{
					midlet.canvas.session.ballState.round.golfers[0] = 0;
					midlet.hasSavedGame = false;
					midlet.saveSettings();
				}
			}
			this.deletePrompt = false;
			setMenu((byte) 23);
			return true;
		}
		if(this.retryPrompt)
		{
			this.softKeyLeft = null;
			this.softKeyRight = null;
			this.dirty = true;
			// Play mode 0 replays with the same arguments and the retry flag set; otherwise the
			// stroke index is cleared and the tour round restarts from its first start hole
			// through 18.
			if(midlet.canvas.session.playMode == 0)
			{
				midlet.canvas.session.retry = true;
				midlet.canvas.session.startHole(midlet.canvas.session.startType, midlet.canvas.session.startVariant, midlet.canvas.session.strokeNumber, midlet.canvas.session.lastStroke, midlet.canvas.session.courseIndex, midlet.canvas.session.startTile, midlet.canvas.session.startPower, midlet.canvas.session.holeRow,
						midlet.canvas.session.holeCol, midlet.canvas.session.strokeIndex);
			} else
			{
				midlet.canvas.session.strokeIndex = 0;
				midlet.canvas.session.startHole(midlet.canvas.session.startType, midlet.canvas.session.startVariant, midlet.canvas.data.tours.rounds[midlet.canvas.session.holeRow][midlet.canvas.session.holeCol].startHoles[0], (byte) 18, midlet.canvas.session.courseIndex,
						midlet.canvas.session.startTile, midlet.canvas.session.startPower, midlet.canvas.session.holeRow, midlet.canvas.session.holeCol, midlet.canvas.session.strokeIndex);
			}
			this.retryPrompt = false;
			midlet.canvas.setScreen((byte) 1);
			return true;
		}
		return false;
	}

	private void drawItem(Graphics g, String text, boolean highlighted, boolean greyed)
	{
		renderer.drawText(text, g, this.textX, this.lineY, this.width, false, highlighted, greyed, false);
		// Rows are 18 pixels apart.
		this.lineY = this.lineY + 8 + 10;
	}

	/**
	 * Flips the setting on the cursor row (units, sound, hints or trail), rebuilds the options
	 * menu with the cursor kept and saves the settings; other rows only save.
	 */
	private void toggleOption()
	{
		this.savedSelection = this.selected;
		switch(this.selected)
		{
		case 0:
			if(midlet.canvas.session.metricUnits)
			{
				midlet.canvas.session.metricUnits = false;
			} else
			{
				midlet.canvas.session.metricUnits = true;
			}
			setMenu(this.menuId);
			this.selected = this.savedSelection;
			break;

		case 1:
			midlet.toggleSound();
			setMenu(this.menuId);
			this.selected = this.savedSelection;
			break;

		case 2:
			if(midlet.canvas.session.showHints)
			{
				midlet.canvas.session.showHints = false;
			} else
			{
				midlet.canvas.session.showHints = true;
			}
			setMenu(this.menuId);
			this.selected = this.savedSelection;
			break;

		case 3:
			if(midlet.canvas.session.trailEnabled)
			{
				midlet.canvas.session.trailEnabled = false;
			} else
			{
				midlet.canvas.session.trailEnabled = true;
			}
			setMenu(this.menuId);
			this.selected = this.savedSelection;
			break;

		default:
			break;
		}
		// Settings are saved on both branches; without a saved game hasSavedGame is set false
		// again after saving.
		if(!midlet.hasSavedGame)
		{
			midlet.saveSettings();
			midlet.hasSavedGame = false;
			return;
		}
		midlet.saveSettings();
	}
}

/*
 * Draws a quarter-day weather forecast as pre-rendered pages and runs the menus around it, all
 * driven by the int field state, which paint and handleKey both switch on. openCurrent picks the
 * first state. openEntry decodes a stored item into dataBlock, and parseData works out which
 * records to show. A worker thread from startLoader then renders each screen of records into
 * pageImages, while the thread from startAnimation cycles the icon frames. The two threads and the
 * UI share the loading and refreshing flags. changeState, which the menus call before reopening an
 * entry, clears loading and joins both threads so neither keeps drawing into buffers that are
 * about to be replaced.
 */
package com.elnodor.forecast;

import com.djaz.menu.Button;
import com.djaz.menu.CheckBox;
import com.djaz.menu.Header;
import com.djaz.menu.InputField;
import com.djaz.menu.ListItem;
import com.djaz.menu.Menu;
import com.djaz.menu.MenuItem;
import com.djaz.menu.Separator;
import com.djaz.menu.Spinner;
import com.djaz.menu.TextItem;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ClimateCanvas extends ClimateCanvas2
{
	
	private String[] dayNames = {getString(48), getString(49), getString(50), getString(51), getString(52), getString(53)};
	/**
	 * Nine names, picked by the single digit at offset 17 of each record in parseRecord, so only
	 * digits 0 to 8 can be looked up.
	 */
	private String[] windNames = {getString(54), getString(55), getString(56), getString(57), getString(58), getString(59), getString(60), getString(61), getString(62)};
	/**
	 * Indexed by (quarterOffset + record index) % 4, so record 0 takes the header's starting
	 * quarter. For example, with quarterOffset 3, record 2 takes name 1.
	 */
	private String[] quarterNames = {getString(63), getString(64), getString(65), getString(66)};
	private String[] dateFormatOptions = {getString(28), getString(29), getString(30), getString(31), getString(32)};
	private String[] fileOptions = {getString(112), getString(113), getString(114)};
	private String[] keypadOptions = {getString(117), getString(118)};

	/**
	 * This rounds half the screen height down to whole rows of rowHeight above titleHeight. For
	 * example, 320, 10 and 20 give (160 - 10) / 20 * 20 + 10 = 150. It is computed once, so a
	 * later change to clipHeight does not update it.
	 */
	private final int maxPopupHeight = (clipHeight / 2 - titleHeight) / rowHeight * rowHeight + titleHeight;

	/**
	 * Even slots hold fixed labels and odd slots the values that updateInfo writes. drawDetailMenu
	 * shows them in this order, with a button after slot 3.
	 */
	private String[] infoLines = {getString(42), "", getString(43), "", getString(38), "", getString(39), "", getString(109), ""};

    /**
     * Number of records shown, counted from pageOffset. parseData raises it to at least 2 unless
     * it falls back to every record.
     */
    public int pageCount = 0;

    /**
     * Screen page on show in state 2. Page p holds records p * columnsPerPage to p *
     * columnsPerPage + columnsPerPage - 1, counted from pageOffset.
     */
    public int pageIndex = 0;
    public int groupStart = 0;
    /**
     * The worker's position: the first record of the page being drawn, and the last record drawn.
     * Both are relative to pageOffset.
     */
    public int currentPage = 0;

	/**
	 * Offset text in the +HHMM or -HHMM form that applyTimeOffset parses. openCurrent loads it
	 * from optionValues[2], and confirming the settings menu replaces it with the typed text.
	 */
	public static String offsetText;
    public String clockText;

	protected int focusIndex;
	/**
	 * savedIndex and savedState are written by handleKey only while state is 2, so
	 * returnToPrevious goes back to the forecast pages.
	 */
	protected int savedIndex;
	/**
	 * Entry index last opened. Setting it to 100 makes the next pick in the entry menu count as
	 * new, so that entry is reopened.
	 */
	protected int lastSelected;
	protected int savedState;
	/**
	 * Screen mode. The mask 0x2dd covers 1, 4, 8, 16, 64, 128 and 512, so the clock and exit keys
	 * work only in states 0, 2, 32 and 256. The mask 0x2c5 leaves 0, 2, 8, 16, 32 and 256, and 8
	 * and 16 are also excluded where the menu and town keys check it.
	 */
	protected int state;

	/**
	 * Menu for the current state. Each draw method builds it when it is null, so setting it to
	 * null makes the next paint rebuild the menu.
	 */
	private Menu currentMenu = null;
	private Spinner fileSpinner;
	private Spinner dateFormatSpinner;
	private Spinner keypadSpinner;
	private Button confirmButton;
	private Button backButton;
	private Button cancelButton;
	private Button settingsButton;
	private CheckBox unitsCheck;
	private CheckBox autoCheck;
	private CheckBox fullScreenCheck;
	private CheckBox warnCheck;
	private CheckBox multiCheck;
	private InputField textField;
	private InputField sizeField;
	private TextItem timeLabel;

	/**
	 * One key is added per drawn record in record order, so element k belongs to record k. That
	 * lets an index found here also index backImages.
	 */
	private Vector imageKeys;
	/**
	 * Full-screen buffer for each page. It is sized by pageCount, which is at least the number of
	 * pages, since one page holds at least one record.
	 */
	private Image pageImages[];
	/**
	 * Icon image for each record. Records with the same icon key share one Image.
	 */
	private Image backImages[];
	/**
	 * Icon animation thread. It ends when loading turns false.
	 */
	private Thread loaderThread;
	private DateHelper clock;
	private DayCounter calendar;
	private int columnsPerPage;
	private int pagesPerScreen;
	/**
	 * Index of the first record shown. pageCount records follow it.
	 */
	private int pageOffset = 0;
	/**
	 * Digit at character 10 of the header, the quarter of the day that record 0 belongs to.
	 */
	private int quarterOffset;
	/**
	 * Last character of dataBlock. An "X" makes paint show the warning panel while warningsOn is
	 * set.
	 */
	private String statusCode = "";
	private boolean hasPast = false;
	/**
	 * Shared by the UI and both threads. When it is false, the animation thread returns and the
	 * page worker stops after the page it is drawing.
	 */
	private boolean loading = true;
	private boolean firstLaunch = true;
	private boolean restartNeeded = false;
	private boolean showWarning = false;
	private boolean showClock = false;
	/**
	 * Set by parseData and cleared when the worker first switches to state 2, so each parse
	 * switches to the pages only once.
	 */
	private boolean dataReady;
	/**
	 * The animation advances frames only while this is true; otherwise it polls every 50 ms.
	 */
	private boolean refreshing = false;

	/**
	 * Day distance that calendar.daysBetween gives for the first ten header characters. dayLabel
	 * adds whole days to it.
	 */
	private int baseDay;
	private String windName,
				   temperature, 
				   pressureRange, 
				   wind, 
				   pressure,
				   humidity,
				   dateLabel,
				   dataBlock,
				   label,
				   windIndex,
				   cacheKey;
	/**
	 * Y of the first text line in a block, worked out by the page worker. drawPage aligns the
	 * icons to it.
	 */
	int topY;
	/**
	 * Last page the worker has finished. handleKey will not page past it, so only drawn pages can
	 * be shown.
	 */
	private int lastPage;
	private int recordCount;
	private int dateMode;

	// current frame of the animated weather icons
	private int loadProgress = 1; 
	/**
	 * Time of the last handled key, used by keyRepeated to drop repeats closer than 100 ms.
	 */
	private long lastKeyTime;
	        
    public ClimateCanvas() {               
        setFullScreenMode(fullScreen);
        // This is the number of record blocks of height blockHeight that fit under the header.
        // For example, (320 - 20) / 100 = 3.
        pagesPerScreen = (clipHeight - headerHeight) / blockHeight;  
		clock = new DateHelper();
		calendar = new DayCounter();       
	}


    public final void openCurrent() {  
	    // State 256 shows the progress bar while the menu and selection lists are rebuilt.
	    offsetText = optionValues[2];

     	state = 256;
		((ClimateControl)midlet).showMenu();
		rebuildDisplayItems();
		rebuildSelection();
		focusIndex = 0;

		applyTimeOffset();
    
        // An entry is opened straight away only when progress is not 100, stateCode is not 1 and
        // nothing is dirty; otherwise the history or settings menu comes up.
        if (progress != 100 && stateCode != 1 && !dirty) { 

			// When the auto option (optionValues[7] is 1) is on at first launch, the current
			// selection is saved and the download screen is shown. The code then goes on to open
			// the entry at progress as well.
			if (Integer.parseInt(optionValues[7]) == 1 && firstLaunch) { 
				
				changeState(state);
				applySelection(displayItems);
				applyMenuLayout();
				releaseMenu();
				setStateSaved();

				((ClimateControl)midlet).showDownloadScreen();
			} 
			
			// These run in both cases, so later visits skip the auto download.
			firstLaunch = false;
			noSelection = false;
			lastSelected = progress;
			openEntry(getIndexAt(progress));
			
		} else {
            dirty = false;

			// stateCode 1 or 4 opens the history menu (64); any other value opens settings (128)
			// with nothing selected.
			if (stateCode == 1 || stateCode == 4) {
				state = 64; 
			} else {
				state = 128;
				noSelection = true;
			} 

			 worker = null;
		     // The time and date are combined into the label that the settings menu shows under
		     // the offset field.
		     clockText = new StringBuffer().append(clock.getTimeString()).append(" ").append(clock.formatDate(2,1,0,'.')).toString();
			 releaseMenu();
             repaint();                
		}
	}


    /**
     * Decodes the item's bytes through textCodec into dataBlock and hands over to parseData. Only
     * items whose status is 2 are parsed; any other status shows the intro screen (state 0).
     */
    private void openEntry(int i) {

		counter = i;
		MenuItem menuitem;        
        if ((menuitem = getItem(i)).getStatus() == 2) {
    		dataBlock = new String(textCodec.fromBytes(menuitem.getData()));
			label = menuitem.getTitle();
			parseData();
		} else {	
			hasPast = false;
            state = 0;
			repaint();
		}
	} 

           
	/**
	 * Disposes the current menu so that the next paint of a menu state builds a fresh one.
	 */
	private void releaseMenu() {

        if (currentMenu != null) {
			currentMenu.dispose();
            currentMenu = null;                                                                                 
        }

        System.gc();
    }


    /**
     * Shows the busy panel, stops the page worker and the animation, and then sets newState.
     * loading must be false before the animation thread is joined, because that thread only
     * returns after reading it.
     */
    private void changeState(int newState) {
	
		screenHeight = clipHeight;
		screenWidth = clipWidth; 
		// serviceRepaints makes state 1's panel appear before the joins below block the UI thread.
		state = 1;
	    repaint();
		serviceRepaints();	
        releaseMenu();
		currentMenu = null;
		// The page loader sets loading again at each page, so it is waited for before loading is
		// cleared; else it could draw into the next entry's buffers and keep the animation alive.
		if (worker != null) {
			try {
				worker.join();
			} catch (InterruptedException interruptedexception) {
			}
		}
        loading = false; 
        refreshing = false; 

		// The animation thread is not waited for when moving to state 2.
		if (loaderThread != null && newState != 2) {

			try{
				loaderThread.join();
			} catch (InterruptedException interruptedexception) {
			}
		}

        state = newState;
  	}


    /**
     * Fills the odd slots of infoLines with byte counts and the store count. Sizes over 1024 are
     * shown in whole Kbytes: 3000 gives "2 Kbyte", and 1024 gives "1024 byte".
     */
    private void updateInfo() {
	
		int entriesSize = totalStoreSize();
		int swapSize = getClimateFreeSpace();
 
		infoLines[1] = String.valueOf(sessionBytes > 1024 ? sessionBytes / 1024 + " Kbyte" : sessionBytes + " byte");
	
		// The total is previousBytes plus sessionBytes, so the two figures differ only by the
		// current session.
		infoLines[3] = String.valueOf(previousBytes + sessionBytes > 1024 ? (previousBytes + sessionBytes) / 1024 + " Kbyte" : previousBytes + sessionBytes + " byte");

		infoLines[5] = String.valueOf(entriesSize > 1024 ? entriesSize / 1024 + " Kbyte" : entriesSize + " byte");

		infoLines[7] = String.valueOf(swapSize > 1024 ? swapSize / 1024 + " Kbyte" : swapSize + " byte");
  
		infoLines[9] = String.valueOf(countStores(listStores())); 
	}

	
     /**
      * Works out the layout and which records to show from dataBlock, then starts the page worker.
      * Its inputs are the header (date in characters 0 to 9, start quarter in character 10), the
      * records and a trailing status character.
      */
     private void parseData() {
		                     
        dateMode = Integer.parseInt(optionValues[6]);
        dataReady = true;

        // With optionValues[11] set to 1, one record fills a page; otherwise pagesPerScreen
        // records are stacked on each page.
        columnsPerPage = Integer.parseInt(optionValues[11]) == 1 ? 1 : pagesPerScreen;

        // This spreads the height left below the header evenly over the blocks. The repeated form
        // always settles at about (clipHeight - headerHeight) / columnsPerPage. For example, 300
        // free pixels with blockHeight 100 and one column give 300.
        blockHeight += (clipHeight - headerHeight - (blockHeight * columnsPerPage)) / columnsPerPage;	
        // an 11-character header followed by 26-character records
        recordCount = (dataBlock.length() - 11) / 26;	
        // Takes the final character, which the record count above treats as outside the records.
        statusCode = dataBlock.substring(dataBlock.length() - 1, dataBlock.length());
        baseDay = calendar.daysBetween(dataBlock.substring(0, 10));
		quarterOffset = Integer.parseInt(dataBlock.substring(10, 11));	

		// A zero shift leaves the offset as it is, so the clock reads the current time before the
		// records are matched.
		clock.shiftTime(0);
		int currentIndex = findCurrentIndex();
		// Records are quarter days, four per date. dayOffset adds the current quarter. When
		// today's date is the first record, the header's starting quarter is subtracted.
		// findCurrentIndex returns recordCount when no record matches today, and that sends us to
		// the first branch below, as does a current quarter past the last record.
		int displayedPage = currentIndex + dayOffset() - ((currentIndex >= 1) ? 0 : quarterOffset);

		// If today's position is past the last record, or hasPast is already set, every record is
		// shown from the start. hasPast then records whether the data begins before today.
		if (displayedPage >= recordCount || hasPast) {
			hasPast = baseDay < 0;
			pageOffset = 0;
			pageCount = recordCount;
		}
		else {
			pageOffset = displayedPage;
			pageCount = recordCount - pageOffset;
		}

		// A single remaining record is widened to two by stepping back one. For example, 8 records
		// with position 7 give offset 6 and a count of 2.
		if (pageCount < 2) {
			pageCount = 2;
			pageOffset--;
		} 

		// If stepping back goes below zero, all records are shown instead.
		if (pageOffset < 0) {
			pageOffset = 0;
			hasPast = false;
			pageCount = recordCount;
		}

		// Fresh arrays are made for each parse, so no buffer from an earlier entry is reused.
		pageImages = new Image[pageCount];
		backImages = new Image[pageCount];
		pageIndex = 0;
		startLoader();
    }


	/**
	 * Starts the worker thread that draws every page into its buffer. After the first page is
	 * done, it switches the canvas to state 2 and starts the icon animation, then keeps drawing
	 * the rest in the background.
	 */
	private void startLoader() {

        loading = true;

        worker = new Thread() {

            public final void run() {

				imageKeys = new Vector();
				int page = 0;
				lastPage = 0;
				currentPage = 0;
				// This centres five text lines of lineHeight height inside a block. For example,
				// header 20, footer 15, blockHeight 100 and lineHeight 12 give 20 + 15 + 42 - 30 =
				// 47.
				topY = headerHeight + footerHeight + ((blockHeight - footerHeight)/2) - lineHeight * 5/2;
					
                // The loop ends after the page holding the last record is drawn. It also ends
                // early when loading is cleared while a page is drawn; changeState waits for it.
                while (currentPage + 1 < pageCount)  { 
                        
					Graphics pageBuffer;
					loading = true;

					// Buffers are allocated on demand and are full-screen sized. clearCanvas wipes
					// any old content first.
					if (pageImages[page] == null) {
						pageImages[page] = Image.createImage(clipWidth, clipHeight);  
					}

                    pageBuffer = pageImages[page].getGraphics();

					clearCanvas(pageBuffer);
					// Page p begins at record p * columnsPerPage. For example, page 2 with 3
					// columns starts at record 6.
					groupStart = page * columnsPerPage;
    
					for (int i = 0; i < columnsPerPage; i++)
					{
						currentPage = groupStart + i; 
						
						if ( currentPage < pageCount) {
							
							parseRecord(currentPage + pageOffset);
							// Records that share an icon key share one Image. Because keys are
							// added in record order, the found index is also that earlier record's
							// slot in backImages.
							int index = imageKeys.indexOf(cacheKey);

							if (index == -1) {
								backImages[currentPage] = loadIcon(cacheKey);
							} else {
								backImages[currentPage] = backImages[index];
							}

							imageKeys.addElement(cacheKey);
							drawDetails(pageBuffer, dateLabel, temperature, humidity, windName, wind, pressureRange, i * blockHeight);
						}
					}

                    drawHeaderWithArrows(pageBuffer, groupStart, currentPage, pageCount, label);

        			if (!loading) break;  
                                                
                    // Page 0 is the first that can be shown, so the switch to state 2 happens once
                    // it is done, not after all pages.
                    if ((pageImages[0] != null) && (page == 0)) { 
                                
                        refreshing = true;
                                
						if (dataReady) {

							state = 2;
							startAnimation();

							// With a single frame the animation thread never loops, so a repaint
							// is asked for here.
							if (ClimateCanvas2.iconFrames == 1) {
								repaint();
							}

							dataReady = false;
						}
                    }

					lastPage = page;
                    page++;
                } 	

				System.gc();
            }

		};

        worker.start();
	}



	/**
	 * Finds the first record whose date, in the numeric form of dayLabel mode 4, equals today's.
	 * It returns recordCount when none match.
	 */
	private int findCurrentIndex() {

		String s = clock.formatDate(2,1,0,'.');
		// Drops characters 6 and 7 of the clock's date text so that it compares against the
		// two-digit-year labels from formatDate.
		s = new StringBuffer().append(s.substring(0,6)).append(s.substring(8,10)).toString();
		int i = 0;

		for (; i < recordCount; i++)  
			if (s.equals(dayLabel(4, i))) {
				hasPast = false;
				break; 
			}
					
		return i;                     
	}


    /**
     * Quarter of the day from the minutes since midnight, in 360-minute steps. For example, 14:30
     * is 870 minutes, which gives 2, and 23:59 gives 3.
     */
    private int dayOffset() {
		return clock.getMinutesOfDay() / (24*60/4); 
    }


	/**
	 * Builds day.month.year with a zero-padded day and month and only the third and fourth digits
	 * of the year. For example, day 5, month 3 and a four-digit year give "05.03." followed by
	 * those two digits. The year must have at least four digits for substring(2, 4).
	 */
	private static String formatDate(int i, int j, int k) {

		String s = "";

		if (i < 10)
			s = new StringBuffer().append(s).append("0").toString();

		s = new StringBuffer().append(s).append(String.valueOf(i)).append(".").toString();
		if (j < 10)
			s = new StringBuffer().append(s).append("0").toString();

		s = new StringBuffer().append(s).append(String.valueOf(j)).append(".").append(String.valueOf(k).substring(2, 4)).toString();
		return s;
	}


	private String dayLabel(int mode, int index) {
		// Record index to day offset: quarters are counted from quarterOffset and divided by four.
		// For example, quarterOffset 2 and index 3 give 5 / 4 = 1 day past baseDay.
		int days = baseDay + ((quarterOffset + index) / 4); 

        // dayNames holds six names indexed by days + 2, so days -2 maps to the first one. Mode 0
        // with days of -3 or less or of 4 or more, and every mode above 3, fall through to the
        // numeric date walk below.
        if (mode == 0 && days > -3 && days < 4)
			return dayNames[days + 2];
  
		if (mode == 1) 
		    return clock.formatShortDate(days * 86400);   
     
		if (mode == 2) 
			return clock.formatLongDate(days * 86400); 

		if (mode == 3)  
			return clock.formatMonthDay(days * 86400); 

        // The numeric form walks day by day from today's date, taking months from
        // calendar.daysInMonth. Months are 0-based here and 1-based in the result.
        int day = clock.getDayOfMonth();
		int month = clock.getMonth();
		int year = clock.getYear();
		// isLeapYear is run for the starting year and again whenever the walk crosses into another
		// year, before daysInMonth is read for that year.
		calendar.isLeapYear(year);
 
		if (days > 0) {

			for (int step = 0; step < days; step++) {

				if (++day > calendar.daysInMonth[month]) {  
					day = 1;
					if (++month > 11) {
						month = 0;
						calendar.isLeapYear(++year);
					}
				} 
			}

		} else if (days < 0) {

			for (int step = days; step < 0; step++) { 
				if (--day < 1) {
					if (--month < 0) {						
						month = 11;                            				
						calendar.isLeapYear(--year);
					}											
					day = calendar.daysInMonth[month];
				}
			}
			
		}
			
		String s2 = formatDate(day, month + 1, year);
		return s2;
	}


    /**
     * Reads the time again after a zero shift, so the clock overlay shows the current time.
     */
    private String currentTime() {

		clock.shiftTime(0);
		return clock.getTimeString();
	}


	/**
	 * Parses an offset text into seconds for the clock. In the settings menu (state 128), it reads
	 * the live text field and replaces menu item 2 with the new time, or with an error text when
	 * the input does not parse.
	 */
	private void applyTimeOffset() {

        String s = offsetText;

        // Only the settings menu has textField as item 1 and the time label as item 2, which the
        // removes and inserts below rely on.
        if (state == 128)
			s = textField.getText(); 

		byte bytes[];

		// the offset is written as "+HHMM" or "-HHMM"
		if (s.length() == 5)
			if (((bytes = s.getBytes())[0] == 43 | bytes[0] == 45) & bytes[1] > 47 && bytes[1] < 51 & bytes[2] > 47 && bytes[2] < 58 & bytes[3] > 47 && bytes[3] < 54 & bytes[4] > 47 && bytes[4] < 58) {

				// Digits are taken as ASCII codes minus 48. The checks above allow hours 00 to 29
				// and minutes 00 to 59. For example, "+0330" gives (3 * 60 + 30) * 60 = 12600
				// seconds, and "-0330" gives -12600.
				long l = (((bytes[1] - 48) * 10 + (bytes[2] - 48)) * 60 + ((bytes[3] - 48) * 10 + (bytes[4] - 48))) * 60;
				if (bytes[0] == 45)
					l *= -1;
				clock.setTimeOffset(l);
				clock.shiftTime(0);

				if (state == 128) { 
					currentMenu.remove(2);
					clockText = new StringBuffer().append(clock.getTimeString()).append(" ").append(clock.formatDate(2,1,0,'.')).toString();
					timeLabel = new TextItem(clockText);
					currentMenu.insert(timeLabel, 2); 
				}

				return;
			}

        // Reached for any text that is not five characters or fails the character checks; outside
        // the settings menu, the clock offset is left unchanged.
        if (state == 128) {
            currentMenu.remove(2);
            timeLabel = new TextItem(getString(33));
            currentMenu.insert(timeLabel, 2); 
        }
	}


    /**
     * Sets the shared Menu size and the screen size to the full clip area. Popup menus set their
     * own size through setMenuWidth instead.
     */
    private void applyMenuLayout() {

		if (currentMenu != null) { 
			Menu.height = clipHeight;
			Menu.width = clipWidth; 
			currentMenu.popup = false;

		}

		screenHeight = clipHeight;
		screenWidth = clipWidth;
	}


	/**
	 * Draws the screen for the current state, then any overlays: the warning panel, the clock
	 * while its key is held, and the restart notice.
	 */
	public final void paint(Graphics g) {

		// A NullPointerException in a state's drawing, such as a buffer or menu not yet built,
		// ends that drawing, and the overlays below are still drawn.
		try { 
            switch (state)
            {
	
			case 0: 
				drawIntro(g);
				break; 

            case 1: 

                drawInfoPanel(g, "Climate Control", getString(99));
                break;


            case 8: 
                drawListMenu(g, getString(100));
                break;


            case 16: 
                drawEntryMenu(g, getString(4));
                break;

		
			case 32: 
				drawInfoMenu(g);
                break;
		
		
            case 64:    
                drawHistoryMenu(g);
                break;

			
			case 512: 
				drawDetailMenu(g);
                break;
	

			case 2: 
				drawPages(g);
				break;


			case 4:	
				drawSetupMenu(g);
				break; 	


			case 128: 
				drawSettingsMenu(g);
				break;
		
			
            case 256: 
                // A bar 13 pixels tall along the bottom edge of the screen.
                new ProgressBar(0, screenHeight - 13, screenWidth - 1, screenHeight - 1, 1).drawWithLabel(g, 1, getString(101));
                break;

            }

        } catch (NullPointerException nullpointerexception) {				
        }


		// showWarning lets keyPressed turn warningsOn off at the next key, so the panel goes away
		// after one press.
		if (warningsOn && statusCode.equals("X")) {
			showWarning = true;
			drawInfoPanel(g, getString(16), getString(10));
		}

        
		if (showClock)
			drawInfoPanel(g, getString(6), currentTime());
        
		
		// The restart notice is kept off the two popup menus, states 8 and 16.
		if (restartNeeded && ((state & (16 | 8)) == 0))
			drawInfoPanel(g, getString(16), getString(115));
	}


    private static void drawInfoPanel(Graphics g, String title, String msg)
    {

        MessageBox messagebox = new MessageBox(title, msg);
        messagebox.draw(g);
    }


 	private void drawIntro(Graphics g) {

		applyMenuLayout();
		InfoScreen infoscreen = new InfoScreen(hasPast);
        infoscreen.drawInfo(g);
    }


	/**
	 * Draws the buffer of the current page, then each of its records' icons. If the worker has not
	 * yet made the buffer, nothing is drawn.
	 */
	private void drawPages(Graphics g) {

		applyMenuLayout();  
		Image buffer;

		if ((buffer = pageImages[pageIndex]) != null) {

			g.drawImage(buffer, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);  

			// The last page may hold fewer records; the pageCount check skips columns past the
			// end.
			for (int i = 0; i < columnsPerPage; i++)
				if (pageIndex * columnsPerPage + i < pageCount)
					drawPage(g, backImages[pageIndex * columnsPerPage + i], i * blockHeight);
		}
    }


	private void drawPage(Graphics g, Image buffer, int y) { 

		g.setClip(screenWidth - iconSize - 3, topY + 0 + y, screenWidth - 3, iconSize);  
        // Icons are vertical strips of iconSize-tall frames. Placing the bottom at iconSize *
        // loadProgress shows, inside the clip, the loadProgress-th band counted from the bottom of
        // the image.
        g.drawImage(buffer, screenWidth - iconSize + iconSize/2 - 3, topY + 0 + iconSize * loadProgress + y, Graphics.BOTTOM | Graphics.HCENTER);  
    }


    /**
     * Built once per visit. Item order matters: textField is item 1 and timeLabel item 2 for
     * applyTimeOffset, and sizeField ends up as item 14, which the back key check in handleKey
     * depends on.
     */
    private void drawSettingsMenu(Graphics g) {
	
		if (currentMenu == null) {
			currentMenu = new Menu(getString(3));
			applyMenuLayout();

		    currentMenu.add(new Header(getString(102)));
			textField = new InputField(5, 1);
			InputField.owner = this; 
			textField.setText(offsetText);
			currentMenu.add(textField);

            timeLabel = new TextItem(clockText); 
			// insert at 2 rather than add, so the label stays right after the offset field.
			currentMenu.insert(timeLabel, 2); 

			currentMenu.add(new Header(getString(17)));
			// Spinner values are 1-based here and stored 0-based, so the settings code subtracts 1
			// when reading them back.
			fileSpinner = new Spinner(fileOptions, forecastFile + 1);
			currentMenu.add(fileSpinner);

			currentMenu.add(new Header(getString(18)));
            dateFormatSpinner = new Spinner(dateFormatOptions, dateFormat + 1);
			currentMenu.add(dateFormatSpinner);

			currentMenu.add(new Header(getString(116)));
            keypadSpinner = new Spinner(keypadOptions, keypadMap + 1);
			currentMenu.add(keypadSpinner); 

		
			currentMenu.add(new Header(getString(20)));
			unitsCheck = new CheckBox(getString(21), false, false);
			unitsCheck.checked = Integer.parseInt(optionValues[1]) == 1;
			currentMenu.add(unitsCheck);

			autoCheck = new CheckBox(getString(19), false, false);
			autoCheck.checked = Integer.parseInt(optionValues[7]) == 1;
			currentMenu.add(autoCheck);

            warnCheck = new CheckBox(getString(119), false, false);
			warnCheck.checked = warningsOn;
			currentMenu.add(warnCheck);


			currentMenu.add(new Header(getString(107)));

			sizeField = new InputField(5, 1);
			InputField.owner = this; 
			sizeField.setText(String.valueOf(clipHeight));
			currentMenu.add(sizeField);
      
			currentMenu.add(new Separator());

			// The multi-record option is offered only when more than one record block fits on the
			// screen; confirming reads multiCheck only under the same condition.
			if (pagesPerScreen > 1) {
				multiCheck = new CheckBox(getString(120), false, false);
				multiCheck.checked = Integer.parseInt(optionValues[11]) == 1;
				currentMenu.add(multiCheck);
            }
                               
			if (fullScreenSupported) {
                fullScreenCheck = new CheckBox("FullScreenMode", false, false);
			    fullScreenCheck.checked = fullScreen;
			    currentMenu.add(fullScreenCheck);
            }


            confirmButton = new Button(getString(103));
		    currentMenu.add(confirmButton);

            cancelButton = new Button(getString(8));
		    currentMenu.add(cancelButton);

			currentMenu.add(new Separator());

        } 
			
        currentMenu.paint(g);
	}


    /**
     * Menu for typing a name: textField is item 0, and unitsCheck picks which of two name setters
     * confirm calls.
     */
    private void drawSetupMenu(Graphics g) {

		if (currentMenu == null) {
			currentMenu = new Menu(getString(104));
            applyMenuLayout();

			textField = new InputField(40, 131);
			InputField.owner = this; 
			currentMenu.add(textField);
      
			currentMenu.add(new Separator());

			unitsCheck = new CheckBox(getString(105), false, false);
			currentMenu.add(unitsCheck); 

			confirmButton = new Button(getString(7));
		    currentMenu.add(confirmButton);

            backButton = new Button(getString(8));
		    currentMenu.add(backButton);
		}

        currentMenu.paint(g);
	}


    /**
     * Lists the CheckBoxes from displayItems, one per item, and then four buttons. handleKey
     * checks the buttons by their isPressed flag, not by their position.
     */
    private void drawHistoryMenu(Graphics g) {

		if (currentMenu == null) { 
			currentMenu = new Menu(getString(5));
            applyMenuLayout();

			int i = getItemCount();

			for (int j = 0; j < i; j++) 
				currentMenu.add((CheckBox)displayItems.elementAt(j));

            settingsButton = new Button(getString(7));
			currentMenu.add(settingsButton);

			confirmButton = new Button(getString(103));
			currentMenu.add(confirmButton);

            backButton = new Button(getString(2));
			currentMenu.add(backButton);

			cancelButton = new Button(getString(8));
			currentMenu.add(cancelButton);

			currentMenu.add(new Separator());
		}

        currentMenu.paint(g);
	}


	/**
	 * applyMenuLayout runs on every paint here, not only when the menu is first built.
	 */
	private void drawInfoMenu(Graphics g) { 

		if (currentMenu == null) {
		    AboutScreenBuilder builder = new AboutScreenBuilder();
  		    currentMenu = builder.createAboutMenu();
		}  
		applyMenuLayout();

		currentMenu.paint(g); 
	}


	/**
	 * Shows the ten infoLines entries as text, with the counter-reset button after the first two
	 * pairs and two more buttons at the end.
	 */
	private void drawDetailMenu(Graphics g) { 
		if (currentMenu == null) {
			currentMenu = new Menu(getString(108));
			applyMenuLayout();
	
			currentMenu.add(new TextItem(infoLines[0]));
			currentMenu.add(new TextItem(infoLines[1]));
			currentMenu.add(new TextItem(infoLines[2]));
			currentMenu.add(new TextItem(infoLines[3]));

			confirmButton = new Button(getString(98));
			currentMenu.add(confirmButton);

			currentMenu.add(new TextItem(infoLines[4]));
			currentMenu.add(new TextItem(infoLines[5]));
			currentMenu.add(new TextItem(infoLines[6]));
			currentMenu.add(new TextItem(infoLines[7]));
			currentMenu.add(new TextItem(infoLines[8]));
			currentMenu.add(new TextItem(infoLines[9]));

            backButton = new Button(getString(110));
			currentMenu.add(backButton);

			cancelButton = new Button(getString(111));
            currentMenu.add(cancelButton);

			currentMenu.add(new Separator());
		}

        currentMenu.paint(g);
	}


    /**
     * Popup of the labels array. Clearing loading here also stops the icon animation while the
     * popup is open.
     */
    private void drawListMenu(Graphics g, String s) {

        if (currentMenu == null) {        
			loading = false;
            currentMenu = new Menu(s);
            int i = labels.length; 

			currentMenu.popup = true; 
			setMenuWidth(i);

            for (int j = 0; j < i; j++) { 
				currentMenu.add(new ListItem(labels[j]));      
			}
                                                
            // Restores the last chosen position. Values above the label count fall back to 0.
            currentMenu.setSelection(focusIndex <= i ? focusIndex : 0); 
        }

        currentMenu.paint(g);
    }


    /**
     * Popup of the items whose status is above 0. l becomes the position of the entry at counter
     * among the shown items, so the open entry starts selected.
     */
    private void drawEntryMenu(Graphics g, String s) {

        if (currentMenu == null) {
			loading = false;
            currentMenu = new Menu(s);
            int i = selectedIndices.size(); 

			currentMenu.popup = true;
			setMenuWidth(i);
            int k = 0;
            int l = 0; 
            int i1 = getItemCount();

            for (int j = 0; j < i1; j++) { 
                MenuItem menuitem;
			    if ((menuitem = getItem(j)).getStatus() > 0) { 
					currentMenu.add(menuitem);
					if (j == counter) 
						l = k;
					k++;
				 }
			}
                              
            currentMenu.setSelection(l);
		}

		currentMenu.paint(g);
	}


	/**
	 * Sizes a popup of i rows plus a title. For example, rowHeight 20 and titleHeight 10 give 110
	 * for 5 rows; with clipHeight 320, 10 rows give 210, which is above 160, so the height is
	 * capped.
	 */
	private void setMenuWidth(int i)
    {
		int j;
		// A popup taller than half the screen is capped at maxPopupHeight.
		Menu.height = (j = i * rowHeight + titleHeight) > clipHeight / 2 ? maxPopupHeight : j;
		Menu.width = menuWidth;
    }


	protected final void keyPressed(int keyCode)
	{
		// Any key after the warning was shown turns warnings off for later paints.
		if (showWarning)
			warningsOn = false;
      
		// The clock key shows the time only while it is held and only in states 0, 2, 32 and 256;
		// keyReleased hides it again.
		if (keyCode == clockKey && (state & 0x2dd) == 0)
			showClock = true;
		else
			handleKey(mapGameKey(keyCode));
      
		repaint();
	}


	protected final void keyRepeated(int keyCode)
    {
      
		// Repeats are passed on at most every 100 ms, timed from the last handleKey call.
		if (System.currentTimeMillis() - lastKeyTime > 100L)
			handleKey(mapGameKey(keyCode));
    }
      
	/**
	 * Maps a game action to a state change. Menu states first let currentMenu process the key; the
	 * checks below then run in order, and the first match returns.
	 */
	private void handleKey(int action) {

		lastKeyTime = System.currentTimeMillis();

		// States 0 and 2 have no menu, and every other state is expected to have currentMenu built
		// by a paint before a key arrives.
		if (state != 0 & state != 2) {
			if (currentMenu.processKey(action)) {
				if (state == 128)
					applyTimeOffset();
				repaint();
			}
		}

		// Of the state values used here, only 2 has this bit set.
		if ((state & 2) > 0) {
			savedState = state;
			savedIndex = focusIndex;
		} 
		
		// When game keys or touch are enabled, KEY_NUM4 also pages back, and KEY_NUM6
		// pages forward.
		if ((action == previousPageKey || (!gameKeysEnabled && !touchEnabled ? previousPageKey : KEY_NUM4) == action) && pageIndex != 0 && state == 2) {   

            pageIndex--;
			repaint();
			return;
		}                

		// lastPage limits paging to pages the worker has already drawn.
		if ((action == nextPageKey || (!gameKeysEnabled && !touchEnabled ? nextPageKey : KEY_NUM6) == action) && (pageIndex < lastPage) && state == 2) { 

			pageIndex++;
			repaint();
			return;
		}                
                                
		// The town key opens the entry popup only when an entry is selected and only from states
		// 0, 2, 32 or 256.
		if (action == townKey && !noSelection && (state & 0x2c5) == 0 && (state & (16 | 8)) == 0) { 

			state = 16;
			releaseMenu();
			refreshing = false; 
			repaint();
			return; 
		}

		if (action == menuKey && (state & 0x2c5) == 0 && (state & (16 | 8)) == 0) { 
 
			releaseMenu(); 
			state = 8;
			repaint();
			return;
		}

		// Back leaves the popups and the info, history and detail menus straight away. In settings
		// and setup, it is ignored while an input field is selected.
		if (action == backKey) {

			if ((state & (8|16)) > 0 | state == 64 | state == 512 | state == 32) { 
                    
				returnToPrevious();
				return;                                                   
			}

			// Items 1 and 14 are the offset and size fields in drawSettingsMenu's order.
			if ((state == 128) 
						&& (currentMenu.selectedIndex != 1) 
						&& (currentMenu.selectedIndex != 14)) {

				returnToPrevious(); 
				return;
			}               

			// Item 0 of the setup menu is its text field.
			if ((state == 4) 
						&& (currentMenu.selectedIndex != 0)) {

				returnToPrevious(); 
				return;
			}  

			return;
		}

		if (action == selectKey && (state & (8|16)) > 0) { 
			selectMenuItem();
			return;                                             
		}               

		// 0x2c4 covers states 4, 64, 128 and 512, the menus whose buttons are checked by
		// isPressed. A break out of the switch goes to returnToPrevious.
		if (action == selectKey && (state & 0x2c4) > 0) { 

			switch(state) {

                case 4:
                    if (confirmButton.isPressed()) {

                        confirmButton.setPressed(false);
						String s;
					                     
						if ((s = textField.getText()).length() > 0) {

							// Only the first character goes through transliterate; the rest is
							// kept as typed.
							s = new StringBuffer().append(transliterate(s.charAt(0))).append(s.substring(1)).toString();

							// An empty name leaves the setup menu open.
							if (unitsCheck.checked)
								setAltName(s); 
							else
		                        setPendingName(s);

							((ClimateControl)midlet).showDownloadScreen();
							return;
						}

						return;
                    }

                    if (backButton.isPressed()) {
                        backButton.setPressed(false);
						state = 64;
						currentMenu = null;             
						repaint();
                        return;
                    }

					return;


                case 512:
                    if (confirmButton.isPressed()) {

                        confirmButton.setPressed(false);

						// Resets both byte counters and rebuilds the menu so that the new figures
						// show. The checks below still run after this.
						sessionBytes = 0;
						previousBytes = 0;

                        updateInfo();
                        releaseMenu();
						repaint();
                    }


                    if (backButton.isPressed()) {

                        backButton.setPressed(false);

                        // clearStores is followed by noSelection, so later cancels go to the intro
                        // screen instead of the pages.
                        clearStores(); 
                        noSelection = true; 

                        updateInfo();
                        releaseMenu();
                        repaint();
                    }
      

                    if (cancelButton.isPressed()) {

                        cancelButton.setPressed(false);

						if (noSelection) {
							 state = 0;
							 repaint();
							 return;
						}

						// Breaks to returnToPrevious when an entry is still selected.
						break;
					} 
                        
					return;

		
                case 64:
						if (confirmButton.isPressed()) {
							
							confirmButton.setPressed(false);
							// The checked items are applied first; with none left selected, the
							// intro screen is shown, otherwise the entry at progress is opened.
							changeState(state);
							applySelection(displayItems);
                         
							if (noSelection) {
								state = 0;
								repaint();
								return;
							}   
						
							changeState(2);
							openEntry(getIndexAt(progress)); 
							return;
                        }              

						if (backButton.isPressed()) {
							
							backButton.setPressed(false);
							
							// The download screen is shown only when at least one item is checked;
							// otherwise the key does nothing.
							if (anyChecked()) {

								changeState(state);
								applySelection(displayItems);
								applyMenuLayout(); 
									releaseMenu();
									setStateSaved();

									((ClimateControl)midlet).showDownloadScreen();
							} 

							return;
						}

      
						if (cancelButton.isPressed()) {
								
							cancelButton.setPressed(false);
							break;
						}


						if (settingsButton.isPressed()) {

							settingsButton.setPressed(false);

							state = 4;
							currentMenu = null;
							repaint();
							return;
						}

						return;


				case 128:   
						if (confirmButton.isPressed()) {

							confirmButton.setPressed(false);
							// Spinners hold 1-based positions, so subtracting 1 restores the
							// stored values.
							forecastFile = fileSpinner.getSelected() - 1;
							dateFormat = dateFormatSpinner.getSelected() - 1;

							// A changed keypad mapping is stored but sets restartNeeded, which
							// paint shows as a notice.
							int k = keypadSpinner.getSelected() - 1;
									
							if (keypadMap != k) {
								keypadMap = k;
								restartNeeded = true;
							} 
						
							optionValues[1] = unitsCheck.checked ? "1" : "0";
							optionValues[7] = autoCheck.checked ? "1" : "0";  

							warningsOn = warnCheck.checked;

							// the checkbox only exists when several pages fit on the screen
							if (pagesPerScreen > 1)
								optionValues[11] = multiCheck.checked ? "1" : "0";
						
							// A changed full-screen choice is marked by "1" in optionValues[9] and
							// also needs a restart.
							if (fullScreenSupported && (fullScreen != fullScreenCheck.checked)) { 
                                optionValues[9] = "1";
								fullScreen = fullScreenCheck.checked; 
								restartNeeded = true;
							}
                    
							offsetText = textField.getText();
							
	   						String s1;
	   						int j;

							// A new height is only taken above 50 and when it differs from the
							// current one; a field that holds no number keeps the height. It is
							// written to optionValues[9] after the full-screen flag, so it replaces
							// that "1".
							try {
							if ((j = Integer.parseInt(s1 = sizeField.getText())) > 50 && j != clipHeight) { 
						
								optionValues[9] = s1;
								screenHeight = j;
								clipHeight = j; 
								
								restartNeeded = true;
							}                        
							} catch (NumberFormatException numberformatexception) {
							}

							// The settings are saved before leaving; after that, the menu reopens
							// the entry at counter with the new layout and offset.
							saveState(1);							

							if (noSelection) {
								state = 0;
								repaint();
								return;
							}
                        
							focusIndex = savedIndex;
							changeState(2);
							openEntry(counter); 
							return;
						}      

						if (cancelButton.isPressed()) {			
							cancelButton.setPressed(false);
							break;
						}

						return;

				default:
						return;
				}
			
				// Reached only from a case that breaks: a cancel button in states 512, 64 or 128.
				returnToPrevious();
				return;
		}

		// Refresh shows the download screen only from the pages or intro screen and only when an
		// item is checked.
		if (action == refreshKey && anyChecked() && (state == 2 || state == 0)) { 
					
			applyMenuLayout();
			releaseMenu();
			setStateCleared();
			((ClimateControl)midlet).showDownloadScreen();
			return;
		}

		if (action == exitKey && (state & 0x2dd) == 0) { 
   	
			applyAll();
			return; 
		}	
	}



	protected final void keyReleased(int keyCode) {
      
		if (keyCode == clockKey && (state & 0x2dd) == 0) { 
			showClock = false;
			repaint();
		}
	}


	/**
	 * Saves with both arguments that saveState is called with in this class, then exits through
	 * the midlet.
	 */
	private void applyAll() {

        saveState(1);
		saveState(2);
		((ClimateControl)midlet).exitApp();
	}


	/**
	 * Goes back to the state saved by handleKey and drops the current menu. The pages need no
	 * rebuild, since their buffers stay, but the animation is restarted because opening a popup
	 * cleared loading.
	 */
	private void returnToPrevious() {
			focusIndex = savedIndex;
			state = savedState; 
			currentMenu = null; 

			if (savedState == 2) {
				startAnimation(); 
				return;
			}
		
			repaint();	
	}


	/**
	 * In the entry popup (state 16), it opens the chosen entry unless it is the one already open.
	 * In the main popup (state 8), it runs the action at the chosen position, 0 to 6.
	 */
	private void selectMenuItem() {

		if (state != 8)	{
			progress = currentMenu.selectedIndex;
			// Choosing the open entry again just closes the popup and leaves the pages as they
			// are.
			if (progress == lastSelected) {
				returnToPrevious();
				return;
			}
		
			lastSelected = progress;
			changeState(2);
			openEntry(getIndexAt(progress)); 
			return;
		}

		focusIndex = currentMenu.selectedIndex;

		switch (focusIndex) {
			// Opens the entry popup only when an entry is selected; otherwise it just repaints.
			case 0:
					if (!noSelection) {
						changeState(16);
					}
					repaint(); 
					return;

			// With items checked, this saves the selection and shows the download screen; with
			// none checked, the popup stays open.
			case 1: 
					if (anyChecked()) { 
						changeState(state);
						applySelection(displayItems);
						applyMenuLayout();
						releaseMenu();
						setStateSaved(); 
						((ClimateControl)midlet).showDownloadScreen();
						return;
					}
				
					state = 8; 
					repaint(); 
					return; 

			case 2: 
					changeState(64);
					releaseMenu(); 
					repaint(); 
					return;

			case 3: 
					changeState(128);
					clockText = new StringBuffer().append(clock.getTimeString()).append(" ").append(clock.formatDate(2,1,0,'.')).toString();
					releaseMenu();
					repaint();
					return;

			case 4: 
					// 100 is not a valid entry position here, so the next choice in the entry
					// popup reopens an entry after the detail or about screen.
					lastSelected = 100;
					changeState(512);
					updateInfo();
					releaseMenu();  
					repaint();
					return;

			case 5:  
					lastSelected = 100;
					changeState(32);
					releaseMenu();
					repaint();
					return;

			case 6:	
					applyAll();
					break;

			}
	}



	/**
	 * Returns true at the first checked CheckBox in displayItems, and false for an empty list.
	 */
	private static boolean anyChecked()
	{
		boolean flag = false;
		int i = displayItems.size();
        CheckBox item;

		for (int j = 0; j < i; j++)
			if ((item = ((CheckBox)displayItems.elementAt(j))).checked) {
				flag = true;
				break;
			}

		return flag;
 	}


	/**
	 * Sets both flags and starts the frame thread unless one is still running. A running thread
	 * picks up the flags, so frames resume without a second thread.
	 */
	public final void startAnimation() {

        refreshing = true;
        loading = true;

		// The frame thread exits when loading is false, so a stopped thread is replaced here and a
		// live one is reused.
		if (loaderThread == null || !loaderThread.isAlive()) {

            loaderThread = new Thread() {

                public final void run() {

                    // Animation runs only when more than one frame exists. loadProgress cycles
                    // through 1 to iconFrames.
                    while (ClimateCanvas2.iconFrames > 1){ 

						// The exit check runs before each frame, so clearing loading stops the
						// animation within one wait.
						if (!loading) return;

						// Each step moves to the next frame, wrapping from iconFrames back to 1,
						// repaints, and waits up to 150 ms.
						if (refreshing) { 

							loadProgress++;

							if (loadProgress > ClimateCanvas2.iconFrames) {    
								loadProgress = 1;
							}

							repaint();

							try {

								long l = System.currentTimeMillis();
								long l2 = System.currentTimeMillis() - l;

								if (l2 < 150L) { 
									synchronized (this) {
										wait(150L - l2);
									}
								}

							} catch (InterruptedException interruptedexception) {
							}

						} else {

							try{
								Thread.sleep(50L);
							}
							catch (InterruptedException interruptedexception){
							}
						}	
					}
				}
             }; 

			 loaderThread.start(); 
             Thread.yield();
		}
	}


	/**
	 * Loads "/res/" + key + ".png". Any failure is printed and gives null, which drawPage then
	 * receives as the icon.
	 */
	private static Image loadIcon(String s) {

		Image image = null;

		try{
			image = Image.createImage(new StringBuffer().append("/res/").append(s).append(".png").toString());
		} catch(Exception exception) {
			System.out.println("\u0435\u0431\u043E\u043C!");
		}

		return image;
	}



	/**
	 * Parses record i into the fields used by drawDetails, plus cacheKey for the icon. The date
	 * label is built from dayLabel in the mode read from optionValues[6] and from the quarter
	 * name.
	 */
	private void parseRecord(int i) {

		// Record i starts at 11 + 26 * i. Relative to that start, the fields are: one icon key
		// character, 8 characters of temperature, 8 characters of the pressure range, one digit into
		// windNames, 2 characters of wind, and 6 characters of humidity. Together these fill the
		// 26 characters.
		int j = i * 26; 

		String s1 = dataBlock.substring(20 + j, 28 + j).trim(); 
		cacheKey = dataBlock.substring(11 + j, 12 + j); 
        
        temperature = dataBlock.substring(12 + j, 20 + j).trim().concat("\u00B0C");
        // On screens up to 101 pixels wide, only the first two characters of the unit text are
        // added.
        pressureRange = s1.concat(new StringBuffer().append(" ").append(getString(34).substring(0, screenWidth > 101 ? getString(34).length() : 2)).toString());
		windIndex = dataBlock.substring(28 + j, 29 + j);
		wind = dataBlock.substring(29 + j, 31 + j);
        humidity = dataBlock.substring(31 + j, 37 + j).trim().concat(" %");
		// The digit selects from windNames. A non-digit throws NumberFormatException, and a digit
		// of 9 is past the nine names.
		windName = windNames[Integer.parseInt(windIndex)];
		int k = Integer.parseInt(s1.substring(0, 3));
		int l = Integer.parseInt(s1.substring(5, 8));
		// k comes from the first three characters of the pressure range and l from characters 5 to 7.
		// The result is 760 minus their midpoint. For example, k = 745 and l = 751 give 760 - 748
		// = 12, which is then shown as "-12"; -5 is shown as "+5". A result of "0" is kept as is.
		pressure = String.valueOf(760 - ((l - k)/2 + k));
        pressure = (pressure.charAt(0) == '-' ? new StringBuffer().append("+").append(pressure.substring(1)).toString() :  (pressure.charAt(0) == '0' ? pressure : new StringBuffer().append("-").append(pressure).toString()));             
        // quarterNames is indexed the same way dayLabel counts quarters, so the day and the
        // quarter name stay in step.
        dateLabel = new StringBuffer().append(dayLabel(dateMode, i)).append(" ").append(quarterNames[(quarterOffset + i) % 4]).toString();
	}

	

	/**
	 * Draws one record block at offset y: a footer with the date label, then five lines of text
	 * from topY down, one lineHeight apart. The last line uses the pressure field set by
	 * parseRecord, not a parameter.
	 */
	private void drawDetails(Graphics g,
		  					 String label,
		 					 String temperature,
		 					 String humidity,
		 					 String windName,
		 					 String wind,
		 					 String pressureRange,
		 					 int y) {

		g.setClip(0, 0 + y, screenWidth, blockHeight);
		drawFooter(g, textCodec.toBytes(label), y);

		// The extra word after the wind is dropped when the wind name is the first windNames
		// entry, or when a screen up to 101 pixels wide has a wind name over five characters.
		String ext = (screenWidth <= 101 & windName.length() > 5) | windName.equals(getString(54)) ? "" : new StringBuffer().append(" ").append(getString(47)).toString();

		drawText(g, temperature, 1, topY + y); 
		drawText(g, humidity, 1, topY + lineHeight + y); 
		drawText(g, new StringBuffer().append(windName).append(wind).append(ext).toString(), 1, topY + lineHeight*2 + y);
		drawText(g, pressureRange, 1, topY + lineHeight*3 + y);  
		drawText(g, new StringBuffer().append(pressure).append(" ").append(getString(34)).toString(), 1, topY + lineHeight*4 + y);
	}


	/**
	 * Looks c up in the first string and returns the character at the same index of the second
	 * string; a character not found there is returned unchanged.
	 */
	private static String transliterate(char c) { 
		int i;
		return String.valueOf((i = "abwgdevzijklmnoprstufhcqyx\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043A\u043B\u043C\u043D\u043E\u043F\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044A\u044B\u044C\u044D\u044E\u044F".indexOf(c)) > -1 ? "ABWGDEVZIJKLMNOPRSTUFHCQYX\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041A\u041B\u041C\u041D\u041E\u041F\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042A\u042B\u042C\u042D\u042E\u042F".charAt(i) : c);
	}
}

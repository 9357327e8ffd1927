/*
 * Drives one full-screen form at a time, with all of its state held in static fields. A form is a
 * scrolling list of selectable entries, a scrollable text message with two soft keys, a timed
 * slideshow of images, or a screen that waits for confirmation. initLayout must run first, because
 * it fixes the body area, arrow positions and row count that every form uses. open loads a form's
 * data and sets the state; update then reads keys and touch each frame and acts for that state,
 * and paint redraws only when needsRedraw is set. Returning to a list restores its last selection
 * from (form, entry) pairs kept in history.
 */
import javax.microedition.lcdui.Image;

public final class MenuForm {
    /**
     * Slot 0 holds the arrow image sheet, 1 the background, 2 the header image and 3 the current
     * slideshow frame.
     */
    private static final Image[] images = new Image[4];
    /**
     * Two groups of four, up arrow first and then down arrow: source x and y in the arrow sheet,
     * then width and height, so the up arrow is the sheet's top 8x8 cell and the down arrow the
     * one below it.
     */
    private static final int[] offsets = { 0, 0, 8, 8, 0, 8, 8, 8 };
    private static boolean hasHeader = true;
    /**
     * Text line shown in the body, or -1 when the form has no body text; itemSpan is its wrapped
     * line count.
     */
    private static int shownText = -1;
    private static int itemSpan = 0;
    /**
     * 1-based first wrapped line that is drawn; it stays within 1..maxCursor while the text
     * scrolls.
     */
    private static int cursor = 0;
    /**
     * Number of text lines actually drawn: maxVisible, or fewer when the whole text fits.
     */
    private static int visibleTop = 0;
    private static int maxVisible = 0;
    private static int maxCursor = 0;
    private static int scrollY = 0;
    /**
     * Text line ids for the two soft-key labels, -1 when that side has no button; leftPressed and
     * rightPressed latch a press until the current state consumes it.
     */
    private static int leftButton = -1;
    private static int rightButton = -1;
    private static boolean leftPressed = false;
    private static boolean rightPressed = false;
    private static boolean scrollable = false;
    private static boolean titleShown = false;
    /**
     * When not -1, drawMenu fills the whole screen with this colour before anything else.
     */
    private static int overlayColor = -1;

    private static int titleX = 0;
    private static int titleHeight = 0;
    /**
     * Vertical band between the up and down arrows where list rows and text lines go; bodyHeight
     * is bodyBottom minus bodyTop.
     */
    private static int bodyTop = 0;
    private static int bodyBottom = 0;
    private static int bodyHeight = 0;
    private static int itemsWidth = 0;
    private static int titleLine = -1;
    private static int[] headerPos = new int[2];
    /**
     * Up arrow x,y in slots 0-1 and down arrow x,y in slots 2-3; buttonActive uses index 0 for up
     * and 1 for down.
     */
    private static int[] buttonRects = new int[4];
    private static boolean[] buttonActive = new boolean[2];
    /**
     * Anchor points for the left soft-key label (slots 0-1) and the right one (slots 2-3).
     */
    private static int[] buttonZones = new int[4];
    /**
     * Integer record of the open form; a list form holds a four-value header (title, left key,
     * right key, fallback target) followed by seven values per entry.
     */
    private static int[] currentData;
    /**
     * Form kind 0 to 3 chosen by open; -1 until a form is opened.
     */
    private static int state = -1;
    private static boolean needsRedraw = false;
    private static boolean active = false;
    private static int listForm;
    /**
     * Record index of the highlighted entry, not its position in entries.
     */
    public static int selectedItem;
    private static int[] history = new int[0];
    /**
     * Record indices of the unlocked entries in record order; entryCount is its length.
     */
    private static int[] entries;
    private static int visibleCount;
    /**
     * Inclusive range of positions in entries that paint draws, set by updateScroll.
     */
    private static int firstVisible;
    private static int lastVisible;
    private static int itemStep;
    private static int entryCount;
    /**
     * Header value used by the right soft key: below -1 it is applied as a choice, 0 or more opens
     * that form, and -1 does nothing.
     */
    private static int fallbackTarget;
    /**
     * Filled before a kind 1 form opens: title, text, left and right labels, left and right choice
     * ids, and the form to open next or -1.
     */
    public static int[] menuData = new int[7];
    /**
     * Confirm presses a kind 3 form still takes in before its choice is applied.
     */
    private static int stepsLeft;
    private static int counter;

    private static int textWidth = 0;
    private static int textX = 0;
    /**
     * Byte text drawn after the kind 3 message; open fills its first three slots before measuring
     * it.
     */
    private static final byte[] textBytes = new byte[4];
    /**
     * Time in milliseconds after which the slideshow may show its next frame; 0 makes the first
     * frame load at once.
     */
    private static long nextTime;
    private static int frameIndex;
    private static int frameColor;
    private static final int[] framePos = new int[2];

    /**
     * Computes the fixed layout from screen size and line spacing, and loads the header,
     * background and arrow images from the three paths.
     */
    public static final void initLayout(final String title, final boolean isSelect, final String scrollImg,
            final String btnImg) {

        images[2] = GraphicsUtil.loadImage(title);
        if (images[2] != null) {
            // Centres the title image horizontally.
            titleX = (GameStats.screenWidth - images[2].getWidth()) / 2;
            final boolean shown = true;
            titleShown = shown;
            if (!shown) {
                titleHeight = images[2].getHeight();
            }
        }

        images[1] = GraphicsUtil.loadImage(scrollImg);
        images[0] = GraphicsUtil.loadImage(btnImg);
        final byte rowH = TextRenderer.getLineSpacing();
        headerPos[0] = GameStats.centerX;
        // The title line sits two pixels below the header image; with titleHeight 0 and a 40-pixel
        // header it lands at y 42, and with rowH 16 the up arrow goes at 42 + 16 + 2 = 60.
        headerPos[1] = (titleHeight + 2) + (hasHeader ? images[2].getHeight() : 0);

        // Both arrows share one x, centred on the arrow width.
        buttonRects[0] = (GameStats.screenWidth - offsets[2]) / 2;
        buttonRects[1] = headerPos[1] + rowH + 2;
        // The down arrow sits just above the soft-key row: with height 320 and rowH 16 it is at
        // 320 - 4 - 16 - 8 = 292.
        buttonRects[3] = (GameStats.screenHeight - 4 - rowH) - offsets[7];
        buttonRects[2] = buttonRects[0];

        buttonZones[0] = 2;
        // Soft-key labels are drawn two pixels above the bottom edge.
        buttonZones[1] = GameStats.screenHeight - 2;
        buttonZones[2] = GameStats.screenWidth - 2;
        buttonZones[3] = buttonZones[1];

        // The body starts two pixels below the up arrow and ends where the soft-key row begins,
        // 300 in the example above.
        bodyTop = buttonRects[1] + offsets[3] + 2;
        bodyHeight = (bodyBottom = GameStats.screenHeight - 4 - rowH) - bodyTop;
        System.out.println("iFormT " + bodyTop);
        System.out.println("iFormB " + bodyBottom);
        System.out.println("iFormH " + bodyHeight);
        // Wrapping width for body text is 90% of the screen, e.g. 216 on a 240-pixel screen.
        itemsWidth = GameStats.screenWidth * 9 / 10;

        // Only whole rows count: a 240-pixel body with rowH 16 gives 15.
        maxVisible = bodyHeight / rowH;
        System.out.println("iFormLC " + maxVisible);
    }

    /**
     * Sets the body text, or clears it with -1, and decides whether it scrolls; a text that fits
     * is centred vertically with both arrows hidden, and otherwise only the down arrow shows at
     * first.
     */
    private static final void showText(final int line) {
        if ((shownText = line) != -1) {
            cursor = 1;
            final byte rowH = TextRenderer.getLineSpacing();
            scrollY = bodyTop;
            itemSpan = TextRenderer.countLines(shownText, itemsWidth);
            if ((visibleTop = maxVisible) >= itemSpan) {
                // Half the unused rows go above the text: with maxVisible 8, 3 lines and rowH 12
                // it moves down (5 * 12) / 2 = 30 pixels.
                scrollY += ((visibleTop - itemSpan) * rowH) / 2;
                visibleTop = itemSpan;
                scrollable = false;
                setButtonActive(false, false);
                setButtonActive(true, false);
            } else {
                scrollable = true;
                setButtonActive(false, true);
                setButtonActive(true, false);
            }
            maxCursor = itemSpan - visibleTop + 1;
        }
    }

    private static final void setSideButtons(final int left, final int right) {
        leftButton = left;
        rightButton = right;
    }

    /**
     * up selects slot 0 (the up arrow) and otherwise slot 1 (the down arrow); drawMenu draws only
     * the active ones.
     */
    private static final void setButtonActive(final boolean up, final boolean active) {
        buttonActive[up ? 0 : 1] = active;
    }

    /**
     * Scrolls the text one line and clamps the cursor to 1..maxCursor, hiding the arrow at
     * whichever end is reached and showing both in between; nothing happens when the text fits.
     */
    private static final void moveCursor(final boolean down) {
        if (scrollable) {
            if ((cursor += (down ? 1 : -1)) <= 1) {
                cursor = 1;
                setButtonActive(true, false);
                return;
            }
            if (cursor >= maxCursor) {
                cursor = maxCursor;
                setButtonActive(false, false);
                return;
            }
            setButtonActive(true, true);
            setButtonActive(false, true);
        }
    }

    /**
     * Turns key flags into text scrolling and soft-key latches, clearing each flag it uses; when
     * the key it checks is not set, handleTouch may turn a touch into that flag, so touch and keys
     * share one path.
     */
    private static final void handleKeys() {
        if (shownText != -1) {
            if (GameConfig.keyPressed[4]) {
                GameConfig.keyPressed[4] = false;
                moveCursor(false);
                needsRedraw = true;
            } else if (GameConfig.keyPressed[10]) {
                GameConfig.keyPressed[10] = false;
                moveCursor(true);
                needsRedraw = true;
            } else {
                handleTouch();
            }
        }
        if (leftButton != -1) {
            if (GameConfig.keyPressed[0]) {
                GameConfig.keyPressed[0] = false;
                leftPressed = true;
            } else {
                handleTouch();
            }
        }
        if (rightButton != -1) {
            if (GameConfig.keyPressed[1]) {
                GameConfig.keyPressed[1] = false;
                rightPressed = true;
            } else {
                handleTouch();
            }
        }
    }

    /**
     * Maps a touch to the key flag it stands for, clears the touch, then calls handleKeys again so
     * the flag is acted on in this same pass.
     */
    private static final void handleTouch() {
        if (GameConfig.pointerPos[0] != -1) {
            final int[] touch = new int[] { GameConfig.pointerPos[0], GameConfig.pointerPos[1] };
            // A touch in the bottom row, less than one line height above the soft-key baseline,
            // presses the left key on the left half of the screen and the right key on the right
            // half.
            if (touch[1] > buttonZones[1] - TextRenderer.getLineSpacing()) {
                if (touch[0] < GameStats.centerX) {
                    GameConfig.keyPressed[0] = true;
                } else {
                    GameConfig.keyPressed[1] = true;
                }
                GameConfig.clearTouch();
                handleKeys();
            } else if (shownText != -1) {
                final int arrowWidth = offsets[2];
                final int arrowHeight = offsets[3];
                // Arrow hit zones reach two arrow widths either side of centre and two arrow
                // heights above and below each arrow's y; with width 8 and centre 120 a touch must
                // fall strictly between x 104 and 136.
                final int left = GameStats.centerX - (arrowWidth << 1);
                final int right = GameStats.centerX + (arrowWidth << 1);
                if (touch[0] > left && touch[0] < right) {
                    // The up zone counts only while the text can scroll up, and the down zone only
                    // while it can scroll down.
                    if (cursor > 1) {
                        final int upTop = buttonRects[1] - (arrowHeight << 1);
                        final int upBottom = buttonRects[1] + (arrowHeight << 1);
                        if (touch[1] > upTop && touch[1] < upBottom) {
                            GameConfig.keyPressed[4] = true;
                            GameConfig.clearTouch();
                            handleKeys();
                        }
                    }
                    if (cursor < maxCursor) {
                        final int downTop = buttonRects[3] - (arrowHeight << 1);
                        final int downBottom = buttonRects[3] + (arrowHeight << 1);
                        if (touch[1] > downTop && touch[1] < downBottom) {
                            GameConfig.keyPressed[10] = true;
                            GameConfig.clearTouch();
                            handleKeys();
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the shared frame of a form in layer order: optional fill, background, header image,
     * title line, body text, active arrows, then soft-key labels; the clip is saved and restored
     * around it.
     */
    private static final void drawMenu() {
        GraphicsUtil.saveClip();
        GraphicsUtil.setClipRect(0, 0, GameStats.screenWidth, GameStats.screenHeight);
        if (overlayColor != -1) {
            GraphicsUtil.fillRectClipped(0, 0, GameStats.screenWidth, GameStats.screenHeight, overlayColor);
        }
        if (images[1] != null) {
            GraphicsUtil.drawImage(images[1], 0, titleHeight, 20);
        }
        if (hasHeader) {
            GraphicsUtil.drawImage(images[2], titleX, 2, 20);
        }
        if (titleLine != -1) {
            TextRenderer.drawLine(titleLine, headerPos[0], headerPos[1], 1);
        }
        if (shownText != -1) {
            TextRenderer.drawWrapped(shownText, cursor, visibleTop, itemsWidth, GameStats.centerX, scrollY, 5);
        }
        for (int i = 0; i < 2; ++i) {
            if (buttonActive[i]) {
                GraphicsUtil.saveClip();
                // Each arrow is cut from the sheet by clipping to its size and drawing the whole
                // sheet shifted by the source offset; for the down arrow (i = 1) offsets 4 to 7
                // apply, so the sheet is drawn 8 pixels higher and only its second cell shows.
                GraphicsUtil.setClipRect(buttonRects[i << 1], buttonRects[(i << 1) + 1], offsets[(i << 2) + 2],
                        offsets[(i << 2) + 3]);
                GraphicsUtil.drawImage(images[0], buttonRects[i << 1] - offsets[i << 2],
                        buttonRects[(i << 1) + 1] - offsets[(i << 2) + 1], 20);
                GraphicsUtil.restoreClip();
            }
        }
        if (leftButton != -1) {
            TextRenderer.drawLine(leftButton, buttonZones[0], buttonZones[1], 8);
        }
        if (rightButton != -1) {
            TextRenderer.drawLine(rightButton, buttonZones[2], buttonZones[3], 10);
        }
        GraphicsUtil.restoreClip();
    }

    public static final void open(final int formId) {
        // Negative ids are ignored.
        if (formId >= 0) {
            int kind = 0;
            // The kind is the first of the four limits that formId does not exceed; an id above
            // all of them stays kind 0.
            for (int i = 0; i < 4; ++i) {
                if (formId <= GameData.formLimits[i]) {
                    kind = i;
                    break;
                }
            }
            // For kinds above 0, the limit of that same kind is subtracted from formId; for kind 0
            // formId is kept as is. Only kind 0 uses the result, as listForm.
            final int index = formId - ((kind > 0) ? GameData.formLimits[kind] : 0);
            currentData = GameConfig.loadFormData(formId);
            // Both arrows start hidden; showText or updateScroll turns them on again when needed.
            setButtonActive(true, false);
            setButtonActive(false, false);
            switch (kind) {
                case 0: {
                    listForm = index;
                    fallbackTarget = currentData[3];
                    entries = new int[0];
                    titleLine = currentData[0];
                    showText(-1);
                    setSideButtons(currentData[1], currentData[2]);
                    entryCount = 0;
                    // Entries are the seven-value records after the four-value header, so a record
                    // of 25 values has three; only those whose unlock key passes isUnlocked are
                    // listed.
                    for (int j = 0, count = (currentData.length - 4) / 7; j < count; ++j) {
                        if (GameConfig.isUnlocked(getEntryField(j, 1))) {
                            entries = ArrayUtil.appendInt(entries, j);
                            ++entryCount;
                        }
                    }
                    itemStep = TextRenderer.getLineSpacing();
                    // visibleCount is the smaller of the rows that fit and the entries listed.
                    visibleCount = maxVisible;
                    if (entryCount < visibleCount) {
                        visibleCount = entryCount;
                    }
                    // currentData already holds the new form here, so popHistory checks the saved
                    // entry against this form; it returns 0 when no usable pair exists, and if
                    // that entry is locked nextEntry moves on from it.
                    if (!GameConfig.isUnlocked(getEntryField(selectedItem = popHistory(listForm), 1))) {
                        selectedItem = nextEntry(selectedItem);
                    }
                    updateScroll();
                    System.gc();
                    break;
                }
                case 1: {
                    setButtonActive(false, false);
                    setButtonActive(true, false);
                    titleLine = menuData[0];
                    // Kind 1 takes its content from menuData rather than currentData.
                    showText(menuData[1]);
                    setSideButtons(menuData[2], menuData[3]);
                    needsRedraw = true;
                    break;
                }
                case 2: {
                    frameIndex = currentData[0];
                    titleLine = -1;
                    showText(-1);
                    setSideButtons(-1, -1);
                    // frameIndex starts at currentData[0], and the first update loads that frame
                    // at once.
                    nextTime = 0L;
                    break;
                }
                case 3: {
                    counter = 0;
                    stepsLeft = 1;
                    titleLine = currentData[1];
                    showText(-1);
                    setSideButtons(-1, -1);
                    // The message and its byte suffix are centred together: textX is centerX
                    // shifted by half the difference of the two widths, so widths 100 and 20 give
                    // centerX + 40.
                    textWidth = TextRenderer.measureLine(currentData[3]);
                    textBytes[0] = -1;
                    textBytes[1] = -1;
                    textBytes[2] = 0;
                    final int measureBytes = TextRenderer.measureBytes(textBytes);
                    textX = GameStats.centerX + (textWidth - measureBytes) / 2;
                    break;
                }
            }
            System.gc();
            state = kind;
            active = true;
            needsRedraw = true;
        }
    }

    /**
     * Re-enables a paused form and forces its next paint.
     */
    public static final void requestRedraw() {
        needsRedraw = (active = true);
    }

    public static final void update() {
        if (active) {
            // Keys and touch are read first so the latches and flags are ready for the state's
            // handler below.
            handleKeys();
            switch (state) {
                case 0: {
                    updateSelection();
                    break;
                }
                case 1: {
                    if (leftPressed) {
                        leftPressed = false;
                        // When both choice ids match, the left key applies that id with 0 and the
                        // right key with 1; otherwise each key applies its own id with -1. Either
                        // way advanceSequence then opens menuData[6] or just redraws.
                        if (menuData[5] == menuData[4]) {
                            GameConfig.applyChoice(menuData[4], 0);
                        } else {
                            GameConfig.applyChoice(menuData[4], -1);
                        }
                        advanceSequence();
                        break;
                    } else {
                        if (rightPressed) {
                            rightPressed = false;
                            if (menuData[5] == menuData[4]) {
                                GameConfig.applyChoice(menuData[5], 1);
                            } else {
                                GameConfig.applyChoice(menuData[5], -1);
                            }
                            advanceSequence();
                            break;
                        } else {
                            break;
                        }
                    }
                }
                case 2: {
                    // A new frame is loaded only once nextTime has passed; if its image fails to
                    // load, frameIndex stays put and the same frame is tried on the next update.
                    if (nextTime < System.currentTimeMillis()) {
                        if (frameIndex < currentData[1]) {
                            final StringBuffer sb = new StringBuffer("/l");
                            sb.append(frameIndex);
                            images[3] = GraphicsUtil.loadImage(sb.toString());
                            if (images[3] != null) {
                                final int height = images[3].getHeight();
                                final int width = images[3].getWidth();
                                framePos[0] = (GameStats.screenWidth - width) / 2;
                                framePos[1] = (GameStats.screenHeight - height) / 2;
                                // Each frame stays up for currentData[4] milliseconds.
                                nextTime = System.currentTimeMillis() + currentData[4];
                                // Background colours start at currentData[5], one per frame index,
                                // and indexes past the end reuse the last value.
                                frameColor = ((5 + frameIndex < currentData.length) ? currentData[5 + frameIndex]
                                        : currentData[currentData.length - 1]);
                                ++frameIndex;
                                needsRedraw = true;
                            }
                            break;
                        } else {
                            // After the last frame, when frameIndex reaches currentData[1], the
                            // image is dropped, the choice in currentData[2] is applied and the
                            // form in currentData[3] is opened.
                            images[3] = null;
                            Thread.yield();
                            System.gc();
                            GameConfig.applyChoice(currentData[2], -1);
                            open(currentData[3]);
                            break;
                        }
                    } else {
                        images[3] = null;
                        Thread.yield();
                        System.gc();
                        break;
                    }
                }
                case 3: {
                    waitForKey();
                    break;
                }
            }
        }
    }

    /**
     * Draws only when needsRedraw is set and clears it afterwards, so an unchanged form is not
     * redrawn each frame.
     */
    public static final void paint() {
        if (active) {
            if (needsRedraw) {
                byte rowH = 0;
                int lineY = 0;
                switch (state) {
                    case 0: {
                        drawMenu();
                        rowH = TextRenderer.getLineSpacing();
                        final int halfRow = rowH / 2;
                        // Rows are centred on lineY, starting half a row below bodyTop and
                        // stepping one row at a time; this is the layout that the touch row math
                        // in updateSelection follows.
                        lineY = bodyTop + halfRow;
                        for (int i = firstVisible; i <= lastVisible; ++i) {
                            final int textLine = getEntryField(entries[i], 0);
                            final int fieldType = getEntryField(entries[i], 4);
                            final int limit = getEntryField(entries[i], 5);
                            final int fieldValue = getEntryField(entries[i], 6);
                            byte[] text = TextRenderer.getLineData(textLine);
                            // A value field adds a fixed separator line and then its value: type 1
                            // as digits, type 2 as the line picked from GameData.pageData by limit
                            // and value, type 3 as the line whose id is the value.
                            if (fieldType != 0) {
                                text = ArrayUtil.concat(text, TextRenderer.getLineData(28));
                                switch (fieldType) {
                                    case 1:
                                        text = ArrayUtil.concat(text, TextRenderer.toDigits(fieldValue));
                                        break;
                                    case 2:
                                        text = ArrayUtil.concat(text,
                                                TextRenderer.getLineData(GameData.pageData[limit][fieldValue]));
                                        break;
                                    case 3:
                                        text = ArrayUtil.concat(text, TextRenderer.getLineBytes(fieldValue));
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // The selected entry gets a full-width band one row high behind its
                            // text.
                            if (selectedItem == entries[i]) {
                                GraphicsUtil.fillRectClipped(0, lineY - halfRow, GameStats.screenWidth, rowH, 10197915);
                            }
                            final int measureBytes = TextRenderer.measureBytes(text);
                            TextRenderer.drawBytes(text, (GameStats.screenWidth - measureBytes) / 2, lineY, 4);
                            lineY += rowH;
                        }
                        break;
                    }
                    case 1: {
                        drawMenu();
                        break;
                    }
                    case 2: {
                        // Draws the frame loaded by the last update, after its colour has filled
                        // the screen.
                        if (frameIndex <= currentData[1] && images[3] != null) {
                            GraphicsUtil.fillRectClipped(0, 0, GameStats.screenWidth, GameStats.screenHeight,
                                    frameColor);
                            GraphicsUtil.setClipRect(0, 0, GameStats.screenWidth, GameStats.screenHeight);
                            GraphicsUtil.drawImage(images[3], framePos[0], framePos[1], 20);
                            needsRedraw = false;
                            break;
                        } else {
                            break;
                        }
                    }
                    case 3: {
                        // While confirm presses are still owed, the message and its byte suffix
                        // are drawn on the bottom row; once stepsLeft reaches 0 the left soft key,
                        // labelled by currentData[4], shows instead.
                        if (0 < stepsLeft) {
                            drawMenu();
                            try {
                                TextRenderer.drawLine(currentData[3], textX, buttonZones[1], 6);
                                TextRenderer.drawBytes(textBytes, textX, buttonZones[1], 4);
                            } catch (Exception ex) {
                            }
                            break;
                        } else {
                            setSideButtons(currentData[4], -1);
                            drawMenu();
                            break;
                        }
                    }
                }
                needsRedraw = false;
            }
        }
    }

    /**
     * Stops update and paint until open or requestRedraw runs.
     */
    public static final void pause() {
        active = false;
    }

    /**
     * Handles one list action per call, checked in this order: up, down, value back, value
     * forward, confirm, left soft key, right soft key, then touch.
     */
    private static final void updateSelection() {
        if (GameConfig.keyPressed[4]) {
            GameConfig.keyPressed[4] = false;

            final int currentIndex = ArrayUtil.indexOf(entries, selectedItem);

            int nextIndex = 0;

            // Moving up from the first entry wraps to the last, so with 5 entries position 0 goes
            // to 4.
            if (currentIndex > 0) {
                nextIndex = currentIndex - 1;
            } else {
                nextIndex = entryCount - 1;
            }
            selectedItem = entries[nextIndex];
            updateScroll();
        } else if (GameConfig.keyPressed[10]) {
            GameConfig.keyPressed[10] = false;
            selectedItem = nextEntry(selectedItem);
            updateScroll();
        } else if (GameConfig.keyPressed[6]) {
            GameConfig.keyPressed[6] = false;
            moveSelection(true);
        } else if (GameConfig.keyPressed[8]) {
            GameConfig.keyPressed[8] = false;
            moveSelection(false);
        } else if (GameConfig.keyPressed[7]) {
            GameConfig.keyPressed[7] = false;
            final int targetForm = getEntryField(selectedItem, 3);
            final int choice = getEntryField(selectedItem, 2);
            final int fieldType = getEntryField(selectedItem, 4);
            // Confirm on a value field steps its value forward; on a plain entry it applies the
            // entry's choice.
            if (fieldType != 0) {
                moveSelection(false);
            } else {
                GameConfig.applyChoice(choice, -1);
            }
            // Before leaving for another form, the current form and selection are pushed so open
            // can restore them when this list is shown again.
            if (targetForm >= 0 && targetForm != listForm) {
                history = ArrayUtil.appendInt(history, listForm);
                history = ArrayUtil.appendInt(history, selectedItem);
                open(targetForm);
                needsRedraw = true;
            }
        } else if (leftPressed) {
            // The left soft key acts as confirm by setting the confirm flag and handling it at
            // once.
            leftPressed = false;
            GameConfig.keyPressed[7] = true;
            updateSelection();
        } else if (rightPressed) {
            rightPressed = false;
            if (fallbackTarget < -1) {
                GameConfig.applyChoice(fallbackTarget, -1);
            } else if (fallbackTarget >= 0) {
                open(fallbackTarget);
                popHistory(listForm);
                needsRedraw = true;
            }
        } else if (GameConfig.pointerPos[0] != -1) {
            if (GameConfig.pointerPos[0] > 0 && GameConfig.pointerPos[0] < GameStats.screenWidth) {

                // Touch rows follow paint's layout: with bodyTop 40 and itemStep 16, y 75 gives
                // row 2, which is the entry two places after firstVisible.
                final int row = (GameConfig.pointerPos[1] - bodyTop) / itemStep;
                if (row < 0) {
                    return;
                }
                if (row >= visibleCount) {
                    return;
                }
                // rows are drawn starting at the first visible entry
                selectedItem = entries[firstVisible + row];
                GameConfig.clearTouch();
                // A tapped row is selected and confirmed in one step.
                GameConfig.keyPressed[7] = true;
                updateSelection();
            }
        }
    }

    /**
     * Picks the window of entries that keeps the selection in view and shows an arrow for each
     * side that has hidden entries; when all entries fit, the window covers them all and the
     * arrows are left as they were.
     */
    private static final void updateScroll() {
        final int last = entryCount - 1;
        firstVisible = 0;
        lastVisible = last;
        if (visibleCount < entryCount) {
            for (int i = 0; i <= last; ++i) {
                if (entries[i] == selectedItem) {
                    final int rowsToHere = i + 1;
                    // Past the first page the selection sits on the bottom row: with 10 entries, 4
                    // rows and the selection at position 6, rowsToHere is 7, firstVisible 3 and
                    // lastVisible 6.
                    firstVisible = ((rowsToHere > visibleCount) ? (rowsToHere - visibleCount) : 0);
                    lastVisible = ((firstVisible <= last - visibleCount) ? (firstVisible + visibleCount - 1) : last);
                    break;
                }
            }
            if (firstVisible > 0) {
                setButtonActive(true, true);
            } else {
                setButtonActive(true, false);
            }
            if (lastVisible < entryCount - 1) {
                setButtonActive(false, true);
            } else {
                setButtonActive(false, false);
            }
        }
        needsRedraw = true;
    }

    /**
     * Steps a value field one place back or forward within its range, then stores the new value
     * through applyChoice and in the entry's record so paint shows it; type 0 entries are left
     * alone.
     */
    private static final void moveSelection(final boolean back) {
        final int fieldType = getEntryField(selectedItem, 4);
        final int limit = getEntryField(selectedItem, 5);
        if (fieldType != 0) {
            final int choice = getEntryField(selectedItem, 2);
            final int value = getEntryField(selectedItem, 6);
            int min = 0;
            int max = 0;
            switch (fieldType) {
                case 1: {
                    max = limit;
                    min = 1;
                    break;
                }
                case 2: {
                    max = GameData.pageData[limit].length - 1;
                    break;
                }
                case 3: {
                    max = TextRenderer.getPageCount() - 1;
                    break;
                }
            }
            int next = 0;
            if (back) {
                // Stepping cycles within [min, max]: type 1 counts 1..limit, the others
                // 0..count-1, wrapping at both ends.
                next = ((value == min) ? max : (value - 1));
            } else {
                // With type 1 and limit 5, forward from 5 wraps to 1 and back from 1 gives 5.
                next = ((value == max) ? min : (value + 1));
            }
            // A range of one value makes next equal value, so nothing is applied.
            if (next != value) {
                GameConfig.applyChoice(choice, next);
                // This is field 6 of the selected record, the same slot that
                // getEntryField(selectedItem, 6) reads.
                currentData[4 + (selectedItem * 7) + 6] = next;
                needsRedraw = true;
            }
        }
    }

    /**
     * Skips the four header values, then seven per entry, so entry 2 field 6 is index 4 + 14 + 6 =
     * 24. Fields are 0 label, 1 unlock key, 2 choice, 3 target form, 4 value type, 5 limit, 6
     * value.
     */
    private static final int getEntryField(final int entry, final int field) {
        return currentData[4 + (entry * 7) + field];
    }

    /**
     * Returns the listed entry after the given one, wrapping from the last back to the first.
     */
    private static final int nextEntry(final int entry) {
        final int index = ArrayUtil.indexOf(entries, entry);
        return entries[(index < entryCount - 1) ? (index + 1) : 0];
    }

    // history holds (form, selected entry) pairs; the matching pair is removed
    private static final int popHistory(final int form) {
        int entry = 0;
        // Pairs are searched from the front and only the first pair for form is removed; its entry
        // is returned only if it is still unlocked in currentData, and 0 otherwise or when nothing
        // matches. E.g. history {5, 2, 3, 7} and form 3 give 7 and leave {5, 2}.
        for (int i = history.length - 1, j = 0; j <= i; j += 2) {
            if (history[j] == form) {
                if (GameConfig.isUnlocked(getEntryField(history[j + 1], 1))) {
                    entry = history[j + 1];
                }
                final int length = history.length;
                int[] shrunk;
                if (j >= 0 && j <= length - 1) {
                    shrunk = new int[length - 2];
                    System.arraycopy(history, 0, shrunk, 0, j);
                    System.arraycopy(history, j + 2, shrunk, j, length - j - 2);
                } else {
                    shrunk = history;
                }
                history = shrunk;
                break;
            }
        }
        return entry;
    }

    public static final void pushHistory(final int form, final int entry) {
        // Form 3 keeps one saved entry: any old pair is dropped before the new one is added; form
        // is not used.
        popHistory(3);
        history = ArrayUtil.appendInt(history, 3);
        history = ArrayUtil.appendInt(history, entry);
    }

    /**
     * Moves a kind 1 form on to menuData[6], or keeps it open and redraws when that is -1.
     */
    private static final void advanceSequence() {
        if (menuData[6] != -1) {
            open(menuData[6]);
        } else {
            needsRedraw = true;
        }
    }

    private static final void waitForKey() {
        if (GameConfig.keyPressed[7]) {
            // Each pass with confirm set takes a step off stepsLeft; the key is left set until
            // stepsLeft reaches 0, so it takes effect only then.
            if (0 == stepsLeft) {
                GameConfig.keyPressed[7] = false;
                // The kind 3 form's choice id is the first header value.
                GameConfig.applyChoice(currentData[0], -1);
            } else {
                --stepsLeft;
                needsRedraw = true;
            }
        } else if (leftPressed) {
            // The left soft key confirms through the same path.
            leftPressed = false;
            GameConfig.keyPressed[7] = true;
            waitForKey();
        }
    }
}

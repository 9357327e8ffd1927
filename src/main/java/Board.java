/*
 * Lays out and draws a 10-by-20 cell board with a side panel of number readouts, labels and a
 * 4-by-4 preview grid. initLayout must run first. It works out every position from sprite sizes
 * and the screen size, allocates the 200-entry mark table, and paints the static gradient and
 * frame once into an off-screen image. render then runs each frame: it copies that image and draws
 * cells from Grid and the given GameScreen over it. A blink flag taken from elapsed time makes
 * cells in state 2 flash. startMove and clearMarks drive a sweep that marks or unmarks board cells
 * a few at a time in Grid.fillOrder order, and render advances that sweep.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Board
{
    /**
     * Set by initLayout to 6 pixels right of where the right frame column starts; read outside
     * this class.
     */
    public static int hudX;
    /**
     * Size of one board cell, taken from sprite 1, the same sprite render draws for every lit
     * cell.
     */
    public static int cellWidth;
    public static int cellHeight;
    
    /**
     * Offsets of the well from the screen origin, equal to the height and width of sprite 6, which
     * is drawn at that corner.
     */
    private static int boardTop;
    private static int boardLeft;
    /**
     * Right-hand x the whole side panel is aligned against, including the last digit of each
     * readout.
     */
    private static int rightEdge;
    private static int boardBottom;
    
    /**
     * Top-left of the 4-by-4 preview grid; containsPoint tests against the same area.
     */
    private static int gridTop;
    private static int gridLeft;
    /**
     * Left x of a row of five digit cells that ends at rightEdge.
     */
    private static int panelX;
    /**
     * Position in Grid.fillOrder for the sweep, or -1 when no sweep runs; direction is +1 while
     * marking and -1 while unmarking.
     */
    private static int cursor = -1;
    private static int direction = 0;
    public static boolean animating = false;
    private static long startTime = 0;
    private static boolean blinkPhase = true;
    /**
     * Sweep marks indexed by board cell, not by sweep order; the array is empty until initLayout,
     * so clearMarks and the sweep need initLayout first.
     */
    private static boolean[] marked = new boolean[0];
    /**
     * Top y of the four digit rows, in the order bestScore, score, level, speed used by render.
     */
    private static final int[] rowY = new int[4];
    private static final int[] slotY = new int[5];
    private static final int[] slotX = new int[5];
    /**
     * Sprite id and visibility for each panel label: flag 1 is always drawn, 2 only in the blink
     * phase, any other value hides it. setSlot changes only the last entry.
     */
    private static final short[] slotCodes = {
        13, 10, 9, 11, 12
    };
    private static final byte[] slotFlags = {
        1, 1, 1, 1, 0
    };
    private static final int[] sideCoords = new int[3];
    /**
     * Screen-sized image holding the static background, built once in initLayout and copied first
     * in every render.
     */
    private static Image buffer = null;
    private static Graphics bufferGraphics = null;

    public static final void initLayout()
    {
        marked = new boolean[200];
        cellWidth = SpriteDraw.getWidth( 1 );
        cellHeight = SpriteDraw.getHeight( 1 );
        boardLeft = SpriteDraw.getWidth( 6 );
        boardTop = SpriteDraw.getHeight( 6 );
        // Leaves one cell width plus two pixels free at the right of the screen.
        rightEdge = GameStats.screenWidth - cellWidth - 2;
        // Board height is 20 rows of cellHeight pixels.
        boardBottom = boardTop + cellHeight * 20;
        startTime = System.currentTimeMillis();
        // The panel is stacked from both ends with 2-pixel gaps. From the top come label 0, digit
        // row 0, label 1, digit row 1, label 4 and then the preview grid. Digit row 2 rests on the
        // board bottom, with label 2, digit row 3 and label 3 stacked above it.
        final short digitSpriteH  = SpriteDraw.getHeight( 24 ); 
        slotX[0] = rightEdge - SpriteDraw.getWidth( 13 ) + 5;
        slotY[0] = boardTop + 0;
        rowY[0] = boardTop + 0 + SpriteDraw.getHeight( 13 ) + 2;
        slotY[1] = rowY[0] + digitSpriteH + 2;
        slotX[1] = rightEdge - SpriteDraw.getWidth( 10 );
        rowY[1] = slotY[1] + SpriteDraw.getHeight( 10 ) + 2;
        rowY[2] = boardBottom + 0 - digitSpriteH;
        slotY[2] = rowY[2] - 2 - SpriteDraw.getHeight( 9 );
        slotX[2] = rightEdge - SpriteDraw.getWidth( 9 );
        rowY[3] = slotY[2] - 2 - digitSpriteH;
        slotY[3] = rowY[3] - 2 - SpriteDraw.getHeight( 11 );
        slotX[3] = rightEdge - SpriteDraw.getWidth( 11 );
        slotY[4] = rowY[1] + digitSpriteH + 2;
        slotX[4] =  rightEdge - SpriteDraw.getWidth( 12 );
        gridTop = slotY[4] + SpriteDraw.getHeight( 12 ) + 4; 
        // Four cells wide and ending at rightEdge; rightEdge 220 with cellWidth 8 gives gridLeft
        // 188.
        gridLeft = rightEdge - ( cellWidth << 2 );
        sideCoords[0] = boardBottom + 0 + SpriteDraw.getHeight( 4 ) + 1;
        sideCoords[1] = 4;
        sideCoords[2] = GameStats.screenWidth - 4 - SpriteDraw.getWidth( 27 );
        final short digitSpriteW = SpriteDraw.getWidth( 24 );
        panelX = rightEdge - ( digitSpriteW * 5 ); 
        buffer = GraphicsUtil.createImage( GameStats.screenWidth, GameStats.screenHeight );
        bufferGraphics = buffer.getGraphics();
        // The gradient for the current colour scheme fills the whole buffer before the frame
        // pieces are painted over it.
        GraphicsUtil.drawGradientLines( bufferGraphics, 0, 0, GameStats.screenWidth, GameStats.screenHeight, GameData.gradientTop[GameConfig.colorScheme], GameData.gradientBottom[GameConfig.colorScheme] );
        
        final int bdx = 0 + 0;
        final int bdy = 0 + 0;
        
        // Frame pieces: corners at the origin and at the far ends of the 10-by-20 well, edges
        // tiled 10 across or 20 down, then sprite 0 over the well area.
        SpriteDraw.drawTo( bufferGraphics, 6, bdx, bdy, ( 20 ) );
        hudX = bdx + boardLeft + 10*cellWidth + 6;
        SpriteDraw.drawTo( bufferGraphics, 7, bdx + boardLeft + 10*cellWidth, bdy, ( 20 ) );
        SpriteDraw.drawTo( bufferGraphics, 2, bdx, bdy + boardTop + cellHeight*20, ( 20 ) );
        SpriteDraw.drawTo( bufferGraphics, 5, bdx + boardLeft + 10*cellWidth, bdy + boardTop + cellHeight*20, ( 20 ) );
        SpriteDraw.drawTiledTo( bufferGraphics, 3, bdx + boardLeft, bdy + 0, 10, 1, ( 20 ) );
        SpriteDraw.drawTiledTo( bufferGraphics, 4, bdx + boardLeft, bdy + boardTop + cellHeight*20, 10, 1, ( 20 ) );
        SpriteDraw.drawTiledTo( bufferGraphics, 8,  bdx, bdy + boardTop , 1, 20, ( 20 ) );
        SpriteDraw.drawTiledTo( bufferGraphics, 8,  bdx + boardLeft + 10*cellWidth, bdy + boardTop , 1, 20, ( 20 ) );
        SpriteDraw.drawFilledTo( bufferGraphics, 0, bdx + boardLeft, bdy + boardTop, 10*cellWidth, 20*cellHeight, ( 20 ) );
        
        // Strip five digit cells wide, starting 5 pixels left of panelX, behind each digit row.
        for( int i = 0; i < 4; i++ ){
            SpriteDraw.drawTiledTo( bufferGraphics, 24, panelX - 5, rowY[i], 5, 1, 0 );
         }
    }
    
    /**
     * front true sweeps forward from fillOrder position 0 and sets marks; false sweeps back from
     * position 199 and clears them. Only the start is set here; render does the stepping.
     */
    public static final void startMove( final boolean front ){
        if( front ){
            cursor = 0;
            direction = 1;
        } else {
            cursor = ( 200 - 1 );
            direction = -1;
        }
        animating = true;
    }
    
    /**
     * Also stops any running sweep, but leaves cursor unchanged; startMove resets it.
     */
    public static final void clearMarks(){
        for( int i = 0; i < 200; i++ ){
            marked[i] = false;
        }
        animating = false;
    }
    
    public static final void render( final GameScreen pView ){
        // Elapsed time in tenths of a second; odd values set blinkPhase, so it flips every 100 ms.
        // For example, 350 ms gives 3 and blinkPhase true.
        final int flashState = ( int ) ( System.currentTimeMillis() - startTime ) / 100;
        blinkPhase = flashState % 2 == 1;
        GraphicsUtil.saveClip();
        GraphicsUtil.setClipRect(0, 0, GameStats.screenWidth, GameStats.screenHeight );   
        
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the background is placed at the screen's
        // top-left corner.
        GraphicsUtil.drawImage( buffer, 0, 0, ( 20 ) );
        GraphicsUtil.restoreClip();
        
        final int[] tempCoords = new int[2];
        for( int i = 0; i < 200; i++ )
        {
            // State 1 cells are always drawn and state 2 cells only in the blink phase; any other
            // state leaves the background showing.
            if( ( Grid.cellState( i ) == 1 || ( blinkPhase && Grid.cellState( i ) == 2 ) ) )
            {
            	cellPosition( boardTop + 0, boardLeft + 0, 10, i, tempCoords );
            	SpriteDraw.draw( 1, tempCoords[0], tempCoords[1], ( 20 ));
            }
        }

        for( int i = 0; i < 5; i++ ){
            if( slotFlags[i] == 1 ){
                SpriteDraw.draw( slotCodes[i], slotX[i], slotY[i], ( 20 ) );
            }else if( ( slotFlags[i] == 2 && blinkPhase ) ){
                SpriteDraw.draw( slotCodes[i], slotX[i], slotY[i], ( 20 ) );
            }
        }
        
        drawSlotDigits( 0,  GameController.bestScore );
        drawSlotDigits( 1, pView.score );
        drawSlotDigits( 2, GameController.level );
        drawSlotDigits( 3, GameController.speed );
       
        final boolean[] segments = pView.segments;
        // The preview area is covered with sprite 0 each frame, then each true flag among the
        // first 16 lights a cell in a 4-column grid; a non-empty array needs at least 16 entries.
        SpriteDraw.drawFilled( 0, gridLeft, gridTop, cellWidth << 2 , cellHeight << 2, ( 20 ) );
        if( segments != null && segments.length > 0){
            int[] coords = new int[2];
            for( int i = 0; i < 16; i++ ) {
                if( segments[i] )
                {
                    cellPosition( gridTop , gridLeft , 4, i, coords );
                    SpriteDraw.draw( 1, coords[0], coords[1], ( 20 ) );
                }
            }
        }
        SpriteDraw.draw( 26, sideCoords[1], sideCoords[0], ( 20 ) );
        int iconId = 28;
        if( GameController.state == 1 ){ 
            iconId = 27;
        }
        SpriteDraw.draw( iconId, sideCoords[2], sideCoords[0], ( 20 ) );
        // positions and states are parallel arrays, and states must be at least as long as
        // positions; positions outside 0..199 are skipped.
        final int[] positions = pView.positions;
        final byte[] states = pView.states;
        final int count = pView.positions.length; 
        final int[] tempCoords3 = new int[2];
        for( int i = 0; i < count; i++ ) {
            if( positions[i] >= 0 && positions[i] < 200 && ( states[i] == 1 || ( states[i] == 2 && blinkPhase ) ) ) {
                cellPosition( boardTop + 0, boardLeft + 0, 10, positions[i], tempCoords3 );
                SpriteDraw.draw( 1, tempCoords3[0], tempCoords3[1], ( 20 ));
            }
        }
        
        // Moves the sweep up to three fillOrder positions per frame. A full sweep of 200 cells
        // takes 67 frames: the last frame stops after two steps, when cursor reaches 200 or -1.
        if( animating  ){
            for( int i = 0; i < 3; i++ ){
                final short cell = Grid.fillOrder[cursor];
                marked[cell] = direction == 1;
                cursor += direction;
                if( cursor == -1 || cursor == 200 ){
                    animating = false;
                    cursor = -1;
                    break;
                }
            }
        }
        
        // Marked cells are drawn over everything painted before them in this frame.
        final int[] coords2 = new int[2];
        for( int i = 0; i < 200; i++ ){
            if( marked[Grid.fillOrder[i]] ){
                cellPosition( boardTop + 0, boardLeft + 0, 10, Grid.fillOrder[i], coords2 );
                SpriteDraw.draw( 1, coords2[0], coords2[1], ( 20 ) );
            }
        }
        
        // The text line appears only before the view has started and while no sweep is running.
        if( !pView.started && !animating )
        {
        	TextRenderer.drawLine( 34, 10, GameStats.centerY, 0 );
        }
    }
    
    public static final void setSlot( final int pSlot, final byte pState ){
        slotFlags[4] = pState;
    }
    
    /**
     * Draws at most five entries from TextRenderer.toDigits, right-aligned at rightEdge with a
     * 1-pixel gap. The entry at count-1-i goes i steps left, and its sprite id is 14 plus the
     * entry.
     */
    private static final void drawSlotDigits( final int pSlot, final int pVal ){
        final int w = 1 + SpriteDraw.getWidth( 24 );
        byte[] vals = TextRenderer.toDigits( pVal );
        final int count = vals.length < 5 ? vals.length : 5;
        for( int i = 0; i < count; i++ )
        {
        	SpriteDraw.draw( ( 14 + vals[count - 1 - i] ), rightEdge - i * w, rowY[pSlot], ( 20 ) );
        }
    }
    
    /**
     * Turns a row-major index into the top-left pixel of its cell, x in pDest[0] and y in
     * pDest[1]. For example, index 23 with 10 columns is row 2, column 3, so y = top +
     * 2*cellHeight and x = left + 3*cellWidth.
     */
    private static int[] cellPosition( final int pSlotTop, final int pSlotLeft, final int pNumCols, final int pIdx, final int[] pDest )
    {
        pDest[1] = pSlotTop + ( ( pIdx / pNumCols ) * cellHeight );
        pDest[0] = pSlotLeft + ( ( pIdx % pNumCols ) * cellWidth );
        return pDest;
    }
    
    /**
     * Same mapping as cellPosition on the 10-column board, but returns a new array.
     */
    public static final int[] cellCoords( final int pIdx )
    {
        final int[] dest = new int[2];
        dest[1] = boardTop + 0 + ( ( pIdx / 10 ) * cellHeight );
        dest[0] = boardLeft + 0 + ( ( pIdx % 10 ) * cellWidth );
        return dest;
    }

    /**
     * Edges are inclusive, so 4*cellWidth+1 pixels count: with gridLeft 188 and cellWidth 8, any x
     * from 188 to 220 hits.
     */
    public static boolean containsPoint( final int[] pCoords )
    {
        boolean touch = false;
      
        if( ( pCoords[0] >= gridLeft ) && ( pCoords[0] <= gridLeft + ( cellWidth << 2 ) ) && 
            ( pCoords[1] >= gridTop  ) && ( pCoords[1] <= gridTop + ( cellHeight << 2 ) ) )
        {
            touch = true;
        }
        return touch;
    }
}

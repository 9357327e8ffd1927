/*
 * Draws through one shared Graphics set by setGraphics and records the last requested clip in
 * clipRect, so a later clip can be narrowed against it and the previous one put back. saveClip and
 * restoreClip bracket a temporary clip set with setClipRect, as fillRectClipped and Board.render
 * do. clipTo and the Image helpers work on a target passed in instead. loadImage rebuilds a PNG
 * from a resource that stores only its chunk data.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers: clip rectangles, images and gradients.
 */

public final class GraphicsUtil
{

    
    /**
     * Must be set before drawImage, setClipRect or fillRectClipped.
     */
    private static Graphics graphics;
    /**
     * Holds x, y, width and height as last requested, not as clamped.
     */
    private static int[] clipRect = new int[4];
    private static int[] savedClip = new int[4];

    /**
     * Sets the tracked clip to full screen size.
     */
    public static final void resetClip()
    {
        clipRect[0] = 0;
        clipRect[1] = 0;
        clipRect[2] = GameStats.screenWidth;
        clipRect[3] = GameStats.screenHeight;
    }

    public static final void setGraphics( Graphics pGraphix )
    {
        graphics = pGraphix;
    }

    public static final void drawImage( final Image pSrc, final int pDx, final int pDy, final int pAnchor )
    {
        graphics.drawImage( pSrc, pDx, pDy, pAnchor );
    }

    public static final void drawImageTo( final Graphics pTarget, final Image pSrc, final int pDx, final int pDy, final int pAnchor )
    {
        pTarget.drawImage( pSrc, pDx, pDy, pAnchor );
    }

    public static final void saveClip()
    {
        ArrayUtil.copy( savedClip, clipRect );
    }

    /**
     * The tracked clip is reset to full screen before and after applying the saved rectangle, so
     * neither the restored rectangle nor a later setClipRect is narrowed by an inner clip.
     */
    public static final void restoreClip()
    {
        resetClip();
        setClipRect( savedClip[0], savedClip[1], savedClip[2], savedClip[3] );
        resetClip();
    }

    public static final void setClipRect( int dx, int dy, int w, int h )
    {
        int x = dx;
        int y = dy;
        int maxWidth = w;
        int maxHeight = h;
        
        // The left edge is pulled in only when the tracked clip starts right of 0; the top is also
        // kept at 0 or more.
        if( clipRect[0] != 0 && x < clipRect[0] )
        {
            x = clipRect[0];
        }

        // Width and height are cut at the tracked right and bottom edges: with tracked
        // (0,0,240,320), a request of (200,10,100,50) gets width 40.
        if( x + maxWidth > clipRect[0] + clipRect[2] )
        {
            maxWidth = ( clipRect[0] + clipRect[2] ) - x;
        }

        if( y < 0 )
        {
            y = 0;
        }
        if( clipRect[1] != 0 && y < clipRect[1] )
        {
            y = clipRect[1];
        }

        if( y + maxHeight > clipRect[1] + clipRect[3] )
        {
            maxHeight = ( clipRect[1] + clipRect[3] ) - y;
        }

        graphics.setClip( x, y, maxWidth, maxHeight );

        // Stores the request unclamped, so the next call is measured against it rather than
        // against the clip actually set.
        clipRect[0] = dx;
        clipRect[1] = dy;
        clipRect[2] = w;
        clipRect[3] = h;
    }

    /**
     * Clamps only to the screen and leaves the tracked clip untouched.
     */
    public static final void clipTo( final Graphics pTarget, int pDx, int pDy, int pWidth,
            int pHeight )
    {
        int x = pDx;
        int y = pDy;
        int maxWidth = pWidth;
        int maxHeight = pHeight;

        if( x < 0 )
        {
            x = 0;
        }

        if( x + maxWidth > GameStats.screenWidth )
        {
            maxWidth = GameStats.screenWidth - x;
        }

        if( y < 0 )
        {
            y = 0;
        }

        if( y + maxHeight > GameStats.screenHeight )
        {
            maxHeight = GameStats.screenHeight - y;
        }

        pTarget.setClip( x, y, maxWidth, maxHeight );
    }

    /**
     * Fills under its own clip and then puts the previous clip back.
     */
    public static final void fillRectClipped( final int pDx, final int pDy, final int pWidth, final int pHeight, final int pColorRgb )
    {
        saveClip();
        setClipRect( 0, pDy, pWidth, pHeight );
        graphics.setColor( pColorRgb );
        graphics.fillRect( 0, pDy, pWidth, pHeight );
        restoreClip();
    }

    /**
     * Draws one horizontal line per row, blending from pColorA to pColorB.
     */
    public static final void drawGradientLines( final Graphics g, final int pDx, final int pDy, final int pWidth,
            final int pHeight, final int[] pColorA, final int[] pColorB )
    {
        final int[] diffColors = new int[] {
                pColorB[0] - pColorA[0], pColorB[1] - pColorA[1], pColorB[2] - pColorA[2]
        };
        
        final int x2 = pWidth + pDx;
        final int numLines = pHeight;
        for( int line = 0; line < numLines; line++ ) {
            // Integer blend per channel, A + line*(B-A)/height. Red from 0 to 255 over 100 rows
            // gives 127 at row 50 and 252 on the last row, so pColorB itself is never drawn; zero
            // height draws nothing.
            final int red = ( pColorA[0] * pHeight  +  line * diffColors[0] ) / pHeight;
            final int green = ( pColorA[1] * pHeight  + line * diffColors[1] ) / pHeight;
            final int blue = ( pColorA[2] * pHeight  + line * diffColors[2] ) / pHeight;
            g.setColor( red, green, blue );
            final int drawY = line + pDy;
            g.drawLine( pDx, drawY, x2, drawY );
        }
    }
    
    public static final Image createImage( final int pWidth, final int pHeight )
    {
        return Image.createImage( pWidth, pHeight );
    }
    
    public static final Image loadImage( final String pPath )
    {
     
        Image image = null;
        if( DataIo.resourceExists( pPath ) )
        {
            try
            {
                DataIo.openResource( pPath );

                DataIo.openByteWriter();

                // The resource holds bare chunk data; add the PNG signature in front and the IEND chunk after it.
                DataIo.writeInt( 0x89504E47 );
                DataIo.writeInt( 0x0D0A1A0A );
                System.out.println( ( pPath  + " " + DataIo.available() ) );
                
                // available() is taken as the full remaining size of the resource.
                final byte[] imageBytes = new byte[DataIo.available()];
                DataIo.readFully( imageBytes );
                
                        
                DataIo.writeBytes( imageBytes );
                

                // Chunk written as zero length, then the IEND type, then its CRC.
                DataIo.writeInt( 0x00 );
                DataIo.writeInt( 0x49454E44 );
                DataIo.writeInt( 0xAE426082 );
                DataIo.closeInput();
                DataIo.closeWriter();

                final byte[] bytes = DataIo.toByteArray();
                image = Image.createImage( bytes, 0, bytes.length );
            }
            catch( Exception e )
            {
                // Any failure is printed and the method returns null, the same result as for a
                // missing resource.
                e.printStackTrace();
            }
        }

        return image;
    }
    
}

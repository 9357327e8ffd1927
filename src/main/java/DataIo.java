/*
 * Wraps one shared DataInputStream and one shared in-memory DataOutputStream in static helpers,
 * and saves and loads a single byte record per MIDP record store. A read session starts with
 * openResource or openBytes; every read helper then pulls from that stream until closeInput, and
 * opening another source replaces it. Writing starts with openByteWriter, fills the buffer through
 * the write helpers, and ends with closeWriter before toByteArray collects the bytes. The counted
 * writers pair with the counted readers, so bytes built here can be passed to saveRecord and
 * parsed later through openBytes(loadRecord(name)).
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public final class DataIo
{
    
    /**
     * Shared by all callers; only one read source and one write buffer exist at a time.
     */
    private static DataInputStream input;
    private static ByteArrayOutputStream byteBuffer;
    private static DataOutputStream writer;
    
    public static void openResource( String pPath )
    {
        // Resolved against the MIDlet's class; GraphicsUtil.loadImage checks resourceExists before
        // opening.
        input = new DataInputStream( GameMidlet.getInstance().getClass().getResourceAsStream( pPath ) );
    }
    
    public static void openBytes( byte[] pData )
    {
        input = new DataInputStream( new ByteArrayInputStream( pData ) );
    }
    
    public static DataInputStream getInput(){ return input; }
    
    /**
     * True only when the stream opens; the probe stream is closed again, and any exception counts
     * as not found.
     */
    public static boolean resourceExists( String pPath )
    {
        boolean found = false;

        try
        {
            final InputStream check = GameMidlet.mInstance.getClass().getResourceAsStream( pPath );
            if( check != null )
            {
                found = true;
                check.close();
            }
        }
        catch( Exception e )
        {
            found = false;
        }
        return found;
    }

    public static void closeInput() throws IOException
    {
        input.close();
    }
    
    public static void skipBytes( long n ) throws IOException
    {
        input.skip( n );
    }
    
    public static void readFully( byte[] b ) throws IOException
    {
        input.read( b, 0, b.length );
    }
    
    /**
     * Fills the whole array with big-endian ints, so the stream must hold 4 bytes per element or
     * readInt throws EOFException.
     */
    public static void readIntsInto( int[] pArray ) throws IOException
    {
        final int numElements = pArray.length;
        for( int i = 0; i < numElements; i++ )
        {
            pArray[i] = input.readInt();
        }
    }
    
    public static void readShortsInto( short[] pArray ) throws IOException
    {
        final int numElements = pArray.length;
        for( int i = 0; i < numElements; i++ )
        {
            pArray[i] = input.readShort();
        }
    }
    
    public static boolean readBoolean() throws IOException
    {
        return input.readBoolean();
    }
    
    public static byte readByte() throws IOException
    {
        return input.readByte();
    }
    
    public static int readInt() throws IOException
    {
        return input.readInt();
    }
    
    public static short readShort() throws IOException
    {
        return input.readShort();
    }
    
    public static long readLong() throws IOException
    {
        return input.readLong();
    }
    
    // Reads up until the next newline char and returns a String.
    public static final String readLine() throws IOException
    {
        StringBuffer s = new StringBuffer();
        boolean done = false;

        // Loop until \n or EOF, adding all chars to our StringBuffer 
        while( !done )
        {
            // Each char is two bytes, low byte first.
            int ch = input.read();
            int ch2 = input.read();
            // A missing byte of a pair ends the line, and a lone trailing byte is dropped.
            if( ch == -1 || ch2 == -1 )
            {
                done = true;
            }
            else
            {
                ch2 = ch2 & 0xFF;
                ch2 = ch2 << 8;

                ch = ch & 0xFF;

                ch = ch2 | ch;

                s.append( ( char )ch );
                // The character is appended before this check, so the returned string keeps any CR
                // and LF. A CR alone does not end the line, and the pair 0x41 0x00 gives 'A'.
                if( ch == 0x0D )
                {
                }
                else if( ch == 0x0A )
                {
                    done = true;
                }
            }
        }

        return s.toString();
    }
    
    public static int readUnsignedByte() throws IOException
    {
        return input.readUnsignedByte();
    }
    
    /**
     * Expects an int count, then one byte per boolean, as writeBooleans produces.
     */
    public static boolean[] readBooleanArray() throws IOException
    {        
        boolean[] bools = new boolean[input.readInt()];
        for( int i = 0; i < bools.length; i++ )
        {
            bools[i] = input.readBoolean();
        }
        return bools;
    }
    
    /**
     * The count comes from the stream, not from the array, so pArray must have room for it.
     */
    public static void readBooleansInto( boolean[] pArray ) throws IOException
    {
        final int count = input.readInt();
        for( int i = 0; i < count; i++ )
        {
            pArray[i] = input.readBoolean();
        }
    }

    /**
     * Reads an int length and then that many bytes, as writeLengthPrefixed produces.
     */
    public static byte[] readByteArray() throws IOException 
    {
        final int num = input.readInt();
        return readBytes( num );
    }
    
    public static int[] readUnsignedBytes( int pNumInts ) throws IOException
    {
        final int[] bytes = new int[pNumInts];
        for( int i = 0; i < bytes.length; i++ )
        {
            bytes[i] = input.readUnsignedByte();
        }
        return bytes;
    }
    
    public static byte[] readBytes( int count ) throws IOException 
    {
        final byte[] bb = new byte[count];
        input.read( bb );
        return bb;
    }
        
    public static short[] readShorts( int count ) throws IOException
    {
        final short[] sa = new short[count];
        for( int i = 0; i < sa.length; i++ ){
            sa[i] = input.readShort();
        }
        return sa;
    }
    
    /**
     * Reads an int count and then that many ints, as writeIntArray produces.
     */
    public static int[] readCountedIntArray() throws IOException
    {
        final int num =  readInt();
        return readIntArray( num );
    }
    
    public static int[] readIntArray( int count ) throws IOException
    {
        final int[] ints = new int[count];
        for( int i = 0; i < ints.length; i++ ){
            ints[i] = readInt();
        }
        return ints;
    }
    
    /**
     * Must run before any write helper; each call starts an empty buffer.
     */
    public static void openByteWriter()
    {
        byteBuffer = new ByteArrayOutputStream();
        writer = new DataOutputStream( byteBuffer );
    }
    
    /**
     * Closing a ByteArrayOutputStream keeps its contents, so toByteArray still works afterwards.
     */
    public static void closeWriter() throws IOException
    {
        writer.close();
        byteBuffer.close();
        System.gc();
    }
    
    public static void writeBytes( byte[] pBytes ) throws IOException
    {
        writer.write( pBytes );
    }
    
    public static void writeIntsFrom( int[] pArray ) throws IOException
    {
        final int numInts = pArray.length;
        for( int i = 0; i < numInts; i++ ){
            writer.writeInt( pArray[i] );
        }
    }
    
    public static void writeShortsFrom( short[] pArray ) throws IOException
    {
        final int numShorts = pArray.length;
        for( int i = 0; i < numShorts; i++ ){
            writer.writeShort( pArray[i] );
        }
    }
    
    public static void writeBoolean( boolean pBool ) throws IOException
    {
        writer.writeBoolean( pBool );
    }
    
    public static void writeByte( byte pByte ) throws IOException
    {
        writer.writeByte( pByte );
    }
    
    public static void writeInt( int pInt ) throws IOException
    {
        writer.writeInt( pInt );
    }
    
    public static void writeShort( short pShort ) throws IOException
    {
        writer.writeShort( pShort );
    }
    
    public static void writeLong( long pLong ) throws IOException
    {
        writer.writeLong( pLong );
    }
    
    /**
     * The count goes first as an int so readBooleanArray or readBooleansInto can size the read.
     */
    public static void writeBooleans( boolean[] pBools ) throws IOException
    {
        writer.writeInt( pBools.length );
        for( int i = 0; i < pBools.length; i++ )
        {
            writer.writeBoolean( pBools[i] );
        }
    }

    public static void writeLengthPrefixed( byte[] pBytes ) throws IOException 
    {
        writer.writeInt( pBytes.length );
        writer.write( pBytes );
    }
    
    public static void writeIntArray( int[] pInts ) throws IOException
    {
        writer.writeInt( pInts.length );
        for( int i = 0; i < pInts.length; i++ ){
            writer.writeInt( pInts[i] );
        }
    }
    
    public static byte[] toByteArray()
    {
        return byteBuffer.toByteArray();
    }
    
    /**
     * Returns 0 when the stream throws, the same value an exhausted stream gives.
     */
    public static int available()
    {
        int numAvailable = 0;

        try
        {
            numAvailable = input.available();
        }
        catch( Exception e )
        {
        }
        return numAvailable;
    }
    
    /**
     * Reads only record id 1, the id MIDP gives the first record added to a new store, which
     * saveRecord arranges. Returns null when the store is missing or any step fails, and closes
     * any store it opened.
     */
    public static byte[] loadRecord( String pName ) 
    {
        RecordStore recStore = null;
        byte[] data = null;

        if( recordExists( pName ) )
        {
            try
            {
                recStore = RecordStore.openRecordStore( pName, false );
                data = recStore.getRecord( 1 );
            }
            catch( Exception e )
            {
            }
            finally
            {
                if( recStore != null )
                {
                    try
                    {
                        recStore.closeRecordStore();
                    }
                    catch( Exception e )
                    {
                    }
                }
            }
        }

        return data;
    }
    
    /**
     * Replaces the whole store: the old one is deleted so the new data is again record 1. Null
     * data leaves no store behind, and failures are ignored.
     */
    public static void saveRecord( String pName, byte[] pData )
    {
        if( recordExists( pName ) )
        {
            try
            {
                RecordStore.deleteRecordStore( pName );
            }
            catch( Exception e )
            {
            }
        }

        RecordStore recStore = null;

        if( pData != null )
        {
            try
            {
                recStore = RecordStore.openRecordStore( pName, true );
                recStore.addRecord( pData, 0, pData.length );
            }
            catch( Exception e )
            {
            }
            finally
            {
                if( recStore != null )
                {
                    try
                    {
                        recStore.closeRecordStore();
                    }
                    catch( Exception e )
                    {
                    }
                }
            }
        }
    }

    /**
     * Opening with createIfNecessary false throws when the store is absent, which reads as false;
     * a store that is found is closed at once.
     */
    private static boolean recordExists( String pName )
    {
        boolean exists = false;

        try
        {
            RecordStore recStore = RecordStore.openRecordStore( pName, false );
            recStore.closeRecordStore();
            exists = true;
        }
        catch( Exception e )
        {
        }

        return exists;
    }

}

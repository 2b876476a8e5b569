package app.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>A {@link FilterOutputStream} that will encode or decode Base64 data 
 *   as it is written to it. Utilizes the {@link WeatherDatabase} class to perform 
 *   Base64 encoding and decoding.</p>
 **/
public class Base64OutputStream extends FilterOutputStream { 

    private boolean encode;
    private int     position;
    private byte[] buffer;
    private int bufferLength;
    private int lineLength;
    private boolean breakLines;
    private byte[] outputBuffer;
    private int options; // Record options used to create the stream.
    private byte[] decodabet; // Decoding table for the options
 
    /**
     * Constructs a {@link Base64OutputStream} in encode or decode mode.
     * <p>Option bit 1 selects encoding (otherwise data is decoded);
     * option bit 8 breaks encoded output into lines of 76 characters.</p>
     *
     * @param out the <code>OutputStream</code> to which data will be written.
     * @param options Specified options.
     */
    public Base64OutputStream(final OutputStream out, final int options ){
        super(out);
        // The full options value, not just these two bits, is also passed to the codec and used to
        // pick the decodabet.
        this.breakLines   = (options & 8) != 0;
        this.encode       = (options & 1) != 0;
        // Encoding takes 3 raw bytes per group and emits 4 characters; decoding does the reverse.
        // For example, 6 bytes encode to 8 characters.
        this.bufferLength = this.encode ? 3 : 4;
        this.buffer       = new byte[this.bufferLength];
        this.position     = 0;
        this.lineLength   = 0;
        this.outputBuffer = new byte[ 4 ];    // Small buffer holding converted data
        this.options      = options;  // Record for later, mostly to determine encode/decode
        this.decodabet    = WeatherDatabase.getDecodabet(options);
    } 
 
    /**
     * Writes the byte to the output stream after converting to/from Base64 notation.
     * When encoding, bytes are buffered three at a time before the output stream actually
     * gets a write() call.  When decoding, bytes are buffered four at a time.
     * @param theByte the byte to write
     * @throws IOException in case of I/O error
     */
    @Override
    public void write(int theByte) throws IOException
    {
        // Encode?
        if (this.encode)
        {
            this.buffer[this.position++] = (byte)theByte;
            if (this.position >= bufferLength) {  // Enough to encode.
                WeatherDatabase.encode3to4(this.outputBuffer, this.buffer, bufferLength, options);
                this.out.write(this.outputBuffer);
                // Counts the characters already on the current line. Nineteen groups of 4 reach
                // 76, and then a single byte 10 is written.
                this.lineLength += 4;
                if (this.breakLines && this.lineLength >= 76) {
                    this.out.write(10);
                    this.lineLength = 0;
                } // end if: end of line
                this.position = 0;
            } // end if: enough to output
        } // end if: encoding

        // Else, Decoding
        else
        {
 
            // Meaningful Base64 character?
            if (this.decodabet[ theByte & 0x7f ] > -5) {
                // Table values above -5 are Base64 symbols and are buffered. -5 marks white space,
                // which is skipped silently, and anything lower throws. The 7-bit mask makes bytes
                // 128-255 share entries with 0-127.
                this.buffer[ this.position++ ] = (byte)theByte;
                if (this.position >= bufferLength) {  // Enough to output.
                    // Only the len bytes reported by decode4to3 are forwarded.
                    int len = WeatherDatabase.decode4to3( this.buffer,0,  this.outputBuffer, 0, options );
                    this.out.write( this.outputBuffer, 0, len );
                    this.position = 0;
                }  // end if: enough to output
            }  // end if: meaningful base 64 character
            else if (this.decodabet[ theByte & 0x7f ] != -5) {
                throw new IOException( "Invalid character in Base64 data." );
            } // end else: not white space either

        } // end else: decoding
    }  // end write
 
    /**
     * Calls {@link #write(int)} operation multiple times.
     *
     * @param theBytes Array from which to read bytes.
     * @param off Offset for array.
     * @param len Max number of bytes to read into array.
     * @throws IOException in case of I/O error
     */
    @Override
    public void write(byte[] theBytes, int off, int len) throws IOException {
        // Each byte goes through write(int), so chunking and line breaks match single-byte writes.
        // off and len get no range check beyond array indexing.
        for (int i = 0; i < len; i++) {
            write(theBytes[off + i]);
        } // end for: each byte written

    }
 
    /**
     * Writes out any partially filled chunk and closes the stream.
     * 
     * @throws IOException in case of I/O error
     */
    @Override
    public void close() throws IOException {
        // An encoded tail of 1 or 2 bytes is still emitted as one 4-character group, without a
        // trailing newline. Leftover decode characters mean the meaningful input was not a
        // multiple of 4.
        if (this.position > 0) {
            if (this.encode) {
                WeatherDatabase.encode3to4(this.outputBuffer, this.buffer, this.position, this.options);
                this.out.write(this.outputBuffer);
                this.position = 0;
            } // end if: encoding
            else {
                super.close();
                throw new IOException("Base64 input not properly padded.");
            } // end else: decoding
        } // end if: buffer partially full

        // Closes the wrapped stream. Afterwards buffer and out are null, so nothing may be written
        // to this stream again.
        super.close();
 
        // Null pointers out
        this.buffer = null;
        this.out = null;
    }// end close

}  // end class Base64OutputStream

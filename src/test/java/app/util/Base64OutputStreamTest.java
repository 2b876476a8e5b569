/*
 * Tests Base64OutputStream by writing through it into a byte array and comparing with
 * java.util.Base64. Option 1 encodes and option 0 decodes, so encoding then decoding must give
 * back the input bytes. It also checks that decoding rejects malformed input with an IOException.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

public class Base64OutputStreamTest {

    private static byte[] write(byte[] data, int options) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Base64OutputStream stream = new Base64OutputStream(out, options);
        stream.write(data, 0, data.length);
        // close must run before the bytes are read, since the last partial group and its padding
        // are written only then.
        stream.close();
        return out.toByteArray();
    }

    @Test
    public void encodesWithAndWithoutLineBreaksAndDecodes() throws IOException {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            // Multiplying by 7 wraps past 127, so the input holds negative bytes too.
            data[i] = (byte) (i * 7);
        }
        byte[] plain = write(data, 1);
        // 100 bytes make 33 full groups plus one leftover byte, so the 136-character output ends
        // with "==".
        assertEquals(Base64.getEncoder().encodeToString(data), new String(plain, StandardCharsets.US_ASCII));
        // Adding 8 breaks lines like the MIME encoder with '\n'. The 136 characters become 76, a
        // newline, then 60, with no newline at the end.
        byte[] broken = write(data, 1 | 8);
        assertEquals(Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(data),
            new String(broken, StandardCharsets.US_ASCII));
        assertArrayEquals(data, write(plain, 0));
        // Decoding skips the line break, so both encodings give back the same 100 bytes.
        assertArrayEquals(data, write(broken, 0));
    }

    @Test
    public void decodingRejectsBadCharacterAndBadPadding() {
        // '*' is not a Base64 character.
        assertThrows(IOException.class, () -> write("TW*u".getBytes(StandardCharsets.US_ASCII), 0));
        // Six characters leave an incomplete group of two with no padding.
        assertThrows(IOException.class, () -> write("TWFuTW".getBytes(StandardCharsets.US_ASCII), 0));
    }
}

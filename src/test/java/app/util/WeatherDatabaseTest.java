package app.util;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherDatabaseTest {

    // The stream's own encoding and decoding are in Base64OutputStreamTest; this is the text
    // encoder composeRequestString uses: a slice of the array, every tail length padded.
    @Test
    public void encodesSliceWithPadding() throws IOException {
        byte[] data = {0x11, (byte) 0xfb, (byte) 0xff, 0x00, 0x41, 0x7f};
        for (int len = 0; len <= 5; len++) {
            String expected = Base64.getEncoder().encodeToString(Arrays.copyOfRange(data, 1, 1 + len));
            assertEquals(expected, WeatherDatabase.encode(data, 1, len, 0));
        }
    }
}

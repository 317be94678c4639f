/*
 * Checks the text of Format's size, speed and time helpers on fixed inputs.
 */
package com.easy.downloader.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FormatTest {

	@Test
	public void formatsSizesSpeedsAndTimesWithTheirUnits() {
		// With a US default locale the decimal separator is a dot, which the expected strings rely
		// on.
		Locale.setDefault(Locale.US);
		// 1023 stays in bytes while 1536 becomes 1.50KB. Speed keeps whole KB below a megabyte, so
		// 1536 becomes 1KB/s rather than 1.50.
		assertEquals("1023Byte", Format.FileSizeFormateUtil.formateFileSize(1023));
		assertEquals("1.50KB", Format.FileSizeFormateUtil.formateFileSize(1536));
		assertEquals("2.50MB", Format.FileSizeFormateUtil.formateFileSize(2621440));

		assertEquals("512Bytes/s", Format.SpeedFormatUtil.formatSpeed(512));
		assertEquals("1KB/s", Format.SpeedFormatUtil.formatSpeed(1536));
		assertEquals("2.50MB/s", Format.SpeedFormatUtil.formatSpeed(2621440));

		// 3723500 ms is 3600000 + 120000 + 3000 + 500, that is 1 h 2 min 3.5 s. The half second is
		// dropped.
		assertEquals("01:02:03", new Format.TimeFormatter.Time(3723500).formatHHMMSS());
	}
}

/*
 * Counts recordUsage calls and, once the count passes the current threshold, prints a stored
 * notice to standard output when f0_2.e() returns true, then restarts the count. forClass returns
 * the same instance, so all classes share one counter and threshold.
 */
package logging;

import com.itextpdf.text.f0_2;
import com.itextpdf.text.pdf.codec.a_2;

public class UsageReporterImpl implements UsageReporter {

	private static byte[] noticeBytes = a_2.a("DQoNCllvdSBhcmUgdXNpbmcgaVRleHQgdW5kZXIgdGhlIEFHUEwuDQoNCklmIHRoaXMgaXMgeW91ciBpbnRlbnRpb24sIHlvdSBoYXZlIHB1Ymxpc2hlZCB5b3VyIG93biBzb3VyY2UgY29kZSBhcyBBR1BMIHNvZnR3YXJlIHRvby4NClBsZWFzZSBsZXQgdXMga25vdyB3aGVyZSB0byBmaW5kIHlvdXIgc291cmNlIGNvZGUgYnkgc2VuZGluZyBhIG1haWwgdG8gYWdwbEBpdGV4dHBkZi5jb20NCldlJ2QgYmUgaG9ub3JlZCB0byBhZGQgaXQgdG8gb3VyIGxpc3Qgb2YgQUdQTCBwcm9qZWN0cyBidWlsdCBvbiB0b3Agb2YgaVRleHQgb3IgaVRleHRTaGFycA0KYW5kIHdlJ2xsIGV4cGxhaW4gaG93IHRvIHJlbW92ZSB0aGlzIG1lc3NhZ2UgZnJvbSB5b3VyIGVycm9yIGxvZ3MuDQoNCklmIHRoaXMgd2Fzbid0IHlvdXIgaW50ZW50aW9uLCB5b3UgYXJlIHByb2JhYmx5IHVzaW5nIGlUZXh0IGluIGEgbm9uLWZyZWUgZW52aXJvbm1lbnQuDQpJbiB0aGlzIGNhc2UsIHBsZWFzZSBjb250YWN0IHVzIGJ5IGZpbGxpbmcgb3V0IHRoaXMgZm9ybTogaHR0cDovL2l0ZXh0cGRmLmNvbS9zYWxlcw0KSWYgeW91IGFyZSBhIGN1c3RvbWVyLCB3ZSdsbCBleHBsYWluIGhvdyB0byBpbnN0YWxsIHlvdXIgbGljZW5zZSBrZXkgdG8gYXZvaWQgdGhpcyBtZXNzYWdlLg0KSWYgeW91J3JlIG5vdCBhIGN1c3RvbWVyLCB3ZSdsbCBleHBsYWluIHRoZSBiZW5lZml0cyBvZiBiZWNvbWluZyBhIGN1c3RvbWVyLg0KDQo=");
	private int callCount = 0;
	private int noticeCount = 0;
	/**
	 * The first entry is the starting threshold, the second applies after the first notice, and
	 * the third after any later notice.
	 */
	private final int thresholds[] = {10000, 5000, 1000};
	private int threshold = thresholds[0];



	private void maybeShowNotice() {
		// The post-increment compares the old count, so with threshold 10000 the branch first
		// fires on call 10002, when the old value is 10001.
		if (callCount++ > threshold) {
			if (f0_2.e()) {
				// The first printed notice lowers the threshold to 5000; every later one sets it
				// to 1000.
				threshold = ++noticeCount == 1 ? thresholds[1] : thresholds[2];
				System.out.println(new String(noticeBytes));
			}
			// The count resets even when nothing was printed, so the same threshold applies again
			// on the next cycle.
			callCount = 0;
		}
	}

	@Override
	public UsageReporter forClass(Class<?> clazz) {
		return this;
	}

	@Override
	public void recordUsage(long bid) {
		maybeShowNotice();
	}
}

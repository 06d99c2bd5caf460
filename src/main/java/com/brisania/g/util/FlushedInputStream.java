/*
 * Wraps a stream so that skip() never falls short except at the end of the data.
 */
package com.brisania.g.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * skip() keeps going until n bytes are skipped or the stream ends, so BitmapFactory.decodeStream
 * does not stop early on a slow network stream.
 */
public class FlushedInputStream extends FilterInputStream {
	public FlushedInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long total = 0;
		while (total < n) {
			long skipped = in.skip(n - total);
			// A zero skip may mean either a stall or the end; reading one byte tells them apart,
			// and -1 ends the loop.
			if (skipped == 0) {
				if (read() < 0)
					break;
				skipped = 1;
			}
			total += skipped;
		}
		return total;
	}
}

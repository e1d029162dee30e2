/*
 * Static helpers read a whole stream into bytes, a UTF-8 string or a Bitmap. Each reader closes
 * the stream it is given, even when reading fails. On null input or a read error it returns null
 * instead of throwing, so callers must check for null. The InputStream form of readString wraps
 * the stream in a UTF-8 reader and delegates. The asset overload opens a named asset and hands it
 * to the stream decoder.
 */
package in.co.lanbefen.free.gems;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class IO {

	public static final Charset UTF_8 = Charset.forName("UTF-8");
	public static final byte[] EMPTY_BYTES = {};

	private IO() {
	}
	
	/**
	 * Swallows the IOException from close, so cleanup in the finally blocks never throws.
	 */
	public static void close(final Closeable closeable) {		
        if (closeable != null) {
            try {
            	closeable.close();
            } catch (final IOException ignored) {}
        }
    }

	public static byte[] readData(final InputStream in) {
		byte[] data = null;
		if(in != null) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				final byte[] buf = new byte[1024];
				int r = -1;
				while((r = in.read(buf)) != -1) {
					out.write(buf, 0, r);
				}
				// If an IOException hits partway through, the bytes read so far are discarded and
				// null is returned.
				data = out.toByteArray();
			} catch (final IOException ignored) {
			} finally {
				close(in);
			}
		}
		return data;
	}

	public static String readString(final InputStream in) {
		// Decodes as UTF-8 whatever the platform default charset is.
		return in == null ? null : readString(new InputStreamReader(in, UTF_8));
	}

	public static String readString(final Reader in) {
		String data = null;
		if(in != null) {
			final StringBuilder out = new StringBuilder();
			try {
				final char[] buf = new char[1024];
				int r = -1;
				while((r = in.read(buf)) != -1) {
					out.append(buf, 0, r);
				}
				data = out.toString();
			} catch (final IOException ignored) {
			} finally {
				close(in);
			}
		}
		return data;
	}

	public static Bitmap readBitmap(final InputStream in) {
		Bitmap ret = null;
		if(in != null) {
			try {
				// decodeStream returns null for data it cannot decode, and any exception it throws
				// also ends as null.
				ret = BitmapFactory.decodeStream(in);
			} catch (final Exception ignored) {
			} finally {
				close(in);
			}
		}
		return ret;
	}
	
	public static Bitmap readBitmap(final AssetManager mgr, final String name) {
		Bitmap ret = null;
		try {
			// A missing asset makes open throw, so the method returns null.
			ret = readBitmap(mgr.open(name));
		} catch (final IOException ignored) {
		}
		return ret;
	}
}

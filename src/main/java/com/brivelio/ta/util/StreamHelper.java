/*
 * Wraps ObjectInputStream and ObjectOutputStream calls in static overloads, so callers can read or
 * write any primitive or an object through one method name. The static type of the argument picks
 * the overload. The value passed to a read overload is never used: only its type selects which
 * stream method runs, and the result comes from the stream. Primitive data carries no type
 * markers, so values must be read back in the same order and with the same types they were written
 * with. Each call first logs its entry at info level.
 */
package com.brivelio.ta.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.log4j.Logger;

public class StreamHelper {

	static final Logger logger = Logger.getLogger(LogUtils.loggerName(StreamHelper.class.getName()));
		
	// don't want anyone creating instances
	private StreamHelper() {
		if (logger.isInfoEnabled()) {
			logger.info(">>StreamHelper()");
	    }
		// Throwing here stops an instance from being created even when this private constructor is
		// reached by reflection.
		throw new InternalError();
	}
	
	/**
	 * Only this overload can raise ClassNotFoundException, through readObject; the primitive
	 * overloads declare it too, but the stream methods they call do not throw it.
	 */
	public static Object read(ObjectInputStream s, Object o) throws IOException, ClassNotFoundException {
		if (logger.isInfoEnabled()) {
			logger.info(">>read(ObjectInputStream s, Object o)");
	    }
		return s.readObject();
	}
	
	public static byte read(ObjectInputStream s, byte b) throws IOException, ClassNotFoundException {
		if (logger.isInfoEnabled()) {
			logger.info(">>read(ObjectInputStream s, byte b)");
	    }
		return s.readByte();
	}
	
	public static short read(ObjectInputStream s, short sh) throws IOException, ClassNotFoundException {
		if (logger.isInfoEnabled()) {
			logger.info(">>read(ObjectInputStream s, short sh)");
	    }
		return s.readShort();
	}
	
	/**
	 * Overload choice follows the argument's static type, so read(s, 0) lands here and consumes
	 * four bytes. Reading a value stored as a long needs read(s, 0L), which consumes eight.
	 */
	public static int read(ObjectInputStream s, int i) throws IOException, ClassNotFoundException {
		if (logger.isInfoEnabled()) {
			logger.info(">>read(ObjectInputStream s, int i)");
	    }
		return s.readInt();
	}
	
	public static long read(ObjectInputStream s, long lng) throws IOException, ClassNotFoundException {
		if (logger.isInfoEnabled()) {
			logger.info(">>read(ObjectInputStream s, long lng)");
	    }
		return s.readLong();
	}
	
	public static float read(ObjectInputStream s, float f) throws IOException, ClassNotFoundException {
		if (logger.isInfoEnabled()) {
			logger.info(">>read(ObjectInputStream s, float f)");
	    }
		return s.readFloat();
	}
	
	public static double read(ObjectInputStream s, double d) throws IOException, ClassNotFoundException {
		if (logger.isInfoEnabled()) {
			logger.info(">>read(ObjectInputStream s, double d)");
	    }
		return s.readDouble();
	}
	
	public static char read(ObjectInputStream s, char c) throws IOException, ClassNotFoundException {
		if (logger.isInfoEnabled()) {
			logger.info(">>read(ObjectInputStream s, char c)");
	    }
		return s.readChar();
	}
	
	public static boolean read(ObjectInputStream s, boolean b) throws IOException, ClassNotFoundException {
		if (logger.isInfoEnabled()) {
			logger.info(">>read(ObjectInputStream s, boolean b)");
	    }
		return s.readBoolean();
	}

	public static void write(ObjectOutputStream s, Object o) throws IOException {
		if (logger.isInfoEnabled()) {
			logger.info(">>write(ObjectOutputStream s, Object o)");
	    }
		s.writeObject(o);
	}
	
	public static void write(ObjectOutputStream s, byte b) throws IOException {
		if (logger.isInfoEnabled()) {
			logger.info(">>write(ObjectOutputStream s, byte b)");
	    }
		// The stream's write(int) keeps only the low eight bits of the byte widened to int, so
		// exactly one byte goes out, matching readByte in the byte read overload.
		s.write(b);
	}
	
	public static void write(ObjectOutputStream s, short sh) throws IOException {
		if (logger.isInfoEnabled()) {
			logger.info(">>write(ObjectOutputStream s, short sh)");
	    }
		s.writeShort(sh);
	}
	
	public static void write(ObjectOutputStream s, int i) throws IOException {
		if (logger.isInfoEnabled()) {
			logger.info(">>write(ObjectOutputStream s, int i)");
	    }
		s.writeInt(i);
	}
	
	public static void write(ObjectOutputStream s, long lng) throws IOException {
		if (logger.isInfoEnabled()) {
			logger.info(">>write(ObjectOutputStream s, long lng)");
	    }
		s.writeLong(lng);
	}
	
	public static void write(ObjectOutputStream s, float f) throws IOException {
		if (logger.isInfoEnabled()) {
			logger.info(">>write(ObjectOutputStream s, float f)");
	    }
		s.writeFloat(f);
	}

	public static void write(ObjectOutputStream s, double d) throws IOException {
		if (logger.isInfoEnabled()) {
			logger.info(">>write(ObjectOutputStream s, double d)");
	    }
		s.writeDouble(d);
	}
	
	/**
	 * writeChar puts out the char's two-byte UTF-16 code unit, and readChar in the char read
	 * overload takes the same two bytes back.
	 */
	public static void write(ObjectOutputStream s, char c) throws IOException {
		if (logger.isInfoEnabled()) {
			logger.info(">>write(ObjectOutputStream s, char c)");
	    }
		s.writeChar(c);
	}
	
	public static void write(ObjectOutputStream s, boolean b) throws IOException {
		if (logger.isInfoEnabled()) {
			logger.info(">>write(ObjectOutputStream s, boolean b)");
	    }
		s.writeBoolean(b);
	}

	
}

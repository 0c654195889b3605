/*
 * Keeps one native temporary file open per instance and XOR-masks numbers crossing the API with a
 * key shared by all instances. The first constructor creates the key. getOffset masks a native
 * result, while dupDescriptor and openZeroDevice unmask their argument and refuse to run without a
 * key. finalize closes a descriptor that was left open.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.security.SecureRandom;

public final class TempFileDescriptor {
	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = -1;
	public static final int ERROR_INIT = -99;

	public static final int WHENCE_START = 0;
	public static final int WHENCE_CURRENT = 1;
	public static final int WHENCE_END = 2;
	
	/**
	 * The same authority appears in UlidUri.ULID_URI.
	 */
	public static final String AUTHORITY = "jp.co.welrirel.xmdf.xmdfng.util.ulcp";

	private static final String TEMP_NAME_PATTERN = ".tmpXXXXXXXX";
	private static final String DEV_ZERO_PATH = "/dev/zero";
	// descriptor numbers handed out are masked with this key
	private static int xorKey = 0;

	/**
	 * The key keeps its top bit clear, so the unmasked value is negative only when fd is negative;
	 * that case and a missing key both return -1.
	 */
	public static int dupDescriptor(int fd, boolean closeOnExit) {
		if (xorKey != 0) {
			int dec = fd^xorKey;
			if (dec >= 0)
				return NativeUl.e(dec, closeOnExit);
		}
		return RESULT_ERROR;
	}

	/**
	 * Once NativeUl.f has accepted it, the returned read-only /dev/zero descriptor belongs to the
	 * caller, who must close it.
	 */
	public static ParcelFileDescriptor openZeroDevice(int fd) throws FileNotFoundException {
		if (xorKey == 0)
			throw new FileNotFoundException("not open");
		if ((fd^xorKey) < 0)
			throw new IllegalArgumentException();

		File f = new File(DEV_ZERO_PATH);
		ParcelFileDescriptor zero;
		try {
			zero = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		catch (FileNotFoundException e) {
			throw new FileNotFoundException();
		}
		if (NativeUl.f(zero, (fd^xorKey)) < 0)
			throw new FileNotFoundException("jni error");
		return zero;
	}

	/**
	 * Retries up to five times because 0 means no key, and the fixed constant is the last resort.
	 */
	private synchronized void generateKey() {
		SecureRandom rand = new SecureRandom();
		for (int loop=0; loop<5 && xorKey == 0; loop++)
			xorKey = rand.nextInt() & 0x7FFFFFFF;
		if (xorKey == 0)
			xorKey = 0x12345678;
	}

	private FileDescriptor fileDescriptor = null; 
	
	public TempFileDescriptor() {
		if (xorKey == 0)
			generateKey();
	}
	
	public int seek(int offset, int whence) throws FileNotFoundException {
		if(isClosed())
			throw new FileNotFoundException();
		if (offset < 0 || whence < 0 || whence > WHENCE_END)
			throw new IllegalArgumentException();
		int ret = NativeUl.g(fileDescriptor, offset, whence);
		if (ret < 0)
			throw new FileNotFoundException("jni error");
		return ret;
	}
	
	/**
	 * Opens a temporary file inside the given directory.
	 */
	public FileDescriptor open(String fileName) throws FileNotFoundException {
		if (fileDescriptor != null)
			close(false);
		
		fileDescriptor = new FileDescriptor();
		// On a non-zero native result the field is cleared first, so isClosed stays true after the
		// throw.
		if (NativeUl.b(fileName + "/" + TEMP_NAME_PATTERN, fileDescriptor) != 0) {
			fileDescriptor = null;
			throw new FileNotFoundException("can not open");
		}
		return fileDescriptor;
	}
	
	public void close(boolean save) {
		if (fileDescriptor == null)
			return;
		NativeUl.c(fileDescriptor, save);
		fileDescriptor = null;
	}
	
	public boolean isClosed() {
		return fileDescriptor == null;
	}

	/**
	 * Only non-negative native results are unmasked, so with the top-bit-clear key the returned
	 * value is never negative.
	 */
	public int getOffset() throws FileNotFoundException {
		if (fileDescriptor == null)
			throw new FileNotFoundException("not open");
		int nativeDec = NativeUl.d(fileDescriptor);
		if (nativeDec >= 0) {
			return nativeDec^xorKey;
		}
		throw new FileNotFoundException("jni error");
	}

	@Override
	public void finalize() {
		if(fileDescriptor != null){
			close(false);
			fileDescriptor = null;
		}
	}
}

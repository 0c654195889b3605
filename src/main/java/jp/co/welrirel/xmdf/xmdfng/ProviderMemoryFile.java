package jp.co.welrirel.xmdf.xmdfng;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * MemoryFile whose contents can be handed to another process as a ParcelFileDescriptor.
 */
class ProviderMemoryFile extends MemoryFile{
	/**
	 * 생성
	 * 
	 * @param name
	 *            파일명
	 * @param length
	 *            파일길이
	 * @throws IOException
	 *             MemoryFile생성오류
	 */
	public ProviderMemoryFile(final String name, final int length)
			throws IOException {
		super(name, length);
	}

	/**
	 * Parcelfiledescriptor를 변환한다. MemoryFile에서는 Parcelfiledescriptor가
	 * protected로 되여 있기 때문에 reflection을 사용하여 생성한다.
	 * 
	 * @return Parcelfiledescriptor
	 */
	public ParcelFileDescriptor createParcelFileDescriptor()
        throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // The reflected method and constructor are cached in static fields of XmdfFileProvider and
        // looked up only on first use.
        if (XmdfFileProvider.mGetFileDescriptorMethod == null) {
            XmdfFileProvider.mGetFileDescriptorMethod = MemoryFile.class.getMethod("getFileDescriptor");
        }

        FileDescriptor fd = (FileDescriptor) XmdfFileProvider.mGetFileDescriptorMethod.invoke(this);

        if (XmdfFileProvider.mParcelFileDescriptorConstructor == null) {
            XmdfFileProvider.mParcelFileDescriptorConstructor = ParcelFileDescriptor.class.getDeclaredConstructor(
                    new FileDescriptor().getClass());
        }
        // Called on every use because the constructor is not public; without it newInstance throws
        // IllegalAccessException.
        XmdfFileProvider.mParcelFileDescriptorConstructor.setAccessible(true);
        ParcelFileDescriptor pfd = (ParcelFileDescriptor) XmdfFileProvider.mParcelFileDescriptorConstructor
                .newInstance(new Object[] {fd});
        // Inner subclass holds a reference to this memory file.
        return new ParcelFileDescriptor(pfd) {
        };
	}
}

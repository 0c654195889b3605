/*
 * Wraps a ParcelFileDescriptor so that closing the descriptor also closes the ProviderMemoryFile
 * holding its data, which ties the memory file's lifetime to the descriptor.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

class ProviderMemoryFileDescriptor extends ParcelFileDescriptor {
    final ProviderMemoryFile memoryFile;

    ProviderMemoryFileDescriptor(final ProviderMemoryFile memoryFile,
            final ParcelFileDescriptor descriptor) {
        super(descriptor);
        this.memoryFile = memoryFile;
    }

    @Override
    public void close() throws IOException {
        super.close();
        memoryFile.close();
    }
}

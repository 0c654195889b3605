/*
 * Scans an MP4-family stream atom by atom to find where the moov atom ends, and uses that scan to
 * report whether a session resource has one. Each loop step reads an 8-byte header, skips the rest
 * of the atom and advances a running offset. The scan stops at moov, at mdat, on a short read or
 * on a size under 8.
 */
package jp.co.welrirel.bsfw.cmc.manager;

import java.io.IOException;
import java.io.InputStream;
import java.util.IllegalFormatException;

public class Mp4Atoms {

    private static final String MP4_EXT = ".mp4";
    private static final String GP3_EXT = ".3gp";
    private static final String G2_EXT = ".3g2";

    Mp4Atoms() {
    }

    public static long findMoovOffset(InputStream input, String fileName) {
        byte[] buffer;
        long atomSize;
        long offset = 0;
        boolean foundMoov = false;
        String name;
        String shortName;
        int len;
        if (input == null) {
            return -1;
        }
        buffer = new byte[8];
        len = fileName.length();

        if (len < 5) {
            return -1;
        }

        shortName = fileName.substring(len - 4);

        // Names not ending in .mp4, .3gp or .3g2 (any case) return 0 without reading, which
        // hasMoovAtom counts as found; names shorter than 5 characters return -1.
        if (!(shortName.compareToIgnoreCase(MP4_EXT) == 0 //strings are equal
                || shortName.compareToIgnoreCase(GP3_EXT) == 0
                || shortName.compareToIgnoreCase(G2_EXT) == 0)) {
            return offset;
        }

        try {
            while (true) {
                if (input.read(buffer) != buffer.length) {
                    break;
                }
                // Big-endian 32-bit size followed by a four-character type, e.g. bytes 00 00 00 18
                // then f t y p give size 24 and type ftyp.
                atomSize = ((long) (buffer[0] & 0xFF)) << 24;
                atomSize += ((long) (buffer[1] & 0xFF)) << 16;
                atomSize += ((long) (buffer[2] & 0xFF)) << 8;
                atomSize += (long) (buffer[3] & 0xFF);
                name = String.format("%c%c%c%c", Character.valueOf((char) buffer[4]), Character.valueOf((char) buffer[5]), Character.valueOf((char) buffer[6]), Character.valueOf((char) buffer[7]));
                if (name.equals("moov")) {
                    foundMoov = true;
                    // The result is the position just past moov: after a 24-byte ftyp, a 1000-byte
                    // moov returns 24 + 1000 = 1024.
                    offset += atomSize;
                    break;
                }
                if (name.equals("mdat")) {
                    break;
                }
                // Removes the 8 header bytes already read; a size under 8 would give a negative
                // skip, so the scan ends and -1 is returned.
                atomSize -= 8;
                if (atomSize < 0) {
                    break;
                }
                input.skip(atomSize);
                offset += atomSize + 8;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalFormatException e) {
            e.printStackTrace();
        }

        if (foundMoov) {
            return offset;
        } else {
            return -1;
        }
    }

    public static boolean hasMoovAtom(BvaSession session, String uri) {
        boolean isMoov = false;

        InputStream is = new BvaInputStream(session, uri);
        long moov = findMoovOffset(is, uri);
        // Any nonnegative result counts, including the 0 returned for other extensions; the stream
        // is closed either way.
        if (moov >= 0) {
            isMoov = true;
        }

        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isMoov;
    }
}

/*
 * STAND-IN (not a real library): the JPEG encoder of the synthetic camera device shared by the
 * camera stand-ins (CameraX androidx.camera.* and com.daasuu.gpuv.camerarecorder). A camera's
 * hardware encoder turns frames into JPEG; here this baseline encoder does (JFIF, YCbCr 4:2:0,
 * the standard Annex K quantisation and Huffman tables), in plain Java so that it gives a real
 * JPEG on any runtime.
 */
package standin.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class JpegEncoder {

    private JpegEncoder() {
    }

    private static final int[] ZIGZAG = {
            0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
            12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
            35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
            58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63};

    private static final int[] LUMA_Q = {
            16, 11, 10, 16, 24, 40, 51, 61, 12, 12, 14, 19, 26, 58, 60, 55,
            14, 13, 16, 24, 40, 57, 69, 56, 14, 17, 22, 29, 51, 87, 80, 62,
            18, 22, 37, 56, 68, 109, 103, 77, 24, 35, 55, 64, 81, 104, 113, 92,
            49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99};

    private static final int[] CHROMA_Q = {
            17, 18, 24, 47, 99, 99, 99, 99, 18, 21, 26, 66, 99, 99, 99, 99,
            24, 26, 56, 99, 99, 99, 99, 99, 47, 66, 99, 99, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99};

    private static final int[] DC_LUMA_BITS = {0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0};
    private static final int[] DC_CHROMA_BITS = {0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0};
    private static final int[] DC_VALUES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    private static final int[] AC_LUMA_BITS = {0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d};
    private static final int[] AC_LUMA_VALUES = {
            0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07,
            0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0,
            0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x25, 0x26, 0x27, 0x28,
            0x29, 0x2a, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49,
            0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69,
            0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89,
            0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7,
            0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3, 0xc4, 0xc5,
            0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe1, 0xe2,
            0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
            0xf9, 0xfa};
    private static final int[] AC_CHROMA_BITS = {0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77};
    private static final int[] AC_CHROMA_VALUES = {
            0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12, 0x41, 0x51, 0x07, 0x61, 0x71,
            0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91, 0xa1, 0xb1, 0xc1, 0x09, 0x23, 0x33, 0x52, 0xf0,
            0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25, 0xf1, 0x17, 0x18, 0x19, 0x1a, 0x26,
            0x27, 0x28, 0x29, 0x2a, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48,
            0x49, 0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68,
            0x69, 0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87,
            0x88, 0x89, 0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5,
            0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3,
            0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda,
            0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
            0xf9, 0xfa};

    /** cos((2x+1) u pi / 16) * C(u) / 2, indexed [u][x]. */
    private static final float[][] COS = new float[8][8];

    static {
        for (int u = 0; u < 8; u++) {
            double cu = u == 0 ? Math.sqrt(0.5) : 1.0;
            for (int x = 0; x < 8; x++) {
                COS[u][x] = (float) (cu / 2.0 * Math.cos((2 * x + 1) * u * Math.PI / 16.0));
            }
        }
    }

    /** Encodes ARGB pixels (alpha ignored) as a baseline JPEG. */
    public static byte[] encode(int[] argb, int width, int height, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(1024, width * height / 4));
        try {
            encode(argb, width, height, quality, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public static void encode(int[] argb, int width, int height, int quality, OutputStream out)
            throws IOException {
        if (width <= 0 || height <= 0 || width > 65535 || height > 65535) {
            throw new IllegalArgumentException("Bad JPEG size " + width + "x" + height);
        }
        int[] lumaQ = scaleTable(LUMA_Q, quality);
        int[] chromaQ = scaleTable(CHROMA_Q, quality);
        Huffman dcLuma = new Huffman(DC_LUMA_BITS, DC_VALUES);
        Huffman acLuma = new Huffman(AC_LUMA_BITS, AC_LUMA_VALUES);
        Huffman dcChroma = new Huffman(DC_CHROMA_BITS, DC_VALUES);
        Huffman acChroma = new Huffman(AC_CHROMA_BITS, AC_CHROMA_VALUES);

        writeHeaders(out, width, height, lumaQ, chromaQ);

        BitWriter bits = new BitWriter(out);
        int[] lastDc = new int[3];
        float[] block = new float[64];
        int[] coeffs = new int[64];
        float[] yStrip = new float[16 * 16];
        float[] cb = new float[64];
        float[] cr = new float[64];

        for (int my = 0; my < height; my += 16) {
            for (int mx = 0; mx < width; mx += 16) {
                // colour conversion of one 16x16 MCU (edge pixels repeated), chroma averaged 2x2
                java.util.Arrays.fill(cb, 0f);
                java.util.Arrays.fill(cr, 0f);
                for (int y = 0; y < 16; y++) {
                    int py = Math.min(my + y, height - 1);
                    for (int x = 0; x < 16; x++) {
                        int px = Math.min(mx + x, width - 1);
                        int c = argb[py * width + px];
                        float r = (c >> 16) & 0xFF;
                        float g = (c >> 8) & 0xFF;
                        float b = c & 0xFF;
                        yStrip[y * 16 + x] = 0.299f * r + 0.587f * g + 0.114f * b - 128f;
                        int ci = (y >> 1) * 8 + (x >> 1);
                        cb[ci] += (-0.168736f * r - 0.331264f * g + 0.5f * b) * 0.25f;
                        cr[ci] += (0.5f * r - 0.418688f * g - 0.081312f * b) * 0.25f;
                    }
                }
                for (int by = 0; by < 16; by += 8) {
                    for (int bx = 0; bx < 16; bx += 8) {
                        for (int y = 0; y < 8; y++) {
                            System.arraycopy(yStrip, (by + y) * 16 + bx, block, y * 8, 8);
                        }
                        transform(block, lumaQ, coeffs);
                        lastDc[0] = writeBlock(bits, coeffs, lastDc[0], dcLuma, acLuma);
                    }
                }
                transform(cb, chromaQ, coeffs);
                lastDc[1] = writeBlock(bits, coeffs, lastDc[1], dcChroma, acChroma);
                transform(cr, chromaQ, coeffs);
                lastDc[2] = writeBlock(bits, coeffs, lastDc[2], dcChroma, acChroma);
            }
        }
        bits.flush();
        out.write(0xFF);
        out.write(0xD9);
        out.flush();
    }

    private static int[] scaleTable(int[] base, int quality) {
        int q = Math.max(1, Math.min(100, quality));
        int scale = q < 50 ? 5000 / q : 200 - q * 2;
        int[] table = new int[64];
        for (int i = 0; i < 64; i++) {
            table[i] = Math.max(1, Math.min(255, (base[i] * scale + 50) / 100));
        }
        return table;
    }

    /** Forward DCT of an 8x8 block (natural order), quantised, into zigzag order. */
    private static void transform(float[] block, int[] quant, int[] outZigzag) {
        float[] tmp = new float[64];
        for (int y = 0; y < 8; y++) {
            for (int u = 0; u < 8; u++) {
                float s = 0f;
                float[] cosU = COS[u];
                for (int x = 0; x < 8; x++) s += block[y * 8 + x] * cosU[x];
                tmp[y * 8 + u] = s;
            }
        }
        for (int u = 0; u < 8; u++) {
            for (int v = 0; v < 8; v++) {
                float s = 0f;
                float[] cosV = COS[v];
                for (int y = 0; y < 8; y++) s += tmp[y * 8 + u] * cosV[y];
                int natural = v * 8 + u;
                block[natural] = s;
            }
        }
        for (int k = 0; k < 64; k++) {
            int natural = ZIGZAG[k];
            outZigzag[k] = Math.round(block[natural] / quant[natural]);
        }
    }

    private static int writeBlock(BitWriter bits, int[] coeffs, int lastDc, Huffman dc, Huffman ac)
            throws IOException {
        int diff = coeffs[0] - lastDc;
        int size = magnitude(diff);
        bits.write(dc.code[size], dc.length[size]);
        if (size > 0) bits.write(diff < 0 ? diff - 1 : diff, size);
        int run = 0;
        for (int k = 1; k < 64; k++) {
            int c = coeffs[k];
            if (c == 0) {
                run++;
                continue;
            }
            while (run > 15) {
                bits.write(ac.code[0xF0], ac.length[0xF0]);
                run -= 16;
            }
            int s = magnitude(c);
            int symbol = (run << 4) | s;
            bits.write(ac.code[symbol], ac.length[symbol]);
            bits.write(c < 0 ? c - 1 : c, s);
            run = 0;
        }
        if (run > 0) bits.write(ac.code[0x00], ac.length[0x00]);
        return coeffs[0];
    }

    private static int magnitude(int v) {
        int a = Math.abs(v);
        int n = 0;
        while (a != 0) {
            n++;
            a >>= 1;
        }
        return n;
    }

    private static void writeHeaders(OutputStream out, int width, int height, int[] lumaQ, int[] chromaQ)
            throws IOException {
        // SOI
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8});
        // APP0 JFIF 1.01, aspect 1:1
        out.write(new byte[]{(byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0});
        // DQT: two 8-bit tables in zigzag order
        out.write(0xFF);
        out.write(0xDB);
        writeShort(out, 2 + 2 * 65);
        out.write(0);
        for (int k = 0; k < 64; k++) out.write(lumaQ[ZIGZAG[k]]);
        out.write(1);
        for (int k = 0; k < 64; k++) out.write(chromaQ[ZIGZAG[k]]);
        // SOF0
        out.write(0xFF);
        out.write(0xC0);
        writeShort(out, 17);
        out.write(8);
        writeShort(out, height);
        writeShort(out, width);
        out.write(3);
        out.write(new byte[]{1, 0x22, 0, 2, 0x11, 1, 3, 0x11, 1});
        // DHT
        out.write(0xFF);
        out.write(0xC4);
        int length = 2 + (17 + DC_VALUES.length) * 2 + (17 + AC_LUMA_VALUES.length) + (17 + AC_CHROMA_VALUES.length);
        writeShort(out, length);
        writeTable(out, 0x00, DC_LUMA_BITS, DC_VALUES);
        writeTable(out, 0x10, AC_LUMA_BITS, AC_LUMA_VALUES);
        writeTable(out, 0x01, DC_CHROMA_BITS, DC_VALUES);
        writeTable(out, 0x11, AC_CHROMA_BITS, AC_CHROMA_VALUES);
        // SOS
        out.write(0xFF);
        out.write(0xDA);
        writeShort(out, 12);
        out.write(3);
        out.write(new byte[]{1, 0x00, 2, 0x11, 3, 0x11, 0, 63, 0});
    }

    private static void writeTable(OutputStream out, int classAndId, int[] bits, int[] values) throws IOException {
        out.write(classAndId);
        for (int b : bits) out.write(b);
        for (int v : values) out.write(v);
    }

    private static void writeShort(OutputStream out, int v) throws IOException {
        out.write((v >> 8) & 0xFF);
        out.write(v & 0xFF);
    }

    /** Code words for each symbol, built from the BITS/HUFFVAL lists (ITU T.81 Annex C). */
    private static final class Huffman {
        final int[] code = new int[256];
        final int[] length = new int[256];

        Huffman(int[] bits, int[] values) {
            int k = 0;
            int c = 0;
            for (int len = 1; len <= 16; len++) {
                for (int i = 0; i < bits[len - 1]; i++) {
                    int symbol = values[k++];
                    code[symbol] = c++;
                    length[symbol] = len;
                }
                c <<= 1;
            }
        }
    }

    /** Entropy-coded data with 0xFF byte stuffing. */
    private static final class BitWriter {
        private final OutputStream out;
        private long buffer;
        private int count;
        private final byte[] chunk = new byte[8192];
        private int used;

        BitWriter(OutputStream out) {
            this.out = out;
        }

        void write(int value, int bits) throws IOException {
            if (bits == 0) return;
            buffer = (buffer << bits) | (value & ((1L << bits) - 1));
            count += bits;
            while (count >= 8) {
                int b = (int) ((buffer >> (count - 8)) & 0xFF);
                count -= 8;
                put(b);
                if (b == 0xFF) put(0);
            }
        }

        private void put(int b) throws IOException {
            if (used == chunk.length) {
                out.write(chunk, 0, used);
                used = 0;
            }
            chunk[used++] = (byte) b;
        }

        void flush() throws IOException {
            if (count > 0) write((1 << (8 - count)) - 1, 8 - count);
            out.write(chunk, 0, used);
            used = 0;
        }
    }
}

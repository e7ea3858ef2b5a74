/*
 * Turns a string into a square grid of modules and can paint that grid onto a bitmap. encode picks
 * the smallest version that fits the UTF-8 bytes, and dataBits builds the padded data codewords.
 * interleave then adds Reed-Solomon correction per block, using the GF(256) tables that the static
 * block builds once. For each candidate mask the code redraws the fixed patterns, lays the
 * codeword bits in a zigzag, masks the data, writes the format bits and keeps the grid with the
 * lowest penalty. The module grid and its parallel function grid are new for each mask, because
 * every drawing step writes into them in place.
 */
package com.ks.kaishustory.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.Charset;

/**
 * 二维码编码 (ISO/IEC 18004)：字节模式，纠错等级 M，版本 1 到 10 (最多 213 字节)，
 * 八种掩码里取扣分最少的。分享卡片上的二维码用它生成。
 */
public class QrCodeEncoder {

    /** 每个版本 (1..10) 的纠错码字数 (每块) */
    private static final int[] EC_PER_BLOCK = {10, 16, 26, 18, 24, 16, 18, 22, 22, 26};
    /** 每个版本的分块：{第一组块数, 每块数据码字, 第二组块数, 每块数据码字} */
    private static final int[][] BLOCKS = {{1, 16, 0, 0}, {1, 28, 0, 0}, {1, 44, 0, 0}, {2, 32, 0, 0}, {2, 43, 0, 0},
            {4, 27, 0, 0}, {4, 31, 0, 0}, {2, 38, 2, 39}, {3, 36, 2, 37}, {4, 43, 1, 44}};
    /**
     * Row and column centres of the alignment patterns for each version. The first entry is empty
     * because version 1 has none, and every pair of centres gets a pattern except the three that
     * fall on finder corners.
     */
    private static final int[][] ALIGN = {{}, {6, 18}, {6, 22}, {6, 26}, {6, 30}, {6, 34}, {6, 22, 38}, {6, 24, 42},
            {6, 26, 46}, {6, 28, 50}};

    /**
     * Twice 255 long so that mul can index EXP[LOG[a] + LOG[b]] with sums up to 508 without
     * reducing mod 255.
     */
    private static final int[] EXP = new int[512];
    private static final int[] LOG = new int[256];

    static {
        // Builds the powers of 2 in GF(256); a doubling past 255 is reduced by the field
        // polynomial. For example, 128 doubles to 256, and 256 ^ 0x11D = 29, so EXP[8] is 29.
        int x = 1;
        for (int i = 0; i < 255; i++) {
            EXP[i] = x;
            LOG[x] = i;
            x <<= 1;
            if (x >= 256) {
                x ^= 0x11D;
            }
        }
        for (int i = 255; i < 512; i++) {
            EXP[i] = EXP[i - 255];
        }
    }

    /**
     * 模块矩阵，true 为黑；内容太长时为 null。
     */
    public static boolean[][] encode(String text) {
        return encode(text, -1);
    }

    /** mask 为 0..7 时用这个掩码，为 -1 时取扣分最少的 */
    static boolean[][] encode(String text, int fixedMask) {
        // Length limits count UTF-8 bytes, so a Chinese character uses three of the 213.
        byte[] data = text.getBytes(Charset.forName("UTF-8"));
        int version = 0;
        for (int v = 1; v <= 10; v++) {
            // A 4-bit mode indicator, an 8-bit count up to version 9 (16 bits at version 10), then
            // the bytes. "hello" needs 4 + 8 + 40 = 52 bits, which fits version 1's 16 codewords
            // (128 bits).
            int bits = 4 + (v < 10 ? 8 : 16) + 8 * data.length;
            if (bits <= 8 * dataCodewords(v)) {
                version = v;
                break;
            }
        }
        // Too long even for version 10: 214 bytes need 4 + 16 + 1712 = 1732 bits against 1728, so
        // null is returned.
        if (version == 0) {
            return null;
        }
        byte[] codewords = interleave(version, dataBits(version, data));
        // Side length in modules: 21 for version 1, 57 for version 10.
        int size = 17 + 4 * version;
        boolean[][] best = null;
        int bestPenalty = Integer.MAX_VALUE;
        // Each mask redraws everything on new arrays, because the drawing steps write in place.
        for (int mask = 0; mask < 8; mask++) {
            if (fixedMask >= 0 && mask != fixedMask) {
                continue;
            }
            boolean[][] modules = new boolean[size][size];
            boolean[][] function = new boolean[size][size];
            drawFunctionPatterns(version, modules, function);
            drawCodewords(codewords, modules, function);
            applyMask(mask, modules, function);
            drawFormatBits(mask, modules, function);
            int penalty = penalty(modules);
            // Strict less-than, so on a tie the lower mask number wins.
            if (penalty < bestPenalty) {
                bestPenalty = penalty;
                best = modules;
            }
        }
        return best;
    }

    /** 画成位图：每个模块 scale 像素，四周留 4 个模块的白边 */
    public static Bitmap toBitmap(boolean[][] modules, int scale) {
        // Four light modules on each side: 21 modules at scale 10 give a 290 by 290 bitmap, and
        // pixel 45 maps to module 45 / 10 - 4 = 0.
        int size = (modules.length + 8) * scale;
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int my = y / scale - 4;
                int mx = x / scale - 4;
                boolean dark = my >= 0 && mx >= 0 && my < modules.length && mx < modules.length && modules[my][mx];
                pixels[y * size + x] = dark ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    /**
     * Sum over both block groups; for version 8 that is 2 × 38 + 2 × 39 = 154 data codewords.
     */
    static int dataCodewords(int version) {
        int[] b = BLOCKS[version - 1];
        return b[0] * b[1] + b[2] * b[3];
    }

    /** 模式、长度、数据、结束符，补齐到数据码字数 */
    private static byte[] dataBits(int version, byte[] data) {
        int capacity = dataCodewords(version);
        byte[] out = new byte[capacity];
        // A one-element array so that put can advance the shared bit position.
        int[] pos = {0};
        put(out, pos, 0x4, 4);
        put(out, pos, data.length, version < 10 ? 8 : 16);
        for (byte b : data) {
            put(out, pos, b & 0xff, 8);
        }
        // A terminator of up to four zero bits, fewer when the data already ends within four bits
        // of capacity. Because out starts zeroed, writing zeros only moves the position.
        put(out, pos, 0, Math.min(4, capacity * 8 - pos[0]));
        // Rounds up to the next byte, then fills the remaining bytes with 0xEC and 0x11 in turn.
        // "hello" ends at bit 56, so bytes 7 to 15 are padding.
        pos[0] = (pos[0] + 7) / 8 * 8;
        for (int i = pos[0] / 8, pad = 0; i < capacity; i++, pad++) {
            out[i] = (byte) (pad % 2 == 0 ? 0xEC : 0x11);
        }
        return out;
    }

    private static void put(byte[] out, int[] pos, int value, int bits) {
        for (int i = bits - 1; i >= 0; i--, pos[0]++) {
            if (((value >>> i) & 1) != 0) {
                // Only ORs bits in, most significant first, which relies on out starting all zero.
                out[pos[0] >>> 3] |= (byte) (0x80 >>> (pos[0] & 7));
            }
        }
    }

    /** 分块、算纠错码，再按列交错 */
    private static byte[] interleave(int version, byte[] data) {
        int[] b = BLOCKS[version - 1];
        int ecLen = EC_PER_BLOCK[version - 1];
        int blockCount = b[0] + b[2];
        byte[][] blocks = new byte[blockCount][];
        byte[][] ecs = new byte[blockCount][];
        int[] generator = generator(ecLen);
        for (int i = 0, offset = 0; i < blockCount; i++) {
            // The first b[0] blocks take the first group's length and the rest take the second's,
            // so version 8 cuts its 154 bytes into 38, 38, 39 and 39.
            int len = i < b[0] ? b[1] : b[3];
            blocks[i] = new byte[len];
            System.arraycopy(data, offset, blocks[i], 0, len);
            offset += len;
            ecs[i] = remainder(blocks[i], generator, ecLen);
        }
        // For version 8 the output is 154 data bytes plus 4 × 22 correction bytes, 242 in all.
        byte[] out = new byte[data.length + ecLen * blockCount];
        int k = 0;
        // Columns run to the longer block length and shorter blocks are skipped in the last
        // column, so version 8's 39th column holds only two bytes.
        int maxLen = b[2] > 0 ? b[3] : b[1];
        for (int i = 0; i < maxLen; i++) {
            for (byte[] block : blocks) {
                if (i < block.length) {
                    out[k++] = block[i];
                }
            }
        }
        // All correction blocks are ecLen long, so they interleave with no gaps.
        for (int i = 0; i < ecLen; i++) {
            for (byte[] ec : ecs) {
                out[k++] = ec[i];
            }
        }
        return out;
    }

    /** 生成多项式 (x - α^0)...(x - α^(n-1)) 的系数，首项 1 不存 */
    private static int[] generator(int degree) {
        int[] g = new int[degree];
        // Starts as the constant polynomial 1, stored high coefficient first with the leading term
        // implied. Each round multiplies by (x - α^i), and in GF(2^8) subtraction is XOR. Degree 1
        // gives [1], that is x + 1.
        g[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < degree; j++) {
                g[j] = mul(g[j], root);
                if (j + 1 < degree) {
                    g[j] ^= g[j + 1];
                }
            }
            root = mul(root, 2);
        }
        return g;
    }

    private static byte[] remainder(byte[] data, int[] generator, int ecLen) {
        int[] r = new int[ecLen];
        for (byte d : data) {
            // Polynomial division done as a shift register: the incoming byte XOR the register's
            // top term sets the multiple of the generator added after the shift left by one.
            int factor = (d & 0xff) ^ r[0];
            System.arraycopy(r, 1, r, 0, ecLen - 1);
            r[ecLen - 1] = 0;
            for (int i = 0; i < ecLen; i++) {
                r[i] ^= mul(generator[i], factor);
            }
        }
        byte[] out = new byte[ecLen];
        for (int i = 0; i < ecLen; i++) {
            out[i] = (byte) r[i];
        }
        return out;
    }

    private static int mul(int a, int b) {
        // Zero has no logarithm, so it is handled before the table lookup.
        return a == 0 || b == 0 ? 0 : EXP[LOG[a] + LOG[b]];
    }

    /**
     * Every write also marks the module in f, which later keeps data bits and masking off it.
     */
    private static void set(boolean[][] m, boolean[][] f, int x, int y, boolean dark) {
        m[y][x] = dark;
        f[y][x] = true;
    }

    private static void drawFunctionPatterns(int version, boolean[][] m, boolean[][] f) {
        int size = m.length;
        // Timing lines along row and column 6, dark on even indices; the finders and alignment
        // patterns drawn after them overwrite the parts they cover.
        for (int i = 0; i < size; i++) {
            set(m, f, 6, i, i % 2 == 0);
            set(m, f, i, 6, i % 2 == 0);
        }
        // Finder centres at top-left, top-right and bottom-left; the 9 × 9 window includes the
        // light separator and is clipped at the edges.
        int[][] corners = {{3, 3}, {size - 4, 3}, {3, size - 4}};
        for (int[] c : corners) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dx = -4; dx <= 4; dx++) {
                    int x = c[0] + dx;
                    int y = c[1] + dy;
                    if (x >= 0 && y >= 0 && x < size && y < size) {
                        // Chebyshev distance from the centre: distances 0, 1 and 3 are dark, 2 is
                        // light, and 4 is the light separator.
                        int d = Math.max(Math.abs(dx), Math.abs(dy));
                        set(m, f, x, y, d != 2 && d != 4);
                    }
                }
            }
        }
        int[] align = ALIGN[version - 1];
        for (int i = 0; i < align.length; i++) {
            for (int j = 0; j < align.length; j++) {
                // Skips the pairs on the top-left, bottom-left and top-right finders, so version 7
                // gets 3 × 3 - 3 = 6 alignment patterns.
                if ((i == 0 && j == 0) || (i == 0 && j == align.length - 1) || (i == align.length - 1 && j == 0)) {
                    continue;
                }
                // Dark centre and outer ring, with a light ring at distance 1.
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dx = -2; dx <= 2; dx++) {
                        set(m, f, align[i] + dx, align[j] + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                    }
                }
            }
        }
        // 先占住格式信息的位置，掩码选好后再写
        drawFormatBits(0, m, f);
        // From version 7 on, an 18-bit version block is added near the top-right and bottom-left
        // corners.
        if (version >= 7) {
            int rem = version;
            for (int i = 0; i < 12; i++) {
                // BCH remainder of the 6-bit version with generator 0x1F25, computed one bit per
                // shift over 12 shifts.
                rem = (rem << 1) ^ ((rem >>> 11) * 0x1F25);
            }
            int bits = version << 12 | rem;
            for (int i = 0; i < 18; i++) {
                boolean dark = ((bits >>> i) & 1) != 0;
                // Bit i goes into a block 3 wide and 6 tall, at column size - 11 + i % 3 and row i
                // / 3; the second set call mirrors it across the diagonal.
                int a = size - 11 + i % 3;
                int b = i / 3;
                set(m, f, a, b, dark);
                set(m, f, b, a, dark);
            }
        }
    }

    /** 纠错等级 M (00) 和掩码的 15 位格式信息，两处各写一份，外加固定的黑点 */
    private static void drawFormatBits(int mask, boolean[][] m, boolean[][] f) {
        int size = m.length;
        // The 5-bit data is the level bits 00 followed by the mask, which equals the mask number.
        int data = mask;
        int rem = data;
        for (int i = 0; i < 10; i++) {
            // BCH(15,5) remainder with generator 0x537, then XOR with the fixed pattern. For mask
            // 0 the remainder is 0, so bits is 0x5412.
            rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        }
        int bits = (data << 10 | rem) ^ 0x5412;
        // The first copy wraps the top-left finder: down column 8, skipping timing row 6, then
        // leftward along row 8, skipping column 6.
        for (int i = 0; i <= 5; i++) {
            set(m, f, 8, i, bit(bits, i));
        }
        set(m, f, 8, 7, bit(bits, 6));
        set(m, f, 8, 8, bit(bits, 7));
        set(m, f, 7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) {
            set(m, f, 14 - i, 8, bit(bits, i));
        }
        // The second copy is split: bits 0 to 7 run leftward along row 8 from the right edge, and
        // bits 8 to 14 run down column 8 to the bottom.
        for (int i = 0; i < 8; i++) {
            set(m, f, size - 1 - i, 8, bit(bits, i));
        }
        for (int i = 8; i < 15; i++) {
            set(m, f, 8, size - 15 + i, bit(bits, i));
        }
        set(m, f, 8, size - 8, true);
    }

    private static boolean bit(int x, int i) {
        return ((x >>> i) & 1) != 0;
    }

    /** 从右下角起两列一组上下蛇形填数据，跳过第 6 列和功能区 */
    private static void drawCodewords(byte[] codewords, boolean[][] m, boolean[][] f) {
        int size = m.length;
        int i = 0;
        // Column pairs start at the right edge. When a pair would start at timing column 6 it
        // moves to 5, giving the pairs 5-4, 3-2 and 1-0.
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    // The direction alternates by pair. For size 21, right 20 gives 21 & 2 == 0,
                    // so the pair runs upward; right 18 gives 19 & 2 = 2, so it runs downward.
                    boolean upward = ((right + 1) & 2) == 0;
                    int y = upward ? size - 1 - vert : vert;
                    // Bits go in most significant first; once every codeword bit is placed, any
                    // free modules left stay light.
                    if (!f[y][x] && i < codewords.length * 8) {
                        m[y][x] = bit(codewords[i >>> 3] & 0xff, 7 - (i & 7));
                        i++;
                    }
                }
            }
        }
    }

    private static void applyMask(int mask, boolean[][] m, boolean[][] f) {
        int size = m.length;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Function modules are never masked, and encode writes the format bits after
                // masking.
                if (f[y][x]) {
                    continue;
                }
                boolean invert;
                switch (mask) {
                    case 0: invert = (x + y) % 2 == 0; break;
                    case 1: invert = y % 2 == 0; break;
                    case 2: invert = x % 3 == 0; break;
                    case 3: invert = (x + y) % 3 == 0; break;
                    case 4: invert = (x / 3 + y / 2) % 2 == 0; break;
                    case 5: invert = x * y % 2 + x * y % 3 == 0; break;
                    case 6: invert = (x * y % 2 + x * y % 3) % 2 == 0; break;
                    default: invert = ((x + y) % 2 + x * y % 3) % 2 == 0; break;
                }
                m[y][x] ^= invert;
            }
        }
    }

    /** 标准的四条扣分规则 */
    static int penalty(boolean[][] m) {
        int size = m.length;
        int result = 0;
        // Pass 0 scans rows and pass 1 scans columns, with the same run and finder-like checks.
        for (int pass = 0; pass < 2; pass++) {
            for (int a = 0; a < size; a++) {
                int run = 1;
                int pattern = 0;
                for (int b = 0; b < size; b++) {
                    boolean cur = pass == 0 ? m[a][b] : m[b][a];
                    if (b > 0) {
                        boolean prev = pass == 0 ? m[a][b - 1] : m[b - 1][a];
                        if (cur == prev) {
                            run++;
                            // A run of five same-coloured modules adds 3 and each further module
                            // adds 1, so a run of 7 adds 5.
                            if (run == 5) {
                                result += 3;
                            } else if (run > 5) {
                                result++;
                            }
                        } else {
                            run = 1;
                        }
                    }
                    // Keeps the last 11 modules as bits. 0x5D is four light modules then
                    // dark-light-dark-dark-dark-light-dark, and 0x5D0 is the mirror with the four
                    // light modules after. Each match adds 40 once 11 modules have been read.
                    pattern = ((pattern << 1) | (cur ? 1 : 0)) & 0x7FF;
                    if (b >= 10 && (pattern == 0x5D || pattern == 0x5D0)) {
                        result += 40;
                    }
                }
            }
        }
        int dark = 0;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (m[y][x]) {
                    dark++;
                }
                // Every 2 × 2 block of one colour adds 3, and overlapping blocks are counted
                // separately.
                if (x + 1 < size && y + 1 < size && m[y][x] == m[y][x + 1] && m[y][x] == m[y + 1][x] && m[y][x] == m[y + 1][x + 1]) {
                    result += 3;
                }
            }
        }
        int total = size * size;
        // Ten points for each whole 5% step away from half dark: 300 dark modules of 441 give
        // |6000 - 4410| / 441 = 3, so 30 points.
        result += Math.abs(dark * 20 - total * 10) / total * 10;
        return result;
    }
}

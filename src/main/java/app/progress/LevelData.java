package app.progress;

import java.util.Arrays;
import java.util.Random;

/**
 * The levels of the eight stages, indexed [stage][level][byte]. A level is its grid width, then one
 * piece id (0..11) per grid cell row by row, then -2. They are cut at every start by a fixed seed,
 * so every start gets the same levels.
 */
public class LevelData {
    private static final int LEVELS_PER_STAGE = 620;
    /** The widest and tallest a piece grows while it has other room. */
    private static final int MAX_SPAN = 3;

    /**
     * Per stage, NOVICE to GRANDMASTER: smallest and largest width, height and piece count. Kept
     * small enough that loadLevelAndShow finds a place for every piece around the target frame,
     * with its one-cell gaps, on every board a portrait screen gives: 12 columns by 18 rows or
     * more, 14 by 14 or more and 15 by 15 or more. A frame wider or taller than 5 leaves too
     * little room on the 14 by 14 board, so the later stages grow by piece count alone.
     */
    private static final int[][] SIZES = {
            {3, 4, 2, 3, 2, 3},
            {3, 4, 3, 4, 3, 4},
            {4, 5, 4, 4, 4, 5},
            {4, 5, 5, 5, 5, 6},
            {5, 5, 5, 5, 6, 7},
            {5, 5, 5, 5, 7, 8},
            {5, 5, 5, 5, 7, 9},
            {5, 5, 5, 5, 8, 10},
    };

    public byte[][][] levels;

    public void load() {
        Random random = new Random(20240611L);
        levels = new byte[8][LEVELS_PER_STAGE][];
        for (int stage = 0; stage < 8; stage++) {
            int[] size = SIZES[stage];
            for (int level = 0; level < LEVELS_PER_STAGE; level++) {
                int width = size[0] + random.nextInt(size[1] - size[0] + 1);
                int height = size[2] + random.nextInt(size[3] - size[2] + 1);
                int pieces = size[4] + random.nextInt(size[5] - size[4] + 1);
                levels[stage][level] = cut(random, width, height, pieces);
            }
        }
        // The tutorial level: the setActive seed swaps the two ids, so the top-left piece shows as
        // piece 1, the one the tutorial drags first.
        levels[0][0] = new byte[] {3, 0, 0, 1, 0, 1, 1, -2};
    }

    /**
     * Grows the pieces from random seed cells, always the smallest piece that can still grow, so
     * every piece is connected and about the same size. While it can, a piece grows only within a
     * MAX_SPAN square, which keeps the pieces compact; cells left over then go to any neighbour.
     * Ids follow the first cell of each piece.
     */
    private static byte[] cut(Random random, int width, int height, int pieces) {
        int cellCount = width * height;
        int[] owner = new int[cellCount];
        int[] size = new int[pieces];
        int[][] box = new int[pieces][4];
        int[] candidates = new int[cellCount];
        boolean[] stuck = new boolean[pieces];
        Arrays.fill(owner, -1);
        for (int piece = 0; piece < pieces; piece++) {
            int cell;
            do {
                cell = random.nextInt(cellCount);
            } while (owner[cell] != -1);
            owner[cell] = piece;
            size[piece] = 1;
            box[piece][0] = box[piece][1] = cell % width;
            box[piece][2] = box[piece][3] = cell / width;
        }
        int span = MAX_SPAN;
        for (int filled = pieces; filled < cellCount; ) {
            int piece = -1;
            for (int p = 0; p < pieces; p++) {
                if (!stuck[p] && (piece == -1 || size[p] < size[piece])) piece = p;
            }
            if (piece == -1) {
                span = Math.max(width, height);
                Arrays.fill(stuck, false);
                continue;
            }
            int[] b = box[piece];
            int count = 0;
            for (int row = Math.max(0, b[3] + 1 - span); row < Math.min(height, b[2] + span); row++) {
                for (int col = Math.max(0, b[1] + 1 - span); col < Math.min(width, b[0] + span); col++) {
                    int c = row * width + col;
                    if (owner[c] == -1
                            && (col > 0 && owner[c - 1] == piece || col < width - 1 && owner[c + 1] == piece
                            || row > 0 && owner[c - width] == piece
                            || row < height - 1 && owner[c + width] == piece)) {
                        candidates[count++] = c;
                    }
                }
            }
            if (count == 0) {
                stuck[piece] = true;
                continue;
            }
            int cell = candidates[random.nextInt(count)];
            owner[cell] = piece;
            size[piece]++;
            b[0] = Math.min(b[0], cell % width);
            b[1] = Math.max(b[1], cell % width);
            b[2] = Math.min(b[2], cell / width);
            b[3] = Math.max(b[3], cell / width);
            filled++;
        }
        int[] newId = new int[pieces];
        Arrays.fill(newId, -1);
        int nextId = 0;
        byte[] data = new byte[cellCount + 2];
        data[0] = (byte) width;
        for (int c = 0; c < cellCount; c++) {
            if (newId[owner[c]] == -1) newId[owner[c]] = nextId++;
            data[c + 1] = (byte) newId[owner[c]];
        }
        data[cellCount + 1] = -2;
        return data;
    }
}

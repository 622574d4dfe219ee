/*
 * Reads each of the nine level maps and checks its 16 by 16 size, its wall border, single tiles
 * 10, 32 and 33, tile 21 on level 9 only, and the sprite and bag counts against the tables. A
 * flood fill from the start tile 10 must reach every tile below 40.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The nine level maps against the counts GameScreen allots them. */
public class MapDataTest {
    /**
     * Both tables are indexed by level - 1.
     */
    private static final int[] SPRITES = {15, 16, 17, 17, 19, 18, 19, 21, 21};
    private static final int[] BAGS = {3, 4, 4, 4, 5, 4, 4, 4, 2};

    @Test
    public void everyLevelHasItsSpritesBagsOneStartDiscAndExitWallsRoundAndAllReachable() {
        for (int level = 1; level <= 9; level++) {
            int[][] map = MapData.getLevelMap(level);
            assertEquals(16, map.length);
            // Room for codes 0 to 49; a tile of 50 or more fails the test with an index error.
            int[] count = new int[50];
            int startRow = -1, startCol = -1, open = 0;
            for (int row = 0; row < 16; row++) {
                assertEquals(16, map[row].length);
                for (int col = 0; col < 16; col++) {
                    int tile = map[row][col];
                    count[tile]++;
                    if (row == 0 || col == 0 || row == 15 || col == 15) {
                        // A closed wall border also keeps the flood fill in reachable inside the
                        // array.
                        assertTrue("level " + level + " wall " + row + "," + col, tile >= 40 && tile <= 49);
                    }
                    if (tile < 40) open++;
                    if (tile == 10) {
                        startRow = row;
                        startCol = col;
                    }
                }
            }
            String at = "level " + level;
            assertEquals(at, 1, count[10]);
            assertEquals(at, 1, count[32]);
            assertEquals(at, 1, count[33]);
            assertEquals(at, level == 9 ? 1 : 0, count[21]);
            // Sprite tiles are 20, 21 and 30 to 35.
            assertEquals(at, SPRITES[level - 1], count[20] + count[21] + count[30] + count[31] + count[32] + count[33] + count[34] + count[35]);
            assertEquals(at, BAGS[level - 1], count[34] + count[35]);
            // Equal counts mean no open tile is cut off from the start.
            assertEquals(at, open, reachable(map, startRow, startCol, new boolean[16][16]));
        }
    }

    private static int reachable(int[][] map, int row, int col, boolean[][] seen) {
        // Tiles from 40 up are walls; the fill stops at them and at seen tiles, so each open tile
        // counts once.
        if (map[row][col] >= 40 || seen[row][col]) return 0;
        seen[row][col] = true;
        return 1 + reachable(map, row + 1, col, seen) + reachable(map, row - 1, col, seen)
                + reachable(map, row, col + 1, seen) + reachable(map, row, col - 1, seen);
    }
}

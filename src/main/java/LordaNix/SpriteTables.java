/*
 * Holds fixed two-dimensional arrays of tile numbers and hands them out as patterns, some picked
 * at random. obstaclePattern, edgePattern and groundPattern each take one value from the shared
 * generator, fold it into a small range and map it to a table. backgroundPattern and bonusPattern
 * always return the same table. The arrays are returned directly and never copied, so a caller
 * that writes into a result changes it for every later call.
 */
package LordaNix;

import java.util.Random;

public class SpriteTables {
    private static int[][] backgroundTiles = {{1, 2}, {17, 18}};
    private static int[][] endTiles = {{3, 4}, {19, 20}};
    private static int[][] idleTiles = {{5, 6}, {21, 22}};
    private static int[][] walkTiles = {{123, 124, 125}, {139, 140, 141}, {155, 156, 157}};
    private static int[][] turnTiles = {{137, 138}, {153, 154}};
    /**
     * Three rows of seven; the last row has 0 in every entry between its two ends.
     */
    private static int[][] bonusTiles = {{209, 210, 211, 212, 213, 214, 215}, {216, 217, 218, 219, 220, 221, 222}, {207, 0, 0, 0, 0, 0, 208}};
    /**
     * mapTilesA to mapTilesE, doorTiles and bridgeTiles are returned only by groundPattern().
     */
    private static int[][] mapTilesA = {{0, 13, 9, 0, 0, 13, 10, 11, 10, 11, 0}, {61, 29, 25, 10, 11, 29, 26, 27, 26, 27, 12}, {0, 45, 44, 26, 27, 28, 44, 44, 28, 144, 0}, {0, 0, 59, 28, 44, 28, 44, 28, 43, 0, 0}, {0, 0, 0, 59, 60, 41, 42, 43, 0, 0, 0}};
    private static int[][] mapTilesB = {{61, 10, 11, 9, 0, 0}, {0, 59, 27, 25, 10, 0}, {0, 0, 45, 42, 60, 12}};
    private static int[][] mapTilesC = {{0, 0, 0, 0, 13, 0}, {0, 13, 11, 10, 29, 12}, {61, 29, 27, 44, 43, 0}, {0, 102, 28, 144, 0, 0}, {0, 45, 43, 0, 0, 0}};
    private static int[][] mapTilesD = {{0, 13, 9, 0, 0, 13, 11, 9, 13, 9, 0, 0, 0, 0}, {61, 29, 25, 10, 11, 29, 27, 25, 29, 25, 10, 10, 11, 0}, {0, 59, 44, 26, 27, 28, 44, 42, 28, 44, 26, 26, 27, 12}, {0, 0, 45, 42, 144, 45, 43, 0, 59, 42, 60, 42, 43, 0}};
    /**
     * Same values as mapTilesB but a separate array, so rolls 3 and 7 in groundPattern() give equal
     * content.
     */
    private static int[][] mapTilesE = {{61, 10, 11, 9, 0, 0}, {0, 59, 27, 25, 10, 0}, {0, 0, 45, 42, 60, 12}};
    private static int[][] bridgeTiles = {{0, 13, 10, 9, 0, 0}, {61, 29, 26, 25, 10, 11}, {0, 228, 15, 15, 16, 27}, {0, 236, 31, 32, 32, 144}, {0, 46, 47, 62, 47, 0}};
    private static int[][] coinTiles = {{111, 112}, {127, 128}};
    private static int[][] keyTiles = {{175, 176}, {191, 192}};
    private static int[][] spikeTiles = {{175, 176, 133}, {191, 192, 0}, {0, 175, 176}, {0, 191, 192}};
    private static int[][] chestTiles = {{173, 174}, {189, 190}, {205, 206}};
    private static int[][] doorTiles = {{7, 8}, {23, 24}};
    private static int[][] barrelTiles = {{171, 172}, {187, 188}, {203, 204}};
    private static int[][] bannerTiles = {{169, 170}, {185, 186}, {201, 202}};
    private static int[][] leverTiles = {{167, 168}, {183, 184}, {199, 200}};
    private static int[][] cloudTiles = {{163, 164}, {179, 180}, {195, 196}};
    private static int[][] bushTiles = {{165, 166}, {181, 182}, {197, 198}};
    private static int[][] fenceTiles = {{118, 119, 120}, {134, 135, 136}, {150, 151, 152}};
    private static int[][] pipeTiles = {{133, 142, 143}, {0, 158, 159}, {0, 133, 0}};
    private static int[][] ladderTiles = {{142, 143}, {158, 159}};
    /**
     * A 1x1 table, the smallest pattern obstaclePattern() can return.
     */
    private static int[][] gateTiles = {{133}};
    private static int[][] signTiles = {{116}, {132}};
    private static int[][] ropeTiles = {{133, 0}, {0, 133}, {133, 133}};
    private static int[][] floorTiles = {{0, 0, 117, 0, 0}, {113, 148, 33, 149, 114}, {129, 49, 51, 52, 130}, {145, 65, 48, 69, 146}, {161, 81, 56, 85, 162}, {177, 99, 98, 101, 178}, {193, 88, 87, 90, 194}};
    private static int[][] wallTiles = {{0, 0, 117, 0, 0}, {113, 148, 33, 149, 114}, {129, 50, 51, 52, 146}, {223, 65, 48, 69, 146}, {161, 81, 56, 85, 162}, {96, 92, 94, 93, 147}, {193, 87, 89, 88, 194}};
    /**
     * roofTiles and groundTiles are the largest tables here, ten rows of seven. groundTiles is
     * returned by obstaclePattern() case 3, never by groundPattern().
     */
    private static int[][] roofTiles = {{0, 0, 108, 109, 110, 0, 0}, {113, 148, 34, 51, 52, 149, 114}, {129, 49, 50, 51, 52, 52, 146}, {223, 49, 49, 51, 53, 53, 130}, {223, 49, 50, 51, 52, 53, 130}, {145, 65, 66, 67, 68, 69, 146}, {161, 81, 82, 58, 84, 85, 162}, {80, 93, 79, 95, 78, 79, 131}, {64, 160, 74, 224, 73, 72, 115}, {193, 86, 90, 87, 89, 88, 194}};
    private static int[][] groundTiles = {{0, 0, 108, 109, 110, 0, 0}, {113, 148, 34, 51, 53, 149, 114}, {129, 49, 49, 51, 52, 53, 130}, {145, 50, 49, 51, 52, 53, 130}, {223, 49, 49, 51, 52, 52, 130}, {145, 65, 66, 67, 68, 69, 146}, {161, 81, 82, 83, 84, 85, 162}, {80, 75, 79, 75, 78, 79, 131}, {64, 97, 97, 98, 100, 99, 115}, {193, 86, 90, 87, 89, 88, 194}};
    /**
     * Seeded from the clock and shared by obstaclePattern(), edgePattern() and groundPattern(). The
     * order of calls decides which value each picker gets.
     */
    private static Random random = new Random(System.currentTimeMillis());

    public static int[][] obstaclePattern() {
        // nextInt() % 18 lies in -17..17, so after Math.abs each roll 1..17 comes from two
        // remainders and roll 0 from one. chestTiles therefore comes up about 1/35 of the time and
        // every other table about 2/35; e.g. remainders -5 and 5 both give roll 5, barrelTiles.
        // Since % runs before abs, abs never sees Integer.MIN_VALUE and the roll is never
        // negative.
        int roll = Math.abs(random.nextInt() % 18);
        int[][] result = null;
        switch (roll) {
            case 0:
                result = chestTiles;
                break;
            case 1:
                result = keyTiles;
                break;
            case 2:
                result = fenceTiles;
                break;
            case 3:
                result = groundTiles;
                break;
            case 4:
                result = walkTiles;
                break;
            case 5:
                result = barrelTiles;
                break;
            case 6:
                result = leverTiles;
                break;
            case 7:
                result = signTiles;
                break;
            case 8:
                result = turnTiles;
                break;
            case 9:
                result = coinTiles;
                break;
            case 10:
                result = floorTiles;
                break;
            case 11:
                result = gateTiles;
                break;
            case 12:
                result = roofTiles;
                break;
            case 13:
                result = spikeTiles;
                break;
            case 14:
                result = ropeTiles;
                break;
            case 15:
                result = pipeTiles;
                break;
            case 16:
                result = ladderTiles;
                break;
            case 17:
                result = wallTiles;
                break;
        }
        return result;
    }

    public static int[][] backgroundPattern() {
        // Takes no value from random, so calling it does not change what the random pickers get
        // next.
        return backgroundTiles;
    }

    public static int[][] edgePattern() {
        // Same folding as in obstaclePattern(): bannerTiles gets about 1/5 of picks, cloudTiles and
        // bushTiles about 2/5 each.
        int roll = Math.abs(random.nextInt() % 3);
        int[][] result = null;
        switch (roll) {
            case 0:
                result = bannerTiles;
                break;
            case 1:
                result = cloudTiles;
                break;
            case 2:
                result = bushTiles;
                break;
        }
        return result;
    }

    public static int[][] groundPattern() {
        // Remainders -8..8 fold to 0..8: roll 0 has one source, rolls 1..8 two each, out of 17.
        // doorTiles covers rolls 0, 1 and 2, so it is chosen about 5/17 of the time and each other
        // case about 2/17. mapTilesE and mapTilesB hold equal values, so that layout comes up
        // about 4/17.
        int roll = Math.abs(random.nextInt() % 9);
        int[][] result = null;
        switch (roll) {
            case 0:
            case 1:
            case 2:
                result = doorTiles;
                break;
            case 3:
                result = mapTilesE;
                break;
            case 4:
                result = mapTilesD;
                break;
            case 5:
                result = mapTilesC;
                break;
            case 6:
                result = bridgeTiles;
                break;
            case 7:
                result = mapTilesB;
                break;
            case 8:
                result = mapTilesA;
                break;
        }
        // Every roll 0..8 has a case, so the result is never null.
        return result;
    }

    public static int[][] bonusPattern() {
        // Like backgroundPattern(), takes nothing from random and returns the same array each
        // time.
        return bonusTiles;
    }
}

/*
 * Tests the game rules of the stages numbered 0 to 11, one or two tests each. Each test starts a
 * stage with Emulator.play and arranges cells in Grid or positions on the screen by hand. It then
 * runs update or handleInput passes and checks score, remaining tries, level completion and the
 * board. Tries are counted as the true entries of segments. solid counts entries equal to 1 in a
 * states array, such as a worm's body cells.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class GamesTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emulator.start();
    }

    static int solid(byte[] states) {
        int n = 0;
        for (int i = 0; i < states.length; i++) {
            n += states[i] == 1 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theWormGrowsByOneAndScores20WhenItEats() {
        PuzzleGame2 worm = (PuzzleGame2) Emulator.play(1);
        int food = 0;
        // Scans from cell 0 for the cell Grid marks with 2, the food; the loop ends only when one
        // is found.
        while (Grid.getCell(food) != 2) {
            food++;
        }
        // The head stands beside the food, heading for it.
        worm.positions[0] = food % 10 < 9 ? food + 1 : food - 1;
        // Direction 0 moves the head to the lower cell, from food + 1 onto the food. In the last
        // column the head starts at food - 1 with direction 1 instead.
        worm.direction = food % 10 < 9 ? 0 : 1;
        int body = solid(worm.states);
        worm.update();
        assertEquals(food, worm.positions[0]);
        assertEquals(20, worm.score);
        assertEquals(body + 1, solid(worm.states));
    }

    @Test
    public void aWallHitSpendsATryAndTheWormStartsAgainOnTheBottomRow() {
        PuzzleGame2 worm = (PuzzleGame2) Emulator.play(1);
        // Cell 100 is row 10, column 0, so heading in direction 0 leaves the board at once.
        worm.positions[0] = 100;
        worm.direction = 0;
        worm.update();
        // After the lost try two try markers remain, and the worm waits for fire on row 19.
        assertEquals(2, Emulator.count(worm.segments));
        assertFalse(worm.started);
        assertEquals(19, worm.positions[0] / 10);
    }

    @Test
    public void theTankGameRebuildsItsBoardAfterALostTry() {
        PuzzleGame tanks = (PuzzleGame) Emulator.play(10);
        // One pass with left held moves the anchor to 74.
        GameConfig.keys[6] = true;
        tanks.handleInput();
        GameConfig.keys[6] = false;
        assertEquals(74, tanks.positions[0]);
        // Cell 5 is set by hand, so its being cleared after advance shows the board was rebuilt
        // rather than kept.
        Grid.setCell(5, (byte) 1);
        tanks.advance();
        assertEquals(0, Grid.getCell(5));
        // Back at anchor 74 facing up, whose first cell is 75.
        assertEquals(75, tanks.positions[0]);
        assertFalse(tanks.started);
        assertEquals(2, Emulator.count(tanks.segments));
    }

    // One press of a key, as a loop pass with the key down
    static void press(GameScreen screen, int flag) {
        GameConfig.keys[flag] = true;
        screen.handleInput();
        GameConfig.keys[flag] = false;
    }

    @Test
    public void aLandingInTheCrossingScores100AndTenLandingsCompleteTheLevel() {
        GameScreen crossing = Emulator.play(9);
        for (int i = 0; i < 10; i++) {
            // From row 9 one jump lands on row 7.
            crossing.positions[0] = 90 + i;
            press(crossing, 4);
            // Each landing adds 100, so the tenth reaches 1000 and completes the level, which
            // GameController.update turns into level 2.
            assertEquals(100 * (i + 1), crossing.score);
        }
        assertTrue(crossing.levelComplete);
        GameController.update();
        assertEquals(2, GameController.level);
    }

    @Test
    public void aFullRowOfTheFiveCellGameClearsAndScores100() {
        GameScreen pieces = Emulator.play(11);
        // A full bottom row is left before play. The first update and forty passes with down held
        // bring a piece to rest, and the row clears for 100.
        for (int i = 190; i < 200; i++) {
            Grid.setCell(i, (byte) 1);
        }
        pieces.update();
        GameConfig.keys[10] = true;
        for (int i = 0; i < 40; i++) {
            pieces.update();
            pieces.handleInput();
        }
        GameConfig.keys[10] = false;
        assertEquals(100, pieces.score);
        // What stood on the full row has moved down into it.
        int bottom = 0;
        for (int i = 190; i < 200; i++) {
            bottom += Grid.getCell(i);
        }
        // Between 1 and 9 cells means blocks moved down into the row, not a full row refilled.
        assertTrue(bottom > 0 && bottom < 10);
    }

    @Test
    public void aShotSinksATankFor50() {
        GameScreen tanks = Emulator.play(10);
        // To anchor 30, below the corner where the first tank appears
        for (int i = 0; i < 4; i++) {
            press(tanks, 6);
            press(tanks, 4);
        }
        assertEquals(31, tanks.positions[0]);
        tanks.update();
        press(tanks, 7);
        tanks.handleInput();
        assertEquals(50, tanks.score);
        // Two tanks sunk in one pass from 950 go past 1000; the level still completes.
        tanks.lines = 1050;
        tanks.handleInput();
        assertTrue(tanks.levelComplete);
    }

    @Test(timeout = 10000)
    public void atSpeedTwoTheFiveCellGameStartsWithAPartRowOnTheFloor() {
        int blocks = 0;
        for (int i = 0; i < 20; i++) {
            // Twenty fresh starts at speed 2, under a ten-second limit. Every cell above row 19
            // must be empty, and across all runs at least one block must lie on cells 190 to 199.
            GameController.speed = 2;
            GameController.changeStage((byte) 11);
            for (int cell = 0; cell < 200; cell++) {
                assertTrue(cell >= 190 || Grid.getCell(cell) == 0);
                blocks += cell >= 190 ? Grid.getCell(cell) : 0;
            }
        }
        assertTrue(blocks > 0);
    }

    private static void fill(int from, int to) {
        for (int i = from; i < to; i++) {
            Grid.setCell(i, (byte) 1);
        }
    }

    @Test
    public void aFullRowOfFallingBlocksIsRemovedFor100AndTenRowsCompleteTheLevel() {
        GameScreen blocks = Emulator.play(0);
        // Row 19 is full and a block sits at 185, one row above. With lines at 9, the cleared row
        // is the tenth.
        fill(190, 200);
        Grid.setCell(185, (byte) 1);
        blocks.lines = 9;
        GameConfig.keys[10] = true;
        // The loop stops as soon as a score appears, so at most one row-clearing landing is
        // counted.
        for (int i = 0; i < 40 && blocks.score == 0; i++) {
            blocks.handleInput();
            blocks.update();
        }
        GameConfig.keys[10] = false;
        assertEquals(100, blocks.score);
        // The row above moved down into the removed one.
        assertEquals(1, Grid.getCell(195));
        assertTrue(blocks.levelComplete);
    }

    @Test
    public void aFallingBlockThatSettlesAboveTheBoardEndsTheGame() {
        GameScreen blocks = Emulator.play(0);
        // The whole board is filled except column 9 of rows 0, 2, ..., 16 (cells 9, 29, ..., 169).
        // The first piece cannot enter, so it settles above the board.
        fill(0, 200);
        for (int i = 0; i < 9; i++) {
            Grid.setCell(i * 20 + 9, (byte) 0);
        }
        blocks.update();
        assertTrue(blocks.gameOver);
    }

    @Test
    public void aShotTakesTheFirstBlockItMeetsFor10AndABlockAtTheGunSpendsATry() {
        GameScreen shooter = Emulator.play(5);
        Grid.clear();
        // Two blocks in column 4, rows 3 and 5. The shot going up meets 54 first and must leave 34
        // standing.
        Grid.setCell(34, (byte) 1);
        Grid.setCell(54, (byte) 1);
        press(shooter, 7);
        for (int i = 0; i < 20; i++) {
            shooter.handleInput();
        }
        assertEquals(10, shooter.score);
        assertEquals(0, Grid.getCell(54));
        assertEquals(1, Grid.getCell(34));
        // A block at 171, row 17 column 1. Four updates bring it to the gun and cost a try,
        // leaving three markers.
        Grid.setCell(171, (byte) 1);
        for (int i = 0; i < 4; i++) {
            shooter.update();
        }
        assertEquals(3, Emulator.count(shooter.segments));
    }

    @Test
    public void aBlockStopsUnderTheWallAndACompletedRowVanishesFor100() {
        GameScreen wall = Emulator.play(6);
        Grid.clear();
        // Row 0 is full and row 1 is full except cell 14, and 27 marks a cell two rows below. A
        // block fired up column 4 stops at 14 under row 0 and completes row 1. That row vanishes
        // and row 2 moves up: 27 goes to 17, 27 is left empty, and row 0 is unchanged.
        fill(0, 14);
        fill(15, 20);
        Grid.setCell(27, (byte) 1);
        press(wall, 7);
        for (int i = 0; i < 20; i++) {
            wall.handleInput();
        }
        assertEquals(100, wall.score);
        // Row 1 vanished and the wall below it moved up.
        assertEquals(1, Grid.getCell(17));
        assertEquals(0, Grid.getCell(27));
        assertEquals(1, Grid.getCell(4));
    }

    @Test
    public void aPassedCarScores10AndACarThatTouchesThePlayerSpendsATry() {
        GameScreen racing = Emulator.play(2);
        // Cell 196 is on the bottom row, and one update counts it as passed for 10. The cell right
        // above the player then costs a try.
        Grid.setCell(196, (byte) 1);
        racing.update();
        assertEquals(10, racing.score);
        Grid.setCell(racing.positions[0] - 10, (byte) 1);
        racing.update();
        assertEquals(3, Emulator.count(racing.segments));
    }

    @Test
    public void aBrickThatTheBallHitsGoesFor10AndAMissedBallSpendsATry() {
        GameScreen ball = Emulator.play(3);
        // Heading up and right from row 4, into the bottom row of bricks
        ball.positions[0] = 44;
        ball.update();
        assertEquals(10, ball.score);
        assertEquals(0, Grid.getCell(35));
        assertEquals(44, ball.positions[0]);
        // Now heading down and right, beside the paddle
        ball.positions[0] = 188;
        ball.update();
        assertEquals(3, Emulator.count(ball.segments));
        assertFalse(ball.started);
    }

    @Test
    public void aCaughtBlockScores10AndAMissedOneSpendsATry() {
        GameScreen basket = Emulator.play(4);
        // Cell 183 is on row 18. One update catches it for 10 and a new block starts on row 0; a
        // block at 189 is missed.
        basket.positions[3] = 183;
        basket.update();
        assertEquals(10, basket.score);
        assertEquals(0, basket.positions[3] / 10);
        basket.positions[3] = 189;
        basket.update();
        assertEquals(3, Emulator.count(basket.segments));
    }

    @Test
    public void eachTunnelRowPassedScores1AndAWallThatReachesThePlayerSpendsATry() {
        GameScreen tunnel = Emulator.play(7);
        // One update passes a tunnel row for 1. A wall cell at 184, row 18, then reaches the
        // player.
        tunnel.update();
        assertEquals(1, tunnel.score);
        Grid.setCell(184, (byte) 1);
        tunnel.update();
        assertEquals(3, Emulator.count(tunnel.segments));
    }

    @Test
    public void aBlockThatLeavesScores10AndAHitSpendsATryAndClearsTheField() {
        GameScreen dodge = Emulator.play(8);
        // A block at 190 leaves on the update for 10. A hit at 184 then costs a try and leaves all
        // 200 cells empty.
        Grid.setCell(190, (byte) 1);
        dodge.update();
        assertEquals(10, dodge.score);
        Grid.setCell(184, (byte) 1);
        dodge.update();
        assertEquals(3, Emulator.count(dodge.segments));
        for (int i = 0; i < 200; i++) {
            assertEquals(0, Grid.getCell(i));
        }
    }
}

/*
 * Drives whole games through the Phone harness and checks the computer player and the game
 * screens. Each test starts a fresh phone and sets up a game through newGame or the settings
 * menus. It then plays by key presses or cell taps and reads back the board, the GameState storage
 * and the score texts. LINES, completes and threats form a small line checker of the test's own,
 * so a test can work out which cell wins or blocks and compare that with the computer's choice. A
 * free cell reads -1, and the side that moves first places X.
 */
package com.renvovia.noughts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayIT {
    /**
     * Marks as the board stores them; whichever side moves first plays X, as
     * computerOrPlayerTwoMovesFirstWhenChosen checks.
     */
    private static final int X = 88, O = 79;
    /**
     * The eight winning lines, each as three {row, col} pairs: three rows, three columns, then the
     * two diagonals.
     */
    private static final int[][][] LINES = {
        { {0,0}, {0,1}, {0,2} }, { {1,0}, {1,1}, {1,2} }, { {2,0}, {2,1}, {2,2} },
        { {0,0}, {1,0}, {2,0} }, { {0,1}, {1,1}, {2,1} }, { {0,2}, {1,2}, {2,2} },
        { {0,0}, {1,1}, {2,2} }, { {0,2}, {1,1}, {2,0} } };

    private Phone phone;

    /**
     * Whether the free cell would complete a line of the mark.
     */
    private static boolean completes(int[][] cells, int row, int col, int mark) {
        // A taken cell can never complete a line.
        if (cells[row][col] != -1)
            return false;
        // For each line through (row, col), both other cells must hold mark; e.g. row 0 holding X,
        // X, free gives true for (0, 2) and X.
        for (int l = 0; l < LINES.length; l++) {
            int owned = 0;
            boolean through = false;
            for (int k = 0; k < 3; k++) {
                int[] c = LINES[l][k];
                if (c[0] == row && c[1] == col)
                    through = true;
                else if (cells[c[0]][c[1]] == mark)
                    owned++;
            }
            // Two marks are not enough on their own, because a line that misses the cell must not
            // count.
            if (through && owned == 2)
                return true;
        }
        return false;
    }

    /**
     * Counts the free cells where mark would complete a line, reading index i as row i / 3, column
     * i % 3. A result of 0 means no immediate win, and 2 or more is a fork.
     */
    private static int threats(int[][] cells, int mark) {
        int n = 0;
        for (int i = 0; i < 9; i++)
            if (completes(cells, i / 3, i % 3, mark))
                n++;
        return n;
    }

    /**
     * Pads a count to three digits as the score texts show it: 7 becomes "1007", then "007".
     */
    private static String three(int number) {
        return String.valueOf(1000 + number).substring(1);
    }

    /**
     * At each skill the player always takes the first free cell in row-major order. The computer
     * must answer every move, so the X and O counts match unless the player's own move ended the
     * game and left one extra X.
     */
    @Test
    public void computerAnswersEveryMoveOnAFreeCellAtEachSkillAndScoresCount() throws Exception {
        phone = Phone.start();
        // Outcome tallies across all three games, indexed by state - 102: 0 tie, 1 player-one win,
        // 2 player-two win. The texts must match these running totals, so the screen keeps its
        // scores across newGame.
        int[] results = new int[3];
        for (int skill = 0; skill < 3; skill++) {
            phone.newGame(0, skill, 0);
            TicTacToeScreen game = phone.game();
            while (!game.board.isOver()) {
                int free = 0;
                while (game.board.getCell(free / 3, free % 3) != -1)
                    free++;
                phone.play(free / 3, free % 3);
                boolean humanEnded = game.board.isOver() && phone.count(X) > phone.count(O);
                assertEquals(phone.count(X), phone.count(O) + (humanEnded ? 1 : 0));
            }
            results[game.board.getState() - 102]++;
            assertEquals(three(results[1]), game.playerOneWinsText);
            assertEquals(three(results[2]), game.playerTwoWinsText);
            assertEquals(three(results[0]), game.tiesText);
        }
        // LEFT_SOFT, two rows down and FIRE reach menu 5, where player one's losses must equal the
        // player-two wins counted above.
        phone.press(Phone.LEFT_SOFT);
        phone.down(2);
        phone.press(Phone.FIRE);
        assertEquals(5, phone.menu().menuId);
        assertEquals(three(results[2]), phone.game().playerOneLossesText);
    }

    /**
     * The player makes a new open two where it can, never completes a line of its own and never
     * blocks the computer, until the computer has shown both a win and a block.
     */
    @Test
    public void mediumAndHardTakeAWinningCellBeforeBlockingAnOpenTwo() throws Exception {
        phone = Phone.start();
        for (int skill = 1; skill < 3; skill++) {
            boolean won = false, blocked = false;
            // Plays up to 12 games per skill and stops early once both a win and a block have been
            // seen; if 12 games are not enough, the final assert fails.
            for (int round = 0; round < 12 && !(won && blocked); round++) {
                phone.newGame(0, skill, 0);
                while (!phone.game().board.isOver()) {
                    int[][] before = phone.cells();
                    // threat is a cell that neither wins nor blocks and raises X's count of
                    // winning cells; quiet is any cell that neither wins nor blocks; any is the
                    // last free cell, used when every free cell wins or blocks.
                    int threat = -1, quiet = -1, any = -1;
                    for (int i = 0; i < 9; i++) {
                        if (before[i / 3][i % 3] != -1)
                            continue;
                        any = i;
                        if (completes(before, i / 3, i % 3, X) || completes(before, i / 3, i % 3, O))
                            continue;
                        quiet = i;
                        int[][] next = phone.cells();
                        next[i / 3][i % 3] = X;
                        if (threats(next, X) > threats(before, X))
                            threat = i;
                    }
                    int move = threat >= 0 ? threat : quiet >= 0 ? quiet : any;
                    phone.tapCell(move / 3, move % 3);
                    // before now holds the player's move too, so the checks below judge the
                    // position the computer faced.
                    before[move / 3][move % 3] = X;
                    // Fewer O than X after the tap means the player's move ended the game and the
                    // computer had no turn, so there is no answer to look for.
                    if (phone.game().board.isOver() && phone.count(O) < phone.count(X))
                        break;
                    int[][] after = phone.cells();
                    int answer = 0;
                    // The computer's answer is the first cell, in row-major order, that differs
                    // from before.
                    while (before[answer / 3][answer % 3] == after[answer / 3][answer % 3])
                        answer++;
                    // O's win is checked before X's threat, so when the computer could both win
                    // and block it must have won. State 104 confirms the game ended as a
                    // player-two win.
                    if (threats(before, O) > 0) {
                        assertTrue(completes(before, answer / 3, answer % 3, O));
                        assertEquals(104, phone.game().board.getState());
                        won = true;
                    } else if (threats(before, X) > 0) {
                        assertTrue(completes(before, answer / 3, answer % 3, X));
                        blocked = true;
                    }
                }
            }
            assertTrue("skill " + skill + " won " + won + " blocked " + blocked, won && blocked);
        }
    }

    /**
     * Sets two-player mode, names the players A and B on the name-entry screen, then plays one
     * game that O wins and one tied game.
     */
    @Test
    public void twoPlayersWinForPlayerTwoThenTieWithNamesOnScores() throws Exception {
        phone = Phone.start();
        phone.openSettings(1, 0, 0);
        MenuScreen menu = phone.menu();
        // Row 1 edits player one: FIRE opens entry, FIRE adds the highlighted A, and RIGHT_SOFT
        // stores it.
        phone.toRow(1);
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        phone.press(Phone.RIGHT_SOFT);
        // Row 4 edits player two: '6' moves the highlight one letter on, so FIRE adds B.
        phone.toRow(4);
        phone.press(Phone.FIRE);
        phone.press('6');
        phone.press(Phone.FIRE);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("Name: B", menu.items[4]);
        // RIGHT_SOFT on the settings screen starts the game.
        phone.press(Phone.RIGHT_SOFT);

        TicTacToeScreen game = phone.game();
        assertSame(game, phone.scene());
        assertEquals("A", game.playerOneName);
        assertEquals("B", game.playerTwoName);
        // X lands on 0, 1, 8 and O on 3, 4, 5, so the sixth tap completes O's middle row: a
        // player-two win, state 104.
        int[] win = { 0, 3, 1, 4, 8, 5 };
        for (int i = 0; i < win.length; i++)
            phone.tapCell(win[i] / 3, win[i] % 3);
        assertEquals(104, game.board.getState());
        assertNotNull(game.board.findWinningLine(O));
        assertEquals("001", game.playerTwoWinsText);
        assertEquals("000", game.playerOneWinsText);

        // After a finished game, RIGHT_SOFT starts a new one in state 101 and keeps the scores.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(101, game.board.getState());
        // Ends with X on 0, 2, 3, 7, 8 and O on 1, 4, 5, 6, with no line complete for either side,
        // so the ninth move gives state 102.
        int[] tie = { 0, 1, 2, 4, 3, 6, 7, 5, 8 };
        for (int i = 0; i < tie.length; i++)
            phone.play(tie[i] / 3, tie[i] % 3);
        assertEquals(102, game.board.getState());
        assertEquals("001", game.tiesText);

        // The scores screen reached from the in-game menu lists both entered names.
        phone.press(Phone.LEFT_SOFT);
        phone.down(2);
        phone.press(Phone.FIRE);
        assertEquals("Player 1 - A", menu.items[1]);
        assertEquals("Player 2 - B", menu.items[2]);
    }

    /**
     * newGame's third argument set to 1 gives the first move to the other side, which then plays
     * X.
     */
    @Test
    public void computerOrPlayerTwoMovesFirstWhenChosen() throws Exception {
        phone = Phone.start();
        // The computer moves at once, so one X is already placed and O, the player, is to move.
        phone.newGame(0, 1, 1);
        GameState storage = phone.game().storage;
        assertEquals(X, storage.getPlayer2());
        assertEquals(1, phone.count(X));
        assertEquals(O, storage.getCurrentPlayer());

        // In two-player mode nothing is placed until player two, holding X, moves. storage was
        // taken from the first game, so these checks rely on the same GameState object being kept.
        phone.newGame(1, 0, 1);
        assertEquals(0, phone.count(X));
        assertEquals(X, storage.getPlayer2());
        assertEquals(X, storage.getCurrentPlayer());
    }

    /**
     * Two-player game with X on the centre and O to move: FIRE and a tap on the taken centre must
     * leave both the board and the turn unchanged, while a tap on a free cell places O.
     */
    @Test
    public void tapAndFireOnATakenCellChangeNothing() throws Exception {
        phone = Phone.start();
        phone.newGame(1, 0, 0);
        phone.play(1, 1);
        int[][] board = phone.cells();
        phone.press(Phone.FIRE);
        phone.tapCell(1, 1);
        assertArrayEquals(board, phone.cells());
        assertEquals(O, phone.game().storage.getCurrentPlayer());
        phone.tapCell(0, 0);
        assertEquals(O, phone.game().board.getCell(0, 0));
    }

    @Test
    public void menuInAGameThenContinueBringsTheSameBoard() throws Exception {
        phone = Phone.start();
        phone.newGame(0, 2, 0);
        phone.play(0, 0);
        int[][] board = phone.cells();
        // LEFT_SOFT opens menu 1 over the game. down(1) and FIRE must bring back the same screen
        // with the same board and X to move, so the computer made no extra move.
        phone.press(Phone.LEFT_SOFT);
        assertEquals(1, phone.menu().menuId);
        assertNotNull(phone.menu().items[1]);
        phone.down(1);
        phone.press(Phone.FIRE);
        assertSame(phone.game(), phone.scene());
        assertArrayEquals(board, phone.cells());
        assertEquals(X, phone.game().storage.getCurrentPlayer());
    }

    @Test
    public void exitInAGameThenNoGoesOn() throws Exception {
        phone = Phone.start();
        phone.newGame(1, 0, 0);
        phone.play(0, 0);
        // RIGHT_SOFT in a game opens menu 6; LEFT_SOFT answers no, and play carries on with O to
        // move.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(6, phone.menu().menuId);
        phone.press(Phone.LEFT_SOFT);
        assertSame(phone.game(), phone.scene());
        phone.play(2, 2);
        assertEquals(O, phone.game().board.getCell(2, 2));
        assertEquals(X, phone.game().board.getCell(0, 0));
    }
}

/*
 * Chooses a move for the computer on a shared Board. takeTurn lists the free cells in row-major
 * order and dispatches on the skill read from the GameOptions given through setOptions. The three
 * strategies pick at random; or try to win, then block, then pick at random; or do the same but
 * then prefer the centre, an edge reply to a corner, a corner, then an edge. The chosen cell is
 * left in moveRow and moveCol for the caller to read through the getters, and takeTurn never plays
 * it on the board itself.
 */
package com.renvovia.noughts;

import java.util.Random;
import java.util.Vector;

/**
 * Encapsulates the Computer Controlled Player.
 */
public final class ComputerPlayer {

  protected Board board;
  protected GameOptions options;

  /**
   * Hold the last chosen cell, or -1 before any turn.
   */
  protected int moveRow;
  protected int moveCol;

  /**
   * The same eight rows, columns and diagonals that Board uses for its win test.
   */
  protected Vector lines;
  /**
   * Index 0 is the centre; in playHard, corner i (1 to 4) is paired with edgeCells[i-1], so (0,0)
   * pairs with (1,2) and (2,2) pairs with (1,0).
   */
  protected int[][] cornerCells;
  protected int[][] edgeCells;
  /**
   * Reused across turns, so playHard empties it before each use.
   */
  protected Vector candidates;

  protected static final Random RANDOM = new Random(System.currentTimeMillis());

  // _____________________________________________________________________________
  public ComputerPlayer(Board board) {
    this.board = board;

    lines = new Vector();
    lines.addElement(new int[][] { {0,0} , {0,1} , {0,2} });
    lines.addElement(new int[][] { {1,0} , {1,1} , {1,2} });
    lines.addElement(new int[][] { {2,0} , {2,1} , {2,2} });
    lines.addElement(new int[][] { {0,0} , {1,0} , {2,0} });
    lines.addElement(new int[][] { {0,1} , {1,1} , {2,1} });
    lines.addElement(new int[][] { {0,2} , {1,2} , {2,2} });
    lines.addElement(new int[][] { {0,0} , {1,1} , {2,2} });
    lines.addElement(new int[][] { {0,2} , {1,1} , {2,0} });

    // centre first, then the four corners
    cornerCells = new int[][] { { 1, 1 } , { 0, 0 } , { 0, 2 } , { 2, 0 } , { 2, 2 } };

    edgeCells = new int[][] { { 1, 2} , { 2, 1} , { 0, 1} , { 1, 0} };

    candidates = new Vector();

    resetMove();
  }

  // _____________________________________________________________________________
  public final void setOptions(GameOptions options) {
    this.options = options;
  }

  // _____________________________________________________________________________
  private void resetMove() {
    moveRow = -1;
    moveCol = -1;
  }

  // _____________________________________________________________________________
  public final int getMoveRow() {
    return moveRow;
  }

  // _____________________________________________________________________________
  public final int getMoveCol() {
    return moveCol;
  }

  // _____________________________________________________________________________
  public final void takeTurn(int owner) {

    // Built fresh each turn, so it reflects the board as it stands; every strategy picks from it
    // or from a subset of it.
    Vector possible = new Vector();

    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        // -1 marks a free cell
        if (board.isCell(i, j, -1)) {
          possible.addElement(new int[] { i, j });
        }
      }
    }

    // options must have been set through setOptions first; skills 0, 1 and 2 line up with
    // SKILL_NAMES EASY, MEDIUM and HARD.
    switch (options.getSkill()) {
      case 0 : chooseRandom(possible); break;
      case 1 : playMedium(possible, owner); break;
      case 2 : playHard(possible, owner); break;
      default :
        throw new RuntimeException(
          "Invalid CPU skill: '" + options.getSkill() + "'.");
    }

  }

  // _____________________________________________________________________________
  private void chooseRandom(Vector possible) {
    // Needs a non-empty vector, because randomIndex(0) takes a modulo by zero and throws
    // ArithmeticException.
    int[] cell = 
      (int[])possible.elementAt(
        randomIndex(possible.size()));
    moveRow = cell[0];
    moveCol = cell[1];
  }

  // _____________________________________________________________________________
  private static boolean sameCell(int[] a, int[] b) {
    if (a[0] == b[0] && a[1] == b[1]) {
      return true;
    }
    return false;
  }

  // _____________________________________________________________________________
  private boolean isCellOwnedBy(int[] cell, int owner) {
    return board.isCell(cell[0], cell[1], owner);
  }

  // _____________________________________________________________________________
  private boolean matchesLine(
    int[] cell, int[] a, int[] b, int[] c, int owner) {

    // cell must be one of the line's three cells, and the other two must both belong to owner;
    // with X at (0,0) and (0,2), cell (0,1) matches the top row for owner 88.
    if (sameCell(cell, a)) {
      if (isCellOwnedBy(b, owner) && isCellOwnedBy(c, owner)) {
        return true;
      }
    } else if (sameCell(cell, b)) {
      if (isCellOwnedBy(a, owner) && isCellOwnedBy(c, owner)) {
        return true;
      }
    } else if (sameCell(cell, c)) {
      if (isCellOwnedBy(a, owner) && isCellOwnedBy(b, owner)) {
        return true;
      }
    }

    return false;

  }

  // _____________________________________________________________________________
  private boolean wouldCompleteLine(int[] cell, int owner) {

    for (int i = 0; i < lines.size(); i++) {
      int[][] line = (int[][])lines.elementAt(i);
      if (matchesLine(cell, line[0], line[1], line[2], owner)) {
        return true;
      }
    }

    return false;
  }

  // _____________________________________________________________________________
  private static int opponentOf(int owner) {
    // 88 is 'X', 79 is 'O'
    if (owner == 88) {
      return 79;
    }
    // Any owner other than 88, including -1, maps to 88.
    return 88;
  }

  // _____________________________________________________________________________
  private boolean tryCompleteLine(Vector possible, int owner) {
      // Scans in row-major order, so when several cells would complete a line the first found is
      // chosen, e.g. (0,2) before (2,0).
      for (int i = 0; i < possible.size(); i++) {
        int[] cell = (int[])possible.elementAt(i);
        if (wouldCompleteLine(cell, owner)) {
          moveRow = cell[0];
          moveCol = cell[1];
          return true;
        }
      }
      return false;
  }

  // _____________________________________________________________________________
  private void playMedium(Vector possible, int owner) {

    // Winning is tried before blocking; only if neither applies is the move random.
    if (tryCompleteLine(possible, owner)) {
      return;
    }

    if (tryCompleteLine(possible, opponentOf(owner))) {
      return;
    }

    chooseRandom(possible);
  }

  // _____________________________________________________________________________
  private void playHard(Vector possible, int owner) {

    candidates.removeAllElements();

    int opponent = opponentOf(owner);

    // check if you may win in the next move ...
    if (tryCompleteLine(possible, owner)) {
      return;
    }

    // then check if you have to block ...
    if (tryCompleteLine(possible, opponent)) {
      return;
    }

    // if centre cell is free, take it ...
    if (isCellOwnedBy(cornerCells[0], -1)) {
      moveRow = cornerCells[0][0];
      moveCol = cornerCells[0][1];
      return;
    }

    // with three cells taken, answer an opponent corner with its paired edge cell
    if (possible.size() == 6) {
      // Reached only when three cells are taken; starting at 1 skips the centre, and the first
      // corner in list order that the opponent holds, with its paired edge free, decides the
      // reply.
      for (int i = 1; i < cornerCells.length; i++) {
        if (
          isCellOwnedBy(cornerCells[i], opponent) && 
          isCellOwnedBy(edgeCells[i - 1], -1)) {
          moveRow = edgeCells[i - 1][0];
          moveCol = edgeCells[i - 1][1];
          return;
        }
      }
    }

    // The centre is taken by this point, so only free corners are collected; edges are considered
    // only when no corner is free, and the pick among candidates is random.
    for (int i = 0; i < cornerCells.length; i++) {
      if (isCellOwnedBy(cornerCells[i], -1)) {
        candidates.addElement(new int[] { cornerCells[i][0], cornerCells[i][1] });
      }
    }
    if (candidates.size() == 0) {
      for (int i = 0; i < edgeCells.length; i++) {
        if (isCellOwnedBy(edgeCells[i], -1)) {
          candidates.addElement(new int[] { edgeCells[i][0], edgeCells[i][1] });
        }
      }
    }
    if (candidates.size() > 0) {
      chooseRandom(candidates);
      return;
    }

    chooseRandom(possible);
  }

  // _____________________________________________________________________________
  private static int randomIndex(int range) {
    // Shifting left and then unsigned right clears the sign bit, so the value is non-negative
    // before the modulo; e.g. -1 becomes 2147483647, and 2147483647 % 3 gives 1.
    return (RANDOM.nextInt() << 1 >>> 1) % range;
  }

}

/*
 * Holds a three-by-three grid of owner codes, with -1 meaning free, plus a status code. play
 * checks that the target cell is in range and free, stores the owner, then calls updateState.
 * updateState looks for three matching cells on any of the eight fixed lines and, failing that,
 * for a full grid. A new board's cells are zero, not -1, so clearCells or reset must run before
 * the first play, or every cell is rejected as taken.
 */
package com.renvovia.noughts;

import java.util.Vector;

/**
 * Data structure for maintaining game board state.
 */
public final class Board {

  protected int[][] cells;
  /**
   * Each element is an int[3][2] of {row,col} pairs: three rows, then three columns, then two
   * diagonals, which is the order findWinningLine searches.
   */
  protected Vector winningLines;
  protected int state;

  // _____________________________________________________________________________
  public Board() {
    init();
  }

  // _____________________________________________________________________________
  private void init() {

    // ready
    state = 100;

    cells = new int[3][3];

    winningLines = new Vector();
    winningLines.addElement(new int[][] { {0,0} , {0,1} , {0,2} });
    winningLines.addElement(new int[][] { {1,0} , {1,1} , {1,2} });
    winningLines.addElement(new int[][] { {2,0} , {2,1} , {2,2} });
    winningLines.addElement(new int[][] { {0,0} , {1,0} , {2,0} });
    winningLines.addElement(new int[][] { {0,1} , {1,1} , {2,1} });
    winningLines.addElement(new int[][] { {0,2} , {1,2} , {2,2} });
    winningLines.addElement(new int[][] { {0,0} , {1,1} , {2,2} });
    winningLines.addElement(new int[][] { {0,2} , {1,1} , {2,0} });

  }

  // _____________________________________________________________________________
  public final void clearCells() {
    // Same loop as reset; the two differ only in the status code they leave behind.
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        // -1 marks a free cell
        setCell(i, j, -1);
      }
    }
    // cleared
    state = 101;
  }

  // _____________________________________________________________________________
  public final void reset() {
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        setCell(i, j, -1);
      }
    }
    // ready
    state = 100;
  }

  // _____________________________________________________________________________
  public final void setCell(int row, int col, int owner) {
    cells[row][col] = owner;
  }

  // _____________________________________________________________________________
  public final int getCell(int row, int col) {
    return cells[row][col];
  }

  // _____________________________________________________________________________
  public final boolean isCell(int row, int col, int owner) {
    if (cells[row][col] == owner) {
      return true;
    }
    return false;
  }

  // _____________________________________________________________________________
  private boolean isLineOwnedBy(int[][] line, int owner) {
    // All three cells must match owner, so a line with a free cell or a mixed cell gives false.
    boolean ownedByPlayer = true;
    for (int i = 0; i < 3; i++) {
      if (!isCell(line[i][0], line[i][1], owner)) {
        ownedByPlayer = false;
        break;
      } 
    }
    return ownedByPlayer;
  }

  // _____________________________________________________________________________
  private boolean isFull() {
    boolean full = true;
    // The labelled break leaves both loops at the first free cell.
    outerloop :
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        if (isCell(i, j, -1)) {
          full = false;
          break outerloop;
        }
      }
    }
    return full;
  }

  // _____________________________________________________________________________
  private boolean hasWinningLine(int owner) {
    boolean result = false;
    for (int i = 0; i < winningLines.size(); i++) {
      if (isLineOwnedBy((int[][])winningLines.elementAt(i), owner)) {
        result = true;
        break;
      }
    }
    return result;
  }

  // _____________________________________________________________________________
  public final int[][] findWinningLine(int owner) {
    // Returns the first matching line in list order, or null if owner holds none; the array
    // returned is the stored element itself.
    int[][] result = null;
    for (int i = 0; i < winningLines.size(); i++) {
      int[][] line = (int[][])winningLines.elementAt(i);
      if (isLineOwnedBy(line, owner)) {
        result = line;
        break;
      }
    }
    return result;
  }

  // _____________________________________________________________________________
  private void checkCellFree(int row, int col) {
    // Range is tested first, so (3,0) fails with the Out Of Bounds message rather than an array
    // index exception from isCell.
    if (row < 0 || row > 2 || col < 0 || col > 2) {
      throw new RuntimeException(
          "Cell Co-ordinates (" + row + "," + col + ") Out Of Bounds.");
    }
    if (!isCell(row, col, -1)) {
      throw new RuntimeException(
          "Cell Co-ordinates (" + row + "," + col + ") Not Free.");
    }
  }

  // _____________________________________________________________________________
  public final void play(int row, int col, int owner) {
    // The check throws before anything is written, so a rejected move leaves cells and state as
    // they were.
    checkCellFree(row, col);
    setCell(row, col, owner);
    updateState();
  }

  // _____________________________________________________________________________
  public final int getState() {
    return state;
  }

  // _____________________________________________________________________________
  public final boolean isOver() {
    if (
      state == 103 || 
      state == 104 || 
      state == 102) {
      return true;
    }
    return false;
  }

  // _____________________________________________________________________________
  public final void updateState() {

    // 88 is 'X', 79 is 'O'; 103/104 mark their wins, 102 a tie
    if (hasWinningLine(88)) {
      // X is tested before O, so a grid where both own a line reports 103.
      state = 103;
    } else if (hasWinningLine(79)) {
      state = 104;
    } else if (isFull()) {
      // If nobody has won and a free cell remains, no branch runs and state keeps its old value,
      // such as 100.
      state= 102;
    }

  }

}

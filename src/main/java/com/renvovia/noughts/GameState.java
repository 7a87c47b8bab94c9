/*
 * Holds a snapshot of a game in progress and saves it as one record: a saved flag, the current
 * player, the two player codes, a status code and the nine cells. Callers copy values in through
 * the setters before saving and read them back after loading. writeRecord and readRecord move the
 * fields as ints in one fixed order, with the grid row by row, so the two methods must stay in
 * step. initDefaults sets hasSaved to false and every int to -1, the same value Board uses for a
 * free cell.
 */
package com.renvovia.noughts;

import com.renvovia.engine.PersistentStore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Data structure for maintaining game state.
 */
public final class GameState extends PersistentStore {

  /**
   * Written as 1 or 0; any non-zero int reads back as true.
   */
  protected boolean hasSaved;

  protected int currentPlayer;
  protected int player1;
  protected int player2;

  /**
   * Indexed [row][col], the same layout as Board's cells.
   */
  protected int[][] grid;
  protected int logicState;

  // _____________________________________________________________________________
  public GameState() {
    super("xnogamestate");
    recordSize = 36;
    grid = new int[3][3];
  }

  // _____________________________________________________________________________
  public final void setHasSaved(boolean hasSaved) {
    this.hasSaved = hasSaved;
  }

  // _____________________________________________________________________________
  public final void setCurrentPlayer(int currentPlayer) {
    this.currentPlayer = currentPlayer;
  }

  // _____________________________________________________________________________
  public final int getCurrentPlayer() {
    return currentPlayer;
  }

  // _____________________________________________________________________________
  public final void setPlayer1(int player1) {
    this.player1 = player1;
  }

  // _____________________________________________________________________________
  public final int getPlayer1() {
    return player1;
  }

  // _____________________________________________________________________________
  public final void setPlayer2(int player2) {
    this.player2 = player2;
  }

  // _____________________________________________________________________________
  public final int getPlayer2() {
    return player2;
  }

  // _____________________________________________________________________________
  public final void setCell(int row, int col, int value) {
    // There is no range check, so a row or col outside 0 to 2 throws
    // ArrayIndexOutOfBoundsException.
    grid[row][col] = value;
  }

  // _____________________________________________________________________________
  public final int getCell(int row, int col) {
    return grid[row][col];
  }

  // _____________________________________________________________________________
  public final void setLogicState(int logicState) {
    this.logicState = logicState;
  }

  // _____________________________________________________________________________
  public final int getLogicState() {
    return logicState;
  }

  // _____________________________________________________________________________
  public final void initDefaults() {

    recordCount = 1;

    hasSaved = false;
    // Every int field starts at -1, so an untouched grid reads as all free under Board's
    // convention.
    currentPlayer = -1;
    player1 = -1;
    player2 = -1;
    logicState = -1;
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        grid[i][j] = -1;
      }
    }

  }

  // _____________________________________________________________________________
  public final void readRecord(DataInputStream dis)
    throws IOException {

    hasSaved = (dis.readInt() != 0);
    currentPlayer = dis.readInt();
    player1 = dis.readInt();
    player2 = dis.readInt();
    logicState = dis.readInt();
    // Row-major order, so the first three ints after logicState are row 0.
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        grid[i][j] = dis.readInt();
      }
    }

  }

  // _____________________________________________________________________________
  public final void writeRecord(DataOutputStream dos)
    throws IOException {

    if (hasSaved) {
      dos.writeInt(1);
    } else {
      dos.writeInt(0);
    }

    dos.writeInt(currentPlayer);
    dos.writeInt(player1);
    dos.writeInt(player2);
    dos.writeInt(logicState);
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        dos.writeInt(grid[i][j]);
      }
    }
  }

  // _____________________________________________________________________________
  public final String toString() {
    StringBuffer result = new StringBuffer();
    result.append("hasSaved: " + hasSaved);
    result.append(" currentPlayer: " + currentPlayer);
    result.append(" player1: " + player1);
    result.append(" player2: " + player2);
    result.append(" logicState: " + logicState);
    result.append(" grid: ");
    // Cells are appended with no separator, so a default grid prints as nine -1 values run
    // together: -1-1-1-1-1-1-1-1-1.
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        result.append(grid[i][j]);
      }
    }
    return result.toString();
  }

}

/*
 * Keeps running counts of each player's wins and of ties, saved as one record of three ints.
 * writeRecord and readRecord both use the order player one wins, player two wins, ties.
 * initDefaults sets all three counts to zero.
 */
package com.renvovia.noughts;

import com.renvovia.engine.PersistentStore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Data structure for maintaining game wins and ties score.
 */
public final class Score extends PersistentStore {

  protected int playerOneWins;
  protected int playerTwoWins;
  protected int ties;

  // _____________________________________________________________________________
  public Score() {
    super("xnoscore");
  }

  // _____________________________________________________________________________
  public final void initDefaults() {

    recordCount = 1;

    playerOneWins = 0;
    playerTwoWins = 0;
    ties = 0;

  }

  // _____________________________________________________________________________
  public final void readRecord(DataInputStream dis)
    throws IOException {

    // Must read in the same order that writeRecord writes.
    playerOneWins = dis.readInt();
    playerTwoWins = dis.readInt();
    ties = dis.readInt();

  }

  // _____________________________________________________________________________
  public final void writeRecord(DataOutputStream dos)
    throws IOException {

    dos.writeInt(playerOneWins);
    dos.writeInt(playerTwoWins);
    dos.writeInt(ties);

  }

  // _____________________________________________________________________________
  public final String toString() {
    StringBuffer result = new StringBuffer();
    result.append("1UP: " + playerOneWins + "  ");
    // The display puts ties between the two players, unlike the stored order, where ties come
    // last.
    result.append("Ties: " + ties + "  ");
    result.append("2UP: " + playerTwoWins);
    return result.toString();
  }

}

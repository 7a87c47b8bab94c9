/*
 * Holds the game settings and saves them as one record through the PersistentStore hooks
 * readRecord and writeRecord. writeRecord emits five ints (sound as 1 or 0, players, skill,
 * firstPlayer, network) and then each name as exactly five bytes. readRecord reads the same fields
 * back in the same order, so a change to either method must be mirrored in the other. initDefaults
 * sets a single record of defaults, and ComputerPlayer reads skill through getSkill to choose its
 * strategy.
 */
package com.renvovia.noughts;

import com.renvovia.engine.PersistentStore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Data structure for maintaining game options.
 */
public final class GameOptions extends PersistentStore {

  protected int players;
  protected String player1Name;
  protected String player2Name;
  protected int firstPlayer;
  protected int skill;
  protected int network;
  protected boolean sound;

  // _____________________________________________________________________________
  public GameOptions() {
    super("xnooptions");
    // Sound starts off here, while initDefaults turns it on.
    sound = false;
    recordSize = 24;
  }

  // _____________________________________________________________________________
  public final void setPlayers(int players) {
    this.players = players;
  }

  // _____________________________________________________________________________
  public final int getSkill() {
    return skill;
  }

  // _____________________________________________________________________________
  public final void setSound(boolean sound) {
    this.sound = sound;
  }

  // _____________________________________________________________________________
  public final void setPlayer1Name(String name) {
    player1Name = name;
  }

  // _____________________________________________________________________________
  public final void setPlayer2Name(String name) {
    player2Name = name;
  }

  // _____________________________________________________________________________
  public final void setFirstPlayer(int firstPlayer) {
    this.firstPlayer = firstPlayer;
  }

  // _____________________________________________________________________________
  public final boolean isSound() {
    return sound;
  }

  // _____________________________________________________________________________
  public final void setSkill(int skill) {
    this.skill = skill;
  }

  // _____________________________________________________________________________
  public static final String[] SKILL_NAMES = new String[] { "EASY", "MEDIUM", "HARD" };

  // _____________________________________________________________________________
  private static String skillName(int skill) {
    // Any skill outside 0 to 2 makes this throw ArrayIndexOutOfBoundsException, and toString with
    // it.
    return SKILL_NAMES[skill];
  }

  // _____________________________________________________________________________
  public final void initDefaults() {

    // recordCount is inherited from PersistentStore; the defaults describe one record.
    recordCount = 1;

    sound = true;
    players = 0;
    skill = 1;
    firstPlayer = 0;
    player1Name = "1UP";
    player2Name = "2UP";
    network = 0;

  }

  // _____________________________________________________________________________
  public final void readRecord(DataInputStream dis)
    throws IOException {

    sound = (dis.readInt() != 0);
    players = dis.readInt();
    skill = dis.readInt();
    firstPlayer = dis.readInt();
    network = dis.readInt();

    // Exactly five bytes are taken per name, as writeRecord writes them.
    byte[] player1NameBytes = new byte[5];
    dis.read(player1NameBytes);
    // trim strips the padding that writeRecord adds, so "1UP", stored as "1UP" followed by two
    // spaces, reads back as "1UP".
    player1Name = new String(player1NameBytes).trim();

    byte[] player2NameBytes = new byte[5];
    dis.read(player2NameBytes);
    player2Name = new String(player2NameBytes).trim();

  }

  // _____________________________________________________________________________
  public final void writeRecord(DataOutputStream dos)
    throws IOException {

    // The boolean is stored as an int, and readRecord treats any non-zero value as true.
    if (sound) {
      dos.writeInt(1);
    } else {
      dos.writeInt(0);
    }

    dos.writeInt(players);
    dos.writeInt(skill);
    dos.writeInt(firstPlayer);
    dos.writeInt(network);

    // names are padded with spaces, or cut, to five bytes
    byte[] player1NameBytes = player1Name.getBytes();
    // Longer names are cut, so "PLAYER" is stored as "PLAYE"; once the length reaches five, the
    // loop below adds no spaces.
    dos.write(player1NameBytes, 0, Math.min(player1NameBytes.length, 5));
    // For "1UP" this writes two spaces, making five bytes in all.
    for (int i = player1NameBytes.length; i < 5; i++) {
      dos.write(' ');
    }

    byte[] player2NameBytes = player2Name.getBytes();
    dos.write(player2NameBytes, 0, Math.min(player2NameBytes.length, 5));
    for (int i = player2NameBytes.length; i < 5; i++) {
      dos.write(' ');
    }
  }

  // _____________________________________________________________________________
  public final String toString() {
    StringBuffer result = new StringBuffer();
    result.append("sound: " + sound + "  ");
    result.append("players: " + players + "  ");
    result.append("skill: " + skill + " " + skillName(skill) + " ");
    result.append("firstPlayer: " + firstPlayer + " ");
    result.append("network: " + network + " ");
    result.append("player1Name: " + player1Name + " ");
    result.append("player2Name: " + player2Name);
    return result.toString();
  }

}

package com.renvovia.noughts;

import com.renvovia.engine.EngineMidlet;

/**
 * The MIDlet the host starts. Builds the play screen and the menu once the engine has loaded its
 * texts, loads the stores, and saves them again when the MIDlet ends.
 */
public final class XnOMidlet extends EngineMidlet {

    // ---- game classes ----
    public TicTacToeScreen game;
    public MenuScreen menu;

    /**
     * The play screen comes first, because the menu reads it in its constructor.
     */
    protected void loadResources() {
        super.loadResources();
        game = new TicTacToeScreen(this);
        spinner.setPercent(50);
        menu = new MenuScreen(this);
        spinner.setPercent(70);
        game.settings.openAndLoad();
        game.score.openAndLoad();
        game.storage.openAndLoad();
        game.updateScores();
        spinner.setPercent(90);
    }

    /**
     * Runs once the splash has been shown long enough: asks whether to play with sound.
     */
    public void onReady() {
        game.showMenu(9);
    }

    /**
     * Saves options, scores and a game in progress once, however often the host or exit calls
     * this.
     */
    public void destroyApp(boolean unconditional) {
        if (game != null) {
            game.saveAndClose();
            game = null;
        }
        super.destroyApp(unconditional);
    }
}

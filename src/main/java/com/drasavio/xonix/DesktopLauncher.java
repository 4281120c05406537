/*
 * Builds an LWJGL3 window configuration and starts the desktop application with a Xonix that
 * reports ad banner changes to a ConsoleAdListener.
 */
package com.drasavio.xonix;

import ads.ConsoleAdListener;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game in an 800 × 480 desktop window.
 */
public class DesktopLauncher {

    /**
     * Opens the window and runs Xonix with the console ad banner stand-in.
     */
    public static void main(String[] args){
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(800, 480);
        config.setTitle("Xonix");
        // The Lwjgl3Application constructor runs the game loop itself and returns only once the
        // window closes, so any code placed after it in main would run at shutdown.
        new Lwjgl3Application(new Xonix(new ConsoleAdListener()), config);
    }
}

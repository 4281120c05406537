package ads;

/**
 * Shows or hides the ad banner of the platform that hosts the game.
 */
public interface AdListener {

    /**
     * Shows the banner when visible is true, hides it otherwise.
     */
    void setAdVisible(boolean visible);
}

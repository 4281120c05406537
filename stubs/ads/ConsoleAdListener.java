// Stand-in for the ad banner service: the real banner comes from a mobile ad service, which is
// not rebuilt here. It only prints what the banner would do.
package ads;

/**
 * Prints one line to standard output for each banner change.
 */
public class ConsoleAdListener implements AdListener {

    /**
     * Prints "ad banner shown" or "ad banner hidden".
     */
    @Override
    public void setAdVisible(boolean visible){
        if(visible){
            System.out.println("ad banner shown");
        }else{
            System.out.println("ad banner hidden");
        }
    }
}

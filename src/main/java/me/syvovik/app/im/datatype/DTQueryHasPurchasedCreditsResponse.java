package me.syvovik.app.im.datatype;

/**
 * Whether the user has bought credits.
 */
public class DTQueryHasPurchasedCreditsResponse extends DTRestCallBase {

    public boolean hasPurchased;

    @Override
    public String toString() {
        return "DTQueryHasPurchasedCreditsResponse{" + "hasPurchased=" + hasPurchased
                + "}" + " " + super.toString();
    }
}

/*
 * Stores, for each highlight kind (name or phone), a list of character positions, and turns a
 * string plus those positions into a SpannableStringBuilder with each listed character drawn in
 * the shared highlight colour. Callers store positions with setHilightLetters, and getHilightText
 * later looks them up by kind, so the kind used when reading must match the one used when storing.
 */
package me.elrania.app.im.entity;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import me.elrania.app.im.manager.DTApplication;
import app.resources.R;

public class HilightType implements Serializable {

    /**
     * Read once, when the class is first loaded, from the application's resources through
     * DTApplication.getInstance().
     */
    public static int HILIGHT_COLOT = DTApplication.getInstance().getResources().getColor(R.color.orange);
    public static final byte HILIGHT_NAME = 0x01;
    public static final byte HILIGHT_PHONE = 0x02;
    
    /**
     * Bit flags: addHilightType ORs kinds in, so adding HILIGHT_PHONE to the default gives 0x03.
     * The constructors and setHilightLetters leave this field unchanged.
     */
    private byte mHilightType = HILIGHT_NAME;//default is name hilight.
    /**
     * Created lazily by setHilightLetters. Storing a second list under the same kind replaces the
     * first.
     */
    private Hashtable<Byte, ArrayList<Integer>> mHilightLetters = null;
        
    public HilightType() {
    }

    public HilightType(ArrayList<Integer> hilightLetters) {
        setHilightLetters(HILIGHT_NAME, hilightLetters);
    }
    
    public HilightType(byte hintType, ArrayList<Integer> hilightLetters) {
        setHilightLetters(hintType, hilightLetters);
    }
    
    public static SpannableStringBuilder getHilightText(String name, HilightType hint) {
        return getHilightText(name, HILIGHT_NAME, hint);
    }
    
    public static SpannableStringBuilder getHilightText(String name,byte hintType, HilightType hint) {
        
        SpannableStringBuilder ssb = null;
        ArrayList<Integer> hilightLetters = null;
        int position = 0;

        // Each stored position p colours the single character from p to p+1, so for the name
        // "Alice" and positions [0, 2] the "A" and the "i" are coloured. The hint must hold a list
        // for hintType, and a position outside the string makes setSpan throw
        // IndexOutOfBoundsException.
        ssb = new SpannableStringBuilder(name);
        hilightLetters = hint.getHilightLetters(hintType);
                
        for (Integer item : hilightLetters) {
            position = item.intValue();
            ssb.setSpan(new ForegroundColorSpan(HILIGHT_COLOT), position, position + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        
        return ssb;
    }
    
    public byte getHilightType() {
        return mHilightType;
    }

    public void addHilightType(byte hiLightType) {
        this.mHilightType |= hiLightType;
    }
    
    public void setHilightLetters(byte hiLightType, ArrayList<Integer> letters) {
        if(mHilightLetters == null) {
            mHilightLetters = new Hashtable<Byte, ArrayList<Integer>>();
        }
        
        mHilightLetters.put(hiLightType, letters);
    }
    
    public ArrayList<Integer> getHilightLetters(byte hiLightType) {
        return mHilightLetters.get(hiLightType);
    }

}

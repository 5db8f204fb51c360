package me.elrania.app.im.datatype;

import java.util.Arrays;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTCheckBLADTypesResponse extends DTRestCallBase {
    /** the ad types not to show */
    public int[] blackAdTypes;

    public String toString() {
        return super.toString() + " blackAdTypes=" + Arrays.toString(blackAdTypes);
    }
}

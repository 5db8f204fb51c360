/*
 * Holds one country's name, code, G20 flag and highlight type, and gives a shallow copy through
 * clone, so the copy shares the same hilightType reference.
 */
package me.elrania.app.im.datatype;

import me.elrania.app.im.entity.HilightType;

public class DTCountryCode implements Cloneable {
    public String countryName;
    public String countryCode;
    public boolean isG20;
    public HilightType hilightType;


    @Override
    public Object clone()  {
        DTCountryCode stu = null;
        try{
            stu = (DTCountryCode)super.clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return stu;
    }
}

package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTInteTopupGetProductListResponse extends DTRestCallBase {
    public ArrayList<InteTopupProduct> productList;

    public String toString() {
        return super.toString() + " productList=" + (productList == null ? "null" : String.valueOf(productList.size()));
    }
}

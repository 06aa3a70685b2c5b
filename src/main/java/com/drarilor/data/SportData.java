package com.drarilor.data;

import java.util.ArrayList;

/**
 * Holds a label and a lazily created list of SportDateData. setData replaces the list outright,
 * and it may set null.
 */
public class SportData {

    private String label ;
    private ArrayList<SportDateData> data ;

    public SportData(String label){
        this.label = label ;
    }


    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ArrayList<SportDateData> getData() {
        return data;
    }

    public void setData(ArrayList<SportDateData> data) {
        this.data = data;
    }

    /**
     * When the list is null, including after setData(null), a new one is created before the
     * append.
     */
    public void setSportDateData(SportDateData data1){

        if(data==null)
            data = new ArrayList<>() ;
        data.add(data1) ;
    }




}

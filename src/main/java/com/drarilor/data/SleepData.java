package com.drarilor.data;

import java.util.ArrayList;

/**
 * Holds a label and a list of SleepDateData, created only when the first append arrives.
 */
public class SleepData {
    private String label ;
    private ArrayList<SleepDateData> datas ;

    public SleepData(String label){
        this.label = label ;
    }


    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ArrayList<SleepDateData> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<SleepDateData> datas) {
        this.datas = datas;
    }

    /**
     * Creates the list on first use and then appends, so null entries are accepted.
     */
    public void setSleepDateData(SleepDateData data){
        if(datas==null){
            datas = new ArrayList<>() ;

        }

        datas.add(data) ;
    }

    /**
     * Appends each element of sData in order. A null sData adds nothing but still leaves the list
     * created and empty.
     */
    public void setSleepDateData(ArrayList<SleepDateData> sData){
        if(datas==null){
            datas = new ArrayList<>() ;
        }

        if(sData!=null){
            for(int i=0;i<sData.size();i++){
                datas.add(sData.get(i)) ;
            }
        }
    }
}

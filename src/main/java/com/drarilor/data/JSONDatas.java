/*
 * Pairs two SportData holders, one for sport records and one for sleep records. The sleep field
 * also uses the SportData type, not SleepData.
 */
package com.drarilor.data;

public class JSONDatas {
    private SportData sportData ;
    private SportData sleepData ;

    public SportData getSportData() {
        return sportData;
    }

    public void setSportData(SportData sportData) {
        this.sportData = sportData;
    }

    public SportData getSleepData() {
        return sleepData;
    }

    public void setSleepData(SportData sleepData) {
        this.sleepData = sleepData;
    }



}

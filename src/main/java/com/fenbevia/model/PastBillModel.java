/*
 * Plain data holder for one past bill record: the billed period's start and end dates, month,
 * year, a full date text, consumption and net amount. Every field is a String with a matching
 * getter and setter. There is no parsing or validation, so callers format and convert the values
 * themselves. Fields stay null until their setter is called.
 */
package com.fenbevia.model;

public class PastBillModel {


    private String TO_DATE, FROM_DATE, MONTH, YEAR, FULL_DATE, COMSUMPTION, NET_AMOUNT;

    public String getTO_DATE() {
        return TO_DATE;
    }

    public void setTO_DATE(String TO_DATE) {
        this.TO_DATE = TO_DATE;
    }

    public String getFROM_DATE() {
        return FROM_DATE;
    }

    public void setFROM_DATE(String FROM_DATE) {
        this.FROM_DATE = FROM_DATE;
    }

    public String getMONTH() {
        return MONTH;
    }

    public void setMONTH(String MONTH) {
        this.MONTH = MONTH;
    }

    public String getYEAR() {
        return YEAR;
    }

    public void setYEAR(String YEAR) {
        this.YEAR = YEAR;
    }


    public String getFULL_DATE() {
        return FULL_DATE;
    }

    public void setFULL_DATE(String FULL_DATE) {
        this.FULL_DATE = FULL_DATE;
    }

    public String getCOMSUMPTION() {
        return COMSUMPTION;
    }

    public void setCOMSUMPTION(String COMSUMPTION) {
        this.COMSUMPTION = COMSUMPTION;
    }

    public String getNET_AMOUNT() {
        return NET_AMOUNT;
    }

    public void setNET_AMOUNT(String NET_AMOUNT) {
        this.NET_AMOUNT = NET_AMOUNT;
    }
}

/*
 * Smaller accessor over the same fenbeVia preferences file that UtilsPref uses, exposing a subset
 * of its keys: terms URL and HTML, kWh, kW and power factor ints, sensor id, server time, event
 * JSON and login credentials. Its key strings match UtilsPref exactly, so the two classes share
 * values, and a write through one is visible to the other once committed. Each write uses a fresh
 * editor and commits synchronously. Missing keys read as an empty string, 0 or false.
 */
package com.fenbevia.utill;

import android.content.Context;
import android.content.SharedPreferences;

public class clsPref{
    
    Context     CONTEXT;
    SharedPreferences   PREFS;
    SharedPreferences.Editor PREFS_EDITOR ;
    
    /**
     * Precondition: a non-null context; otherwise the exception is swallowed and PREFS remains
     * null, so every accessor then throws.
     */
    public clsPref(Context context){
        try{
            this.CONTEXT    =   context;
            String _prefName ="fenbeVia";
            this.PREFS                  =   CONTEXT.getSharedPreferences(_prefName,Context.MODE_PRIVATE);
        }catch(Exception e){

        }
    }
    
    
    /*Set Value to shared preference*/
    private void putString(String key,String  value){
        this.PREFS_EDITOR                  =       this.PREFS.edit();
        this.PREFS_EDITOR.putString(key,value);
        this.PREFS_EDITOR.commit();
    }
    private String getString(String key){
        return PREFS.getString(key,"");
    }
    
    /*Set Value to shared preference*/
    private void putInteger(String key,Integer  value){
        this.PREFS_EDITOR                  =       this.PREFS.edit();
        this.PREFS_EDITOR.putInt(key, value);
        this.PREFS_EDITOR.commit();
    }
    private Integer getInteger(String key){
        // A missing integer key reads as 0, the same value a stored 0 yields.
        return  PREFS.getInt(key, 0);
    }

    private void putBoolean(String key, boolean value) {
        this.PREFS_EDITOR = this.PREFS.edit();
        this.PREFS_EDITOR.putBoolean(key, value);
        this.PREFS_EDITOR.commit();
    }

    private boolean getBoolean(String key) {
        return PREFS.getBoolean(key, false);
    }


    public void setTermsUrl(String url){
        putString("TERMS", url);
    }

    public String getTermsUrl(){

       return getString("TERMS");
    }

    
    public void setKWH(int kwh){
        putInteger("KWH", kwh);
    }

    public int getKWH(){

       return getInteger("KWH");
    }


    public void setKW(int kw){
        putInteger("KW", kw);
    }

    public int getKW(){

        return getInteger("KW");
    }


    public void setPF(int pf){
        putInteger("PF", pf);
    }

    public int getPF(){

       return getInteger("PF");
    }


    public void setSensorId(int sensorId){
        // Uses the same SENSORE_ID key as UtilsPref, so either class reads the id the other saved.
        putInteger("SENSORE_ID", sensorId);
    }

    public int getSensorId(){

        return getInteger("SENSORE_ID");
    }


    public void setServertTime(String time) {
        putString("TIME", time);
    }

    public String getServerTIme() {
        return getString("TIME");
    }


    public void setEventJson(String event) {
     putString("EVENT_TYPE", event);
    }

    public String getEventJson() {

       return getString("EVENT_TYPE");
    }




    public void setUser(String user) {
    putString("USER", user);
    }

    public String getUser() {

       return getString("USER");
    }


    public void setPassword(String pass) {
    putString("PASSWORD", pass);
    }

    public String getPassword() {

       return getString("PASSWORD");
    }


    public void setTermsHTML(String html){
        putString("HTML", html);
    }

    public String getTermsHTML(){

        return getString("HTML");
    }


    /**
     * Blanks only USER and PASSWORD by writing empty strings; other keys in the shared file,
     * including those only UtilsPref exposes, keep their values.
     */
    public void clearAll(){
        setPassword("");
        setUser("");
    }


}

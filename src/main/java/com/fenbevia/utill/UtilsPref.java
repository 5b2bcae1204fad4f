/*
 * Instance-based accessor for the fenbeVia preferences file. It stores meter readings and limits
 * as ints, plus server time, several JSON payloads, login credentials, terms content, contact and
 * location details, and an alert flag. Each public setter and getter pair maps to one fixed key
 * through private typed helpers. Each write opens a new editor and commits synchronously. clsPref
 * opens the same file with the same key strings, so a value written through either class is read
 * back by the other. Unset keys read as an empty string, 0 or false.
 */
package com.fenbevia.utill;

import android.content.Context;
import android.content.SharedPreferences;

public class UtilsPref{
    
    Context     CONTEXT;
    SharedPreferences   PREFS;
    SharedPreferences.Editor PREFS_EDITOR ;
    
    /**
     * Precondition: context must not be null. Any exception here is caught and leaves PREFS null,
     * after which every accessor throws a NullPointerException.
     */
    public UtilsPref(Context context){
        try{
            this.CONTEXT    =   context;
            String _prefName ="fenbeVia";
            this.PREFS                  =   CONTEXT.getSharedPreferences(_prefName,Context.MODE_PRIVATE);
        }catch(Exception e){

        }
    }
    
    
    /*Set Value to shared preference*/
    private void putString(String key,String  value){
        // A fresh editor is created for each write; the field keeps only the latest one and
        // carries no pending changes between calls.
        this.PREFS_EDITOR                  =       this.PREFS.edit();
        this.PREFS_EDITOR.putString(key,value);
        // commit() writes synchronously on the calling thread and returns only after the write
        // finishes.
        this.PREFS_EDITOR.commit();
    }
    private String getString(String key){
        // An empty string comes back both for a missing key and for one stored as empty, so the
        // two cannot be told apart.
        return PREFS.getString(key,"");
    }
    
    /*Set Value to shared preference*/
    private void putInteger(String key,Integer  value){
        this.PREFS_EDITOR                  =       this.PREFS.edit();
        // The Integer is unboxed here; every public setter passes a primitive int, so it is never
        // null on these paths.
        this.PREFS_EDITOR.putInt(key, value);
        this.PREFS_EDITOR.commit();
    }
    private Integer getInteger(String key){
        // A missing key reads as 0, which cannot be told apart from a stored 0; the public getters
        // unbox the result to int.
        return  PREFS.getInt(key, 0);
    }

    private void putBoolean(String key, boolean value) {
        this.PREFS_EDITOR = this.PREFS.edit();
        this.PREFS_EDITOR.putBoolean(key, value);
        this.PREFS_EDITOR.commit();
    }

    private boolean getBoolean(String key) {
        // A missing key reads as false.
        return PREFS.getBoolean(key, false);
    }


    public void setTermsUrl(String url){
        putString("TERMS", url);
    }

    public String getTermsUrl(){

       return getString("TERMS");
    }

    
    /**
     * The readings below are stored as ints under short upper-case keys; since the parameters are
     * int, any fractional part is gone before the value reaches this class.
     */
    public void setKWH(int kwh){
        putInteger("KWH", kwh);
    }

    public int getKWH(){

       return getInteger("KWH");
    }


    public void setKVAH(int kvah){
        putInteger("KVAH", kvah);
    }

    public int getKVAH(){

        return getInteger("KVAH");
    }

    public void setKW(int kw){
        putInteger("KW", kw);
    }

    public int getKW(){

        return getInteger("KW");
    }

    public void setKVA(int kva){
        putInteger("KVA", kva);
    }

    public int getKVA(){

        return getInteger("KVA");
    }

    public void setVRY(int VRY){
        putInteger("VRY", VRY);
    }

    public int getVRY(){

        return getInteger("VRY");
    }

    public void setVBY(int VBY){
        putInteger("VBY", VBY);
    }

    public int getVBY(){

        return getInteger("VBY");
    }

    public void setIR(int IR){
        putInteger("IR", IR);
    }

    public int getIR(){

        return getInteger("IR");
    }

    public void setIB(int IB){
        putInteger("IB", IB);
    }

    public int getIB(){

        return getInteger("IB");
    }

    public void setF(int f){
        putInteger("F", f);
    }

    public int getF(){

        return getInteger("F");
    }

    /**
     * The integer baseline lives under BASELINE, a different key from the string setBaselineDays
     * stores under BASELINE_DAYS.
     */
    public void setBaseline(int baseline){
        putInteger("BASELINE", baseline);
    }

    public int getBaseline(){

        return getInteger("BASELINE");
    }

    public void setPF(int pf){
        putInteger("PF", pf);
    }

    public int getPF(){

       return getInteger("PF");
    }

    public void setContactLoad(int cl){
        putInteger("CL", cl);
    }

    public int getContactLoad(){

      return getInteger("CL");
    }



    public void setUnreadCount(int unRead){
        putInteger("UNREAD", unRead);
    }

    public int getUnreadCount(){

      return getInteger("UNREAD");
    }

    public void setSensorId(int sensorId){
        // The key is spelled SENSORE_ID; clsPref uses the same spelling, so both classes see the
        // same sensor id.
        putInteger("SENSORE_ID", sensorId);
    }

    public int getSensorId(){

        return getInteger("SENSORE_ID");
    }


    public void setServertTime(String time) {
        // Stored under TIME exactly as given, with no parsing; getServerTIme returns it unchanged,
        // or an empty string if unset.
        putString("TIME", time);
    }

    public String getServerTIme() {
        return getString("TIME");
    }


    public void setEventJson(String event) {
     // Stored under EVENT_TYPE as raw text; callers parse the JSON themselves and must handle the
     // empty string returned when nothing is saved.
     putString("EVENT_TYPE", event);
    }

    public String getEventJson() {

       return getString("EVENT_TYPE");
    }


    public void setIndustryJson(String industryJson) {
        putString("INDUSTRYJSON", industryJson);
    }

    public String getIndustryJson() {

        return getString("INDUSTRYJSON");
    }

    public void setEquipmentJson(String equipmentJson) {
        putString("EQUIPMENTJSON", equipmentJson);
    }

    public String getEquipmentJson() {

        return getString("EQUIPMENTJSON");
    }

    public void setUser(String user) {
    putString("USER", user);
    }

    public String getUser() {

       return getString("USER");
    }


    public void setPassword(String pass) {
    // PASSWORD is a shared key with clsPref; clearAll in either class blanks it.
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


    public void setEcoAddress(String address){
        putString("eco_address", address);
    }

    public String getEcoAddress(){

        return getString("eco_address");
    }

    public void setUtilityAddress(String address){
        putString("utility_address", address);
    }

    public String getUtilityAddress(){

        return getString("utility_address");
    }



    public void setUtilityLat(String lat){
        putString("utility_lat", lat);
    }

    public String getUtilityLat(){

        return getString("utility_lat");
    }


    public void setUtilityLongt(String longt){
        // Written under utility_long, the same key getUtilityLong reads, even though the method
        // names differ.
        putString("utility_long", longt);
    }

    public String getUtilityLong(){

        return getString("utility_long");
    }


    public void setUtilityHelp(String help){
        putString("utility_help", help);
    }

    public String getUtilityHelp(){

        return getString("utility_help");
    }


    public void setEcoPhone(String phone){
        putString("eco_phone", phone);
    }

    public String getEcoPhone(){

        return getString("eco_phone");
    }


    public void setEcoLat(String lat){
        putString("eco_lat", lat);
    }

    public String getEcoLat(){

        return getString("eco_lat");
    }


    public void setEcoLong(String longt){
        putString("eco_long", longt);
    }

    public String getEcoLong(){

        return getString("eco_long");
    }


    public void setEcoBranchAddress(String branchAddress){
        putString("eco_branch", branchAddress);
    }

    public String getEcoBranchAddress(){

        return getString("eco_branch");
    }


    public void setEcoTollFree(String tollFree){
        putString("eco_tollfree", tollFree);
    }

    public String getEcoTollFree(){

        return getString("eco_tollfree");
    }


    public void setEcoEmail(String email){
        putString("eco_email", email);
    }

    public String getEcoEmail(){

        return getString("eco_email");
    }


    public void setMemberJson(String member){
        putString("MEMBER_JSON", member);
    }

    public String getMemberJson(){

        return getString("MEMBER_JSON");
    }

    /**
     * Writes empty strings to USER and PASSWORD rather than removing them, so getUser and
     * getPassword then return the same empty string as when never set. Every other key, including
     * terms, readings and JSON, is left in place.
     */
    public void clearAll(){
        setPassword("");
        setUser("");
    }

    public void setBaselineDays(String baselineDays) {
        putString("BASELINE_DAYS", baselineDays);


    }

    public String  getBaselineDays() {
        return getString("BASELINE_DAYS");
    }


    /**
     * Reads the alert key, which is false until setReceiveAlert stores a value.
     */
    public boolean getReceiveAlert(){

        return getBoolean("alert");
    }

    public void setReceiveAlert(boolean value){
        putBoolean("alert", value);
    }



}

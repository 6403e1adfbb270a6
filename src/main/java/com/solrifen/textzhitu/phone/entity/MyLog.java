/*
 * Holds one log entry as thirteen String fields, each with a getter that returns it and a setter
 * that only assigns it, so null and empty values pass through unchanged. The fields line up with
 * the Log table in DbHelper: in matches column inn, at matches att and itemId matches itemid. The
 * table's user_id and course_session_id columns have no field here.
 */
package com.solrifen.textzhitu.phone.entity;

public class MyLog {

    public String dc;
    public String ds;
    public String os;
    public String ov;
    public String in;
    public String si;
    public String vs;
    public String it;
    public String sp;
    public String at;
    public String ad;
    /**
     * Kept as a String, like the isupdate column, which the Log table declares Text.
     */
    public String isupdate;
    public String itemId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getDs() {
        return ds;
    }

    public void setDs(String ds) {
        this.ds = ds;
    }

    public String getDc() {
        return dc;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOv() {
        return ov;
    }

    public void setOv(String ov) {
        this.ov = ov;
    }

    public String getIn() {
        return in;
    }

    public void setIn(String in) {
        this.in = in;
    }

    public String getSi() {
        return si;
    }

    public void setSi(String si) {
        this.si = si;
    }

    public String getVs() {
        return vs;
    }

    public void setVs(String vs) {
        this.vs = vs;
    }

    public String getIt() {
        return it;
    }

    public void setIt(String it) {
        this.it = it;
    }

    public String getSp() {
        return sp;
    }

    public void setSp(String sp) {
        this.sp = sp;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public String getIsupdate() {
        return isupdate;
    }

    public void setIsupdate(String isupdate) {
        this.isupdate = isupdate;
    }
}

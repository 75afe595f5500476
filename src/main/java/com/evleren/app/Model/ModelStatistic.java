/*
 * Holds per-operator bet counts and totals as plain strings; each setter only assigns its field,
 * so values are stored exactly as given and no parsing or arithmetic happens here.
 */
package com.evleren.app.Model;

public class ModelStatistic {

    public String operatorid;
    /**
     * Counts and totals are String, so callers must parse them before summing or comparing them
     * numerically.
     */
    public String countbetsmeron;
    public String countbetsdraw;
    public String countbetswala;
    public String totalbetsmeron;
    public String totalbetsdraw;
    public String totalbetswala;

    public void setOperatorid(String setOperatorid){
        this.operatorid = setOperatorid;
    }

    public void SetCountMeron(String setCountMeron){
        this.countbetsmeron = setCountMeron;
    }

    public void SetCountDraw(String setCountDraw){
        this.countbetsdraw = setCountDraw;
    }

    public void SetCountWala(String setCountWala){
        this.countbetswala = setCountWala;
    }

    public void SetTotalMeron(String setTotalMeron){
        this.totalbetsmeron = setTotalMeron;
    }

    public void SetTotalDraw(String setTotalDraw){
        this.totalbetsdraw = setTotalDraw;
    }

    public void SetTotalWala(String setTotalWala){
        this.totalbetswala = setTotalWala;
    }
}

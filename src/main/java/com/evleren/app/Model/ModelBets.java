/*
 * Plain holder for one bet record: public fields set either directly or through the setters, which
 * assign without validation or conversion.
 */
package com.evleren.app.Model;

public class ModelBets {
    public String userid;
    public String accountname;
    public String operatorid;
    public String choice;
    /**
     * The three amounts are doubles, unlike ModelStatistic, which keeps its totals as strings.
     */
    public double meron;
    public double draw;
    public double wala;

    public void SetUserid(String userid){
        this.userid = userid;
    }

    public void SetAccountName(String accountname){
        this.accountname = accountname;
    }

    public void SetOperatorid(String operatorid){
        this.operatorid = operatorid;
    }

    public void SetChoice(String choice){
        this.choice = choice;
    }

    public void SetMeron(double amount){
        this.meron = amount;
    }

    public void SetDraw(double amount){
        this.draw = amount;
    }

    public void SetWala(double amount){
        this.wala = amount;
    }

}

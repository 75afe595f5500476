/*
 * Plain holder for a user's account id, name, login date and time, credit balance and status, all
 * kept as strings; each setter only assigns the matching public field.
 */
package com.evleren.app.Model;

public class ModelUsers {

    public String accountid;
    public String accountname;
    public String datelogin;
    public String timelogin;
    /**
     * The balance is text, not a number.
     */
    public String creditbal;
    public String status;

    public void SetAccountid(String accountid){
        this.accountid = accountid;
    }

    public void SetAccountName(String accountname){
        this.accountname = accountname;
    }

    public void SetDateLogin(String datelogin){
        this.datelogin = datelogin;
    }

    public void SetTimeLogin(String timelogin){
        this.timelogin = timelogin;
    }

    public void SetCreditBal(String creditbal){
        this.creditbal = creditbal;
    }

    public void SetStatus(String status){
        this.status = status;
    }
}

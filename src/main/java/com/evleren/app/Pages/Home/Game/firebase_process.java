/*
 * Writes the signed-in user's record, its status and credit fields, and per-operator fight
 * statistics into a Firebase Realtime Database tree that the caller passes in as dref. Each method
 * first reads its target node once with a single-value listener and does the write inside
 * onDataChange, so the write runs only after that read returns, whatever the snapshot holds, and a
 * cancelled read skips the write. User paths are built from the static Information globals as
 * companyID/userid, so those must be set before any call. A cancelled read shows a short toast on
 * the held context, except in UpdateUserStatus.
 */
package com.evleren.app.Pages.Home.Game;

import android.content.Context;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.evleren.app.Libraries.Others.text_formatting;
import com.evleren.app.Model.ModelStatistic;
import com.evleren.app.Model.ModelUsers;
import com.evleren.app.Module.Information;

public class firebase_process {

    Context context;

    public firebase_process(Context context){
        this.context = context;

    }

    /**
     * Replaces the whole node at dref/companyID/userid with a ModelUsers filled from the login
     * globals and the given status, so child values not set on the model are not kept after the
     * write.
     */
    public void AddUserAccounts(DatabaseReference dref, String status){

        ModelUsers m = new ModelUsers();
        m.SetAccountid(Information.globalUserid);
        // The code name is used when one is set; when it is empty, the name falls back to the
        // first name of the display name, masked by MaskStringAsterisk.
        m.SetAccountName(Information.globalCodeName.isEmpty()? (text_formatting.MaskStringAsterisk(text_formatting.FirstName(Information.globalDisplayname))) :  Information.globalCodeName);
        m.SetDateLogin(Information.globalDateLogin);
        m.SetTimeLogin(Information.globalTimeLogin);
        m.SetCreditBal(Information.globalCreditBalance);
        m.SetStatus(status);

        // The snapshot passed to onDataChange is never read; the listener only makes setValue wait
        // until the read of this node has completed.
        DatabaseReference user = dref.child(Information.globalOperatorCompanyID);

        user.child(Information.globalUserid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                user.child(Information.globalUserid).setValue(m);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(context, "Fail to add data "+databaseError, Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * Changes only the status child of the user's node and leaves the other fields as they are; a
     * cancelled read is dropped with no message.
     */
    public void UpdateUserStatus(DatabaseReference dref, String status){
        DatabaseReference s = dref.child(Information.globalOperatorCompanyID).child(Information.globalUserid);
        s.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                s.child("status").setValue(status);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        });


    }

    /**
     * Writes creditbal as the string it is given under the user's node, with no parsing or
     * formatting, and leaves the other fields untouched.
     */
    public void UpdateCreditBalance(DatabaseReference dref, String creditbal){

        DatabaseReference credit = dref.child(Information.globalOperatorCompanyID).child(Information.globalUserid);

        credit.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                credit.child("creditbal").setValue(creditbal);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(context, "Fail to add data "+databaseError, Toast.LENGTH_SHORT).show();
            }

        });

    }
    /**
     * Replaces the node dref/operatorid with a ModelStatistic holding the three counts and three
     * totals, all passed as strings. This node is keyed by the operatorid argument rather than by
     * a global, so the caller decides which operator is written.
     */
    public void UpdateFightStatistic(DatabaseReference dref, String operatorid, String countMeron, String countDraw, String countWala,
                                     String totalMeron, String totalDraw, String totalWala) {

        ModelStatistic m = new ModelStatistic();

        m.setOperatorid(operatorid);
        m.SetCountMeron(countMeron);
        m.SetCountDraw(countDraw);
        m.SetCountWala(countWala);
        m.SetTotalMeron(totalMeron);
        m.SetTotalDraw(totalDraw);
        m.SetTotalWala(totalWala);


        DatabaseReference d = dref.child(operatorid);
        d.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Writes through dref.child(operatorid), which is the same path as d above.
                dref.child(operatorid).setValue(m);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(context, "Fail to add data "+databaseError, Toast.LENGTH_SHORT).show();
            }
        });
    }

}

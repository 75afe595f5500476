/*
 * Static helpers that turn user and server strings into numbers and display text: currency, odds
 * and count formatting, name shortening, masking, null defaults and relative-time phrases. Parsing
 * helpers strip commas through CC first, so grouped numbers these formatters produce can be parsed
 * back. A non-empty string that is not numeric makes the parsing helpers throw
 * NumberFormatException.
 */
package com.evleren.app.Libraries.Others;

import android.telephony.PhoneNumberUtils;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class text_formatting {

    /**
     * Empty input gives "0.00". Otherwise the number is shown with US grouping and two decimals,
     * for example "1234.5" becomes "1,234.50". Input that already contains commas fails to parse.
     */
    public static String FormatCurrency(String StringParam){
        if(StringParam.length()>0)
        {
            double dbStrToX = Double.parseDouble(StringParam);
            return String.format(Locale.US, "%,.2f", dbStrToX);
        } else {
            return "0.00";
        }
    }

    /**
     * First rounds to at most three decimals with DecimalFormat's half-even rule, then prints
     * exactly three, for example "1.23456" becomes "1.235" and "2" becomes "2.000". US symbols
     * keep the intermediate string parseable.
     */
    public static String FormatOdds(String StringParam){
        if(StringParam.length()>0)
        {
            double dbStrToX = Double.parseDouble(StringParam);
            DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
            String persen = df.format(dbStrToX);
            double d = Double.parseDouble(persen); //// parse again
            return String.format(Locale.US, "%,.3f", d);
        } else {
            return "0.000";
        }
    }

    /**
     * Picks uniformly. An empty array makes nextInt throw IllegalArgumentException.
     */
    public static String getRandomString(String[] array){
        Random rand = new Random();
        return array[rand.nextInt(array.length)];
    }

    /**
     * Rounds to a whole number grouped with the default locale's separators, for example "1234.6"
     * becomes "1,235" in a US locale.
     */
    public static String FormatCommission(String StringParam){
        if(StringParam.length()>0) {
            double dbStrToX = Double.parseDouble(StringParam);
            return String.format("%,.0f", dbStrToX);
        } else {
            return "0";
        }
    }

    /**
     * Rounds through DecimalFormat "#0", parses to int and regroups, for example "12345.6" becomes
     * "12,346". Values outside the int range throw. Empty input gives "".
     */
    public static String FormatNumber(String StringParam){
        if(StringParam.length()>0) {
            String a = new DecimalFormat("#0").format(Float.parseFloat(StringParam));
            int s = Integer.parseInt(CC(a));
            return String.format("%,d", s);
        } else {
            return "";
        }
    }

    /**
     * Rounds to two decimals by formatting and re-parsing, for example 3.14159 becomes 3.14. Zero
     * and negative values return 0.
     */
    public static double ROUND(double value){
        if(value>0) {
            return Double.parseDouble(String.format(Locale.US, "%.2f",value));
        } else {
            return 0;
        }
    }

    /**
     * Keeps the first word plus the initial of the last word, after removing "- ": "Alex Lee"
     * becomes "Alex L.". A last word starting with "(" is dropped ("Alex (guest)" becomes "Alex"),
     * and a single word is returned unchanged.
     */
    public static String FirstName(String Name){

        Name = Name.replace("- ","");
        int n = Name.indexOf(' ');
        if (n > -1) {
            String FName = Name.substring(0, n).trim();
            String LastChar = Name.substring(Name.lastIndexOf(" ")+1);
            int n2 = LastChar.length();
            if(n2>0) {
                String S = String.valueOf(LastChar.charAt(0));
                if (S.equals("(")) {
                    S = "";
                } else {
                    S = S + ".";
                }
                LastChar = S;
                n2 = S.length();
            }
            Name = FName + (n2 > 0 ? " " + LastChar : "");
        }

        return Name;
    }

    /**
     * Phone numbers lose their first 7 characters to asterisks and other text its first 5, for
     * example "09171234567" becomes "*******4567". Shorter inputs become only the asterisk run.
     */
    public static String MaskStringAsterisk(String status){

        if(!status.isEmpty()) {
            if(text_formatting.isPhoneNumber(status)){
                int n = status.length();
                status = "*******" + (n > 7 ? status.substring(7) : "");
            } else {
                int n = status.length();
                status = "*****" + (n > 5 ? status.substring(5) : "");
            }
        } else {
            status = "";
        }
        return status;
    }

   public static boolean isPhoneNumber(String myString)
    {
        if(myString.isEmpty()){
            return false;
        }
        return PhoneNumberUtils.isGlobalPhoneNumber(myString);
    }

    /**
     * Lowercases everything, then capitalizes each letter or digit that follows a non-alphanumeric
     * character, for example "hello-WORLD x" becomes "Hello-World X".
     */
    public static String toTitleCase(String worddd) {
        StringBuilder sb = new StringBuilder(worddd.length());
        boolean next = true;

        for (char c : worddd.toLowerCase().toCharArray()) {
            if (!Character.isLetterOrDigit(c)) {
                next = true;
            } else {
                if (next) {
                    c = Character.toTitleCase(c);
                    next = false;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static String TextFormat(EditText s){

        String Proceed = "";

        if(s.getText()==null){
            Proceed = "";
        }else{
            Proceed = s.getText().toString();
        }

        return Proceed;

    }

    /**
     * Doubles single quotes for use inside SQL string literals, for example "it's" becomes
     * "it''s".
     */
    public static String rchar(String s){

        return s.replace("'", "''");

    }

    public static String CC(String value) {//////CC = CLEAR COMMA
        if (value.length() > 0) {
            return value.replace(",", "");
        } else {
            return "";
        }
    }

    /**
     * The DatePicker's month is zero-based like Calendar's. Calendar.set keeps the current time of
     * day, so the result carries the current hours, minutes and seconds.
     */
    public static Date getDateFromDatePicker(DatePicker datePicker){
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        return calendar.getTime();
    }

    /**
     * Both null and the literal text "null" map to "0".
     */
    public static String isNull(String Par){

        String Proceed = "";

        if(Par == null){
            Proceed = "0";
        } else {
            if(Par.equals("null")) {
                Proceed = "0";
            } else {
                Proceed = Par;
            }
        }

        return Proceed;

    }

    public static boolean isStringEmpty(CharSequence word){

        boolean Proceed = true;

        if(word == null){
            Proceed = true;
        } else {
            if(word.length()==0) {
                Proceed = true;
            } else {
                Proceed = false;
            }
        }

        return Proceed;

    }

    /**
     * word must be non-null, and only the space character counts, not tabs.
     */
    public static boolean isStringHasSpace(CharSequence word){
        String s = word.toString();
        return  (s.contains(" "));
    }

    /**
     * null or empty input gives 0. Otherwise commas are removed before parsing, for example
     * "1,250.75" becomes 1250.75.
     */
    public static double ConvertTexttoNumber(CharSequence word){

        String Preview;
        double Proceed;

        if(word == null){
            Preview = null;
        } else {
            if(word.length()==0) {
                Preview = null;
            } else {
                Preview = word.toString();
                Preview = text_formatting.CC(Preview);
            }
        }

        if(Preview != null) {
            Proceed = Double.parseDouble(Preview);
        } else {
            Proceed = 0;
        }

        return Proceed;

    }

    /**
     * Same rules as ConvertTexttoNumber, but for a String argument.
     */
    public static double ConvertStringtoCurrency(String word){

        String Preview;
        double Proceed;

        if(word == null){
            Preview = null;
        } else {
            if(word.length()==0) {
                Preview = null;
            } else {
                Preview = word;
                Preview = text_formatting.CC(Preview);
            }
        }

        if(Preview != null) {
            Proceed = Double.parseDouble(Preview);
        } else {
            Proceed = 0;
        }

        return Proceed;

    }

    public static String ConvertTexttoString(CharSequence word){

        String Proceed = "";

        if(word == null){
            Proceed = "";
        } else {
            if(word.length()==0) {
                Proceed = "";
            } else {
                Proceed = word.toString();
            }
        }

        return Proceed;

    }

    /**
     * null or empty input gives "0". Other text is returned without checking that it is numeric.
     */
    public static String ConverttoNumberString(CharSequence word){

        String Proceed = "0";

        if(word == null){
            Proceed = "0";
        } else {
            if(word.length()==0) {
                Proceed = "0";
            } else {
                Proceed = word.toString();
            }
        }

        return Proceed;

    }

 /**
  * Both dates use the pattern in the default time zone, and the result is "ago" text for end minus
  * start. Under a minute gives seconds, under an hour minutes, and under a day hours. Seven days
  * or more use weeks, 30-day months or 360-day years, and one to six days use days. An unparseable
  * date returns null, and an end earlier than the start falls into the seconds case with a
  * negative count.
  */
 public static String CovertTimeToTextAgo(String StartDate, String EndDate) {

        String ConvertTime = null;

        try {

            SimpleDateFormat StartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date d1 = null;
            Date d2 = null;

            d1 = StartTime.parse(StartDate);
            d2 = StartTime.parse(EndDate);

            long diff = d2.getTime() - d1.getTime();

            long convert_seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            long convert_minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            long convert_hours = TimeUnit.MILLISECONDS.toHours(diff);
            long convert_days = TimeUnit.MILLISECONDS.toDays(diff);

            if(convert_seconds < 60){
                ConvertTime = convert_seconds + (convert_seconds<2 ? " second " :" seconds ")+"ago..";
            } else if(convert_minutes < 60){
                ConvertTime = convert_minutes + (convert_minutes<2 ? " minute " :" minutes ")+"ago..";
            } else if(convert_hours < 24){
                ConvertTime = convert_hours + (convert_hours<2 ? " hour " :" hours ")+"ago..";
            } else if(convert_days >= 7) {

                // For example, 400 days gives "1 year ago..", while 360 days gives "12 months
                // ago..". Likewise 45 days gives "1 month ago..".
                if(convert_days > 360){
                    long char_years = convert_days/360;
                    ConvertTime = char_years + (char_years<2 ? " year " :" years ")+"ago..";
                } else if(convert_days > 30) {
                    long char_months = convert_days/30;
                    ConvertTime = char_months + (char_months<2 ? " month " :" months ")+"ago..";
                } else {
                    long char_weeks = convert_days/7;
                    ConvertTime = char_weeks + (char_weeks<2 ? " week " :" weeks ")+"ago..";
                }

            } else

            if(convert_days < 7){
                // Reached for one to six days, for example 3 days gives "3 days ago..".
                ConvertTime = convert_days + (convert_days<2 ? " day " :" days ")+"ago..";
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ConvertTime;
    }

}

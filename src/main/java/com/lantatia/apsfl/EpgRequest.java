/*
 * Holds an epgDay number and its formatted date string as a read-only value with two getters.
 */
package com.lantatia.apsfl;

public class EpgRequest {

    final int epgDay;
    final String formattedDate;

    public EpgRequest(int epgDay, String formattedDate)
    {
        this.epgDay = epgDay;
        this.formattedDate = formattedDate;
    }

    public int getEpgDay() {return epgDay; }
    public String getFormattedDate() {return formattedDate; }

}

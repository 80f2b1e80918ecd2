package com.mobile.basemap.datamodel;

import com.mobile.basemap.libs.api.SeasonDate;

import java.util.ArrayList;

/**
 * The season dates of one hunt code: the first date seen heads the group (its hunt type and
 * notes are shown for the group), and every date of the code, the first included, is listed.
 */
public class SeasonDateWrapper {
    private final SeasonDate seasonDate;
    private final ArrayList<SeasonDate> seasonDates = new ArrayList<>();

    public SeasonDateWrapper(SeasonDate seasonDate) {
        this.seasonDate = seasonDate;
        seasonDates.add(seasonDate);
    }

    public void add(SeasonDate seasonDate) {
        seasonDates.add(seasonDate);
    }

    public SeasonDate getSeasonDate() {
        return seasonDate;
    }

    public ArrayList<SeasonDate> getSeasonDates() {
        return seasonDates;
    }
}

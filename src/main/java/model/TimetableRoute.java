package model;

import java.util.ArrayList;

/**
 * One day type of a stop's timetable for a route, e.g. "Saturday", with its first-to-last range
 * and one slot per hour.
 */
public class TimetableRoute {
    public String name;
    public String timeRange;
    public ArrayList<TimetableHourSlot> hourSlots = new ArrayList<>();
}

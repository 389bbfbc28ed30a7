package model;

/**
 * The departures of one hour: the hour ("07") and its minutes as one line of text.
 */
public class TimetableHourSlot {
    public String hour;
    public String minutes;
}

package models;

/**
 * A non-bus suggestion listed after a stop's departures. The server sends none, so the list
 * stays empty.
 */
public class AlternativeResult {
}

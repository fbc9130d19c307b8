package com.lanravo.model.events;

import com.lanravo.model.Match;

import java.util.List;

/**
 * Posted on the SingletonBus with the results of the matches that finished while the user was
 * away.
 */
public class MatchSummaryEvent {
    public double totalCash;
    public int totalZ;
    public int totalTicketz;
    public List<Match> matches;
}

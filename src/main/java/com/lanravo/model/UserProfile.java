package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>Contains information about a user. This includes their
 * name, join date, trophies won, and other stats.</p><p>
 * This is <b>not</b> the same as {@link com.lanravo.model.User}.</p>
 */
public class UserProfile implements Parcelable {
  /**
   * Date only, read as UTC, so a joined value becomes midnight UTC. Shown in a zone west of UTC,
   * it can appear as the previous day.
   */
  public static final SimpleDateFormat PARSER = new SimpleDateFormat(
      "yyyy-MM-dd", Locale.US);

  static {
    PARSER.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  /**
   * Gets the user's id
   *
   * @return The user's id
   */
  public String getId() {
    return id;
  }

  /**
   * Gets the user's username
   *
   * @return The user's username
   */
  public String getUsername() {
    return username;
  }

  /**
   * Gets the date when the user registered. Might return null, if the joined
   * date couldn't be parsed.
   *
   * @return the date when the user registered. may be null.
   */
  public Date getJoinedDate() {
    if (joinedDate == null && joined != null) {
      // A successful parse is cached. A null result is not stored, so parsing is retried on each
      // call. Text after the day is ignored.
      joinedDate = PARSER.parse(joined, new ParsePosition(0));
    }
    return joinedDate;
  }

  /**
   * Date when the user registered.
   *
   * @return Date when the user registered
   */
  public String getJoined() {
    return joined;
  }

  /**
   * Gets the user's avatar (profile picture)
   *
   * @return The user's avatar url
   */
  public String getAvatarUrl() {
    return avatar_url;
  }

  /**
   * Gets the user's shoutout.
   *
   * @return The user's shoutout
   */
  public String getShoutout() {
    return shoutout;
  }

  /**
   * Gets the user's total number of games played.
   *
   * @return The total number of games played
   */
  public int getTotalGamesPlayed() {
    return total_games_played;
  }

  /**
   * Gets the number of trophies that the user has earned.
   *
   * @return The trophies earned
   */
  public int getTrophiesEarned() {
    return trophies_earned;
  }

  /**
   * Gets the number of trophies that the user has been awarded.
   *
   * @return The trophies awarded
   */
  public int getTrophiesAwarded() {
    return trophies_awarded;
  }

  /**
   * Gets the total number of trophies that the user has earned.
   *
   * @return The total trophies earned
   */
  public int getTrophiesTotal() {
    return trophies_total;
  }

  /**
   * Gets the user's trophy case. The trophy case contains
   * the trophies the user has earned.
   *
   * @return The user's trophy case
   */
  public String[] getTrophyCase() {
    return trophy_case;
  }

  /**
   * Gets the total number of wins the user has.
   *
   * @return The total number of wins
   */
  public int getWins() {
    return wins;
  }

  /**
   * Gets the user's current win streak. A win streak is the consecutive
   * number of games the user has won in a row.
   *
   * @return The user's current win streak
   */
  public int getWinStreak() {
    return win_streak;
  }

  /**
   * @return the recent match history section
   */
  public String getRecentMatchHistory() {
    return recent_match_history;
  }

  /**
   * @return the pvp match history section
   */
  public String getPvpMatchHistory() {
    return pvp_match_history;
  }

  /**
   * Returns the url to the country flag image.
   *
   * @return The url of the flag to use for the user
   */
  public String getFlagUrl() {
    return flag_url;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order must match createFromParcel. trophies_awarded is written before trophies_earned,
    // unlike the field order, and the reader follows this.
    dest.writeString(this.id);
    dest.writeString(this.username);
    dest.writeString(this.joined);
    dest.writeString(this.avatar_url);
    dest.writeString(this.shoutout);
    dest.writeInt(this.total_games_played);
    dest.writeInt(this.trophies_awarded);
    dest.writeInt(this.trophies_earned);
    dest.writeInt(this.trophies_total);
    // A null trophy_case is written as length -1 and comes back as null from createStringArray.
    dest.writeStringArray(this.trophy_case);
    dest.writeInt(this.wins);
    dest.writeInt(this.win_streak);
    dest.writeString(this.recent_match_history);
    dest.writeString(this.pvp_match_history);
    dest.writeString(this.flag_url);
  }

  public UserProfile() {
  }

  public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
    @Override
    public UserProfile createFromParcel(Parcel source) {
      // joinedDate is not carried through the parcel. It is rebuilt lazily from joined on the
      // first getJoinedDate call.
      UserProfile u = new UserProfile();
      u.id = source.readString();
      u.username = source.readString();
      u.joined = source.readString();
      u.avatar_url = source.readString();
      u.shoutout = source.readString();
      u.total_games_played = source.readInt();
      u.trophies_awarded = source.readInt();
      u.trophies_earned = source.readInt();
      u.trophies_total = source.readInt();
      u.trophy_case = source.createStringArray();
      u.wins = source.readInt();
      u.win_streak = source.readInt();
      u.recent_match_history = source.readString();
      u.pvp_match_history = source.readString();
      u.flag_url = source.readString();
      return u;
    }

    @Override
    public UserProfile[] newArray(int size) {
      return new UserProfile[size];
    }
  };

  private Date joinedDate;

  @Expose
  private String id;
  @Expose
  private String username;
  @Expose
  private String joined;
  @Expose
  private String avatar_url;
  @Expose
  private String shoutout;
  /**
   * The counters are primitives, so a key absent from the JSON leaves them at 0.
   */
  @Expose
  private int total_games_played;
  @Expose
  private int trophies_earned;
  @Expose
  private int trophies_awarded;
  @Expose
  private int trophies_total;
  @Expose
  private String[] trophy_case;
  @Expose
  private int wins;
  @Expose
  private int win_streak;
  @Expose
  private String recent_match_history;
  @Expose
  private String pvp_match_history;
  @Expose
  private String flag_url;
}

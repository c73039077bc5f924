package com.lorretix.yo.vivo.resources;

public final class R {
  private R() {}

  public static final class string {
    public static final int app_id=0x7f0a0013;
    public static final int leaderboard_City=0x7f0a0015;
    public static final int leaderboard_Farm=0x7f0a0016;
    public static final int leaderboard_Savannah=0x7f0a0017;

    private string() {}
  }
}

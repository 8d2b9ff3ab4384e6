package com.talrono.shield;

public final class R {
  public static final class string {
    public static final int judo_shield=0x7f070190;
  }
}

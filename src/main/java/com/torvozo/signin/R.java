package com.torvozo.signin;

public final class R {
  private R() {}
}

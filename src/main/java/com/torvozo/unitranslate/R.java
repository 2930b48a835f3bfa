package com.torvozo.unitranslate;

public final class R {
  private R() {}
}

package com.allenor.common.logger;

public interface Printer {
  /**
   * Returns a printer for the given tag and number of method lines to show.
   *
   * @param tag log tag
   * @param methodCount number of method line to be shown
   */
  Printer t(String tag, int methodCount);

  Settings init(String tag);
  Settings getSettings();

  void d(String message, Object ...args);

  void e(String message, Object ...args);

  void e(Throwable throwable, String message, Object ...args);

  void w(String message, Object ...args);

  void i(String message, Object ...args);

  void v(String message, Object ...args);

  void wtf(String message, Object ...args);
}

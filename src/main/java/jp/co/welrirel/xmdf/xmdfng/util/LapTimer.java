/*
 * Measures elapsed time for Logger. It keeps a start time and a last-checkpoint time, and logs
 * either the total since start (lap) or the time since the previous diff.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

public class LapTimer {

  private long startTime = 0;

  private long lastTime = 0;


  private void logLap(byte level, int callerOffset) {

    long timestamp = 0;
    // Before start() the value logged is 0, not the raw clock.
    if (startTime != 0) {
      timestamp = System.currentTimeMillis() - startTime;
    }
    Logger.print(level, String.format("[Lap]%s", Logger.timeFormatter.format(timestamp)),
        callerOffset + 1);
  }


  private void logDiff(byte level, int callerOffset) {

    long timestamp = 0;
    if (startTime != 0) {
      timestamp = System.currentTimeMillis() - lastTime;
    }
    Logger.print(level, String.format("[Diff]%s", Logger.timeFormatter.format(timestamp)),
        callerOffset + 1);
    // Each diff moves the checkpoint forward, so the next diff measures only from here.
    lastTime = System.currentTimeMillis();
  }


  public void start() {

    startTime = System.currentTimeMillis();
    lastTime = startTime;
  }


  public void lap(byte level) {

    logLap(level, 0);
  }


  /**
   * The extra offset of 1 accounts for the Logger wrapper frame in the caller lookup.
   */
  void lapFromCaller(byte level) {

    logLap(level, 1);
  }


  public void diff(byte level) {

    logDiff(level, 0);
  }


  void diffFromCaller(byte level) {

    logDiff(level, 1);
  }
}

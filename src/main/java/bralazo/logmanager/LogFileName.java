/*
 * Describes one log to open: its path, an optional thread-declaration file path and a phase range,
 * where PHASE_WHOLE as a bound means the whole log. The public constructors all delegate to the
 * private four-argument one, and there are no setters, so another range is made by copying through
 * the LogFileName(original, begin, end) constructor. The string forms write the same fields back
 * out, and the '*' form follows the argument syntax that Main parses.
 */
package bralazo.logmanager;

import java.io.File;

/**
 * 操作対象ログファイルを司るクラス
 */
public class LogFileName
{
  /**
   * Sentinel bound meaning no phase range; isPhaseSpecified compares only phaseBegin against it,
   * so phaseEnd alone does not count.
   */
  public static final int PHASE_WHOLE = -1;

  private String logfile;
  private String threadDecl;
  private long phaseBegin;
  private long phaseEnd;

  /**
   * コンストラクタ
   * 
   * スレッド宣言ファイルを持たないLogFileNameオブジェクトを作成します。
   * フェーズ検出は，全体を挟むように設定されます。
   * 
   * @param logfile ログファイル名
   */
  public LogFileName(String logfile) {
      this(logfile, null);
  }

  /**
   * コンストラクタ
   * 
   * フェーズ検出は，全体を挟むように設定されます。
   * 
   * @param logfile ログファイル名
   * @param threadDecl スレッド宣言情報の書かれたファイル．nullの場合，そのファイルが指定されていないとみなされます。
   */
  public LogFileName(String logfile, String threadDecl) {
      this(logfile, threadDecl, PHASE_WHOLE, PHASE_WHOLE);
  }

  /**
   * コンストラクタ
   * 
   * 副作用はありません。
   * 
   * @param original 元となるオブジェクト
   * @param begin フェーズ検出の開始
   * @param end フェーズ検出の終了
   */
  public LogFileName(LogFileName original, long begin, long end) {
      this(original.logfile, original.threadDecl, begin, end);
  }

  /**
   * コンストラクタ
   * 
   * 副作用はありません。
   * 
   * @param logfile ログファイル名
   * @param threadDecl スレッド宣言情報の書かれたファイル．nullの場合，そのファイルが指定されていないとみなされます。
   * @param begin フェーズ検出の開始
   * @param end フェーズ検出の終了
   */
  private LogFileName(String logfile, String threadDecl, long begin, long end) {
      this.logfile = logfile;
      this.threadDecl = threadDecl;
      this.phaseBegin = begin;
      this.phaseEnd = end;
  }

  /**
   * 
   * @return ログファイル名
   */
  public String getLogfile()
  {
      return logfile;
  }

  /**
   * 
   * @return スレッド宣言情報の書かれたファイル名．ファイルが指定されていなければnullを返す。
   */
  public String getThreadDecl()
  {
      return threadDecl;
  }

  /**
   * 
   * @return ログファイル
   */
  public File getFileObject()
  {
      return new File(logfile);
  }

  /**
   * 
   * @return スレッド宣言情報の書かれたファイル．ファイルが指定されていなければnullを返す。
   */
  public File getThreadDeclFile()
  {
      if(threadDecl != null)
      {
          return new File(threadDecl);
      }

      return null;
  }

  public long getPhaseBegin()
  {
      return phaseBegin;
  }

  public long getPhaseEnd()
  {
      return phaseEnd;
  }

  public String toString()
  {
      return toStringInternal(",");
  }

  public String toBralazoViewerString() {
      return toStringInternal("*");
  }

  /**
   * Writes logfile, then begin and end only when a phase is specified, then the thread file if
   * present; for example ("a.log", "t.txt", 3, 9) with "*" gives "a.log*3*9*t.txt", and with no
   * range gives "a.log*t.txt", which Main reads as a log plus thread file.
   */
  private String toStringInternal(String separator) {
      StringBuilder sb = new StringBuilder();
      sb.append(logfile);

      if(isPhaseSpecified()) {
          sb.append(separator);
          sb.append(phaseBegin);
          sb.append(separator);
          sb.append(phaseEnd);
      }

      if(threadDecl != null)
      {
          sb.append(separator);
          sb.append(threadDecl);
      }

      return sb.toString();
  }


  public boolean isPhaseSpecified() {
      if(phaseBegin != PHASE_WHOLE)
      {
          return true;
      }

      return false;
  }
}

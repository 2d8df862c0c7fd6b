package zalvotia.net.cn.sdk.android.iweightlibrary;

public final class R {
  private R() {}

  public static final class string {
    public static final int app_name = 0x7f11002c;

    private string() {}
  }
}

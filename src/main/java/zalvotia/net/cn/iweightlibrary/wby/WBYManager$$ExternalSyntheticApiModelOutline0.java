/*
 * An empty final class in the wby package, with no fields or methods.
 */
package zalvotia.net.cn.iweightlibrary.wby;

public final class WBYManager$$ExternalSyntheticApiModelOutline0 {
}

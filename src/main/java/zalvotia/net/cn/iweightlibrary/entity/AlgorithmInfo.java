package zalvotia.net.cn.iweightlibrary.entity;

/**
 * 算法信息, reported through WBYManagerCallbacks.getAlgorithmInfo
 */
public class AlgorithmInfo {
}

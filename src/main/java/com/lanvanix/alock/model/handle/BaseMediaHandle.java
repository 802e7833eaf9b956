package com.lanvanix.alock.model.handle;

import java.util.List;
import java.util.Map;

/**
 * 媒体处理类
 */

public interface BaseMediaHandle<M> {
    /**
     * Suffix of encrypted files; ImageHandle names them with it and lists only files that end with
     * it.
     */
    String FILE_END = ".alocker";

    /**
     * 删除本地
     *
     * @param media
     */
    boolean deleteLocal(M media);

    /**
     * 删除解密后的文件
     *
     * @param path 解码后的文件路径
     */
    boolean deleteDecode(String path);

    /**
     * 解码
     *
     * @param path 加密后的文件路径
     */
    boolean decode(String path);

    /**
     * 加密
     */
    boolean encode(M media);

    /**
     * 加载本地
     */
    List<M> loadLocalGroup();

    /**
     * 加载文件夹Item
     */
    List<M> loadLocal(long bucketId);

    /**
     * 加载加密
     */
    Map<M, List<String>> loadEncode();

    /**
     * 分组下的子项是否为空
     */
    boolean isGroupItemEmpty(String key);
}

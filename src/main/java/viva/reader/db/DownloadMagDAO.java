package viva.reader.db;

import java.util.List;

import viva.reader.download.bean.DownloadMagBean;

/**
 * Records are keyed by magazine id together with the current login id, so the same magazine may
 * have separate records for different users.
 */
public interface DownloadMagDAO {

    /**
     * @param downLoadMagBean 要添加的杂志信息
     * @return 本地已存在时返回其状态, 添加成功返回该杂志的状态, 否则返回-1
     */
    int addDownloadMagInfo(DownloadMagBean downLoadMagBean);

    /**
     * 删除某个杂志的下载记录
     *
     * @param magId 要删除的杂志id
     * @return 如果删除成功返回true, 否则false
     */
    boolean deleteDownloadMagInfo(String magId);

    /**
     * 修改下载杂志信息
     *
     * @param downLoadMagBean 要更新的杂志信息
     * @return 如果更新成功返回true, 否则false
     */
    boolean updateDownloadMagInfo(DownloadMagBean downLoadMagBean);

    /**
     * 获取一个杂志下载的详细信息
     *
     * @param magId 杂志id
     * @return 一个下载的详细信息对象, 没找到则返回null
     */
    DownloadMagBean getDownloadMagInfo(String magId);

    //获取所有本地过的杂志信息
    List<DownloadMagBean> getAllDownloadMagInfo();

    //获取一共多少期的杂志
    int getMagCount();

    /**
     * 判断该id的杂志在本地是否存在
     *
     * @param magId 杂志id
     * @return 存在返回true, 否则false
     */
    boolean localMagIsExist(String magId);
}

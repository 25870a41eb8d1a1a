package com.oplus.backuprestore.compat.sessionwrite

import android.content.pm.PackageInstaller
import android.os.ParcelFileDescriptor
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.io.File

/**
 * Contract for writing and managing files through a package installer session. Implementations
 * differ in support, and callers are expected to check isSupported before relying on the other
 * calls.
 */
interface ISessionWriteManagerCompat : ReflectClassNameInstance {
    /**
     * When this returns false, the other calls do nothing and return null or false.
     */
    fun isSupported(): Boolean

    /**
     * 通过安装会话写入文件
     *
     * @param session         当前安装会话
     * @param name            文件名
     * @param offsetBytes      此写入流的偏移值
     * @param lengthBytes      预期的数据长度
     * @param fd              文件描述符
     */
    fun writeToSession(session: PackageInstaller.Session, name: String, offsetBytes: Long, lengthBytes: Long, fd: ParcelFileDescriptor)

    /**
     * 是否是 session 目录中的文件路径
     *
     * @param path 文件路径
     * @return 是否是
     */
    fun isInSessionDir(path: String?): Boolean

    /**
     * 获取 session 目录
     *
     * @return file
     */
    fun getSessionDir(): File?

    /**
     * 删除 session 目录下的所有文件
     */
    fun clearAllSystemFiles()

    /**
     * 删除文件
     * @param file      文件路径
     * @return          是否删除成功
     */
    fun deleteFile(file: File): Boolean

    /**
     * 修改文件权限
     * @param file      文件路径
     */
    fun chmodFile(file: File): Boolean
}

/*
 * Defines a BaseService extension that works through the local queue of status=0 AttendacePicBean
 * rows one image per pass. It fetches OSS settings through getOssBean, then hands the first row to
 * OssUtil.uploadImg. Both upload outcomes call startUpOssImages(), so the pass repeats until the
 * queue is empty or the settings fetch fails. Either of those ends clears the shared
 * isUpLoadOssImage flag.
 */
package com.oblenix.terminal_base.base

import com.oblenix.terminal_base.bean.AttendacePicBean
import com.oblenix.terminal_base.utils.dataConstants.DataConstants
import com.oblenix.terminal_base.utils.ossutil.OssUtil
import org.litepal.LitePal
import timber.log.Timber
import java.io.File

/**
 * Drops pending records whose file is missing or that failed too often, then uploads
 * the first pending image; every upload result calls startUpOssImages() again.
 */
fun BaseService.uploadPendingOssImages() {
    var attendacePicBeans =
        LitePal.where("status=0").find<AttendacePicBean>(
            AttendacePicBean::class.java
        )
    Timber.e("OSS 观察 - startUpOssImages 获取本地待上传图片数量 1= " + attendacePicBeans?.size)
    attendacePicBeans.forEach { bean ->
        val filePath = bean.pic.substring(1, bean.pic.length)
        if (!(File(DataConstants.root_Path+filePath).exists()&&File(DataConstants.root_Path+filePath).isFile)) {
           Timber.e("OSS 观察 - startUpOssImages 本地没有 或者不是文件 删除数据库= "+DataConstants.root_Path+filePath)
           bean.delete()
        }
    }
    attendacePicBeans.forEach { bean ->
        if (bean.retryCount >=3) {
            Timber.e("OSS 观察 - startUpOssImages 重试超过3次的删除= "+bean.pic)
            bean.delete()
        }
    }
    // The database is queried again because the list above still holds the rows that were just
    // deleted.
    attendacePicBeans =
        LitePal.where("status=0").find<AttendacePicBean>(AttendacePicBean::class.java)
    Timber.e("OSS 观察 - startUpOssImages 获取本地待上传图片数量 2= " + attendacePicBeans?.size)
    if (attendacePicBeans != null && attendacePicBeans.size > 0) {
        Timber.e("OSS 观察 - 开始获取oss 配置文件")
        // Only row 0 is uploaded in each pass.
        getOssBean(onSuccess = {
            Timber.e("OSS 观察 - 获取oss 配置文件 成功  成功开始上传")
            var item = attendacePicBeans[0]
            var filePath = item.pic.substring(1, item.pic.length)
            var realFilePath = DataConstants.root_Path+filePath
            var file = File(realFilePath)
            OssUtil.uploadImg(applicationContext, filePath, realFilePath, it, onSuccess = {
                Timber.e("OSS 观察 - 上传照片成功- " + " " + filePath)
                file.delete()
                item.delete()
                startUpOssImages()
            },
                onFail = {
                    Timber.e("OSS 观察 - - 上传照片失败- " + " " + filePath)
                    Timber.e("OSS 观察 - - 上传照片失败- " + " " + it?.message)
                    item.retryCount = item.retryCount+1
                    item.saveOrUpdate("pic=?", item.pic)
                    startUpOssImages()
                })
        }, onError = {
            Timber.e("OSS 观察 - 获取oss 配置文件 失败 ")
            isUpLoadOssImage = false
        })
    } else {
        // Nothing is left to upload, so the flag is cleared.
        isUpLoadOssImage = false
    }


}

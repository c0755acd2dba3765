/*
 * Uploads one file to OSS object storage with the temporary STS credentials in an OssBeans; the
 * result comes back asynchronously through onSuccess or onFail. A new client is built on every
 * call, so each upload uses the credentials passed to that call.
 */
package com.oblenix.terminal_base.utils.ossutil

import android.content.Context
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.oblenix.terminal_base.bean.OssBeans

object OssUtil {
    /** Puts the file at [filePath] under [objectKey] in the bucket of [oss], with its STS values. */
    fun uploadImg(
        context: Context, objectKey: String, filePath: String, oss: OssBeans,
        onSuccess: () -> Unit, onFail: (Exception?) -> Unit
    ) {
        val credentials = OSSStsTokenCredentialProvider(oss.accessKeyId, oss.accessKeySecret, oss.securityToken)
        OSSClient(context, oss.endpoint, credentials).asyncPutObject(
            PutObjectRequest(oss.bucketName, objectKey, filePath),
            object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) = onSuccess()

                override fun onFailure(request: PutObjectRequest?, client: ClientException?, service: ServiceException?) =
                    onFail(client ?: service)
            })
    }
}
